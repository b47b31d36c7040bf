/*
 * Brings the cache in line with a new working set and publishes DS2 code to a federation server.
 * The load first computes the differences between the cache and the working set, and returns false
 * if nothing changed. It then removes deleted flows, global variables, non-SAS activities and
 * resources, and compiles and stores the working set as a full load would. publishToDS2 drops
 * packages of deleted DS2 flows, publishes global variables and added SAS and code activities,
 * and, in DS2 mode, publishes flows subflow-first through processFlow. One shared set ensures each
 * connection resource gets at most one refresh command per load.
 */
package com.ralnoro.rtdm.implementation.cache;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionTarget;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.session.PFSHelper;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.analytics.ph.common.validation.WorkingSetValidatingVisitor;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.activity.CodeActivity;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2Activity;
import com.ralnoro.rtdm.implementation.ds2.DS2Publisher;
import com.ralnoro.rtdm.implementation.ds2.ExecutionResults;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowStubEmitter;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.resource.Resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SynchronizingCacheLoader extends AbstractCacheLoader {
	/**
	 * Supplies the repository, privileged user and session used to build the DS2Publisher.
	 */
	private final PFSHelper _helper;
	/**
	 * Passed to every DS2Publisher this loader creates.
	 */
	private final String _logicalWorkspaceServerName;
	/**
	 * Creates the property and refresh-command objects put into the cache.
	 */
	private final ObjectFactory _factory = new ObjectFactory();
	/**
	 * When true, flows are placed by processFlow as DS2 or mid-tier flows, and _load skips its own
	 * putFlow loop.
	 */
	private final boolean _useDS2Flows;
	
	
	/*
	 * Logging setup...
	 */
	private static final Logger _logger = LogManager.getLogger(SynchronizingCacheLoader.class);
	
	public SynchronizingCacheLoader(PFSHelper helper, String logicalWorkspaceServerName, boolean useDS2Flows)
	{
		_helper = helper;
		_logicalWorkspaceServerName = logicalWorkspaceServerName;
		_useDS2Flows = useDS2Flows;
		if(_useDS2Flows)
			_logger.debug("Using mixed mode DS2 and Mid-Tier Flows");
		else
			_logger.debug("Using Mid-Tier Flows only");
	}
	
	@Override
	protected boolean
	_load(
			Cache			cache,
			WorkingSet		ws,
			FunctionTable	newFnTable) throws RTDMException {
		if (_logger.isTraceEnabled())
			_logger.trace("Updating distributed cache.");
		
		// Differences are computed against the cache before anything below changes it.
		ComputeDifferences diff = new ComputeDifferences(cache, ws);
		
		// The passed-in Working Set is the new version of the truth
		
		if (!diff.isChangesAvailable())
			return false;
		
		// Maps the event name to the flow name of deleted flows that were DS2; publishToDS2 drops
		// the package named after each event.
		Map<String, String> eventsToDrop = new HashMap<>();
		//clear out deletions
		for (FlowDefinition flow : diff.getDeletions().getFlows()) {
			// The lookup result is used directly, so a deleted flow is expected to still be cached
			// under its event name.
			if(cache.getFlowByEventName(flow.getEventName()).isDS2Flow()) { 
				//if flow was ds2flow make sure to queue it up to be dropped
				eventsToDrop.put(flow.getEventName(), flow.getName());
			}
			// Only flows whose event is absent from the additions are removed; otherwise the later
			// put or processFlow replaces the entry.
			if (diff.getAdditions().findEventByName(flow.getEventName()).isEmpty()) {
				// We can remove this event, because it's not in the new set.
				// It's okay to remove events here, because events can only
				// participate in flows.
				
				cache.removeFlow(flow.getEventName());
			}
		}
		
		for (GlobalVariableDefinition variable : diff.getDeletions().getGlobalVariables())
			cache.removeGlobalVariable(variable.getName());
		
		for (ActivityDefinition activity : diff.getDeletions().getActivities()) {
			ActivityFactory.Type type = ActivityFactory.Type.getType(activity);
			// Deleted SAS activities keep both their cache entry and their function table entries.
			if(type != ActivityFactory.Type.SAS) { //we don't remove tables
				cache.removeActivity(activity.getName());
				newFnTable.removeAllForActivity(activity.getName());
			}
		}
		
		for (com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType res : diff.getDeletions().getSystemResources()) {
				cache.removeResource(res.getName());
		}
		
		// TODO: Maybe all these validations should be done as a transaction?
		
		// Compile
		for (SystemResourceDefinitionType resource : ws.getSystemResources()) {
			cache.putResource(resource);
		}
		
		// Compiles against newFnTable, which by now has lost the functions of deleted non-SAS
		// activities.
		WorkingSetValidatingVisitor wsv = new WorkingSetValidatingVisitor(newFnTable);
		wsv.updateUserDefinedFunctions(ws.getActivities() );

		// Add compiled classes to cache
		handleValidationResults(wsv.getValidationResults());	
		
		// Stored only when the table's changed flag is set.
		if (newFnTable.getChangedFlag())
			cache.putFunctionTable(newFnTable);
		
		for (ActivityDefinition activity : ws.getActivities()) {
			cache.putActivity(activity);
		}
		
		for (GlobalVariableDefinition variable : ws.getGlobalVariables()) {
			cache.putGlobalVariable(variable);
		}
		
		// Shared with publishToDS2 and the SAS update loop below, so a resource named twice gets a
		// single refresh command.
		Set<String> refreshedResources = new HashSet<>();
		// publish all the activities to DS2Code on Federation Server!!
		boolean ds2PublishStatus = publishToDS2(cache, ws, diff, eventsToDrop, refreshedResources);
		//TODO: add finer granularity of status (currently only published or not published)
		
		//publish flows to the Mid-Tier
		if(!_useDS2Flows) {
			// Mid-tier mode only; in DS2 mode flows reach the cache through processFlow instead.
			for (FlowDefinition flow : ws.getFlows()) {
				Collection<EventDefinition> events = ws.findEventByName(flow.getEventName());
				if (events.size() != 1)
					throw new RDMAssertionException("No event found for Flow: " + flow.getEventName() + ". Unable to load flow: " + flow.getName());

				EventDefinition event = events.iterator().next();

				cache.putFlow(flow, event);
			}
		}
		
		// Updated SAS activities are not republished; only a refresh of their connection resource
		// is queued.
		for(ActivityDefinition act : diff.getUpdates().getActivities())
		{
			ActivityFactory.Type type = ActivityFactory.Type.getType(act);
			if(type == ActivityFactory.Type.SAS)
			{
				String resourceName = getResourceNameForSASActivity(cache, act);
				refreshJDBCConnection(refreshedResources, resourceName, cache);
			}
		}

		if (_logger.isTraceEnabled())
			_logger.trace("Updated distributed cache.");		
		
		// The cache changes above stay in place even when this throws.
		if (!ds2PublishStatus)
			throw new RTDMException("While updating the distributed cache, some or all parts of DS2 publishing to Federation Server failed. See log for details.");

		// True tells the caller that the cache changed.
		return true;
	}
	
	/**
	 * Returns false only when publishing a SAS activity reports an error or throws. Missing
	 * resources, failed drops, code activities and flows are only logged and leave the result
	 * true.
	 */
	private boolean 
	publishToDS2(
			Cache cache,
			WorkingSet ws,
			ComputeDifferences diff, 
			Map<String, String> eventsToDrop,
			Set<String> refreshedResources)
	{
		if(_logger.isTraceEnabled())
			_logger.trace("Publishing DS2 code to Federation Server.");
		boolean returnStatus = true;
		
		// One publisher serves every drop and publish in this call.
		DS2Publisher publisher = new DS2Publisher(
				_helper.getOMIRepository(
						_helper.getPrivilegedUser()), 
				_helper.getSession(), 
				_logicalWorkspaceServerName);
		
		//drop packages (use whatever package name was used on drop)
		JDBCConnectionResource ds2_flow_resource = null;
		// The flow resource is resolved only in DS2 mode. When it is null, package drops, global
		// variable publishing, code activity publishing and all of processFlow's DS2 work are
		// skipped.
		if(_useDS2Flows) {
			Resource res = cache.getResource("$SAS_Activity_Resource");
			if(null == res) {
				_logger.warn("Unable to publish Flows, Code Activities and Global Variables as DS2 packages. Required resource \"" +
						"$SAS_Activity_Resource" + "\" is missing.");
			} else {
				ds2_flow_resource = (JDBCConnectionResource)res.getMetadata();
			}
		}
		if(null != ds2_flow_resource) {
			for(Map.Entry<String, String> curEntry : eventsToDrop.entrySet()) {
				// The package name is the event name, matching how processFlow drops and publishes
				// flow packages.
				ExecutionResults results = publisher.dropPackage(curEntry.getKey(), ds2_flow_resource);
				String flowName = curEntry.getValue();
				String eventName = curEntry.getKey();
				if(results.error()) {
					_logger.warn("Failed to drop package for flow \"" + flowName + "\" using package name \"" +
						eventName + "\". Log is:\n" + results.getLog());
				} else {
					_logger.trace("Successfully dropped package for flow \"" + flowName + "\" using package name \"" +
						eventName + "\".");
				}
			}
		}
		
		//publish global variables (this is slightly wasteful because it temporarily translates objects before translating them again)
		if(null != ds2_flow_resource) {
			// The already updated cache is converted, so every cached global variable is
			// published, not just the changed ones.
			WorkingSet cacheWorkingSet = DS2FlowEmitter.cacheToWorkingSet(cache);
			publisher.publishGlobalVariables(cacheWorkingSet, ds2_flow_resource);
		}
		
		//code activities
		for (ActivityDefinition act : diff.getAdditions().getActivities()) {
			ActivityFactory.Type type = ActivityFactory.Type.getType(act);
			if(type == ActivityFactory.Type.SAS) {
				Resource sasResource = cache.getResource(getResourceNameForSASActivity(cache, act));
				JDBCConnectionResource resource = sasResource == null ? null : (JDBCConnectionResource)sasResource.getMetadata();
				if(resource == null) {
					_logger.error("Failed to publish DS2 code for SAS activity \"" + act.getName() + "\". Required resource \"" +
							getResourceNameForSASActivity(cache, act) + "\" is missing.");
					continue;
				} else {
					try {
						ExecutionResults results = publisher.publishSASActivityCode((DS2Activity)cache.getExecutableActivity(act.getName()), resource);
						// Once false, the status stays false for the rest of the call.
						returnStatus = returnStatus && !results.error();
						
						if (results.error()) {
							// A failed activity is tagged with an ActivityPublishingStatus
							// property and put again, so the cache records the failure.
							PropertyType prop = _factory.createPropertyType();
							prop.setName("ActivityPublishingStatus");
							prop.setValue("Failed");
							act.getProperties().add(prop);
							cache.putActivity(act);
						}
						
					} catch(RTDMException e) {
						_logger.error("Failed to publish DS2 code for SAS activity \"" + act.getName() + "\"." , e);
						returnStatus = false;
					}
					// Skips the code-activity check below, which cannot match a SAS activity
					// anyway.
					continue;
				}
			}
			// Code activities are published only with the DS2 flow resource, and their results are
			// not checked.
			if(type == ActivityFactory.Type.Code && null != ds2_flow_resource){
				publisher.publishCodeActivityCode((CodeActivity)cache.getExecutableActivity(act.getName()), ds2_flow_resource);
			}
		}
		
		//Flows: all flows must have their subflows deployed before they deploy
		if(_useDS2Flows) {
			// event_to_flow_map holds every known flow by event name, with working-set flows
			// overriding cached ones. ws_flow_map marks which flows are new. stub_map records
			// events that already got a stub.
			Map<String, FlowDefinition> event_to_flow_map = new HashMap<>();
			Map<String, FlowDefinition> ws_flow_map = new HashMap<>();
			Set<String> stub_map = new HashSet<>();
			for(FlowExecutionInterface flow : cache.getFlows()) {
				event_to_flow_map.put(flow.getEventName(), flow.getFlowMetadata());
			}
			for(FlowDefinition flow : ws.getFlows()) {				
				event_to_flow_map.put(flow.getEventName(), flow);
				ws_flow_map.put(flow.getEventName(), flow);
			}
			// processFlow removes the entry for its flow's event name, and recursion handles
			// pending subflows first, so the map shrinks on each pass until it is empty.
			while(!event_to_flow_map.isEmpty()) {
				FlowDefinition flow = event_to_flow_map.values().iterator().next();
				if(processFlow(flow, event_to_flow_map, ws_flow_map, stub_map, cache, ws, publisher, ds2_flow_resource)) {
					// A published flow implies a non-null resource, and the shared set queues this
					// refresh at most once per load.
					refreshJDBCConnection(refreshedResources, ds2_flow_resource.getName(), cache);
				}
			}
		}
		
		if(_logger.isTraceEnabled())
			_logger.trace("Published DS2 code to Federation Server.");
		return returnStatus; //non-returned errors are logged as warnings
	}

	/**
	 * If the given resource hasn't been refreshed yet then add it to the list 
	 * to be refreshed and "remember" that it has been refreshed
	 * @param refreshedResources
	 * @param resourceName
	 * @param cache
	 */
	private void
	refreshJDBCConnection(Set<String> refreshedResources,
			String resourceName,
			Cache cache) {
		// Targets the federation server connection; the set lives for one _load call.
		if(!refreshedResources.contains(resourceName)) {
			RefreshJDBCConnections refCmd = _factory.createRefreshJDBCConnections();
			refCmd.setType(JDBCConnectionTarget.FED_SERVER_CONNECTION);
			refCmd.setConnectionResourceName(resourceName);
			cache.putRefreshJDBCConnectionsCommand(refCmd);
			refreshedResources.add(resourceName);
		}
	}
	
	
	private String 
	getResourceNameForSASActivity(
			Cache cache, 
			ActivityDefinition act)
	{
		List<ActivityResourceRequirementToSystemResourceMapType> mappings = act.getActivityResourceRequirementToSystemResourceMappings();
		return getResourceNameForSASActivity(mappings);
	}
	
	/**
	 * Returns the system resource of the first mapping whose requirement name equals
	 * DS2Activity.RESOURCE_REQUIREMENT_NAME, or null when no mapping matches.
	 */
	private String 
	getResourceNameForSASActivity(
			List<ActivityResourceRequirementToSystemResourceMapType> mappings)
	{
		String resourceName = null;
		for(ActivityResourceRequirementToSystemResourceMapType map : mappings)
		{
			if(map.getActivityResourceRequirementName().equals(DS2Activity.RESOURCE_REQUIREMENT_NAME))
			{
				resourceName = map.getSystemResourceName();
				break;
			}
		}
		return resourceName;
	}
	
	/**
	 * Attempt to publish given flow to the database. Subflows that are not
	 * in the cache yet are published as stubs.
	 * @param flow
	 * @param event_to_flow_map remove flow at end of method
	 * @param ws_flow_map 
	 * @param stub_set
	 * @param cache
	 * @param ws
	 * @param publisher
	 * @param resource
	 * @return true if we successfully published flow to database
	 * @throws RDMAssertionException 
	 */
	private boolean
	processFlow(FlowDefinition flow,
			Map<String, FlowDefinition> event_to_flow_map,
			Map<String, FlowDefinition> ws_flow_map,
			Set<String> stub_set,
			Cache cache,
			WorkingSet ws,
			DS2Publisher publisher,
			JDBCConnectionResource resource)
	{
		// ds2_potential tracks whether this flow can run as DS2. flow_published is set by a
		// successful publish here, or taken from the latest recursive subflow call.
		boolean ds2_potential = true;
		boolean flow_published = false;
		for(SubFlowCallNodeType subflow : flow.getSubFlowCallNodes()) {
			//recursively call this method to process subflow
			if(event_to_flow_map.containsKey(subflow.getEventName())) {
				flow_published = processFlow(event_to_flow_map.get(subflow.getEventName()), 
						event_to_flow_map, 
						ws_flow_map,
						stub_set, 
						cache, 
						ws, 
						publisher, 
						resource);
			}

			// Looked up after the recursion so that a subflow just placed in the cache is found.
			FlowExecutionInterface fi = cache.getFlowByEventName(subflow.getEventName());
			// A stub is written for a subflow with no cached flow at most once per event per load,
			// and only when a resource exists.
			if(resource != null && fi == null && !stub_set.contains(subflow.getEventName())) // if we can't find cached flow and we haven't written stub already
			{
				//write stub
				StringBuilder out = new StringBuilder();
				WorkingSet cacheWorkingSet = DS2FlowEmitter.cacheToWorkingSet(cache);
				DS2FlowStubEmitter translator = new DS2FlowStubEmitter(out, cacheWorkingSet);
				Collection<EventDefinition> eventCol = ws.findEventByName(subflow.getEventName());
				// A missing event is logged, but the event still goes into stub_set, so no retry
				// is made.
				if(eventCol.size() == 0) {
					_logger.error("Could not locate event \"" + subflow.getEventName() + "\". This event is required by flow \"" + flow.getName() + "\".");
				} else {
					translator.translate(eventCol.iterator().next());

					//execute code
					ExecutionResults results = publisher.publishSinglePackage(out.toString(), resource);
					if(results.error()) {
						_logger.warn("Problem publishing stub for event \"" + subflow.getEventName() + "\". \n" + results.getLog());
					} else {
						_logger.debug("Successfully published ds2 package stub for event \"" + subflow.getEventName() + "\".");
					}
				}
				stub_set.add(subflow.getEventName()); //remember we published stub for event
			}
			// Reflects only the current subflow. The loop stops at the first subflow cached as
			// mid-tier; for example, subflows S1 (DS2) then S2 (mid-tier) end with false at S2.
			ds2_potential = fi == null || fi.isDS2Flow();
			if(!ds2_potential)
				break;
		}
		FlowExecutionInterface fi = null;
		// For working-set flows fi stays null, so the new definition is compiled with its event
		// from ws. Cache-only flows take their event and current mode from the cached entry.
		if(!ws_flow_map.containsKey(flow.getEventName())) {
			fi = cache.getFlowByEventName(flow.getEventName());
		}
		// Event for flow
		EventDefinition event = null;
		if(fi == null) {
			Collection<EventDefinition> events = ws.findEventByName(flow.getEventName());
			if (events.size() != 1)
				throw new RDMAssertionException("No event found: " + flow.getEventName() + ". Unable to load flow: " + flow.getName());

			event = events.iterator().next();
		} else {
			event = fi.getEventMetadata();
		}
		if(resource == null)
		{
			ds2_potential = false;
		}
		//write compilation of flow
		if(ds2_potential && (fi == null || !fi.isDS2Flow())) {
			StringBuilder out = new StringBuilder();
			WorkingSet cacheWorkingSet = DS2FlowEmitter.cacheToWorkingSet(cache);
			DS2FlowEmitter translator = new DS2FlowEmitter(out, cacheWorkingSet);
			try {
				translator.translate(flow, event);
				ExecutionResults results = publisher.publishSinglePackage(out.toString(), resource);
				if(results.error()) {
					_logger.warn("Unable to publish flow \"" + flow.getName() + "\". \n" + results.getLog());
					ds2_potential = false;
				} else {
					_logger.info("Successfully published ds2 package for flow \"" + flow.getName() + "\".");
					_logger.trace(results.getLog());
					
					// The flow is stored as DS2 only after its package was published without
					// error.
					cache.putDS2Flow(flow, event);
					flow_published = true;
				}
				
			} catch(Exception e) {
				_logger.warn("Unable to generate ds2 package for flow \"" + flow.getName() + "\".", e);
				ds2_potential = false;
			}
		}
		//If we can't run this flow in ds2, add it to the cache as a Mid-Tier flow
		if(!ds2_potential && (fi == null || fi.isDS2Flow())) {
			//drop existing package
			if(fi != null && resource != null) {
				ExecutionResults results = publisher.dropPackage(flow.getEventName(), resource);
				if(results.error()) {
					_logger.warn("Failed to drop package for flow \"" + flow.getName() + "\" using package name \"" +
							flow.getEventName() + "\". Log is:\n" + results.getLog());
				}
			}
			cache.putFlow(flow, event);
		}
		
		//remove flow from event_to_flow_map so we know we've processed it
		event_to_flow_map.remove(flow.getEventName());
		return flow_published;
	}
}
