/*
 * Stores managed objects in one name-keyed map per RDMSmartType, keyed by the type's string form.
 * The constructor creates all of these maps up front. add() routes each object to its type's map
 * through ManagedObjectFactory and stores it under its name. Size, emptiness, iteration and
 * clearing cover every per-type map. toWorkingSet copies the contents into a WorkingSet through
 * the set's type-specific add methods.
 */
package com.ralnoro.analytics.ph.rt;

import com.ralnoro.analytics.ph.common.CaseInsensitiveMap;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.iterators.IteratorChain;

public class GenericWorkingSet implements RDMRepositoryItemCollectionInterface, Iterable<ManagedObjectType>
{
  final static long serialVersionUID = -1L;
  final String m_description;
  
  /**
   * Keys are RDMSmartType.toString() values. The per-type maps are only cleared, never removed, so
   * a lookup for any smart type finds a map.
   */
  private Map<String,CaseInsensitiveMap<ManagedObjectType>> m_data;

  public GenericWorkingSet(String description)
  {
    m_data=new HashMap<String,CaseInsensitiveMap<ManagedObjectType>>();
    // Because every type's map exists in advance, add, contains, get, remove and getByType can
    // call m_data.get without a null check.
    for (RDMSmartType type: RDMSmartType.values())
      m_data.put(type.toString(), new CaseInsensitiveMap<ManagedObjectType>());
    m_description=description;
  }

  @Override
  public Iterator<ManagedObjectType> iterator()
  {
    // Chains together the values iterators of each per-type map. The order across types follows
    // HashMap order, which is not fixed.
    IteratorChain it = new IteratorChain();
    for (CaseInsensitiveMap<ManagedObjectType> curMap : m_data.values())
      it.addIterator(curMap.values().iterator());
    return it;
  }

  public boolean isEmpty()
  {
    for (CaseInsensitiveMap<ManagedObjectType> curValues : m_data.values())
      if (!curValues.isEmpty()) return false;
    return true;
  }

  /**
   * Sums the entries over all types. For example, two flows and one event give 3.
   */
  public int size()
  {
    int retVal = 0;
    for (CaseInsensitiveMap<ManagedObjectType> curValues : m_data.values())
      retVal += curValues.size();
    return retVal;
  }

  public void clear()
  {
    for (CaseInsensitiveMap<ManagedObjectType> curValues : m_data.values())
      curValues.clear();
  }

  /**
   * Gives add(GenericWorkingSet) access to another instance's maps.
   */
  private Map<String,CaseInsensitiveMap<ManagedObjectType>> getImpl()
  {
    return m_data;
  }

  /**
   * Each object is re-added through add(ManagedObjectType), so an entry here with the same type
   * and name key is replaced by the other set's object.
   */
  public void add(GenericWorkingSet ws)
  {
    for (CaseInsensitiveMap<ManagedObjectType> curMap : ws.getImpl().values())
      for (ManagedObjectType curMO : curMap.values())
        this.add(curMO);
  }
  
  @Override
  public boolean add(ManagedObjectType data)
  {
    // The smart type comes from ManagedObjectFactory rather than from a caller argument, so an
    // object always lands in the map for its own kind.
    RDMSmartType type = ManagedObjectFactory.managedObjectToSmartType(data);
    String typeString = type.toString();
    CaseInsensitiveMap<ManagedObjectType> typeEntry = m_data.get(typeString);
    // The object is put under its getName(), and the method returns true whether or not that name
    // was already present.
    typeEntry.put(data.getName(), data);
    return true;
  }

  @Override
  public boolean contains(RDMSmartType type, String name)
  {
    CaseInsensitiveMap<ManagedObjectType> typeEntry = m_data.get(type.toString());
    return typeEntry.containsKey(name);
  }

  public ManagedObjectType get(RDMSmartType type, String name)
  {
    CaseInsensitiveMap<ManagedObjectType> typeEntry = m_data.get(type.toString());
    return typeEntry.get(name);
  }
  
  public void remove(RDMSmartType type, String name)
  {
    CaseInsensitiveMap<ManagedObjectType> typeEntry = m_data.get(type.toString());
    typeEntry.remove(name);
  }

  public Collection<ManagedObjectType> getByType(RDMSmartType type)
  {
    CaseInsensitiveMap<ManagedObjectType> typeEntry = m_data.get(type.toString());
    return typeEntry.values();
  }

  public Collection<FlowDefinition> getFlowsForEvent(String eventName)
  {
    List<FlowDefinition> retVal = new ArrayList<FlowDefinition>();
    //go through flows only
    CaseInsensitiveMap<ManagedObjectType> typeEntry = m_data.get(RDMSmartType.FLOW.toString());
    for (ManagedObjectType curFlowObj : typeEntry.values())
    {
      FlowDefinition curFlow = (FlowDefinition)curFlowObj;
      if (eventName.equals(curFlow.getEventName()))
        retVal.add(curFlow);
    }
    return retVal;
    
  }
  
  @Override
  public String toString()
  {
    StringBuffer buf=new StringBuffer();
    Collection<RDMSmartType> smartTypes = RDMSmartType.values();
    for (RDMSmartType type: smartTypes)
    {
      CaseInsensitiveMap<ManagedObjectType> entries = m_data.get(type.toString());
      // The null check skips types that have no map. No separator is written between a type label
      // and its first name.
      if (null != entries)
      {
        buf.append("Type: "+type.toString());
        for (ManagedObjectType curItem: entries.values())
          buf.append(curItem.getName()+" ");
      }
    }
    return buf.toString();
  }

  public WorkingSet toWorkingSet()
  {
    // The new InMemoryWorkingSet carries this set's description.
    WorkingSet retVal = new InMemoryWorkingSet(m_description);
    Set<String> keys = m_data.keySet();
    for (String typeStr : keys)
    {
      // Each key is mapped back to its smart type. A type outside the five handled ones throws
      // IllegalArgumentException, but only when its map holds objects, because the throw sits
      // inside the item loop.
      RDMSmartType type = RDMSmartType.fromString(typeStr);
      Collection<ManagedObjectType> values = m_data.get(typeStr).values();
      for (ManagedObjectType curItem : values)
      {
        if (RDMSmartType.ACTIVITY == type)
          retVal.addActivity((ActivityDefinition)curItem);
        else if (RDMSmartType.EVENT == type)
          retVal.addEvent((EventDefinition)curItem);
        else if (RDMSmartType.FLOW == type)
          retVal.addFlow((FlowDefinition)curItem);
        else if (RDMSmartType.VARIABLE== type)
          retVal.addGlobalVariable((GlobalVariableDefinition)curItem);
        else if (RDMSmartType.RESOURCE == type)
          retVal.addSystemResource((SystemResourceDefinitionType)curItem);
        else throw new IllegalArgumentException(typeStr);
      }
    }
    return retVal;
  }

  public WorkingSet toWorkingSet(WorkingSet retVal)
  {
    // Performs the same copy as toWorkingSet(), but into the caller's set, which is also returned.
    Set<String> keys = m_data.keySet();
    for (String typeStr : keys)
    {
      RDMSmartType type = RDMSmartType.fromString(typeStr);
      Collection<ManagedObjectType> values = m_data.get(typeStr).values();
      for (ManagedObjectType curItem : values)
      {
        if (RDMSmartType.ACTIVITY == type)
          retVal.addActivity((ActivityDefinition)curItem);
        else if (RDMSmartType.EVENT == type)
          retVal.addEvent((EventDefinition)curItem);
        else if (RDMSmartType.FLOW == type)
          retVal.addFlow((FlowDefinition)curItem);
        else if (RDMSmartType.VARIABLE== type)
          retVal.addGlobalVariable((GlobalVariableDefinition)curItem);
        else if (RDMSmartType.RESOURCE == type)
          retVal.addSystemResource((SystemResourceDefinitionType)curItem);
        else throw new IllegalArgumentException(typeStr);
      }
    }
    return retVal;
  }
}
