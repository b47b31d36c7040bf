package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** An enumeration of the Process Variables of a flow or activity.
 * 
 */
public class ProcessVariableList implements Iterable<ProcessVariableList.Item>
{
    /** An individual Process Variable in the flow
     */
    public static class Item
    {
        protected final String _processVarName;
        protected final String _eventVarName;
        protected final DataTypeMapping _typeMapping;
        
        public Item(String eventVarName, String processVarName, DataTypeMapping typeMapping)
        {
            _eventVarName   = eventVarName;
            _processVarName = processVarName;
            _typeMapping    = typeMapping;
        }
        
        public String getStringValue()
        {
            return _typeMapping.getParameterStringValue(_processVarName,DS2Emitter.ParameterEncodingType.DS2_DS2);
        }
        public String getNativeVariableReference()
        {
            // Unmapped items may have a null process name; DS2 then receives the literal NULL
            // instead of a name.
            return (null == _processVarName) ? "NULL" : _processVarName;
        }
    } // class ProcessVariableList.Item
    
    private List<Item> _contents;
    
    /** Constructor for the Process Variables of a flow
     * @param  event        [In]    The event being called 
     * @param  flow         [In]    The flow whose Process Variables are listed;
     *                              may be null.
     */
    public ProcessVariableList(EventDefinition event, FlowDefinition flow)
    {
        _contents = new ArrayList<Item>();
        // An activity has no flow, so the list stays empty instead of failing on a null flow.
        if (null == flow) return; // In case of an Activity
        
        for (VariableDefinitionType curVar : flow.getProcessVariables())
        {
            String processVarName = curVar.getName();
            // eventVarName is null when no request mapping targets this process variable; such
            // items are initialized in __init.
            String eventVarName = DS2Emitter.findCallerForCallee(flow.getRequestMappings(),processVarName);
            DataTypeMapping typeMapping = DataTypeMapping.getMapping(curVar.getType(),curVar.isArray());
            _contents.add(new Item(eventVarName,processVarName,typeMapping));
        }
    }
    
    public ProcessVariableList(List<ParameterDefinitionType> activityParameters,
                               List<ProcessVariableToActivityMethodVariableMapType> mappings)
    {
        _contents = new ArrayList<Item>();
    
        // A null parameter list gives an empty list; mappings are still passed through to the
        // lookup as given.
        if (null == activityParameters) return;
            
        for (ParameterDefinitionType curParam : activityParameters)
        {
            // Here the roles are swapped: the event name is the activity parameter and the process
            // name comes from the mapping, so it may be null.
            String pvName = DS2Emitter.findCallerForCallee(mappings, curParam.getName());
            DataTypeMapping typeMapping = DataTypeMapping.getMapping(curParam.getType(), curParam.isArray());
            _contents.add(new Item(curParam.getName(),pvName,typeMapping));
        }
    }
        
    @Override
    public Iterator<Item> iterator()
    {
        return _contents.iterator();
    }
    /** Find the Item pointed to by 'name'
     * @param  pvName [In]  Name of item to locate
     * @return The requested item
     */
    public Item getItem(String pvName)
    {
        // Matching ignores case and skips items without a process name; the first match wins, and
        // no match throws instead of returning null.
        for (Item curItem : _contents)
        {
            if (curItem._processVarName != null && curItem._processVarName.equalsIgnoreCase(pvName) ) return curItem;
        }
        throw new RDMAssertionException("Process Variable data not found for variable \""+pvName+"\"");
    }
    
    /** Find the Item pointed to by 'name'
     * @param  evName [In]  Name of item to locate
     * @return The requested item
     */
    public Item getItemByEventVarName(String evName)
    {
        for (Item curItem : _contents)
        {
            // Same rules as getItem, but matched on the event variable name.
            if (curItem._eventVarName != null && curItem._eventVarName.equalsIgnoreCase(evName) ) return curItem;
        }
        throw new RDMAssertionException("Process Variable data not found for variable \""+evName+"\"");
    }
    
    /** Get the DS2 declarations for the Process Variables, in a list of strings.
     * @return The package variables declare statements
     */
    public List<String> getDeclarations()
    {
        List<String> retVal = new ArrayList<String>();
        
        for (Item item : _contents)
        {
            // Declared without ctor syntax; construction, where needed, happens separately in
            // __init.
            retVal.add(item._typeMapping.getNativeVariableDeclaration(item._processVarName, DataTypeMapping.DeclarationSyntax.NO_CTOR));
        }
        return retVal;
    }
    
    
    /** Get all of the process variables that have not been explicitly mapped
     *  to an event input parameter.  These will have to be initialized within
     *  the __init function.
     *  
     * @return The list of initializations
     */
    public List<String> getInitializationsForUnmappedItems()
    {
        List<String> retVal = new ArrayList<String>();
        for (ProcessVariableList.Item item : _contents)
        {
            // Only items with no mapped event input need __init initialization; mapped ones get
            // their value from the event.
            if (null == item._eventVarName)
            {
                retVal.add(item._typeMapping.getNativeVariableInitialization(item._processVarName,
                                                                             DataTypeMapping.Scope.PACKAGE,
                                                                             Collections.EMPTY_LIST));
            }
        }
        return retVal;
    }
}
