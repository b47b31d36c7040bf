/*
 * Flow context for test runs that builds a tree of trace items while a flow executes. _currentPath
 * is the item that new entries are appended to: tracing a flow appends a flow item and moves into
 * it, tracing a node or transition appends beneath the current item, and tracing a fault path
 * first moves into the last appended item and then adds the fault item there. Node, flow and fault
 * items capture a sorted snapshot of process variables as input, and finish records the output
 * snapshot and the end time. Subflow calls get a trace event context with a derived test input.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.jaxb.TraceItem;
import com.ralnoro.analytics.ph.common.jaxb.TraceItemType;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TraceFlowExecutionContext extends FlowExecutionContext {
	/**
	 * Null until the first flow item is created when no anchor was passed in; create for a node,
	 * transition or fault path needs it to be set.
	 */
	private TraceItem _currentPath = null;
	private final TestInput _testInput;
	private final TestOutput _testOutput;
	
	
	public TraceFlowExecutionContext(TraceEventExecutionContext parentContext, FlowExecutionInterface flow, Map<String, GlobalVariable> globals, RTDMConcurrentExecutor rtdmConcurrentExecutor, RTDMObjectFactory rtdmObjectFactory, FunctionTable userDefinedFunctionTable, TraceItem currentPath) {
		super(parentContext, flow, globals, rtdmConcurrentExecutor, rtdmObjectFactory, userDefinedFunctionTable);
		_testInput = parentContext.getTestInput();
		_testOutput = parentContext.getTestOutput();
		_currentPath = currentPath;
	}
	
	public EventExecutionContext createSubflowCallContext(String newEventName, List<ProcessVariableToEventVariableMapType> requestMappings) {
		TestInput newTestInput = getXmlContext().createTestInput(this.getTestInput(), newEventName, requestMappings, getProcessVariables());
		return new TraceEventExecutionContext(this, newTestInput);
	}
	

	public TraceItem create(Node node) {
		TraceItem retVal = this.getXmlContext().createTraceItem(node.getName());
		// Any other node, such as assignment, code or wait nodes, is labelled ACTIVITY, since the
		// start, subflow and reply classes are final.
		if (node instanceof StartNode) {
			retVal.setType(TraceItemType.STARTNODE);
		} else if (node instanceof SubflowNode) {
			retVal.setType(TraceItemType.SUBFLOW);
		} else if (node instanceof ReplyNode) {
			retVal.setType(TraceItemType.REPLYNODE);
		} else {
			retVal.setType(TraceItemType.ACTIVITY);
		}
			
		copyVariableValues(retVal.getNodeInput());
		_currentPath.getTraceItem().add(retVal);
		return retVal;
	}
	
	public TraceItem create(FlowExecutionInterface flow) {
		TraceItem retVal = getXmlContext().createTraceItem(flow.getName());
		retVal.setType(TraceItemType.FLOW);
		copyVariableValues(retVal.getNodeInput());
		// The first flow traced without an anchor becomes the root of the test output; each flow
		// item then becomes the current path, so its nodes nest beneath it.
		if (_currentPath == null) {
			_testOutput.setTraceItem(retVal);
			_currentPath = retVal;
		} else {
			_currentPath.getTraceItem().add(retVal);
			_currentPath = retVal;
		}
		return retVal;
	}
	
	public TraceItem create(FaultPath faultPath, Exception faultException) {
		TraceItem retVal = getXmlContext().createTraceItem(faultPath.getName());
		retVal.setType(TraceItemType.FAULTPATH);
		copyVariableValues(retVal.getNodeInput());
		// Moves into the last appended item before adding the fault item; e.g. if the current flow
		// holds [start, check], the fault item goes under check and becomes current.
		int size = _currentPath.getTraceItem().size();
		_currentPath = _currentPath.getTraceItem().get(size-1);
		_currentPath.getTraceItem().add(retVal);
		_currentPath = retVal;
		return retVal;
	}
	
	public TraceItem create(Transition transition) {
		TraceItem retVal = getXmlContext().createTraceItem(transition.getName());
		retVal.setType(TraceItemType.TRANSITION);
		_currentPath.getTraceItem().add(retVal);
		return retVal;
	}
	
	public void finish(TraceItem traceEvent) {
		// Transitions get no variable snapshot, matching create for a transition, which takes none
		// either.
		if (traceEvent.getType() != TraceItemType.TRANSITION) {
			copyVariableValues(traceEvent.getNodeOutput());
		}
		traceEvent.setEndTime(getXmlContext().getCurrentTime());
	}
	
	private void copyVariableValues(List<DataType> list) {
		String varName;
		Variable v;
		// Collecting the names in a TreeSet gives snapshots alphabetical order whatever order the
		// variable store iterates in; e.g. zeta and alpha are written as alpha, then zeta.
		Set<String> varNames = new TreeSet<String>();
		Iterator<String> it = this.getProcessVariables().keyIterator();
		while (it.hasNext()) {
			varName = it.next();
			varNames.add(varName);
		}
		for (String s : varNames) {
			varName = s;
			v = this.getProcessVariables().findReference(varName);
			list.add(this.getXmlContext().variable2DataType(v));
		}
	}
	
	public TestInput getTestInput() {
		return _testInput;
	}
	
	public TestOutput getTestOutput() {
		return _testOutput;
	}
	
	protected TraceItem getCurrentPath() {
		return _currentPath;
	}
}
