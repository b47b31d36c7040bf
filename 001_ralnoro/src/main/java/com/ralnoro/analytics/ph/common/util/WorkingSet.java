package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;

import java.util.Collection;

/**
 * This interface defines the interface that each "working set" must implement.
 * 
 * A working set is a selection of some number of {@linkplain ActivityDefinition activity},
 *               {@linkplain EventDefinition event}, {@linkplain GlobalVariableDefinition global variable},
 *               {@linkplain FlowDefinition flow}, and {@linkplain SystemResourceDefinitionType system resource}
 *               defintion() objects.
 */
public interface WorkingSet extends RDMRepositoryItemCollectionInterface
{
    /**
     * Merge all non-version information from another working set into this working set.  Version
     * information in the two working sets must have conflicting versions of entities. In other words, if
     * an entity is in both working sets with different versions, neither working set can be merged into the other.
     * Both working sets should be updated such that they contain the same objects.
     * 
     * If the other working set is <code>null</code>, then this method does nothing.
     * 
     * @param otherWs
     * the other working set to be merged with this working set
     */
    void merge( WorkingSet otherWs );
	
	
	
	
	// ****** System resources methods --- start ******
	


	/* *******************************************************************************************
	 * system resource methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Get an iterator over all system resources in this working set.
	 * 
	 * @return
	 * an iterator (possibly empty) over all system resources in this working set
	 */
	Collection<SystemResourceDefinitionType> getSystemResources();
	
	/**
	 * Find a system resource by the name of the system resource.  Because
	 * each system resource has a different version, each system resource in the
	 * returned list represent a different system resource in the working set
	 * both of whose name is the same as the specified system resource
	 * name.
	 * 
	 * @param systemResourceName
	 * the simple name of the system resources to find
	 * 
	 * @return
	 * a list of all system resources (possibly empty) whose name match the
	 * specified system resource name
	 */
	Collection<SystemResourceDefinitionType> findSystemResourceByName( String systemResourceName );
	
	/**
	 * Add a system resource to the working set.  If there already exists a system resource
	 * in the working set with the same system resource name and version, a runtime exception is thrown.   If the same
	 * system resource version is contained in the working set, this add has no
	 * effect (because the working set represents a set of knowledge resource versions).
	 *  
	 * 
	 * @param systemResourceDef
	 * the system resource to add to this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there already exists another system resource version with the same system resource name in the working
	 * set
	 */
	WorkingSet addSystemResource( SystemResourceDefinitionType systemResourceDef );
	
	/**
	 * Remove a system resource from the working set.
	 * <p>
	 * If the specified system resource name is <code>null</code> or has zero length, then this method has
	 * no effect. 
	 * <p>
	 * Note that calling this method with a specific <code>SystemResourceDefinitionType</code>
	 * has the same effect as calling {@linkplain #removeSystemResources()} when the
	 * specified system resource exists, no effect when the <code>SystemResourceDefinitionType</code> does not exist,
	 * or a runtime exception when there is a different system resource of the same name but a different version.
	 * This is because the working set only supports a single version of a particular system resource.
	 * 
	 * 
	 * @param systemResourceDef
	 * the system resource to remove from this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there you try and remove a system resource with the same name but different
	 * version.
	 */
	WorkingSet removeSystemResource( SystemResourceDefinitionType systemResourceDef );
	
	/**
	 * Remove all system resources from the working set.  
	 * <p>
	 * The working set contains only a single unique version of a system resource. 
	 * 
	 * @return
	 * a modified view of this working set
	 * 
     */
	WorkingSet removeSystemResources();
	
	
	
	
	// ****** Activity methods --- start ******

	

	/* *******************************************************************************************
	 * activity methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Get an iterator over all activities in this working set.
	 * 
	 * @return
	 * an iterator (possibly empty) over all activities in this working set
	 */
	Collection<ActivityDefinition> getActivities();
	
	/**
	 * Find an activity by the name of the activities.  Because
     * each activity has a different version, each activity in the
	 * returned list represent a different activity in the working set
	 * both of whose name is the same as the specified activity
	 * simple name.
	 * <p>
	 * Note that this method does not return a specific activity; instead it may return
	 * several activities that share the same name.  This is because the working
	 * set contains different versions of a single activity.
	 * 
	 * @param activityName
	 * the name of the activities to find
	 * 
	 * @return
	 * a list of all activities (possibly empty) whose names match the
	 * specified activity name
	 */
	Collection<ActivityDefinition> findActivityByName( String activityName );
	
	/**
	 * Add an activity to the working set.  If there already exists an activity
	 * in the working set with the same activity name and version, a runtime exception is thrown.   If the same
	 * activity name named version is contained in the working set, this add has no
	 * effect (because the working set represents a set of knowledge resource versions).
	 * 
	 * @param activityDef
	 * the activity to add to this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there already exists another activity with the same activity name in the working
	 * set
	 */
	WorkingSet addActivity( ActivityDefinition activityDef );
	
	/**
	 * Remove an activity from the working set.
	 * <p>
	 * If the specified activity name is <code>null</code> or has zero length, then this method has
	 * no effect. 
	 * <p>
	 * Note that calling this method with an activity with a specific name and verion 
	 * has the same effect as calling {@linkplain #removeActivities()} when the
	 * specified activity exists, no effect when the specified activity does not exist,
	 * or a runtime exception when there is a different activity with the same name
	 * but a different version.  This is because the working set only supports a single
	 * version of a particular workflow.
	 * 
	 * @param activityDef
	 * the activity to remove from this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there you try and remove an activity with the same name but different
	 * version.
	 */
	WorkingSet removeActivity( ActivityDefinition activityDef );
	
	/**
	 * Remove all activities.  Since each working set
	 * can only contain a single unique version of an activity of a certain name,
	 * this method removes every activity within
	 * the working set.
	 *  
	 * @return
	 * a modified view of this working set
	 * 
     */
	WorkingSet removeActivities();
	
    
    
    
    
	// ****** Event methods --- start ******

    
    
	/* *******************************************************************************************
	 * event methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Get an iterator over all events in this working set.
	 * 
	 * @return
	 * an iterator (possibly empty) over all events in this working set
	 */
	Collection<EventDefinition> getEvents();
	
	/**
	 * Find an event by the name of the events.  Because
     * each event has a different version, each event in the
	 * returned list represent a different event in the working set
	 * both of whose name is the same as the specified event
	 * simple name.
	 * <p>
	 * Note that this method does not return a specific event; instead it may return
	 * several events that share the same name.  This is because the working
	 * set contains different versions of a single event.
	 * 
	 * @param eventName
	 * the name of the events to find
	 * 
	 * @return
	 * a list of all events (possibly empty) whose names match the
	 * specified event name
	 */
	Collection<EventDefinition> findEventByName( String eventName );
	
	/**
	 * Add an event to the working set.  If there already exists an event
	 * in the working set with the same event name and version, a runtime exception is thrown.   If the same
     * event name named version is contained in the working set, this add has no
	 * effect (because the working set represents a set of knowledge resource versions).
	 * 
	 * @param eventDef
	 * the event to add to this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there already exists another event with the same event name in the working
	 * set
	 */
	WorkingSet addEvent( EventDefinition eventDef );
	
	/**
	 * Remove an event from the working set.
	 * <p>
	 * If the specified event name is <code>null</code> or has zero length, then this method has
	 * no effect. 
	 * <p>
	 * Note that calling this method with an event with a specific name and verion 
	 * has the same effect as calling {@linkplain #removeEvents()} when the
	 * specified event exists, no effect when the specified event does not exist,
	 * or a runtime exception when there is a different event with the same name
	 * but a different version.  This is because the working set only supports a single
	 * version of a particular workflow.
	 * 
	 * @param eventDef
	 * the event to remove from this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there you try and remove an event with the same name but different
	 * version.
	 */
	WorkingSet removeEvent( EventDefinition eventDef );
	
	/**
	 * Remove all events.  Since each working set
	 * can only contain a single unique version of an event of a certain name,
	 * this method removes every event within
	 * the working set.
	 *  
	 * @return
	 * a modified view of this working set
	 * 
	 */
	WorkingSet removeEvents();
	
	
	
	// ****** Global variable methods --- start ******
	
	

	/* *******************************************************************************************
	 * global variable methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * Get an iterator over all global variables in this working set.
	 * 
	 * @return
	 * an iterator (possibly empty) over all global variables in this working set
	 */
	Collection<GlobalVariableDefinition> getGlobalVariables();
	
	/**
	 * Find a global variable by the name of the global variable.  Because
     * each variable has a different version, each global variable in the
	 * returned list represent a different variable in the working set
	 * both of whose name is the same as the specified variable name.
	 * 
	 * @param variableName
	 * the simple name of the global variables to find
	 * 
	 * @return
	 * a list of all global variables (possibly empty) whose name match the
	 * specified variable name
	 * 
	 */
	Collection<GlobalVariableDefinition> findGlobalVariableByName( String variableName );
	
	/**
	 * Add a global variable to the working set.  If there already exists a global variable
	 * in the working set with the same variable name and version, a runtime exception is thrown.   If the same
     * variable name named version is contained in the working set, this add has no
	 * effect (because the working set represents a set of knowledge resource versions).
	 *  
	 * 
	 * @param variableDef
	 * the variable to add to this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there already exists another global variable of the same name in the working
	 * set
	 * 
     */
	WorkingSet addGlobalVariable( GlobalVariableDefinition variableDef );
	
	/**
	 * Remove a global variable from the working set.
	 * <p>
	 * If the specified variable does not exist in this working set, then this method has
	 * no effect.
	 * <p>
	 * Note that calling this method with a specific <code>GlobalVariableDefinition</code>
	 * has the same effect as calling {@linkplain #removeGlobalVariables()} when the
	 * specified variable exists, no effect when the <code>GlobalVariableDefinition</code> does not exist,
	 * or a runtime exception when there is a different variable of the same name but a different version.
	 * This is because the working set only supports a single version of a particular variable.
	 * 
	 * 
	 * @param variableDef
	 * the variable to remove from this workings set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there you try and remove a global variable with the same name but different
	 * version.
	 * 
	 */
	WorkingSet removeGlobalVariable( GlobalVariableDefinition variableDef );
	
	/**
	 * Remove all global variables.  Since each working set
	 * can only contain a single unique version of a global variable with a certain name,
	 * this method removes every global variable within
	 * the working set.
	 *  
	 * @return
	 * a modified view of this working set
	 * 
     */
	WorkingSet removeGlobalVariables();
	


	// ****** Flow methods --- start ******
	

	/**
	 * Get an iterator over all flows in this working set.
	 * 
	 * @return
	 * an iterator (possibly empty) over all flows in this working set
	 */
	Collection<FlowDefinition> getFlows();
	
	/**
	 * Find a flow by the name of the flows.  Because
     * each flow has a different version, each flow in the
	 * returned list represent a different flow in the working set
	 * both of whose name is the same as the specified flow
	 * simple name.
	 * <p>
	 * Note that this method does not return a specific flow; instead it may return
	 * several flows that share the same name.  This is because the working
	 * set contains different versions of a single flow.
	 * 
	 * @param flowName
	 * the name of the flows to find
	 * 
	 * @return
	 * a list of all flow (possibly empty) whose names match the
	 * specified flow name
	 */
	Collection<FlowDefinition> findFlowByName( String flowName );
	
	/**
	 * Add an flow to the working set.  If there already exists an flow
	 * in the working set with the same flow name and version, a runtime exception is thrown.   If the same
	 * flow name named version is contained in the working set, this add has no
	 * effect (because the working set represents a set of knowledge resource versions).
	 * 
	 * @param flowDef
	 * the flow to add to this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there already exists another flow with the same flow name in the working
	 * set
	 */
	WorkingSet addFlow( FlowDefinition flowDef );
	
	/**
	 * Remove an flow from the working set.
	 * <p>
	 * If the specified flow name is <code>null</code> or has zero length, then this method has
	 * no effect. 
	 * <p>
	 * Note that calling this method with an flow with a specific name and version of flow 
	 * has the same effect as calling {@linkplain #removeFlows()} when the
	 * specified flow exists, no effect when the specified flow does not exist,
	 * or a runtime exception when there is a different flow with the same name
	 * but a different version.  This is because the working set only supports a single
	 * version of a particular workflow.
	 * 
	 * @param flowDef
	 * the flow to remove from this working set
	 * 
	 * @return
	 * a modified view of this working set
	 * 
	 * @throws RDMRuntimeException
	 * if there you try and remove another flow with the same name but different
	 * version.
	 */
	WorkingSet removeFlow( FlowDefinition flowDef );
	
	/**
	 * Remove all flows.  Since each working set
	 * can only contain a single unique version of an flow of a certain name,
	 * this method removes every flow within
	 * the working set.
	 *  
	 * @return
	 * a modified view of this working set
	 * 
     */
	WorkingSet removeFlows();
	

	// ****** Method to remove entities across all methods
	/**
	 * Remove all entities of any type from every collection within this workingset
	 * 
	 * @return
	 * a modified view of this working set
	 */
	WorkingSet removeAll();
	
	
	// ******* Helper methods
	/**
	 * <p>
	 * Return all flows in the working set that may have been called by the
	 * process flow with the specified external (call) name.  The resulting collection will
	 * not be <code>null</code>.
	 * 
	 * @param callName
	 * the name of the process flow call by which another process flow may be
	 * invoked.
	 * 
	 * @return
	 * a collection of process flows that may be able to be called by the
	 * process flow with the specified call name.  If no such process flows
	 * exists, a zero-length collection is returned.
	 */
	public Collection<FlowDefinition> findFlowByCallingEventName( String callName );
	
	/**
	 * <p>
	 * Return all flows in the working set that may call the
	 * process flow that has the specified event name.  The resulting collection will
	 * not be <code>null</code>.
	 * 
	 * @param name
	 * the name of the process flow call by which another process flow may be
	 * invoked.
	 * 
	 * @return
	 * a collection of process flows that may call the
	 * process flow with the specified name.  If no such process flows
	 * exists, a zero-length collection is returned.
	 */
	public Collection<FlowDefinition> findFlowByCalledEventName( String name );
	
	/**
	 * <p>
	 * Find all flows in the working set that use the global variable with the specified name.
	 * In order for a flow to <i>use</i> a global variable, either the name of the global
	 * variable must appear in the definition of the flow's responseEvent, requestEvent, inputParameters,
	 * and/or variables tags.
	 * 
	 * @param name
	 * the name of the global variable which flows in the working set may use.
	 * 
	 * @return
	 * all flows in the working set that use the global variable with the specified name.
	 */
	public Collection<FlowDefinition> findFlowByGlobalVariableName( String name );
	
	/**
	 * <p>
	 * Find all flows in the working set that use the activity with the specified name.
	 * In order for a flow to <i>use</i> a activity, the name of the activity
	 * must be called by the activities tag.
	 * <p>
	 * To find an activities that have the same name, use the method 
	 * {@linkplain WorkingSet#findActivityByName(String)}.
	 * 
	 * @param name
	 * the name of the activity which flows in the working set may use.
	 * 
	 * @return
	 * all flows in the working set that use the activity with the specified name.
	 */
	public Collection<FlowDefinition> findFlowByActivityName( String name );
	
	/**
	 * <p>
	 * Return a collection of activities that either have the same
	 * name as the specified system resource or have a system resource name attribute that has the
	 * specified system resource name.  The resulting collection is never <code>null</code>.
	 * <p>
	 * Note that activities match if one either has the same name or the name is in the other activity's
	 * set of system resource names.
	 * 
	 * @param systemResourceName
	 * the name of the system resource
	 * 
	 * @return
	 * a collection of activities.  The collection will not be <code>null</code>.
	 */
	public Collection<ActivityDefinition> findActivityBySystemResourceName( String systemResourceName );
}
