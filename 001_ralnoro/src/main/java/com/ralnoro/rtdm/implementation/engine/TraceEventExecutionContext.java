/*
 * Event context for test runs that records results into a test output in place of a plain event
 * response. The public constructor starts a top-level test, while the protected one serves subflow
 * calls from a TraceFlowExecutionContext and anchors itself to the last trace item of the caller's
 * current path. Flow contexts it creates are trace-aware and share its function table and anchor
 * item. Handled faults are written into this output and forwarded up through the parent flow
 * context to the parent event context.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.jaxb.TraceItem;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.TestExecutor;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;
import com.ralnoro.rtdm.implementation.event.XMLContext;

import java.util.Map;

import org.apache.logging.log4j.Logger;

public class TraceEventExecutionContext extends EventExecutionContext {
	private final FunctionTable _userDefinedFunctionTable;
	private final TestInput _testInput;
	private final TestOutput _testOutput;
	private final TraceItem _currentPath;
	
	public TraceEventExecutionContext(Logger logger, XMLContext xmlContext, TestExecutor executor, FunctionTable userDefinedFunctionTable,  TestInput testInput) {
		// The event response is created as a TestOutput, which the cast below depends on.
		super(logger, xmlContext, executor, userDefinedFunctionTable, testInput, xmlContext.createTestOutput(testInput));
		_userDefinedFunctionTable = userDefinedFunctionTable;
		_testInput = testInput;
		_testOutput = (TestOutput) getEventResponse();
		// A top-level run has no anchor, so the flow context sets the output's root trace item
		// when it traces the first flow.
		_currentPath = null;
	}
	
	protected TraceEventExecutionContext(TraceFlowExecutionContext parentContext, TestInput testInput) {
		super(parentContext, testInput,  parentContext.getXmlContext().createTestOutput(testInput));
		_userDefinedFunctionTable = parentContext.getUserDefinedFunctionTable();
		_testInput = testInput;
		_testOutput = (TestOutput) getEventResponse();
		// Anchors this subflow's trace under the most recently added item of the caller's current
		// path; that path must hold at least one item.
		int size = parentContext.getCurrentPath().getTraceItem().size();
		_currentPath = parentContext.getCurrentPath().getTraceItem().get(size-1);
	}
	
	public FlowExecutionContext createFlowExecutionContext(FlowExecutionInterface flow, Map<String, GlobalVariable> globalVariables, RTDMConcurrentExecutor rtdmConcurrentExecutor, RTDMObjectFactory rtdmObjectFactory) {
		return new TraceFlowExecutionContext(this, flow, globalVariables,rtdmConcurrentExecutor, rtdmObjectFactory, _userDefinedFunctionTable, _currentPath);
	}
	
	public void setFault(Throwable t) {
		_testOutput.setFault(getXmlContext().createFaultException(t));
	}
	
	public void setHandledFault(String faultPathName, Throwable fault) {
		_testOutput.getHandledFaults().add(getXmlContext().createHandledFaultDetail(faultPathName, fault));
		
		// Walks up to the parent flow context and then to its parent event context, so a fault
		// handled in a subflow is also recorded in every enclosing test output; the casts expect
		// both parents to be the trace variants.
		if (this.getParentContext() != null) {
			TraceFlowExecutionContext traceContext = ((TraceFlowExecutionContext) getParentContext());
			TraceEventExecutionContext traceEventContext = ((TraceEventExecutionContext) traceContext.getParentContext());
			traceEventContext.setHandledFault(faultPathName, fault);
		}
	}
	
	public TestInput getTestInput() {
		return _testInput;
	}

	public TestOutput getTestOutput() {
		return _testOutput;
	}
}
