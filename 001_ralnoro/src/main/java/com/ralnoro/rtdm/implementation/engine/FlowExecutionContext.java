package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectMapType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.rtdm.implementation.RTDMExecutor;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutionManager;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;
import com.ralnoro.rtdm.implementation.engine.concurrent.ScheduledTaskResult;
import com.ralnoro.rtdm.implementation.event.XMLContext;
import com.ralnoro.rtdm.implementation.statistics.FlowStatisticsHandler;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * This class contains the interface of Flow with its Parent node
 */
public class FlowExecutionContext extends FlowInitializationContext {
	/**
	 * Every per-flow value below is taken from this parent event context, so a flow context cannot
	 * exist without one.
	 */
	private final EventExecutionContext _parentContext;
	private final FlowExecutionInterface _flow;
	private final Map<String, GlobalVariable> _globals;

	private final RTDMConcurrentExecutor _rtdmConcurrentExecutor;
	private final RTDMObjectFactory _rtdmObjectFactory;

	private final RTDMExecutor _executor;
	private final XMLContext _xmlContext;
	private final EventType _event;
	private final EventResponseType _eventResponse;
	private final EventInfo _eventInfo;

	/**
	 * Set once in the constructor: the flow's own timeout if enabled, else the event's, else 0;
	 * subflows read the caller's value instead, through the getter.
	 */
	private final long _effectiveFlowEventTimeOutMilliSeconds;
	private final boolean _isFlowEventTimeOutEnabled;


	/**
	 * Container of parameters passed to DS2 execution.
	 */
	public static class DS2Inputs {
		// flags
		private final boolean _hitCountersOn;
		/**
		 * Time zone and identity are copied from the EventInfo when the inputs are built.
		 */
		private final String _clientTimeZoneId;

		// values
		private final Calendar _simulationDate;
		private final String _eventIdentity;
		/**
		 * Not final: unlike the other inputs, this is set after construction.
		 */
		private RTDMTable _hitCounts;

		public DS2Inputs(boolean hitCountersOn, String clientTimeZoneId, Calendar simulationDate, String eventIdentity) {
			_hitCountersOn = hitCountersOn;
			_clientTimeZoneId = clientTimeZoneId;
			_simulationDate = simulationDate;
			_eventIdentity = eventIdentity;
		}

		public boolean hitCountersOn() {
			return _hitCountersOn;
		}
		public String getClientTimeZoneId() {
			return _clientTimeZoneId;
		}
		public Calendar getSimulationDate() {
			return _simulationDate;
		}
		public String getEventIdentity() {
			return _eventIdentity;
		}
		public RTDMTable getHitCounts() {
			return _hitCounts;
		}
		public void setHitCounts(RTDMTable hitCounts) {
			_hitCounts = hitCounts;
		}
	}

	/**
	 * Container of parameters returned by DS2 execution.
	 */
	public static class DS2Outputs {
		/**
		 * Hit counts returned from DS2 execution.
		 */
		private final RTDMTable _hitCounts;

		public DS2Outputs(RTDMTable hitCounts) {
			_hitCounts = hitCounts;
		}

		public RTDMTable getHitCounts() {
			return _hitCounts;
		}
	}

	/**
	 * These two flags are only meaningful on the top-level flow; subflows forward reads and writes
	 * to their caller, so one state is shared by the whole call chain.
	 */
	private boolean _hasTimedOut = false;
	private boolean _hasFaulted = false;
	/**
	 * Null until setManager is called.
	 */
	private RTDMConcurrentExecutionManager<ScheduledTaskResult> _manager = null;	// the manager in charge of this flow
	private final FlowStatisticsHandler _fsh;

	/**
	 * Constructor
	 * @param parentContext the parent node's context.
	 * @param flow the flow to be processed
	 * @param globals the global variables
	 * @param rtdmConcurrentExecutor parallel executor
	 * @param rtdmObjectFactory object factory
	 * @param userDefinedFunctionTable user defined functions.
	 */
	public FlowExecutionContext(EventExecutionContext parentContext,
								FlowExecutionInterface flow,
								Map<String, GlobalVariable> globals,
								RTDMConcurrentExecutor rtdmConcurrentExecutor,
								RTDMObjectFactory rtdmObjectFactory,
								FunctionTable userDefinedFunctionTable) {
		// The base constructor creates the empty process variable list, which
		// setupProcessVariables below fills.
		super(
				parentContext.getLogger(),
				userDefinedFunctionTable);

		// parent objects
		_parentContext = parentContext;
		_flow = flow;
		_globals = globals;
		_rtdmConcurrentExecutor = rtdmConcurrentExecutor;
		_rtdmObjectFactory = rtdmObjectFactory;

		// copied frequently used parent field references
		_executor = _parentContext.getExecutor();
		_xmlContext = _parentContext.getXmlContext();
		_event =  _parentContext.getEvent();
		_eventResponse =  _parentContext.getEventResponse();

		// copied frequently used parent field references
		_eventInfo = _parentContext.getEventInfo();

		// Set up local memory structures
		setupProcessVariables(flow.getFlowMetadata());
		// Defaults are evaluated after every process variable exists, and before the event
		// response is set up.
		setProcessVariablesDefaultValues(_eventInfo);

		// Reads _xmlContext and _eventResponse, so it must stay after those fields are assigned.
		setupEventResponse(flow.getEventMetadata());

		// null when no statistics handler is available for this flow
		_fsh = _rtdmObjectFactory.getCache().getStatisticsManager().getStatisticsHandler(flow.getName());

		// read time-out settings
		if (flow.getFlowMetadata().isTimeoutEnabled()) {
			// The flow's own timeout takes precedence over the event's; for example, flow 500 ms
			// and event 2000 ms gives 500.
			_effectiveFlowEventTimeOutMilliSeconds = flow.getFlowMetadata().getTimeout();
			_isFlowEventTimeOutEnabled = true;
		} else {
			// flow doesn't have its own timeout, use event's timeout
			if (flow.getEventMetadata().isTimeoutEnabled()) {
				_effectiveFlowEventTimeOutMilliSeconds = flow.getEventMetadata().getTimeout();
				_isFlowEventTimeOutEnabled = true;
			} else {
				// event doesn't have its own timeout, no timeout in effect
				_effectiveFlowEventTimeOutMilliSeconds = 0;
				_isFlowEventTimeOutEnabled = false;
			}
		}
	}


	/**
	 * Builds a new DS2Inputs on each call, so hit counts set on one instance are not seen by the
	 * next.
	 */
	public DS2Inputs getDS2Settings() {
		// hit counters are on when a statistics handler exists for this flow
		return new DS2Inputs(_fsh != null // hitCounters
				, _eventInfo.getClientTimeZoneID()
				, _eventInfo.getSimulationDate()
				, _eventInfo.getIdentity());
	}


	/**
	 * Needs _xmlContext and _eventResponse to be assigned before it is called from the
	 * constructor.
	 */
	private void setupEventResponse(EventDefinition eventMetadata) throws RTDMException {

		_xmlContext.populateEventResponseMetadata(_eventResponse, eventMetadata);
	}

	/**
	 * Creates the execution context used when this flow calls a subflow.
	 * @param newEventName name of new event
	 * @param requestMappings mappings from this flow to subflow
	 * @return subflow execution context
	 */
	public EventExecutionContext createSubflowCallContext(String newEventName, List<ProcessVariableToEventVariableMapType> requestMappings) {
		// create new event
		EventType newEvent = _xmlContext.createEvent(_event
				, newEventName
				, requestMappings
				, getProcessVariables());

		// build and return subflow context
		return new EventExecutionContext(this, newEvent);
	}



	/*
	 * Create an activity call context.  Used when calling an activity.
	 */
	public ActivityCallContext createActivityCallContext(String activityNodeName
			, String activityName
			, String activityMethodName
			, boolean ignoreExceptions
			, List<ProcessVariableToActivityMethodVariableMapType> inputMappings
			, List<ProcessVariableToActivityMethodVariableMapType> outputMappings
			, List<PropertyType> properties) throws RTDMException {
		// Both lists are new variables named after the activity side (callee), built from process
		// variables (caller); a missing source or a duplicate target name throws.
		VariableList inputParameters = createMappedVariableList(getProcessVariables(), inputMappings, true);
		VariableList outputParameters = createMappedVariableList(getProcessVariables(), outputMappings, true);

		// The output list holds the current process variable values as its starting values.
		return new ActivityCallContext(this, activityNodeName, activityName, activityMethodName, ignoreExceptions, inputParameters, outputParameters, properties);
	}

	/**
	 * Copy values of particular process variables from this flow
	 * @param varNames process variables to copy
	 * @param retVal returns deep copies of process variables
	 */
	public synchronized void getVariableCopies(List<String> varNames, VariableList retVal) {
		for(String curName : varNames) {
			// getReference is used here rather than findReference, so an unknown name is handled
			// by the variable list itself.
			Variable var = getProcessVariables().getReference(curName);

			VariableListLoader.add(retVal, new Variable(var));
		}
	}


	/**
	 * Copy Response values to indicated process variables.
	 * @param context Activity call details.
	 * @param outputMappings where to copy the response values
	 */
	public void setProcessVariablesValuesFromActivityOutput(ActivityCallContext context, List<ProcessVariableToActivityMethodVariableMapType> outputMappings) {
		// isCalleeDest false: the caller side names the process variable being written and the
		// callee side names the activity output being read.
		copyVariableValues(getProcessVariables(),
				context.getOutputParameters(),
				outputMappings, false);
	}


	/**
	 *  Set global variable values into process variables
	 */
	private void setProcessVariableValuesFromGlobals(List<GlobalVariableToProcessVariableMapType> globalMappings) {
		VariableList processVariables = getProcessVariables();
		for (GlobalVariableToProcessVariableMapType map : globalMappings) {
			String variableName = map.getCallee();
			String globalVariableName = map.getCaller();
			// Both lookups happen before either check; an unknown global or an unknown process
			// variable aborts the whole mapping.
			GlobalVariable gv = _globals.get(globalVariableName);
			Variable v = processVariables.findReference(variableName);

			if(gv == null) {
				throw new RDMAssertionException("Unknown global variable referenced in mapping:" + globalVariableName);
			}
			if (v == null) {
				throw new RDMAssertionException("Unknown variable referenced in mapping:" + variableName);
			}

			// Each global is evaluated afresh from its expressions, with an EventInfo built from
			// the original event and this flow's start time.
			evaluateVariableValue(v
					, gv.getExpressions()
					, new EventInfo(_event, getStartTime()));
		}
	}


	/**
	 * Set process variable values from Input (event) and global variable values
	 */
	protected void setProcessVariableValuesFromEventAndGlobals(List<GlobalVariableToProcessVariableMapType> globalMappings
			, List<EventVariableToProcessVariableMapType> eventMappings) throws RTDMException {

		// Copy data from global variables into process variables.
		setProcessVariableValuesFromGlobals(globalMappings);

		// Copy data from event into process variables.
		_xmlContext.copyValues(getProcessVariables(),
				_event.getBody().getData(),
				eventMappings,
				true,
				true,
				false);
	}


	/**
	 * Create a variable list from the event's request message variables
	 * and fill it with the values of the event body data.
	 */
	protected VariableList getEventVariableList() {
		// Only the variables declared in the event's request message get values; other body data
		// is left out.
		VariableList list = VariableListLoader.createVariableList(
				_flow.getEventMetadata().getRequestMessage().getVariables());

		_xmlContext.copyValues(list
				, _event.getBody().getData()
				, true);

		return list;
	}


	/**
	 * Copy Response data from process variables into the event response body data.
	 * (Set the Response values from process variables.)
	 * @param replyMappings Response mappings from process variables to event response data
	 */
	protected void setEventResponseValuesFromProcessVariables(List<EventVariableToProcessVariableMapType> replyMappings) throws RTDMException {
		_xmlContext.copyValues(getProcessVariables(),
				_eventResponse.getBody().getData(),
				replyMappings,
				true,
				false,
				false);
	}


	/**
	 * Copy values from the given variable list into the event response body data.
	 */
	protected void setEventResponseValuesFromVariableList(VariableList responseValues) throws RTDMException {
		_xmlContext.copyValues(responseValues,
				_eventResponse.getBody().getData(),
				false);
	}


	/**
	 * Copy Response data from the event response into process variables.
	 * @param responseMappings mappings of event response variables to process variables
	 */
	protected void setProcessVariablesValuesFromEventResponse(EventResponseType eventResponseType, List<ProcessVariableToEventVariableMapType> responseMappings) throws RTDMException {
		// Reads from the given response, not this flow's own _eventResponse; it is used for data
		// coming back from a called event.
		_xmlContext.copyValues(getProcessVariables(),
				eventResponseType.getBody().getData(),
				responseMappings,
				false,
				true,
				false);
	}


	/**
	 * Create a variable list based on mappings
	 * @param oldList the original variable list
	 * @param mappings mappings between a particular old variable and a new variable
	 * @param isCalleeNewName if true, the callee name is the new name
	 * @return the new variable list
	 * @throws RTDMException
	 */
	private VariableList createMappedVariableList(VariableList oldList,
			List<? extends NamedObjectMapType> mappings,
			boolean isCalleeNewName) throws RTDMException {
		VariableList newList = VariableListLoader.createVariableList();
		mapVariables(newList, oldList, mappings, isCalleeNewName);
		return newList;
	}


	/**
	 * Create a variable list based on mappings.
	 * @param newList the new variable list
	 * @param oldList Source Variable list
	 * @param mappings mappings between a particular old variable and a new variable
	 * @param isCalleeNewName if true, the callee name is the new name
	 * @throws RTDMException for mapping defect
	 */
	private void mapVariables(VariableList newList, VariableList oldList, List<? extends NamedObjectMapType> mappings, boolean isCalleeNewName) throws RTDMException {
		for (NamedObjectMapType mapping : mappings) {
			String newName = isCalleeNewName ? mapping.getCallee() : mapping.getCaller();
			String oldName = isCalleeNewName ? mapping.getCaller() : mapping.getCallee();
			Variable oldVariable = oldList.findReference(oldName);

			// some error checking
			if (oldVariable == null) {
				throw new RDMAssertionException("Cannot find variable referenced by mapping: " + oldName);
			}
			if (newList.findReference(newName) != null) {
				throw new RDMAssertionException("Cannot map same variable more than once: " + newName);
			}

			// The new variable takes the new name and the old variable's type and value.
			Variable newVariable = new Variable(newName, oldVariable);
			VariableListLoader.add(newList, newVariable);
		}
	}

	/**
	 * Copy variable values from source to destination.  Destination variables must
	 * already exist in the destination variable list.
	 * @param destinationList
	 * @param sourceList
	 * @param mappings
	 * @param isCalleeDest
	 * @throws RTDMException for mapping defect
	 */
	private void copyVariableValues(VariableList destinationList,
									VariableList sourceList,
									List<? extends NamedObjectMapType> mappings,
									boolean isCalleeDest) throws RTDMException {
		for (NamedObjectMapType mapping : mappings) {
			String destinationName = isCalleeDest ? mapping.getCallee() : mapping.getCaller();
			String sourceName = isCalleeDest ? mapping.getCaller() : mapping.getCallee();
			Variable sourceVariable = sourceList.findReference(sourceName);

			// some error checking
			if (sourceVariable == null) {
				throw new RDMAssertionException("Cannot find variable referenced by mapping: " + sourceName);
			}
			Variable destinationVariable = destinationList.findReference(destinationName);
			if (destinationVariable == null) {
				throw new RDMAssertionException("Cannot find variable referenced by mapping: " + destinationName);
			}

			// Mappings run in list order, so if two mappings write the same destination, the later
			// one wins.
			destinationVariable.setValueFromTypedObject(sourceVariable.getValue());
		}
	}


	public EventExecutionContext getParentContext() {
		return _parentContext;
	}


	public FlowExecutionInterface getFlow() {
		return _flow;
	}


	public RTDMConcurrentExecutor getRtdmConcurrentExecutor() {
		return _rtdmConcurrentExecutor;
	}

	protected RTDMExecutor getExecutor() {
		return _executor;
	}

	protected XMLContext getXmlContext() {
		return _xmlContext;
	}

	public long getStartTime() {
		return _parentContext.getStartTime();
	}

	public EventType getEvent() {
		return _event;
	}

	public EventResponseType getEventResponse() {
		return _eventResponse;
	}


	public EventInfo getEventInfo() {
		return _eventInfo;
	}

	/**
	 * A subflow uses the setting of its calling flow.
	 * @return timeout in milliseconds
	 */
	public long getEffectiveFlowEventTimeOutMilliSeconds() {
		// if this flow was called by another flow then obtain this setting from the caller
		if (_parentContext.getParentContext() != null)
			return _parentContext.getParentContext().getEffectiveFlowEventTimeOutMilliSeconds();

		// Reached only by the top-level flow, the one whose parent event has no calling flow.
		return _effectiveFlowEventTimeOutMilliSeconds;
	}

	/**
	 * A subflow uses the setting of its calling flow.
	 * @return true if timeout is enabled
	 */
	public boolean isFlowEventTimeOutEnabled() {
		// if this flow was called by another flow then obtain this setting from the caller
		if (_parentContext.getParentContext() != null)
			return _parentContext.getParentContext().isFlowEventTimeOutEnabled();

		return _isFlowEventTimeOutEnabled;
	}

	/**
	 * Remaining time is computed by the concurrent executor for this context.
	 */
	public long getTimeRemaining() {
		return _rtdmConcurrentExecutor.getTimeRemaining(this);
	}

	/**
	 * Runs up the chain of calling flows to obtain the timeout state
	 * of the top-level flow.
	 * @return boolean
	 */
	public boolean hasTimedOut() {
		// A timeout set anywhere in the chain is recorded on the top-level flow, so every subflow
		// sees it.
		if (_parentContext.getParentContext() != null)
			return _parentContext.getParentContext().hasTimedOut();

		return _hasTimedOut;
	}
	/**
	 * Writes go to the top-level flow; a subflow's own _hasTimedOut is never changed.
	 */
	public void setTimedOut(boolean hasTimedOut) {
		if (_parentContext.getParentContext() != null)
			_parentContext.getParentContext().setTimedOut(hasTimedOut);
		else
			_hasTimedOut = hasTimedOut;
	}

	public boolean hasFaulted() {
		if (_parentContext.getParentContext() != null)
			return _parentContext.getParentContext().hasFaulted();

		return _hasFaulted;
	}
	/**
	 * Like setTimedOut, this writes the fault flag of the top-level flow, not of this one.
	 */
	public void setFaulted(boolean hasFaulted) {
		if (_parentContext.getParentContext() != null)
			_parentContext.getParentContext().setFaulted(hasFaulted);
		else
			_hasFaulted = hasFaulted;
	}

	public void setEventResponseStartTime() {
		_eventResponse.getHeader().setStartTime(_xmlContext.getCurrentTime());
	}

	public void setEventResponseCompletionTime() {
		_eventResponse.getHeader().setCompletionTime(_xmlContext.getCurrentTime());
	}

	/**
	 * This returns the manager for asynchronous calls.
	 * @return manager
	 */
	public RTDMConcurrentExecutionManager<ScheduledTaskResult> getManager() {
		return _manager;
	}

	/**
	 * This associates a manager with this flow.
	 * @param manager to track a set of asynchronous calls
	 */
	public void setManager(RTDMConcurrentExecutionManager<ScheduledTaskResult> manager) {
		this._manager = manager;
	}

	/**
	 * @return the object factory handle
	 */
	public RTDMObjectFactory getRTDMObjectFactory() {
		return _rtdmObjectFactory;
	}

	/**
	 * Statistics and DS2 hit counters share the same test: whether this flow has a statistics
	 * handler.
	 */
	public boolean isDataCollectionEnabled() {
		return _fsh !=null;
	}

	/*
	 * Increment the count of Events (Flow calls)
	 */
	public void incrementEventCount() {
		// These statistics calls do nothing when no handler exists.
		if (_fsh != null) {
			_fsh.incrementEventCount();
		}
	}

	/*
	 * Update the response time of this Flow call from its start time (ns)
	 */
	public void trackFlowResponse(long startNanos) {
		if (_fsh != null) {
			_fsh.updateResponseTime(startNanos);
		}
	}

	/*
	 * Increment the count of nodes executed for this flow call
	 */
	public void incrementNodeCount(String nodeName) {
		if (_fsh != null) {
			_fsh.incrementNodeCount(nodeName);
		}
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_flow.toString());
		sb.append(", Effective timeout: ");
		// Prints this flow's own timeout field, not the one inherited from the calling flow.
		sb.append(_effectiveFlowEventTimeOutMilliSeconds);
		sb.append(", ");
		sb.append(super.toString());

		return sb.toString();
	}
}
