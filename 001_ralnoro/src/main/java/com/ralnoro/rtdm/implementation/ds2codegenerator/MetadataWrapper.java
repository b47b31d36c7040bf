/*
 * Indexes the activities, events, flows, global variables and system resources of a working set by
 * name, and hands out delimited deep copies through MetadataTransformer. The constructor fills one
 * map per kind and rejects a repeated name within a kind with RTDMException. Lookups undelimit the
 * given name first, find the stored original and return a transformed copy, so edits to a result
 * leave the cached original alone. System resources are the exception and are returned as stored.
 * Activity types are limited to SAS, Code and GeneralIO, and the node-to-activity map applies that
 * check.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of metadata objects, keyed by name.
 */
public class MetadataWrapper {

  //------------------------------------------------------------------------

  private Map<String, ActivityDefinition> _activities = new HashMap<String, ActivityDefinition>();
  /**
   * Like the activity map, each map holds originals keyed by their plain names and is written only
   * in the constructor.
   */
  private Map<String, EventDefinition> _events = new HashMap<String, EventDefinition>();
  private Map<String, FlowDefinition> _flows = new HashMap<String, FlowDefinition>();
  private Map<String, GlobalVariableDefinition> _variables = new HashMap<String, GlobalVariableDefinition>();
  private Map<String, SystemResourceDefinitionType> _resources = new HashMap<String, SystemResourceDefinitionType>();
  /**
   * Shared by every getter that returns copies, so stored originals keep their undelimited names
   * for later lookups.
   */
  private MetadataTransformer _transformer;

  //------------------------------------------------------------------------

  public MetadataWrapper(WorkingSet input) {
    // Duplicates are checked per kind only, so an event and a flow may share a name. A duplicate
    // aborts construction before later kinds are read.
    for (ActivityDefinition curObj : input.getActivities()) {
      if (_activities.containsKey(curObj.getName()))
        throw new RTDMException("Duplicate Activity " + curObj.getName());
      _activities.put(curObj.getName(), curObj);
    }
    for (EventDefinition curObj : input.getEvents()) {
      if (_events.containsKey(curObj.getName()))
        throw new RTDMException("Duplicate Event " + curObj.getName());
      _events.put(curObj.getName(), curObj);
    }
    for (FlowDefinition curObj : input.getFlows()) {
      if (_flows.containsKey(curObj.getName()))
        throw new RTDMException("Duplicate Flow " + curObj.getName());
      _flows.put(curObj.getName(), curObj);
    }
    for (GlobalVariableDefinition curObj : input.getGlobalVariables()) {
      if (_variables.containsKey(curObj.getName()))
        throw new RTDMException("Duplicate Global Variable " + curObj.getName());
      _variables.put(curObj.getName(), curObj);
    }
    for (SystemResourceDefinitionType curObj : input.getSystemResources()) {
      if (_resources.containsKey(curObj.getName()))
        throw new RTDMException("Duplicate System Resource " + curObj.getName());
      _resources.put(curObj.getName(), curObj);
    }
    // The transformer is created last, so a duplicate-name failure throws before any JAXB context
    // is built.
    _transformer = new MetadataTransformer();
  }

  //------------------------------------------------------------------------

  private ActivityDefinition getOriginalActivity(String objName) {
    // Map keys are plain names, so the argument is undelimited before lookup. A missing name
    // throws RTDMException instead of returning null.
    objName = DelimitedStringBuilder.unDelimit(objName);
    ActivityDefinition objDef = _activities.get(objName);
    if (null == objDef)
      throw new RTDMException("Activity \"" + objName + "\" not found");
    return objDef;
  }

  //------------------------------------------------------------------------

  public ActivityDefinition getActivity(String objName) {
    ActivityDefinition objDef = getOriginalActivity(objName);
    // Each call runs a fresh JAXB round trip, so repeated calls return distinct objects.
    return _transformer.getModifiedCopy(objDef);
  }

  //------------------------------------------------------------------------

  public ActivityFactory.Type getActivityType(String objName) {
    // The type is read from the stored original, so no copy is made for this check.
    ActivityDefinition objDef = getOriginalActivity(objName);
    return getActivityType(objDef);
  }

  // Returns the activity type of the given definition; only SAS, Code and
  //  GeneralIO activities are supported.

  public static ActivityFactory.Type getActivityType(ActivityDefinition actDef) {
    ActivityFactory.Type type = ActivityFactory.Type.getType(actDef);
    switch (type) {
      case SAS:
      case Code:
      case GeneralIO:
        return type;
      // Every other enum constant fails here with RDMAssertionException.
      default:
        throw new RDMAssertionException("Unsupported Activity type \""
            + type.name() + "\".");
    }
  }

  //------------------------------------------------------------------------

  private FlowDefinition getOriginalFlowByEventName(String objName) {
    // Flows are not keyed by event name, so this scans them all and compares against each stored,
    // undelimited event name. If several flows name the same event, which one is returned depends
    // on HashMap iteration order.
    objName = DelimitedStringBuilder.unDelimit(objName);
    for (FlowDefinition curObjDef : _flows.values()) {
      if (curObjDef.getEventName().equals(objName))
        return curObjDef;
    }
    throw new RTDMException("Flow for Event \"" + objName + "\" not found");
  }

  //------------------------------------------------------------------------

  public FlowDefinition getFlowByEventName(String objName) {
    FlowDefinition objDef = getOriginalFlowByEventName(objName);
    // The returned copy has its flow name, event reference, node names and mappings delimited.
    return _transformer.getModifiedCopy(objDef);
  }

  //------------------------------------------------------------------------

  private EventDefinition getOriginalEvent(String objName) {
    objName = DelimitedStringBuilder.unDelimit(objName);
    EventDefinition objDef = _events.get(objName);
    if (null == objDef)
      throw new RTDMException("Event \"" + objName + "\" not found");
    return objDef;
  }

  //------------------------------------------------------------------------

  public EventDefinition getEvent(String objName) {
    EventDefinition objDef = getOriginalEvent(objName);
    return _transformer.getModifiedCopy(objDef);
  }

  //------------------------------------------------------------------------

  public Map<String, String> getFlowNodeToActivityMap(FlowDefinition flowDef, ActivityFactory.Type[] excludedTypes) {
    // Maps each activity-call node name to the activity name as the node holds it, leaving out
    // nodes whose activity type is in excludedTypes. For example, with excludedTypes {GeneralIO},
    // a node calling a Code activity is kept and a node calling a GeneralIO activity is dropped.
    Map<String, String> retVal = new HashMap<String, String>();
    List<ActivityFactory.Type> listExcludedTypes = Arrays.asList(excludedTypes);
    for (ActivityMethodCallNodeType curNode : flowDef.getActivityMethodCallNodes()) {
      String nodeName = curNode.getName();
      String delimitedActivityName = curNode.getActivityName();
      // When flowDef is a transformed copy, the node holds the delimited name while the map keys
      // are plain. The lookup therefore uses the undelimited form, but the stored value keeps the
      // name as given.
      String undelimitedActivityName = DelimitedStringBuilder.unDelimit(delimitedActivityName);
      ActivityDefinition actDef = _activities.get(undelimitedActivityName);
      if (null == actDef)
        throw new RDMAssertionException("Missing Activity \""
            + undelimitedActivityName + "\" for node \"" + nodeName + "\"");
      // The type check runs before the exclusion test, so an unsupported activity type throws even
      // if it would have been excluded.
      ActivityFactory.Type actType = getActivityType(actDef);
      if (!listExcludedTypes.contains(actType))
        retVal.put(nodeName, delimitedActivityName);
    }
    return retVal;
  }

  //------------------------------------------------------------------------

  public List<GlobalVariableDefinition> getGlobalVariables() {
    List<GlobalVariableDefinition> retVal = new ArrayList<GlobalVariableDefinition>();
    // Every global variable is copied and delimited on each call, and the list order follows
    // HashMap iteration, which is unspecified.
    for (GlobalVariableDefinition curVar : _variables.values()) {
      retVal.add(_transformer.getModifiedCopy(curVar));
    }
    return retVal;
  }

  //------------------------------------------------------------------------

  public List<SystemResourceDefinitionType> getResources() {
    List<SystemResourceDefinitionType> retVal = new ArrayList<SystemResourceDefinitionType>();
    // Resources are added as the stored objects, without copying or delimiting, so changes made
    // through the returned list reach the cache.
    for (SystemResourceDefinitionType curRes : _resources.values()) {
      retVal.add(curRes);
    }
    return retVal;
  }

  //------------------------------------------------------------------------
}
