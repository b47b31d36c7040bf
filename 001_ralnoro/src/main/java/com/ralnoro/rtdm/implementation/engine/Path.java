/*
 * Builds a named set of nodes from metadata and runs them as a sequence. The constructor turns
 * each node definition into a concrete node through a type dispatch and indexes it by name;
 * execute starts at the start node supplied by a subclass, hands each node to the executor, then
 * asks it for its successor until none is left. On a runtime failure it logs the failure with the
 * chain of execution contexts, picks a fault path from the failing node or from this path, and
 * keeps running fault paths until one completes or none is left.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ConcurrentWaitNodeType;
import com.ralnoro.analytics.ph.common.jaxb.FlowNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.rtdm.implementation.RTDMExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public abstract class Path extends NodePathBase {
	private static final long serialVersionUID = 8175209056945555111L;
	
	/**
	 * Keyed by node name; a later definition with a repeated name replaces the earlier node.
	 */
	protected final Map<String, Node> _nodes = new HashMap<String, Node>();
	
	/**
	 * Any metadata type not listed raises an assertion exception while the path is being built,
	 * not when it runs.
	 */
	protected Node createNode(FlowInitializationContext ic, FlowNodeType metadata) throws RTDMException {
		if(metadata instanceof ActivityMethodCallNodeType) {
			return new ActivityNode(ic, this, (ActivityMethodCallNodeType) metadata); 
		} else if(metadata instanceof SubFlowCallNodeType) {
			return new SubflowNode(ic, this, (SubFlowCallNodeType) metadata); 
		} else if(metadata instanceof AssignmentNodeType) {
			return new AssignmentNode(ic, this, (AssignmentNodeType) metadata); 
		} else if(metadata instanceof CodeNodeType) {
			return new CodeNode(ic, this, (CodeNodeType) metadata); 
		} else if(metadata instanceof ConcurrentWaitNodeType) {
			return new ConcurrentWaitNode(ic, this, (ConcurrentWaitNodeType) metadata); 
		} else if(metadata instanceof ReplyNodeType) {
			return new ReplyNode(ic, this, (ReplyNodeType) metadata); 
		} else {
			throw new RDMAssertionException("Unknown node type:"+metadata.getClass().getName());
		}
	}
	
	protected Path(FlowInitializationContext ic, String name, String displayName, Collection<? extends FlowNodeType> nodes) throws RTDMException {
		super(name, displayName);
		for (FlowNodeType nodeMeta : nodes) {
			Node node = createNode(ic, nodeMeta);
			_nodes.put(node.getName(), node);
		}
	}
	
	public Node getNode(String name) {
		return _nodes.get(name);
	}
	
	protected abstract Node getStartNode();
	
	
	//Utility methods to deal with EventExecutionContext.getParentContext() and FlowExecutionContext.getParentContext()
	private void appendContext(StringBuilder sb, FlowExecutionContext context) { 
		sb.append("\t");
		sb.append(context.toString());
		sb.append("\n");
		if (context.getParentContext() != null) {
			appendContext(sb, context.getParentContext());
		}
	}
	
	/**
	 * Writes one tab-indented line per context, then recurses through the parent link, choosing
	 * the overload by the parent's type, until a context has no parent.
	 */
	private void appendContext(StringBuilder sb, EventExecutionContext context) {
		sb.append("\t");
		sb.append(context.toString());
		sb.append("\n");

		if (context.getParentContext() != null) {
			appendContext(sb, context.getParentContext());
		}
	}
	
	/**
	 * Starts from the context text the exception already carries, so a failure that crosses nested
	 * flows accumulates every context it passed through.
	 */
	private String buildContextString(String oldContextString, FlowExecutionContext context) {
		StringBuilder sb = new StringBuilder(oldContextString);
		appendContext(sb, context);
		return sb.toString();
	}
	
	@Override
	public void execute(final FlowExecutionContext context) throws RTDMException {
		Logger contextLogger = context.getLogger();
		final RTDMExecutor executor = context.getExecutor();
		Node node = getStartNode();
		if(node==null) {
			throw new RDMAssertionException("No start node in flow/fault path: "+getDecoratedName());
		}
	
		try {
			while(node!=null) {
				executor.execute(context, node);
				node = node.getNextNode(context);
			}
			return;
		} catch(RuntimeException e) {
			// Stays empty unless the failure is an RTDMException, the only kind that carries its
			// own context text.
			String contextString = "";
			RuntimeException fault = e;
			
			if(fault instanceof RTDMException) {
				RTDMException currentException = (RTDMException) fault;
				contextString = buildContextString(currentException.getContextString(), context);
			}
			
			contextLogger.warn("Execution faulted: "+contextString, fault);
			// The node that was running, or whose successor lookup threw, gets first choice of
			// handler; this path's own mapping applies only when the node offers none.
			FaultPath faultPath = node.getFaultPathFromException(fault);
			if(faultPath==null) {
				faultPath = getFaultPathFromException(fault);
			}
			// Records the fault paths already tried, so a handler whose failure maps back to
			// itself or to an earlier handler ends the loop instead of cycling.
			Map<String, FaultPath> usedFaultPaths = new HashMap<String, FaultPath>();
			while(faultPath != null && !usedFaultPaths.containsValue(faultPath)) {
				usedFaultPaths.put(faultPath.getName(), faultPath);
				try {
					executor.execute(context, faultPath, fault);
					return;
				} catch(RuntimeException nextFault) {
					fault = nextFault;
					// A failure inside a handler is mapped only through this path, never through
					// the node.
					faultPath = getFaultPathFromException(fault);
				}
			}
			// Reached when no handler exists or a repeated handler was found; it rethrows the
			// latest fault, so the caller sees a handler's own exception rather than the first
			// failure.
			throw fault;
		}
	}
}
