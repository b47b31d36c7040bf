/*
 * Walks a working-set model depth first and calls one abstract hook per element, so subclasses
 * supply the actual checks or processing. The walk covers system resources, activities, events and
 * global variables, then goes down through each flow's nodes, transitions, fault paths and
 * mappings. Before descending into an element the walker saves the context fields it is about to
 * change and restores them afterwards, so every hook can read its position in the model from
 * protected fields instead of parameters. Several hooks can return false to stop descent into that
 * element's children. Subclasses also record event-to-flow and node-to-node edges through helper
 * methods and query them for cycles or unmapped events while the enclosing working set or flow is
 * still being visited.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.MetadataUtils;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodBodyType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ErrorDefinitionToFaultPathMapType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.FaultPathDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.MessageType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.analytics.ph.common.validation.util.Edges;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Hook results are used in different ways. A false result from visitWorkingSet,
 * visitActivityDefinition, visitActivityMethod, visitEventDefinition, visitFlow, visitFlowNode or
 * visitFaultPath stops descent. A false visitActivityMethodParameter suppresses the method body.
 * All other hook results are ignored by the walker.
 */
public abstract class WorkingSetVisitor
{
	/**
	 * Appended to vertex names in the event/flow graph so that an event and a flow sharing a name
	 * stay distinct vertices; event "Order" and flow "Order" become "Order(Event)" and
	 * "Order(Flow)".
	 */
	private static final String FLOW_SUFFIX = "(Flow)";
	private static final String EVENT_SUFFIX = "(Event)";
	
	//current context snapshot:
	//DevNote: only context that needs to be maintained to identify position in the model
	//				will be maintained. other transient information may be passed by call 
	//				parameters to extend child visitors by additional information without pushing them into the context.
	//				if you have to modify following list , please also update the
	//				corresponding save/restore methods as well:
	//				push, pop context related to a WS/Flow/ActivityMethod
	protected WorkingSet _ws=null;
	/**
	 * Replaced by a new graph for each working-set visit and restored afterwards, so it is null
	 * outside any visit and the edge helpers then do nothing.
	 */
	private Edges _eventFlowEdges=null;	//flowName_suffix(vertex) -> calledFlowName_suffix(vertex) [List]
	
	protected SystemResourceDefinitionType _systemResource=null;
	protected ActivityDefinition _activity=null;
	protected ActivityMethodDefinitionType _method=null;
	/**
	 * Set only while an event's request and reply messages are visited.
	 */
	protected EventDefinition _event=null;
	protected MessageType _message=null;
	protected GlobalVariableDefinition _globalVariable=null;
	protected FlowDefinition _flow=null;
	/**
	 * Event whose name the current flow declares, looked up in _ws. It is null when the flow names
	 * no event, no event matches, or no working set is active. Its request and reply messages are
	 * cached in the next two fields.
	 */
	protected EventDefinition _flowEvent=null;
	protected MessageType _flowEventRequestMessage=null;
	protected MessageType _flowEventReplyMessage=null;
	/**
	 * Kept for the whole flow, including while a fault path is visited, whereas the destination
	 * nodes, transitions, start node name and node graph below are switched to the fault path's
	 * own.
	 */
	protected Collection<FlowNodeType> _allNodes=null;	//(all) child nodes of _flow including all child nodes of _faultPath
	protected Collection<FlowNodeType> _allDestinationNodes=null;	//(all) destination nodes for transition (flow + faultpath)
	protected Collection<TransitionType>_allLocalTransitions=null;//(all) child transitions of _flow including all child transitions of _faultPath
	/**
	 * A new graph is created per flow and per fault path, so transitions recorded inside a fault
	 * path form a graph separate from the enclosing flow's; detectNodeCycles reads whichever one
	 * is current.
	 */
	private Edges _localTransitionEdges=null;	//node -> node [List]
	/**
	 * Name of the flow's start node, or of the fault path's start node while that fault path is
	 * visited; null when a flow has no start node.
	 */
	protected String _startNodeName=null;
	
	/**
	 * Points at the node being visited only while its transitions, fault paths or mappings are
	 * visited. The node's own visitFlowNode and node-type hooks run while this field still holds
	 * the enclosing value.
	 */
	protected FlowNodeType _node=null;

	protected ForwardingNodeType _forwardingNode=null;
	protected ActivityMethodCallNodeType _activityMethodCallNode=null;
	/**
	 * Resolved by name from _ws for the current method-call node. The activity is null when its
	 * name is missing or unmatched, the method is null when the activity or method name does not
	 * resolve, and both stay null without an active working set.
	 */
	protected ActivityDefinition _activityMethodCallActivity=null;
	protected ActivityMethodDefinitionType _activityMethodCallMethod=null;
	protected SubFlowCallNodeType _subFlowCallNode=null;
	protected AssignmentNodeType _assignmentNode=null;
	/**
	 * Event named by the current sub-flow call node, resolved from _ws the same way as _flowEvent.
	 */
	protected EventDefinition _subFlowCallEvent=null;
	protected ReplyNodeType _replyNode=null;
	/**
	 * Set while a fault path's nodes are visited, so hooks for nodes inside a fault path see it.
	 * Flow-level nodes visited after the start node see the value it had before.
	 */
	protected FaultPathDefinitionType _faultPath=null;

	
	/**
	 * Each saveContext overload appends the current values of the fields it will change to a list
	 * in a fixed order, then installs the new values. The matching restoreContext reads them back
	 * by index, so adding a context field means adding it at the same position in both methods.
	 * For a working set this overload also starts an empty event/flow graph.
	 */
	private List<Object> saveContext(WorkingSet ws)	//ws (& ws->flows)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add(_ws);
		ctx.add(_eventFlowEdges);
		
		_ws=ws;
		_eventFlowEdges=new Edges();
		
		return ctx;
	}
	/**
	 * The ws argument only selects this overload; the restored values come from ctx.
	 */
	private void restoreContext(WorkingSet ws, List<Object> ctx)
	{
		_ws=(WorkingSet)ctx.get(0);
		_eventFlowEdges=(Edges)ctx.get(1);
	}

	private List<Object> saveContext(ActivityDefinition activity)	//activity (& child method)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add(_activity);
		
		_activity=activity;
		
		return ctx;
	}
	private void restoreContext(ActivityDefinition activity, List<Object> ctx)
	{
		_activity=(ActivityDefinition)ctx.get(0);
	}

	private List<Object> saveContext(ActivityMethodDefinitionType method)	//method (& parameters) of child activity within _ws
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add(_method);

		_method=method;
		
		return ctx;
	}
	private void restoreContext(ActivityMethodDefinitionType method, List<Object> ctx)
	{
		_method=(ActivityMethodDefinitionType)ctx.get(0);
	}
	
	private List<Object> saveContext(EventDefinition event)	//event (& messages)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _event);

		_event=event;
		
		return ctx;
	}
	private void restoreContext(EventDefinition event, List<Object> ctx)
	{
		_event=(EventDefinition)ctx.get(0);
	}
	
	private List<Object> saveContext(MessageType message)	//message (& parameter)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _message);

		_message=message;
		
		return ctx;
	}
	private void restoreContext(MessageType message, List<Object> ctx)
	{
		_message=(MessageType)ctx.get(0);
	}
	
	/**
	 * Resets every flow-level field before resolving new ones so nothing from an enclosing or
	 * earlier flow carries over. For example, a flow without an event name leaves _flowEvent null
	 * instead of keeping the prior flow's event. _faultPath is not part of this snapshot.
	 */
	private List<Object> saveContext(FlowDefinition flow) //(& child start node, transitions, fault paths with transitions)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _flow);
		ctx.add(_flowEvent);
		ctx.add(_flowEventRequestMessage);
		ctx.add(_flowEventReplyMessage);
		ctx.add( _allNodes);
		ctx.add( _allDestinationNodes);
		ctx.add(_allLocalTransitions);
		ctx.add(_startNodeName);
		ctx.add(_localTransitionEdges);
		
		_flow=flow;
		_flowEvent=null;
		_flowEventRequestMessage=null;
		_flowEventReplyMessage=null;
		_allNodes=null;
		_allDestinationNodes=null;
		_allLocalTransitions=null;
		_startNodeName=null;
		_localTransitionEdges=new Edges();
		
		// The event lookup throws on a null working set, hence the guard; without _ws the flow is
		// still visited, only without event data.
		if(_ws!=null)
		{
			_flowEvent=getEventDefinition(_ws, flow);
		}
		if(_flowEvent!=null)
		{
			_flowEventRequestMessage=_flowEvent.getRequestMessage();
			_flowEventReplyMessage=_flowEvent.getReplyMessage();
		}
		// Node, destination and transition collections come from MetadataUtils and stay fixed for
		// this flow until restore.
		_allNodes=MetadataUtils.getAllNodes(flow);
		_allDestinationNodes=MetadataUtils.getDestinationNodes(flow);
		_allLocalTransitions=MetadataUtils.getTransitions(flow);
		if(_flow.getStartNode()!=null)
			_startNodeName=_flow.getStartNode().getName();
		
		return ctx;
	}
	
	/**
	 * Indices 0 to 8 must match the order used in saveContext(FlowDefinition); the collection
	 * casts are unchecked.
	 */
	private void restoreContext(FlowDefinition flow, List<Object> ctx)
	{
		_flow=(FlowDefinition)ctx.get(0);
		_flowEvent=(EventDefinition)ctx.get(1);
		_flowEventRequestMessage=(MessageType)ctx.get(2);
		_flowEventReplyMessage=(MessageType)ctx.get(3);
		_allNodes=(Collection<FlowNodeType>)ctx.get(4);
		_allDestinationNodes=(Collection<FlowNodeType>)ctx.get(5);
		_allLocalTransitions=(Collection<TransitionType>)ctx.get(6);
		_startNodeName=(String)ctx.get(7);
		_localTransitionEdges=(Edges)ctx.get(8);
	}

	/**
	 * Every forwarding-node overload replaces _node and _forwardingNode. The subtype overloads
	 * save these again because each subtype node is first visited as a forwarding node and then
	 * again with its own context.
	 */
	private List<Object> saveContext(ForwardingNodeType node) //(& child transitions, fault paths with transitions)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _node);
		ctx.add( _forwardingNode);
		
		_node=node;
		_forwardingNode=node;

		return ctx;
	}
	
	private void restoreContext(ForwardingNodeType node, List<Object> ctx)
	{
		_node=(FlowNodeType)ctx.get(0);
		_forwardingNode=(ForwardingNodeType)ctx.get(1);
	}
	
	private List<Object> saveContext(ActivityMethodCallNodeType node) //(& mappings)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _node);
		ctx.add( _forwardingNode);
		ctx.add( _activityMethodCallNode);
		ctx.add(_activityMethodCallActivity);
		ctx.add(_activityMethodCallMethod);

		_node=node;
		_forwardingNode=node;

		_activityMethodCallNode=node;
		_activityMethodCallActivity=null;
		_activityMethodCallMethod=null;
		// Without a working set the activity and method stay null; the method is looked up only
		// inside an activity that resolved.
		if(_ws!=null)
		{
			_activityMethodCallActivity=getActivityDefinition(_ws, node);
			if(_activityMethodCallActivity!=null)
			{
				_activityMethodCallMethod=getActivityMethod(_activityMethodCallActivity, node);
			}
		}
		
		return ctx;
	}
	
	private void restoreContext(ActivityMethodCallNodeType node, List<Object> ctx)
	{
		_node=(FlowNodeType)ctx.get(0);
		_forwardingNode=(ForwardingNodeType)ctx.get(1);
		_activityMethodCallNode=(ActivityMethodCallNodeType)ctx.get(2);
		_activityMethodCallActivity=(ActivityDefinition)ctx.get(3);
		_activityMethodCallMethod=(ActivityMethodDefinitionType)ctx.get(4);
	}
	
	private List<Object> saveContext(SubFlowCallNodeType node) //(& mappings)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _node);
		ctx.add( _forwardingNode);
		ctx.add( _subFlowCallNode);
		ctx.add(_subFlowCallEvent);
		
		_node=node;
		_forwardingNode=node;

		_subFlowCallNode=node;
		_subFlowCallEvent=null;
		if(_ws!=null)
		{
			_subFlowCallEvent=getEventDefinition(_ws, node);
		}
				
		return ctx;
	}
	
	private void restoreContext(SubFlowCallNodeType node, List<Object> ctx)
	{
		_node=(FlowNodeType)ctx.get(0);
		_forwardingNode=(ForwardingNodeType)ctx.get(1);
		_subFlowCallNode=(SubFlowCallNodeType)ctx.get(2);
		_subFlowCallEvent=(EventDefinition)ctx.get(3);
	}
	
	private List<Object> saveContext(AssignmentNodeType node) //(& child mappings)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _node);
		ctx.add( _forwardingNode);
		ctx.add( _assignmentNode);

		_node=node;
		_forwardingNode=node;

		_assignmentNode=node;

		return ctx;
	}
	
	private void restoreContext(AssignmentNodeType node, List<Object> ctx)
	{
		_node=(FlowNodeType)ctx.get(0);
		_forwardingNode=(ForwardingNodeType)ctx.get(1);
		_assignmentNode=(AssignmentNodeType)ctx.get(2);
	}
	
	/**
	 * Sets only _node and _replyNode; _forwardingNode keeps its enclosing value.
	 */
	private List<Object> saveContext(ReplyNodeType node) //(& mappings)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _node);
		ctx.add( _replyNode);
		
		_node=node;
		_replyNode=node;

		return ctx;
	}
	
	private void restoreContext(ReplyNodeType node, List<Object> ctx)
	{
		_node=(FlowNodeType)ctx.get(0);
		_replyNode=(ReplyNodeType)ctx.get(1);
	}
	
	/**
	 * Switches the transition-related fields to the fault path while leaving _allNodes and the
	 * flow-level fields in place. The fault path gets its own empty node graph and its own start
	 * node name.
	 */
	private List<Object> saveContext(FaultPathDefinitionType faultPath) //(& child transitions)
	{
		List<Object> ctx=new ArrayList<Object>();
		
		ctx.add( _faultPath);
		ctx.add( _allDestinationNodes);
		ctx.add(_allLocalTransitions);
		ctx.add(_startNodeName);
		ctx.add(_localTransitionEdges);
		
		_faultPath=faultPath;
		_allDestinationNodes=MetadataUtils.getDestinationNodes(faultPath);
		_allLocalTransitions=MetadataUtils.getTransitions(faultPath);
		_startNodeName=faultPath.getStartNodeName();
		_localTransitionEdges=new Edges();
		
		return ctx;
	}
	
	private void restoreContext(FaultPathDefinitionType faultPath, List<Object> ctx)
	{
		_faultPath=(FaultPathDefinitionType)ctx.get(0);
		_allDestinationNodes=(Collection<FlowNodeType>)ctx.get(1);
		_allLocalTransitions=(Collection<TransitionType>)ctx.get(2);
		_startNodeName=(String)ctx.get(3);
		_localTransitionEdges=(Edges)ctx.get(4);
	}

	/**
	 * Entry point for a full walk. A null working set raises RDMAssertionException, and a false
	 * visitWorkingSet skips everything, including the context switch. Children are visited in a
	 * fixed order: system resources, activities, then updateUserDefinedFunctions over all
	 * activities, events, global variables and flows, and finally visitFlowEventEdges.
	 */
	public void visit(WorkingSet ws)
	{
		if(ws==null)
			throw new RDMAssertionException("ws == null");
		
		if(!visitWorkingSet(ws))	//break alternative
			return;
			
		// visitWorkingSet has already run at this point, before _ws is switched, so it still sees
		// the previous working set (null at top level).
		List<Object> ctx=saveContext(ws);
		
		//child resources
		for(SystemResourceDefinitionType sr:ws.getSystemResources())
		{
			visit(sr);
		}

		//child activities
		for(ActivityDefinition activity:ws.getActivities())
		{
			visit(activity);
		}
		//update user defined functions after the activities have been visited
		updateUserDefinedFunctions(ws.getActivities());
		
		//child events
		for(EventDefinition event:ws.getEvents())
		{
			visit(event);
		}
		
		//child global variables
		for(GlobalVariableDefinition globalVariable:ws.getGlobalVariables())
		{
			visit(globalVariable);
		}
		
		//child flows
		for(FlowDefinition flow:ws.getFlows())
		{
			visit(flow);
		}	//flow child loop
		
		// Must stay after the flow loop and before restoreContext, so this hook sees the complete
		// event/flow graph. After the restore, _eventFlowEdges reverts to the previous graph,
		// which is null at top level.
		visitFlowEventEdges();
				
		restoreContext(ws, ctx);
	}
	
	/**
	 * Visits one element with _ws set and a fresh event/flow graph, without calling
	 * visitWorkingSet or visitFlowEventEdges; the other public two-argument overloads follow the
	 * same pattern.
	 */
	public void visit(WorkingSet ws, SystemResourceDefinitionType sr)
	{
		List<Object> ctx=saveContext(ws);
		visit(sr);
		restoreContext(ws, ctx);
	}
	
	/**
	 * A system resource has no children here, and the result of visitSystemResource is ignored.
	 */
	private void visit(SystemResourceDefinitionType sr)
	{
		if(sr==null)
			throw new RDMAssertionException("sr == null");
		
		visitSystemResource(sr);
	}
	
	public void visit(WorkingSet ws, ActivityDefinition activity)
	{
		List<Object> ctx=saveContext(ws);
		visit(activity);
		restoreContext(ws, ctx);
	}
	
	private void visit(ActivityDefinition activity)
	{
		if(activity==null)
			throw new RDMAssertionException("activity == null");
	
		// A false result skips the activity's resource requirements, methods and requirement
		// mappings.
		if(!visitActivityDefinition(activity))	//break alternative
			return;
		
		List<Object> ctx=saveContext(activity);
			
		//child resource reqs.
		for(ActivityResourceRequirementType arq:activity.getActivityResourceRequirements())
		{
			visitActivityResourceRequirement(arq);
		}
		
		//child methods
		if(activity.getDynamicMetadata()==null)
		{
			// Methods are visited only when the activity has no dynamic metadata; resource
			// requirements and requirement-to-resource mappings are visited either way.
			for(ActivityMethodDefinitionType method:activity.getMethods())
			{
				visit(method);
			}
		}
		
		//child resource req. --> sys resource mappings
		for(ActivityResourceRequirementToSystemResourceMapType map:activity.getActivityResourceRequirementToSystemResourceMappings())
		{
			visitActivityResourceRequirementToSystemResourceMap(map);
		}
		
		restoreContext(activity, ctx);
	}
	
	private void visit(ActivityMethodDefinitionType method)
	{
		if(method==null)
			throw new RDMAssertionException("method == null");
		
		if(!visitActivityMethod(method))	//break alternative
			return;
		
		List<Object> ctx=saveContext(method);

		// Every input and output parameter is visited even after one fails, so all parameter
		// problems are reported; the flag only records whether any failed. For example, a failing
		// first input followed by passing outputs leaves it true, and the body is skipped.
		boolean parameterErrorsFound=false;
		
		//child parameters / in
		for(ParameterDefinitionType parameter:method.getInputParameters())
		{
			boolean parameterOK=visitActivityMethodParameter(true, parameter);
			// Once set, the flag stays true for the rest of both loops.
			if(!parameterErrorsFound&&!parameterOK)
				parameterErrorsFound=true;				
		}

		//child parameters / out
		for(ParameterDefinitionType parameter:method.getOutputParameters())
		{
			boolean parameterOK=visitActivityMethodParameter(false, parameter);
			if(!parameterErrorsFound&&!parameterOK)
				parameterErrorsFound=true;				
		}
		if(parameterErrorsFound)
		{
			return;	//(break recursion in case of parameter errors to exclude recursive message errors because of
					//	unresolvable method parameters).
		}
		
		//child method body
		visitActivityMethodBody(method.getBody());
		
		restoreContext(method, ctx);
	}
	
	public void visit(WorkingSet ws, EventDefinition event)
	{
		List<Object> ctx=saveContext(ws);
		visit(event);
		restoreContext(ws, ctx);
	}
	
	private void visit(EventDefinition event)
	{
		if(event==null)
			throw new RDMAssertionException("event == null");
		
		if(!visitEventDefinition(event))	//break alternative
			return;
		
		List<Object> ctx=saveContext(event);

		//child messages
		MessageType message=event.getRequestMessage();
		// Both messages are required: a missing request or reply message reaches
		// visit(MessageType) as null and raises RDMAssertionException.
		visit(message);
		message=event.getReplyMessage();
		visit(message);
		
		restoreContext(event, ctx);
	}
	
	private void visit(MessageType message)
	{
		if(message==null)
			throw new RDMAssertionException("message == null");
		
		// Called before _message is switched, so this hook still sees the previous message, and
		// its result is ignored; only the parameter hooks run with _message set.
		visitMessage(message);
		
		List<Object> ctx=saveContext(message);
		
		//child parameters
		for(ParameterDefinitionType parameter:message.getVariables())
		{
			visitMessageParameter(parameter);
		}
			
		restoreContext(message, ctx);
	}
	
	public void visit(WorkingSet ws, GlobalVariableDefinition globalVariable)
	{
		List<Object> ctx=saveContext(ws);
		visit(globalVariable);
		restoreContext(ws, ctx);
	}
	
	/**
	 * A global variable has no children here, and the result of visitGlobalVariable is ignored.
	 */
	private void visit(GlobalVariableDefinition globalVariable)
	{
		if(globalVariable==null)
			throw new RDMAssertionException("globalVariable == null");
		
		visitGlobalVariable(globalVariable);
	}
	
	public void visit(WorkingSet ws, FlowDefinition flow)
	{
		List<Object> ctx=saveContext(ws);
		visit(flow);
		restoreContext(ws, ctx);
	}
	
	private void visit(FlowDefinition flow)
	{
		if(flow==null)
			throw new RDMAssertionException("flow == null");

		if(!visitFlow(flow))	//break alternative
			return;
	
		// The flow context is installed only after visitFlow accepts the flow, so visitFlow itself
		// runs with the enclosing flow's fields.
		List<Object> ctx=saveContext(flow);		
	
		//child process variables
		for(VariableDefinitionType variable:flow.getProcessVariables())
		{
			// Process variables, request mappings and global-variable mappings are all visited
			// before any node, with the flow context already set.
			visitProcessVariable(variable);	
		}
		
		//child request mappings
		for(EventVariableToProcessVariableMapType map:flow.getRequestMappings())
		{
			visitRequestMap(map);
		}
	
		//child global variable to process variable maps.
		for(GlobalVariableToProcessVariableMapType map:flow.getGlobalVariableToProcessVariableMappings())
		{
			visitGlobalVariableToProcessVariableMap(map);
		}
		
		//child start node
		ForwardingNodeType startNode=flow.getStartNode();
		// The start node, with its transitions and fault paths, is visited before all other nodes;
		// its boolean result is discarded here.
		if(startNode!=null){
			visit(flow.getStartNode());
		}	// startNode != null
	
		//other call, code, variable assignment, reply nodes
		visit(flow.getActivityMethodCallNodes(), flow.getSubFlowCallNodes(), flow.getAssignmentNodes(), flow.getCodeNodes(), flow.getReplyNodes());
						
		restoreContext(flow, ctx);
	}
	
	// Executables
	
	// returns true on success and false on a break alternative
	private boolean visit(ForwardingNodeType node)
	{
		if(node==null){
			throw new RDMAssertionException("node == null");
		}
		// Check if we want to break the visitor
		if(!visitFlowNode(node)) {	//break alternative
			return false;
		}
	
		// Its result is ignored. Like visitFlowNode, it runs before _node is switched to this
		// node.
		visitForwardingNode(node);
		
		List<Object> ctx=saveContext(node);

		//child transitions
		for(TransitionType transition:node.getTransitions()){
			// Transitions use the current flow's or fault path's destination nodes, start node
			// name and node graph, so edges added here go into that graph.
			visitTransition(transition);
		}
	
		//child fault paths
		visitFaultHandler(node);
		
		//done with child nodes success
		restoreContext(node, ctx);
		return true;
	}
	
	/**
	 * All fault paths are visited before the error-to-fault-path mappings, so the mapping hooks
	 * run after every path's nodes have been processed and _faultPath has been restored.
	 */
	private void visitFaultHandler(ForwardingNodeType node)
	{
		//child fault paths
		for(FaultPathDefinitionType faultPath:node.getFaultPaths())
		{
			visit(faultPath);
		}	//faultPath child loop

		for(ErrorDefinitionToFaultPathMapType map: node.getErrorToFaultPathMappings())
		{
			visitErrorDefinitionToFaultPathMap(map);
		}
	}

	private void visit(FaultPathDefinitionType faultPath)
	{
		if(faultPath==null)
			throw new RDMAssertionException("faultPath == null");

		// A false result skips the fault path's nodes.
		if(!visitFaultPath(faultPath))
			return;
		
		List<Object> ctx=saveContext(faultPath);		
		
		// Nodes inside a fault path are visited with the fault path's context; fault paths
		// attached to those nodes nest further and save and restore in turn.
		visit(faultPath.getActivityMethodCallNodes(), faultPath.getSubFlowCallNodes(), faultPath.getAssignmentNodes(), faultPath.getCodeNodes(), faultPath.getReplyNodes());
		
		restoreContext(faultPath, ctx);
	}
	
	/**
	 * Visits node kinds in a fixed order: method calls, sub-flow calls, assignments, code nodes,
	 * then replies. A null method-call, sub-flow-call, assignment or reply collection raises
	 * RDMAssertionException.
	 */
	private void visit(Collection<ActivityMethodCallNodeType> activityMethodCallNodes, Collection<SubFlowCallNodeType> subFlowCallNodes, 
					   Collection<AssignmentNodeType> assignmentNodes, Collection<CodeNodeType> codeNodes, Collection<ReplyNodeType> replyNodes)
	{
		if(activityMethodCallNodes==null)
			throw new RDMAssertionException("activityMethodCallNodes == null");

		if(subFlowCallNodes==null)
			throw new RDMAssertionException("subFlowCallNodes == null");

		if(assignmentNodes==null)
			throw new RDMAssertionException("assignmentNodes == null");

		if(replyNodes==null)
			throw new RDMAssertionException("replyNodes == null");

		for(ActivityMethodCallNodeType node:activityMethodCallNodes)	//child executable node loop (currently supported types only)
		{
			visit(node);
		}	//flowNode child loop
		
		for(SubFlowCallNodeType node:subFlowCallNodes)	//child executable node loop (currently supported types only)
		{
			visit(node);
		}	//flowNode child loop
		
		for(AssignmentNodeType node:assignmentNodes)	//child executable node loop (currently supported types only)
		{
			visit(node);
		}	//flowNode child loop
	
		for(CodeNodeType node:codeNodes) {
			visit(node);
		}
		
		for(ReplyNodeType node:replyNodes)	//child executable node loop (currently supported types only)
		{
			visit(node);
		}
	}
	
	/**
	 * Each node is first walked as a forwarding node, running the flow-node and forwarding-node
	 * hooks, transitions and fault paths. Only if that is not stopped does
	 * visitActivityMethodCallNode run. The activity and method are resolved after that hook, so
	 * they are available only to the mapping hooks.
	 */
	private void visit(ActivityMethodCallNodeType node)
	{
		if(node==null)
			throw new RDMAssertionException("node == null");
		
		if(!visit((ForwardingNodeType)node))	//break alternative
			return;

		visitActivityMethodCallNode(node);
		
		List<Object> ctx=saveContext(node);
		
		//child mappings, maps.			
		for(ProcessVariableToActivityMethodVariableMapType map:node.getInputParameterMappings())
		{
			// Input mappings pass true and output mappings pass false to the same hook.
			visitProcessVariableToActivityMethodVariableMap(true, map);
		}
		
		for(ProcessVariableToActivityMethodVariableMapType map:node.getOutputParameterMappings())
		{
			visitProcessVariableToActivityMethodVariableMap(false, map);
		}
				
		restoreContext(node, ctx);
	}

	/**
	 * Same pattern as method-call nodes: _subFlowCallEvent is resolved only after
	 * visitSubFlowCallNode, for the request (true) and reply (false) mapping hooks.
	 */
	private void visit(SubFlowCallNodeType node)
	{
		if(node==null)
			throw new RDMAssertionException("node == null");
	
		if(!visit((ForwardingNodeType)node))	//break alternative
			return;
		
		visitSubFlowCallNode(node);
		
		List<Object> ctx=saveContext(node);
		
		//child mappings, maps.			
		for(ProcessVariableToEventVariableMapType map:node.getRequestMappings())
		{
			visitSubFlowCallMap(true, map);
		}
		
		for(ProcessVariableToEventVariableMapType map:node.getReplyMappings())
		{
			visitSubFlowCallMap(false, map);
		}
				
		restoreContext(node, ctx);
	}
	
	/**
	 * Same pattern; assignment entries are visited with _assignmentNode set to this node.
	 */
	private void visit(AssignmentNodeType node)
	{
		if(node==null)
			throw new RDMAssertionException("node == null");
	
		if(!visit((ForwardingNodeType)node))	//break alternative
			return;
		
		visitAssignmentNode(node);
		
		List<Object> ctx=saveContext(node);
		
		//Assignments
		for(AssignmentNodeEntryType entry:node.getAssignments())
		{
			visitAssignmentNodeEntry(entry);
		}
			
		restoreContext(node, ctx);
	}

	/**
	 * Code nodes get the forwarding-node walk and their own hook but no context fields of their
	 * own, so visitCodeNode sees the enclosing _node.
	 */
	private void visit(CodeNodeType node)
	{
		if(node==null) {
			throw new RDMAssertionException("node == null");
		}
	
		if(!visit((ForwardingNodeType)node)) {	// break alternative
			return;
		}
		
		visitCodeNode(node);
		
		// currently no child elements
	}

	/**
	 * Reply nodes call visitFlowNode directly and skip visitForwardingNode, transitions and fault
	 * paths; only their reply mappings are visited below them.
	 */
	private void visit(ReplyNodeType node)
	{
		if(node==null)
			throw new RDMAssertionException("node == null");
	
		if(!visitFlowNode(node))	//break alternative
			return;
		
		visitReplyNode(node);
		
		List<Object> ctx=saveContext(node);
		
		//reply maps.
		for(EventVariableToProcessVariableMapType map:node.getReplyMappings())
		{
			visitReplyMap(map);
		}
	
		restoreContext(node, ctx);
	}
	
//------------------------------------------------
	
	protected abstract boolean visitWorkingSet(WorkingSet ws);
	
	/**
	 * Called once per full working-set visit, after every activity has been visited; its result is
	 * ignored.
	 */
	protected abstract boolean updateUserDefinedFunctions(Collection<ActivityDefinition> activities);
	
	/**
	 * Runs after all flows have been visited while the working set's event/flow graph is still
	 * installed, which makes it the point where detectFlowEventCycles and findUnmappedEvents see
	 * the complete graph.
	 */
	protected abstract boolean visitFlowEventEdges();
	
	protected abstract boolean visitSystemResource(SystemResourceDefinitionType sr);
	
	protected abstract boolean visitActivityDefinition(ActivityDefinition activity);

	protected abstract boolean visitActivityResourceRequirement(ActivityResourceRequirementType arq);
	
	protected abstract boolean visitActivityMethod(ActivityMethodDefinitionType method);
	
	/**
	 * Returning false for any parameter causes the method body to be skipped once all parameters
	 * have been visited.
	 */
	protected abstract boolean visitActivityMethodParameter(boolean in, ParameterDefinitionType parameter);
	
	protected abstract boolean visitActivityMethodBody(ActivityMethodBodyType body);

	protected abstract boolean visitActivityResourceRequirementToSystemResourceMap(ActivityResourceRequirementToSystemResourceMapType map);
	
	protected abstract boolean visitEventDefinition(EventDefinition event);
	
	protected abstract boolean visitMessage(MessageType message);
	
	protected abstract boolean visitMessageParameter(ParameterDefinitionType parameter);
	
	protected abstract boolean visitGlobalVariable(GlobalVariableDefinition globalVariable);
	
	protected abstract boolean visitFlow(FlowDefinition flow);

	protected abstract boolean visitProcessVariable(VariableDefinitionType variable);
	
	protected abstract boolean visitRequestMap(EventVariableToProcessVariableMapType map);
	
	protected abstract boolean visitGlobalVariableToProcessVariableMap(GlobalVariableToProcessVariableMapType map);
	
	/**
	 * Called for every node kind, including reply nodes; a false result prunes that node.
	 */
	protected abstract boolean visitFlowNode(FlowNodeType node);
	
	protected abstract boolean visitForwardingNode(ForwardingNodeType node);
	
	/**
	 * Called with _node and _forwardingNode set to the node that owns the transition.
	 */
	protected abstract boolean visitTransition(TransitionType transition);
	
	protected abstract boolean visitFaultPath(FaultPathDefinitionType faultPath);
	
	protected abstract boolean visitErrorDefinitionToFaultPathMap(ErrorDefinitionToFaultPathMapType map);
	
	protected abstract boolean visitActivityMethodCallNode(ActivityMethodCallNodeType node);
	
	protected abstract boolean visitProcessVariableToActivityMethodVariableMap(boolean in, ProcessVariableToActivityMethodVariableMapType map);
	
	protected abstract boolean visitSubFlowCallNode(SubFlowCallNodeType node);
	
	protected abstract boolean visitSubFlowCallMap(boolean in, ProcessVariableToEventVariableMapType map);

	protected abstract boolean visitAssignmentNode(AssignmentNodeType node);
	
	protected abstract boolean visitAssignmentNodeEntry(AssignmentNodeEntryType entry);

	protected abstract boolean visitCodeNode(CodeNodeType node);
	
	protected abstract boolean visitReplyNode(ReplyNodeType node);
	
	protected abstract boolean visitReplyMap(EventVariableToProcessVariableMapType map);

	//
	// Metadata resolver
	//
	
	//returns RDM EventDefinition assigned to own flow (or null)
	protected EventDefinition getEventDefinition(WorkingSet ws, FlowDefinition flow)
	{
		// Returns null when the flow has no event name or no event in ws has that name; null
		// arguments raise RDMAssertionException.
		if(ws==null)
			throw new RDMAssertionException("ws == null");
	
		if(flow==null)
			throw new RDMAssertionException("flow == null");
	
		EventDefinition result=null;
		String eventName=flow.getEventName();
		if(eventName!=null)
		{
			result=getEventDefinition(ws, eventName);
		}
		return result;
	}
	
	//returns RDM EventDefinition assigned called sub flow (or null)
	protected EventDefinition getEventDefinition(WorkingSet ws, SubFlowCallNodeType node)
	{
		if(ws==null)
			throw new RDMAssertionException("ws == null");
	
		if(node==null)
			throw new RDMAssertionException("node == null");
	
		EventDefinition result=null;
		String eventName=node.getEventName();
		if(eventName!=null)
		{
			result=getEventDefinition(ws, eventName);
		}
		return result;
	}

	//lookup method for event definition in WS (by name)
	private EventDefinition getEventDefinition(WorkingSet ws, String name)
	{
		// When several events share the name, the first one returned by findEventByName is used;
		// an empty result yields null.
		if(ws==null)
			throw new RDMAssertionException("ws == null");
	
		if(name==null)
			throw new RDMAssertionException("name == null");
	
		EventDefinition result=null;
		Collection<EventDefinition>elements=ws.findEventByName(name);
		if(elements.size()>0)
		{
			result=elements.iterator().next();
		}
		return result;
	}

	//returns RDM ActivityDefinition assigned to activity node (or null)
	protected ActivityDefinition getActivityDefinition(WorkingSet ws, ActivityMethodCallNodeType node)
	{
		if(ws==null)
			throw new RDMAssertionException("ws == null");
	
		if(node==null)
			throw new RDMAssertionException("node == null");
	
		ActivityDefinition result=null;
		// Returns null when the node names no activity or none matches; when several share the
		// name, the first match is used.
		String activityName=node.getActivityName();
		if(activityName!=null)
		{
			Collection<ActivityDefinition>elements=ws.findActivityByName(activityName);
			if(elements.size()>0)
			{
				result=elements.iterator().next();
			}
		}
		return result;
	}
	
	//returns RDM ActivityMethodDefinitionType assigned to method node (or null)
	protected ActivityMethodDefinitionType getActivityMethod(ActivityDefinition activity, ActivityMethodCallNodeType node)
	{
		if(activity==null)
			throw new RDMAssertionException("activity == null");
	
		if(node==null)
			throw new RDMAssertionException("node == null");
	
		ActivityMethodDefinitionType result=null;
		String activityMethodName=node.getActivityMethodName();

		if(activityMethodName!=null)
		{
			// Searches only the given activity's methods by name; the first match is used, and the
			// result is null when the name is missing or nothing matches.
			ObjectHome<ActivityMethodDefinitionType>methodHome=new NamedObjectHome<ActivityMethodDefinitionType>(activity.getMethods(), activityMethodName);
			Collection<ActivityMethodDefinitionType>elements=methodHome.find();
			if(elements.size()>0)
			{
				result=elements.iterator().next();
			}
		}
	
		return result;
	}
	
	/**
	 * Records an edge from the suffixed event vertex to the suffixed flow vertex; ("Order","Main")
	 * adds "Order(Event)" -> "Main(Flow)". Outside a working-set visit it does nothing.
	 */
	protected void addEventToFlowEdge(String eventName, String flowName)
	{
		if(_eventFlowEdges!=null)
			_eventFlowEdges.addEdge(eventName+EVENT_SUFFIX, flowName+FLOW_SUFFIX);
	}
	
	/**
	 * Records the reverse direction with the same suffixes; ("Main","Order") adds "Main(Flow)" ->
	 * "Order(Event)". Together with addEventToFlowEdge this lets an event -> flow -> event chain
	 * be checked for cycles.
	 */
	protected void addFlowToEventEdge(String flowName, String eventName)
	{
		if(_eventFlowEdges!=null)
			_eventFlowEdges.addEdge(flowName+FLOW_SUFFIX, eventName+EVENT_SUFFIX);
	}
	
	/**
	 * Returns null, not an empty list, when no working set is being visited.
	 */
	protected List<String>detectFlowEventCycles()
	{
		if(_eventFlowEdges!=null)
			return _eventFlowEdges.detectCycles();
		return null;
	}
	
	/**
	 * Adds to the graph of the current flow or fault path, using node names as vertices without
	 * suffixes; it does nothing outside a flow visit.
	 */
	protected void addNodeToNodeEdge(String forwardingNodeName, String destinationNodeName)
	{
		if(_localTransitionEdges!=null)
			_localTransitionEdges.addEdge(forwardingNodeName, destinationNodeName);
	}

	/**
	 * Checks only the current flow's or fault path's graph; it returns null outside one.
	 */
	protected List<String>detectNodeCycles()
	{
		if(_localTransitionEdges!=null)
			return _localTransitionEdges.detectCycles();
		return null;
	}
	
	/**
	 * Collects, in _ws event order, the names of events whose suffixed vertex satisfies
	 * checkDestinationButNotSource on the event/flow graph. It returns an empty list, not null,
	 * when no working set is active. Only edges added so far count, so the result is complete only
	 * after all flows have been visited.
	 */
	protected List<String>findUnmappedEvents()
	{
		List<String>unmappedEvents=new ArrayList<String>();
		if(_ws!=null&&_eventFlowEdges!=null)
		{
			for(EventDefinition event:_ws.getEvents())
			{
				if(_eventFlowEdges.checkDestinationButNotSource(event.getName()+EVENT_SUFFIX))
					unmappedEvents.add(event.getName());
			}
		}
		return unmappedEvents;
	}
	
}
