/*
 * Keeps metadata definitions (system resources, activities, events, global variables and flows) in
 * memory, each in a map keyed by its name, plus extra maps that index activities and flows by the
 * names they refer to. Each add method writes the object into its name map and into every matching
 * index. Each remove method first removes it from the name map; for activities and flows, the
 * index entries are cleared only when that removal returned an object. Finders read one map by key
 * and pass the result through returnEmptyForNull, and the bulk clears empty every map of one kind
 * together.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.Collection;

public class InMemoryWorkingSet extends AbstractWorkingSet {  
	/**
	 * Primary stores, one per kind, keyed by the object's getName() at the time it was added; the
	 * finders return a Collection, so one name can yield several objects.
	 */
	private final RTDMMultiMap<String, SystemResourceDefinitionType> _systemResourceByName = createMap();
	private final RTDMMultiMap<String, ActivityDefinition> _activityByName = createMap();
	/**
	 * Activity indexes: the key is either a system resource name found in the activity or the name
	 * of one of its methods, and the value is the activity itself.
	 */
	private final RTDMMultiMap<String, ActivityDefinition> _activityBySystemResourceName = createMap();
	private final RTDMMultiMap<String, ActivityDefinition> _activityByMethodName = createMap();
	private final RTDMMultiMap<String, EventDefinition>  _eventByName = createMap();
	private final RTDMMultiMap<String, GlobalVariableDefinition> _globalVariableByName = createMap() ;
	private final RTDMMultiMap<String, FlowDefinition> _flowByName = createMap();
	/**
	 * Flow indexes filled by addFlow: global variable names used in the flow, activity names from
	 * its activity call nodes, the flow's own event name (calling) and the event names of its
	 * subflow call nodes (called).
	 */
	private final RTDMMultiMap<String, FlowDefinition>  _flowByGlobalVariableName = createMap();
	private final RTDMMultiMap<String, FlowDefinition>  _flowByActivityName = createMap();
	private final RTDMMultiMap<String, FlowDefinition> _flowByCallingEventName = createMap();
	private final RTDMMultiMap<String, FlowDefinition>  _flowByCalledEventName = createMap();
	
	/**
	 * Called by all eleven field initializers above, so an override changes the map type for every
	 * map; it runs before a subclass's own fields are set, so an override must not read them.
	 */
	protected <V> RTDMMultiMap<String, V> createMap()
	{
		return new RTDMLinkedListMultiHashMap<String, V>();
	}

	public InMemoryWorkingSet(String name)
	{
		super(name);
	}
	
	/**
	 * Builds an empty set, then passes it to repos.get once per kind, in the fixed order
	 * resources, activities, events, variables, flows.
	 */
	public InMemoryWorkingSet(String name, RDMRepositoryInterface repos)
	{
		this(name); 
		
		repos.get(this, RDMSmartType.RESOURCE);
		repos.get(this, RDMSmartType.ACTIVITY);
		repos.get(this, RDMSmartType.EVENT);
		repos.get(this, RDMSmartType.VARIABLE);
		repos.get(this, RDMSmartType.FLOW);
	}
	
	@Override
	public Collection<SystemResourceDefinitionType> getSystemResources() {
		// Uses the multimap's keyless get; unlike the finders, its result is not passed through
		// returnEmptyForNull.
		return _systemResourceByName.get();
	}

	@Override
	public Collection<SystemResourceDefinitionType> findSystemResourceByName(String name) {
		return returnEmptyForNull(_systemResourceByName.get(name));
	}
	
	@Override
	public WorkingSet addSystemResource(SystemResourceDefinitionType systemResource) 
	{
		// The key is the name at the moment of this call; if the object is renamed afterwards,
		// removeSystemResource looks under the new name and does not find it.
		_systemResourceByName.put(systemResource.getName(), systemResource);
		return this;
	}
	
	@Override
	public WorkingSet removeSystemResource(SystemResourceDefinitionType systemResource) 
	{
		_systemResourceByName.remove(systemResource.getName(), systemResource);
		return this; 
	}
	
	@Override
	public Collection<ActivityDefinition> getActivities() {
		return _activityByName.get();
	}
	
	@Override
	public Collection<ActivityDefinition> findActivityByName(String name) {
		return returnEmptyForNull(_activityByName.get(name));
	}

	
	@Override
	public WorkingSet addActivity(ActivityDefinition activity) 
	{
		// Example: activity A using resource R, with methods m1 and m2, gives A→A in the name map,
		// R→A in the resource index, and m1→A and m2→A in the method index.
		_activityByName.put(activity.getName(), activity);
		
		for (String systemResourceName : MetadataUtils.getAllSystemResourceNames(activity)) {
			_activityBySystemResourceName.put(systemResourceName, activity);
		}

		for (ActivityMethodDefinitionType method : activity.getMethods()) {
			_activityByMethodName.put(method.getName(), activity);
		}
		return this;
	}

	@Override
	public WorkingSet removeActivity(ActivityDefinition activity) 
	{
		// Index keys are recomputed from the activity as it is now, so its resources and methods
		// must match what addActivity saw; if the name map held no such activity, the indexes are
		// left untouched.
		ActivityDefinition obj = _activityByName.remove(activity.getName(), activity);
		
		if (obj != null) {
			for (String systemResourceName : MetadataUtils.getAllSystemResourceNames(activity)) {
				_activityBySystemResourceName.remove(systemResourceName,  activity);
			}

			for (ActivityMethodDefinitionType method : activity.getMethods()) {
				_activityByMethodName.remove(method.getName(), activity);
			}
		}
		return this;
	}   
	
	@Override
	public Collection<EventDefinition> getEvents() {
		return _eventByName.get();
	}	
	
	@Override
	public Collection<EventDefinition> findEventByName(String eventName) {
		return returnEmptyForNull(_eventByName.get(eventName));
	}
	
	@Override
	public WorkingSet addEvent(EventDefinition event)
	{
		_eventByName.put(event.getName(), event);
		
		return this;
	}
	
	@Override
	public WorkingSet removeEvent(EventDefinition event) 
	{
		_eventByName.remove(event.getName(), event);
		 
		return this;
	}	
	

	@Override
	public Collection<GlobalVariableDefinition> getGlobalVariables() {
		return _globalVariableByName.get();
	} 
	
	@Override
	public Collection<GlobalVariableDefinition> findGlobalVariableByName(String globalVariableName) {
		return returnEmptyForNull(_globalVariableByName.get(globalVariableName));
	} 
	
	@Override
	public WorkingSet addGlobalVariable(GlobalVariableDefinition globalVariable) 
	{
		_globalVariableByName.put(globalVariable.getName(), globalVariable);
		
		return this;
	}
	
	@Override
	public WorkingSet removeGlobalVariable(GlobalVariableDefinition globalVariable) 
	{
		_globalVariableByName.remove(globalVariable.getName(), globalVariable);
		
		return this;
	}
	
	@Override
	public Collection<FlowDefinition> getFlows() {
		return _flowByName.get();
	} 

	@Override
	public Collection<FlowDefinition>  findFlowByName(String name) {
		return returnEmptyForNull(_flowByName.get(name));
	}
	
	@Override
	public WorkingSet addFlow(FlowDefinition flow)
	{
		// Every index key is null-checked first, so a flow with no event name, or a node with no
		// name, simply gets no entry in that index.
		_flowByName.put(flow.getName(), flow);

		// when a flow is added it is a flow occurrence with map to all 
		// named objects it contains
		
		String name = flow.getEventName();
		if  (name != null) {
			_flowByCallingEventName.put(name,  flow);
		}
		 
		for (SubFlowCallNodeType node :  MetadataUtils.getAllSubFlowNodes(flow)) {
  			name = node.getEventName();
			if  (name != null) {
				_flowByCalledEventName.put(name,  flow);
			}
		}
	 
		for (ActivityMethodCallNodeType node :  MetadataUtils.getAllActivityNodes(flow)) {
  			name = node.getActivityName();
			if  (name != null) {
				_flowByActivityName.put(name,  flow);
			}
		}
 
		for (String gvName : MetadataUtils.getAllGlobalVariableNames(flow)) { 
	 		if (gvName != null) { 
				_flowByGlobalVariableName.put(gvName,  flow);
			}
		}
  
		return this;
	}

	@Override
	public WorkingSet removeFlow(FlowDefinition flow)
	{
		// Mirrors addFlow step for step, with the same null checks; the index removals run only
		// when the flow was found in _flowByName, and they rebuild their keys from the flow's
		// current contents.
		FlowDefinition obj = _flowByName.remove(flow.getName(), flow);
		
		if (obj != null) {
			String name = flow.getEventName();
			if  (name != null) {
				_flowByCallingEventName.remove(name,  flow);
			}
			 
			for (SubFlowCallNodeType node :  MetadataUtils.getAllSubFlowNodes(flow)) {
	  			name = node.getEventName();
				if  (name != null) {
					_flowByCalledEventName.remove(name,  flow);
				}
			}
		 
			for (ActivityMethodCallNodeType node :  MetadataUtils.getAllActivityNodes(flow)) {
	  			name = node.getActivityName();
				if  (name != null) {
					_flowByActivityName.remove(name,  flow);
				}
			}
	 
			for (String gvName : MetadataUtils.getAllGlobalVariableNames(flow)) { 
		 		if (gvName != null) { 
					_flowByGlobalVariableName.remove(gvName,  flow);
				}
			}
		}
		return this;
	}

	
	
	@Override
	public WorkingSet removeActivities() {
		// All three activity maps are cleared together; otherwise the finders by resource or
		// method name would still return activities that getActivities no longer lists.
		_activityByName.clear();
		_activityBySystemResourceName.clear();
		_activityByMethodName.clear();
		
		return this;
	}

	@Override
	public WorkingSet removeEvents() {
		_eventByName.clear();
		
		return this;
	}

	@Override
	public WorkingSet removeFlows() {
		_flowByName.clear();
		_flowByGlobalVariableName.clear();
		_flowByActivityName.clear();
		_flowByCallingEventName.clear();
		_flowByCalledEventName.clear();

		return this;
	}
	
	@Override
	public WorkingSet removeGlobalVariables() {
		_globalVariableByName.clear(); 
		
		return this;
	}

	@Override
	public WorkingSet removeSystemResources() {
		_systemResourceByName.clear();
		
		return this;
	}

	@Override
	public WorkingSet removeAll() 
	{
		// Each per-kind clear touches only its own maps, so the order of these five calls does not
		// change the result.
		removeSystemResources();
		removeActivities();
		removeEvents();
		removeGlobalVariables();
		removeFlows(); 
				
		return this;
	}
 
 	/**
 	 * Find all the flow occurrences that start with the given event name
 	 */
	@Override
	public Collection<FlowDefinition> findFlowByCallingEventName(String eventName) {
		return returnEmptyForNull(_flowByCallingEventName.get(eventName));
	}

	/**
	 * Find all the flow occurrences that call the SubFlow that 
	 * contains the given event
	 */
	@Override
	public Collection<FlowDefinition> findFlowByCalledEventName(String eventName) {
		return returnEmptyForNull(_flowByCalledEventName.get(eventName));
	}
 
	/**
	 * Find flow occurrences that use the Global Variable
	 */
	@Override
	public Collection<FlowDefinition> findFlowByGlobalVariableName(String globalVariableName) {
		return returnEmptyForNull(_flowByGlobalVariableName.get(globalVariableName));
	}

	/**
	 * Get all the flows that contain a call to the given Activity 
	 */
	@Override
	public Collection<FlowDefinition> findFlowByActivityName(String activityName) {
		return returnEmptyForNull(_flowByActivityName.get(activityName));
	}

	@Override
	public Collection<ActivityDefinition> findActivityBySystemResourceName(String systemResourceName) {
		// Reads the index that addActivity builds from MetadataUtils.getAllSystemResourceNames.
		return returnEmptyForNull(_activityBySystemResourceName.get(systemResourceName));
	}

	public Collection<ActivityDefinition> findActivityByMethodName(String methodName) {
		return returnEmptyForNull(_activityByMethodName.get(methodName));
	}
}
