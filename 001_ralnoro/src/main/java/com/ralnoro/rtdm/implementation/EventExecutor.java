package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.engine.ActivityCallContext;
import com.ralnoro.rtdm.implementation.engine.EventExecutionContext;
import com.ralnoro.rtdm.implementation.engine.FaultPath;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;
import com.ralnoro.rtdm.implementation.engine.Node;
import com.ralnoro.rtdm.implementation.engine.Transition;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;
import com.ralnoro.rtdm.implementation.event.XMLContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An Event Executor knows how to execute Flows, Nodes, Transitions, and Fault
 * Paths. It also knows how to get factories required to instantiate these
 * objects. They are considered "inert" objects that hold state, but only
 * execute methods on other objects. The data against which methods are executed
 * is passed in via an ExecutionContext.
 */
public class EventExecutor implements RTDMExecutor {
	private static final Logger _logger = LogManager.getLogger(EventExecutor.class);

	private final RTDMObjectFactory _rtdmObjectFactory;
	private final RTDMConcurrentExecutor _rtdmConcurrentExecutor;
	private final TableAccessManager _tableAccessManager;
	
	/**
	 * Default sampling: only every 200th timing is logged. These defaults can be overridden with
	 * the system properties below.
	 */
	private long _flowLogFrequency = 200;
	private long _activityLogFrequency = 200;
	private AtomicLong _flowLogSample = new AtomicLong(0);
	private AtomicLong _activityLogSample = new AtomicLong(0);

	// Flow timing logger of full Name
	private static final Logger _flowTiminglogger = LogManager
			.getLogger(EventExecutor.class.getCanonicalName() + ".FLOW_TIME");
	// Activity timing logger of full Name
	private static final Logger _activityTiminglogger = LogManager
			.getLogger(EventExecutor.class.getCanonicalName() + ".ACTIVITY_TIME");

	public EventExecutor(RTDMObjectFactory factory, RTDMConcurrentExecutor rtdmConcurrentExecutor,
			TableAccessManager tableAccessManager) {
		_rtdmObjectFactory = factory;
		_rtdmConcurrentExecutor = rtdmConcurrentExecutor;
		_tableAccessManager = tableAccessManager;
		
		// The property is tested for presence first, so that when it is absent Long.getLong cannot
		// return null and fail on unboxing. A value that is present but not a number still yields
		// null and throws here. A value of 0 makes the modulo below throw ArithmeticException.
		if(System.getProperty("com.ralnoro.rtdm.implementation.flowLogFrequency") != null){
			_flowLogFrequency = Long.getLong("com.ralnoro.rtdm.implementation.flowLogFrequency");
		}
		if(System.getProperty("com.ralnoro.rtdm.implementation.activityLogFrequency") != null){
			_activityLogFrequency = Long.getLong("com.ralnoro.rtdm.implementation.activityLogFrequency");
		}
	}

	public RTDMConcurrentExecutor getExecutor() {
		return _rtdmConcurrentExecutor;
	}

	/**
	 * Gets an RTDMObjectFactory
	 * 
	 * @return an object factory
	 */
	@Override
	public RTDMObjectFactory getRTDMObjectFactory() {
		return _rtdmObjectFactory;
	}

	/**
	 * Creates an XML context
	 * 
	 * @return an XML context
	 */
	@Override
	public XMLContext createXmlContext() {
		return new XMLContext();
	}

	/**
	 * Entry point for events. Looks up the flow configured for the event and
	 * executes it.
	 */
	@Override
	public void execute(EventExecutionContext context) throws RTDMException {
		// Each event gets its own fresh global-variable map, loaded from the flow's mappings, so
		// no event ever sees another event's globals.
		try {
			// Get the event definition
			String eventName = context.getEventInfo().getEventName();
			FlowExecutionInterface flow = _rtdmObjectFactory.getFlowByEventName(eventName);
			if (flow == null) {
				// the event was not assigned to a flow
				throw new RTDMException("No Flow configured for event: " + eventName);
			}

			// allocate global variables
			Map<String, GlobalVariable> globalVariables = new HashMap<String, GlobalVariable>();

			// get the mapping for the flow
			List<GlobalVariableToProcessVariableMapType> globalMappings = flow.getFlowMetadata()
					.getGlobalVariableToProcessVariableMappings();

			// initialize the global variables
			_rtdmObjectFactory.loadGlobalVariables(globalVariables, globalMappings);

			// create the flow execution context
			FlowExecutionContext fec = context.createFlowExecutionContext(flow, globalVariables,
					_rtdmConcurrentExecutor, _rtdmObjectFactory);
			
			// execute the flow
			context.getExecutor().execute(fec);

		} catch (RTDMException e) {
			// Context is appended at every level as the exception propagates, so the message
			// traces event, flow, node and activity.
			e.addContext(context.toString());
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing event", e, context.toString());
		}
	}

	@Override
	public void execute(FlowExecutionContext context) throws RTDMException {
		// The start time is captured before any other work, so the measured time includes the
		// response bookkeeping.
		final long startTime = System.nanoTime();
		
		// sets the flow execution start time for flow response time measurement
		context.setEventResponseStartTime();

		FlowExecutionInterface flow = context.getFlow();
		try {
			flow.execute(context);
		} catch (RTDMException e) {
			e.addContext(context.toString());
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing flow", e, context.toString());
		} finally {
			// increment the event count
			context.incrementEventCount();

			// track the flow response time
			context.trackFlowResponse(startTime);
			
			// calculate the flow response time
			context.setEventResponseCompletionTime();
			
			final long endTime = System.nanoTime();
        	if(_flowTiminglogger.isTraceEnabled()){                                                                    
        		long count = _flowLogSample.incrementAndGet();                                                         
        		// Counting happens only while trace is enabled, so the sample counter does not
        		// advance while tracing is off. With the default of 200, the 200th, 400th and
        		// later flows are logged.
        		if(count % _flowLogFrequency == 0){                                                                    
        			_flowTiminglogger.trace("Flow "+context.getFlow().getName()+" took "+(endTime-startTime)+" nanos"); 
        		}                                                                                                      
        	}                
		}
	}

	@Override
	public void execute(FlowExecutionContext context, FaultPath faultPath, Exception fault) throws RTDMException {
		try {
			faultPath.execute(context);

		} catch (RTDMException e) {
			e.addContext(faultPath.toString());
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing fault path", e, faultPath.toString());
		}
	}

	@Override
	public void execute(FlowExecutionContext context, Node node) throws RTDMException {
		try {
			node.execute(context);
		} catch (RTDMException e) {
			e.addContext(node.toString());
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing node", e, node.toString());
		}finally{
			// increment the node usage count
			context.incrementNodeCount(node.getName());
		}
	}

	@Override
	public boolean execute(FlowExecutionContext context, Transition transition) throws RTDMException {
		try {
			return transition.execute(context);
		} catch (RTDMException e) {
			e.addContext(transition.toString());
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing transition", e, transition.toString());
		}
	}

	@Override
	public void execute(ActivityCallContext context) throws RTDMException {
		
		final long startTime = System.nanoTime();
		
		// The label lets the ignore-exceptions path leave the try without rethrowing; the finally
		// block still records the timing.
		logsection:
		try {
			// Get the activity
			ExecutableActivity activity = _rtdmObjectFactory.getExecutableActivity(context.getActivityName());

			// ensure the activity was found
			if (activity == null) {
				throw new RTDMException("Activity was not found: " + context.getActivityName());
			}

			// create the activity context
			ActivityExecutionContext aec = new ActivityExecutionContext(context, _tableAccessManager,
					_rtdmObjectFactory);

			// invoke the activity
			activity.execute(aec);
		} catch (RTDMException e) {
			e.addContext(context.toString());
			// Only RTDMException can be ignored. A RuntimeException is always wrapped and
			// rethrown, whatever the ignore setting.
			if(context.getIgnoreExceptions()){
				context.getLogger().warn("Exception in node set to ignore exceptions. Logging and continuing execution.",e);
				break logsection;
			}
			throw e;
			
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing activity", e, context.toString());
			
		} finally {
			final long endTime = System.nanoTime();
        	if(_activityTiminglogger.isTraceEnabled()){                                                                    
        		long count = _activityLogSample.incrementAndGet();                                                         
        		if(count % _activityLogFrequency == 0){                                                                    
        			_activityTiminglogger.trace("Activity "+context.getActivityName()+"."+context.getActivityMethodName()+" took "+(endTime-startTime)+" nanos"); 
        		}                                                                                                      
        	}                
		}
	}

	@Override
	public void release() {
		_logger.info("EventExecutor shutting down.");

		_rtdmConcurrentExecutor.release();
		_rtdmObjectFactory.release();

		_logger.info("EventExecutor shutdown complete.");
	}

	@Override
	public void close() throws Exception {
		release();
	}
}
