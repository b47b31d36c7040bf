/*
 * Wraps another RTDMExecutor so that a test run records trace items around each flow, node,
 * transition and fault path, while the wrapped executor does the actual work. A test input first
 * resets the global variables in the shared cache and loads the ones it supplies. It then runs
 * inside a trace event context that collects the TestOutput, and faults raised during execution
 * are stored in that context. Each traced method opens a trace item before delegating and finishes
 * it in a finally block. The flow-level methods cast their contexts to the trace types, so they
 * need contexts built from a TraceEventExecutionContext.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalValue;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.jaxb.TraceItem;
import com.ralnoro.rtdm.implementation.activity.ActivityDesignContext;
import com.ralnoro.rtdm.implementation.activity.DesigntimeActivity;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.ActivityCallContext;
import com.ralnoro.rtdm.implementation.engine.EventExecutionContext;
import com.ralnoro.rtdm.implementation.engine.FaultPath;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;
import com.ralnoro.rtdm.implementation.engine.Node;
import com.ralnoro.rtdm.implementation.engine.TraceEventExecutionContext;
import com.ralnoro.rtdm.implementation.engine.TraceFlowExecutionContext;
import com.ralnoro.rtdm.implementation.engine.Transition;
import com.ralnoro.rtdm.implementation.event.XMLContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * This class is used for testing. The class is a decorator for the
 * internal executor. It enables collection of trace events.
 */
public class TestExecutor implements RTDMExecutor {

	private static final Logger _logger = LogManager.getLogger(TestExecutor.class);
	private final RTDMExecutor _internal;
	/**
	 * Taken once from the wrapped executor's object factory; every test input resets and refills
	 * its global variable values.
	 */
	private final Cache _cache;
	
	public TestExecutor(RTDMExecutor internal) {
		_internal = internal;
		_cache = _internal.getRTDMObjectFactory().getCache();
	}
	
	public RTDMObjectFactory getRTDMObjectFactory() {
		return _internal.getRTDMObjectFactory();
	}
	
	
	/**
	 * Runs the inputs one after another in list order, so each sees only its own globals; an
	 * exception escaping one input aborts the rest of the list.
	 */
	public List<TestOutput> execute(List<TestInput> testInputs) throws RTDMException {
		List<TestOutput> retVal = new ArrayList<TestOutput>();
		for( TestInput testInput : testInputs ) {
			TestOutput testOutput = execute(testInput);
			retVal.add(testOutput);
		}
		return retVal;
	}

	public TestOutput execute(TestInput testInput) throws RTDMException {
		// Clears globals left from any earlier input before this input's values are applied.
		_cache.resetGlobalVariableValues();
		for( GlobalValue globalValue : testInput.getGlobalValue() ) {
			String name = globalValue.getName();
			// The values are copied into a new list before being handed to the cache.
			List<String> values = new ArrayList<String>();
			for( String value : globalValue.getValue() ) {
				values.add(value);
			}
			_cache.setGlobalVariableValue(name, values);
		}
		
		// The context receives this decorator rather than the wrapped executor, so calls the
		// context makes on its executor reach the tracing overrides below.
		TraceEventExecutionContext context = new TraceEventExecutionContext(_logger, createXmlContext(), this, getRTDMObjectFactory().getFunctionTable(), testInput);
		// Tags log lines of this run with the event identity; the outer finally pops it on every
		// exit path, including an early return or exception.
		ThreadContext.push(context.getEventInfo().getIdentity());
		try {
			try {
				execute(context);
			} catch( Exception e) {
				// The fault is recorded and not rethrown, so the caller still gets a TestOutput
				// describing the failure; the context string is logged only for an RTDMException.
				context.setFault(e);
				String contextString = "";
				if( e instanceof RTDMException)
					contextString = ((RTDMException)e).getContextString();
				_logger.warn("Fault received when executing test: " + contextString, e);
			}
			return context.getTestOutput();
		} finally {
			ThreadContext.pop();
		}
	}
	
	/**
	 * Registers the fault as handled on the parent event context under the fault path's name
	 * before tracing the path; the context must be a TraceFlowExecutionContext whose parent is a
	 * TraceEventExecutionContext, or the casts throw ClassCastException.
	 */
	public void execute(FlowExecutionContext context, FaultPath faultPath, Exception fault) throws RTDMException {
		TraceFlowExecutionContext traceContext = (TraceFlowExecutionContext)context;
		TraceEventExecutionContext traceEventContext = (TraceEventExecutionContext)context.getParentContext();
		traceEventContext.setHandledFault(faultPath.getName(), fault);
		TraceItem traceEvent = traceContext.create(faultPath, fault);
		try {
		_internal.execute(context, faultPath, fault);
		} finally {
		traceContext.finish(traceEvent);
		}
	}

	/**
	 * Opens one trace item for the whole flow; finishing it in finally closes the item even when
	 * the wrapped executor throws.
	 */
	public void execute(FlowExecutionContext context) throws RTDMException {
		TraceFlowExecutionContext traceContext = (TraceFlowExecutionContext)context;
		TraceItem traceEvent = traceContext.create(context.getFlow());
		try {
			_internal.execute(context);
		} finally {
			traceContext.finish(traceEvent);
		}
	}

	public void execute(FlowExecutionContext context, Node node) throws RTDMException {
		TraceFlowExecutionContext traceContext = (TraceFlowExecutionContext)context;
		TraceItem traceEvent = traceContext.create(node);
		try {
		_internal.execute(context, node);
		} finally {
		traceContext.finish(traceEvent);
		}
	}

	/**
	 * The wrapped executor's boolean result is returned unchanged, and the trace item is finished
	 * after that result is computed.
	 */
	public boolean execute(FlowExecutionContext context, Transition transition)	throws RTDMException {
		TraceFlowExecutionContext traceContext = (TraceFlowExecutionContext)context;
		TraceItem traceEvent = traceContext.create(transition);
		try {
		return _internal.execute(context, transition);
		} finally {
		traceContext.finish(traceEvent);
		}
	}

	public XMLContext createXmlContext() {
		return _internal.createXmlContext();
	}

	/**
	 * Event and activity-call contexts pass straight through without any trace items.
	 */
	public void execute(EventExecutionContext context) throws RTDMException {
		_internal.execute(context);
	}

	public void execute(ActivityCallContext context) throws RTDMException {
		_internal.execute(context);
	}

	public void release() {
		_logger.info("TestExecutor shutting down.");
		_internal.release();
		_logger.info("TestExecutor shutdown complete.");
	}
	
	/**
	 * A missing activity becomes an RTDMException; that exception, and any RTDMException from the
	 * lookup, gets the activity name added as context, while other runtime exceptions are wrapped
	 * in a new RTDMException carrying the name.
	 */
	public List<ActivityMethodSummaryType> getMethodSummaries(String activityName) throws RTDMException {
		try {
			DesigntimeActivity activity = getRTDMObjectFactory().getDesigntimeActivity(activityName);
			if (null == activity)
				throw new RTDMException("Activity was not found: " + activityName);
			ActivityDesignContext adc = new ActivityDesignContext(_logger, getRTDMObjectFactory());
			return activity.getMethodSummaries(adc);
		} catch (RTDMException e) {
			e.addContext(activityName);
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing activity", e, activityName);
		}
	}

	/**
	 * Same lookup and error handling as getMethodSummaries, but asks the activity for one method's
	 * definition.
	 */
	public ActivityMethodDefinitionType getMethodDetails(final String activityName, final String methodName) throws RTDMException {
		try {
			DesigntimeActivity activity = getRTDMObjectFactory().getDesigntimeActivity(activityName);
			if (null == activity)
				throw new RTDMException("Activity was not found: " + activityName);
			ActivityDesignContext adc = new ActivityDesignContext(_logger, getRTDMObjectFactory());
			return activity.getMethodDetails(adc, methodName);
		} catch (RTDMException e) {
			e.addContext(activityName);
			throw e;
		} catch (RuntimeException e) {
			throw new RTDMException("Error executing activity", e, activityName);
		}
	}

	/**
	 * Allows use in try-with-resources; closing releases the wrapped executor.
	 */
	public void close() throws Exception {
		release();
	}
}
