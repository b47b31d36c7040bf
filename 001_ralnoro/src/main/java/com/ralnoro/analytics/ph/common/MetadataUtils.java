package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeEntryType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ConcurrentWaitNodeType;
import com.ralnoro.analytics.ph.common.jaxb.FaultPathDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectMapType;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.jaxb.TransitionType;
import com.ralnoro.analytics.ph.common.util.CollectionBasedObjectHome;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.util.RTDMCompositeCollection;
import com.ralnoro.analytics.ph.common.util.UnaryPredicate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Utilities for parsing metadata and extracting certain relationships.
 * 
 * 
 * 
 */
public class MetadataUtils {
    /**
     * Utility function for adding an item to a collection only if it is not null and has non-zero length.
     * 
     * @param result
     *            Output collection.
     * @param o
     *            Object to add.
     */
    private static void addIfNotEmptyOrNull(Collection<String> result, String o) {
        // Skips both null and the empty string, so neither ever reaches a result set.
        if (o != null && o.length() > 0) {
            result.add(o);
        }
    }

    /**
     * Gets all the system resources names used by an activity.
     * 
     * @param activity
     *            Activity use in search. null not permitted.
     * @return Set. Resource names.
     */
    public static Set<String> getAllSystemResourceNames(ActivityDefinition activity) {
        Set<String> result = new HashSet<String>();
        for (ActivityResourceRequirementToSystemResourceMapType curMapping : activity
                .getActivityResourceRequirementToSystemResourceMappings()) {
            addIfNotEmptyOrNull(result, curMapping.getSystemResourceName());
        }
        return result;
    }

    /**
     * Gets all the system resources names used by a resource.
     * 
     * @param resource
     *            Resource (JDBC Library) use in search. null not permitted.
     * @return Set. Resource names.
     */
    public static Set<String> getAllSystemResourceNames(SystemResourceDefinitionType resource) {
        Set<String> result = new HashSet<String>();
        if (resource.getType() == SystemResourceTypes.LIBRARY_RESOURCE) {
            // The double cast through Object relies on the LIBRARY_RESOURCE type check above; any
            // other type returns an empty set.
            JDBCLibraryResource res = (JDBCLibraryResource) (Object) resource;
            addIfNotEmptyOrNull(result, res.getJDBCConnectionResourceName());
        }
        return result;
    }

    /**
     * Gets all the global variable names used by a flow.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Set. Global variable names.
     */
    public static Set<String> getAllGlobalVariableNames(FlowDefinition flow) {
        Set<String> result = new HashSet<String>();
        for (GlobalVariableToProcessVariableMapType curMapping : flow.getGlobalVariableToProcessVariableMappings()) {
            // Collects the caller side of each mapping, which is the global variable name.
            addIfNotEmptyOrNull(result, curMapping.getCaller());
        }

        return result;
    }

    /**
     * Gets all the activity names used by a flow.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Set. Activity names.
     */
    public static Set<String> getAllActivityNames(FlowDefinition flow) {
        Set<String> result = new HashSet<String>();
        for (ActivityMethodCallNodeType node : getAllActivityNodes(flow)) {
            addIfNotEmptyOrNull(result, node.getActivityName());
        }
        return result;
    }

    /**
     * Gets all the event names used by a flow.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Set. Event names.
     */
    public static Set<String> getAllEventNames(FlowDefinition flow) {
        Set<String> result = new HashSet<String>();
        // The flow's own event comes first, then the events of every subflow call, including those
        // nested in fault paths.
        addIfNotEmptyOrNull(result, flow.getEventName());
        for (SubFlowCallNodeType node : getAllSubFlowNodes(flow)) {
            addIfNotEmptyOrNull(result, node.getEventName());
        }
        return result;
    }

    /**
     * Gets all the forwarding nodes in a flow.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Forwarding nodes. The start node, if any, appears first in the collection.
     */
    public static Collection<ForwardingNodeType> getForwardingNodes(FlowDefinition flow) {
        RTDMCompositeCollection<ForwardingNodeType> result = new RTDMCompositeCollection<ForwardingNodeType>();
        // Added only when present, so the start node is first when it exists and absent otherwise;
        // reply nodes are never forwarding nodes.
        if (flow.getStartNode() != null) {
            result.addComposited(Collections.singletonList(flow.getStartNode()));
        }
        result.addComposited(flow.getActivityMethodCallNodes());
        result.addComposited(flow.getSubFlowCallNodes());
        result.addComposited(flow.getAssignmentNodes());
        result.addComposited(flow.getCodeNodes());
        result.addComposited(flow.getConcurrentWaitNodes());

        return result;
    }

    /**
     * Gets all the forwarding nodes in a flow's fault path.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Forwarding nodes.
     */
    private static Collection<ForwardingNodeType> getForwardingNodes(FaultPathDefinitionType path) {
        // Fault paths have no start node, so only the five call-type node lists are composed here.
        RTDMCompositeCollection<ForwardingNodeType> result = new RTDMCompositeCollection<ForwardingNodeType>();
        result.addComposited(path.getActivityMethodCallNodes());
        result.addComposited(path.getSubFlowCallNodes());
        result.addComposited(path.getAssignmentNodes());
        result.addComposited(path.getCodeNodes());
        result.addComposited(path.getConcurrentWaitNodes());

        return result;
    }

    /**
     * Gets all the destination nodes in a flow.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Destination nodes.
     */
    public static Collection<FlowNodeType> getDestinationNodes(FlowDefinition flow) {
        // Differs from the forwarding set by leaving out the start node and adding reply nodes,
        // since a start node is never a transition target.
        RTDMCompositeCollection<FlowNodeType> result = new RTDMCompositeCollection<FlowNodeType>();

        result.addComposited(flow.getActivityMethodCallNodes());
        result.addComposited(flow.getSubFlowCallNodes());
        result.addComposited(flow.getAssignmentNodes());
        result.addComposited(flow.getCodeNodes());
        result.addComposited(flow.getConcurrentWaitNodes());
        result.addComposited(flow.getReplyNodes());

        return result;
    }

    /**
     * Gets all the destination nodes in a fault path.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Destination nodes.
     */
    public static Collection<FlowNodeType> getDestinationNodes(FaultPathDefinitionType path) {
        RTDMCompositeCollection<FlowNodeType> result = new RTDMCompositeCollection<FlowNodeType>();

        result.addComposited(path.getActivityMethodCallNodes());
        result.addComposited(path.getSubFlowCallNodes());
        result.addComposited(path.getAssignmentNodes());
        result.addComposited(path.getCodeNodes());
        result.addComposited(path.getConcurrentWaitNodes());
        result.addComposited(path.getReplyNodes());

        return result;
    }

    /**
     * Adds all the flow nodes in the specified forwarding nodes and all flow nodes in all the specified forwarding nodes recursively. It is
     * in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param sum
     *            Sum is modified and returned.
     * @param forwardingNodes
     *            Forwarding nodes. null not permitted.
     * @return Updated sum.
     */
    private static RTDMCompositeCollection<FlowNodeType> addNestedNodes(RTDMCompositeCollection<FlowNodeType> sum,
            Collection<? extends ForwardingNodeType> forwardingNodes) {
        // The direct nodes are added before any fault-path nodes, so nested results always follow
        // their owners.
        sum.addComposited(forwardingNodes);
        for (ForwardingNodeType forwardingNode : forwardingNodes) {
            for (FaultPathDefinitionType faultPath : forwardingNode.getFaultPaths()) {
                // Recursion through getAllNodes(FaultPathDefinitionType) reaches fault paths
                // nested at any depth.
                sum.addComposited(getAllNodes(faultPath));
            }
        }
        return sum;
    }

    /**
     * Gets all the nodes in a flow. It is in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Nodes.
     */
    public static Collection<FlowNodeType> getAllNodes(FlowDefinition flow) {
        RTDMCompositeCollection<FlowNodeType> result = new RTDMCompositeCollection<FlowNodeType>();

        result = addNestedNodes(result, getForwardingNodes(flow));

        // Reply nodes come last and have no fault paths, so they are not recursed into.
        result.addComposited(flow.getReplyNodes());

        return result;
    }

    /**
     * Gets all the nodes in a fault path. It is in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Nodes.
     */
    private static Collection<FlowNodeType> getAllNodes(FaultPathDefinitionType path) {
        RTDMCompositeCollection<FlowNodeType> result = new RTDMCompositeCollection<FlowNodeType>();

        result = addNestedNodes(result, getForwardingNodes(path));

        result.addComposited(path.getReplyNodes());

        return result;
    }

    /**
     * Adds all the fault paths in the specified forwarding nodes and all fault paths in all the specified forwarding nodes recursively. It
     * is in order that it is safe to update the with one type recursively.
     * 
     * @param sum
     *            Sum is modified and returned.
     * @param forwardingNodes
     *            Forwarding nodes. null not permitted.
     * @return Updated sum.
     */
    private static RTDMCompositeCollection<FaultPathDefinitionType> addNestedFaultPaths(RTDMCompositeCollection<FaultPathDefinitionType> sum,
            Collection<? extends ForwardingNodeType> forwardingNodes) {

        for (ForwardingNodeType forwardingNode : forwardingNodes) {
            // Each node's own fault paths are added before the ones nested inside them, giving
            // parent-before-child order.
            sum.addComposited(forwardingNode.getFaultPaths());
            for (FaultPathDefinitionType faultPath : forwardingNode.getFaultPaths()) {
                sum.addComposited(getFaultPaths(faultPath));
            }
        }
        return sum;
    }

    /**
     * Gets all the fault paths in a flow. It is in order that it is safe to update the with one type recursively.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Nodes.
     */
    public static Collection<FaultPathDefinitionType> getFaultPaths(FlowDefinition flow) {
        RTDMCompositeCollection<FaultPathDefinitionType> result = new RTDMCompositeCollection<FaultPathDefinitionType>();
        return addNestedFaultPaths(result, getForwardingNodes(flow));
    }

    /**
     * Gets all the fault paths in a  fault path definition. It is in order that it is safe to update the with one type recursively.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Nodes.
     */
    private static Collection<FaultPathDefinitionType> getFaultPaths(FaultPathDefinitionType path) {
        RTDMCompositeCollection<FaultPathDefinitionType> result = new RTDMCompositeCollection<FaultPathDefinitionType>();
        return addNestedFaultPaths(result, getForwardingNodes(path));
    }

    /**
     * Adds all the activity nodes in the specified forwarding nodes and all activity nodes in all the specified forwarding nodes
     * recursively. It is in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param sum
     *            Sum is modified and returned.
     * @param activityNodes
     *            Activity nodes. null not permitted.
     * @param forwardingNodes
     *            Forwarding nodes. null not permitted.
     * @return Updated sum.
     */
    private static RTDMCompositeCollection<ActivityMethodCallNodeType> addNestedActivityNodes(
            RTDMCompositeCollection<ActivityMethodCallNodeType> sum, Collection<ActivityMethodCallNodeType> activityNodes,
            Collection<? extends ForwardingNodeType> forwardingNodes) {
        sum.addComposited(activityNodes);
        for (ForwardingNodeType forwardingNode : forwardingNodes) {
            for (FaultPathDefinitionType curFaultPath : forwardingNode.getFaultPaths()) {
                sum.addComposited(getAllActivityNodes(curFaultPath));
            }
        }
        return sum;
    }

    /**
     * Gets all the activity nodes in a flow. It is in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Nodes.
     */
    public static Collection<ActivityMethodCallNodeType> getAllActivityNodes(FlowDefinition flow) {
        RTDMCompositeCollection<ActivityMethodCallNodeType> result = new RTDMCompositeCollection<ActivityMethodCallNodeType>();
        // Only call nodes are added at this level, but every forwarding node, including the start
        // node, is searched for fault paths.
        return addNestedActivityNodes(result, flow.getActivityMethodCallNodes(), getForwardingNodes(flow));
    }

    /**
     * Gets all the activity nodes in a fault path. It is in 'root-sub' order that it is safe to update the list without breaking the
     * recursion.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Nodes.
     */
    private static Collection<ActivityMethodCallNodeType> getAllActivityNodes(FaultPathDefinitionType path) {
        RTDMCompositeCollection<ActivityMethodCallNodeType> result = new RTDMCompositeCollection<ActivityMethodCallNodeType>();
        return addNestedActivityNodes(result, path.getActivityMethodCallNodes(), getForwardingNodes(path));
    }

    /**
     * Adds all the subflow nodes in the specified forwarding nodes and all subflow nodes in all the specified forwarding nodes
     * recursively. It is in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param sum
     *            Sum is modified and returned.
     * @param subFlowNodes
     *            Subflow nodes. null not permitted.
     * @param forwardingNodes
     *            Forwarding nodes. null not permitted.
     * @return Updated sum.
     */
    private static RTDMCompositeCollection<SubFlowCallNodeType> addNestedSubFlowNodes(RTDMCompositeCollection<SubFlowCallNodeType> sum,
            Collection<SubFlowCallNodeType> subFlowNodes, Collection<? extends ForwardingNodeType> forwardingNodes) {
        sum.addComposited(subFlowNodes);
        for (ForwardingNodeType forwardingNode : forwardingNodes) {
            for (FaultPathDefinitionType faultPath : forwardingNode.getFaultPaths()) {
                sum.addComposited(getAllSubFlowNodes(faultPath));
            }
        }
        return sum;
    }

    /**
     * Gets all the subflow nodes in a flow. It is in 'root-sub' order that it is safe to update the list without breaking the recursion.
     * 
     * @param flow
     *            Flow use in search. null not permitted.
     * @return Nodes.
     */
    public static Collection<SubFlowCallNodeType> getAllSubFlowNodes(FlowDefinition flow) {
        RTDMCompositeCollection<SubFlowCallNodeType> result = new RTDMCompositeCollection<SubFlowCallNodeType>();
        // Same traversal as for activity nodes; subflow call nodes in fault paths at any depth are
        // included.
        return addNestedSubFlowNodes(result, flow.getSubFlowCallNodes(), getForwardingNodes(flow));
    }

    /**
     * Gets all the subflow nodes in a fault path. It is in 'root-sub' order that it is safe to update the list without breaking the
     * recursion.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Nodes.
     */
    private static Collection<SubFlowCallNodeType> getAllSubFlowNodes(FaultPathDefinitionType path) {
        RTDMCompositeCollection<SubFlowCallNodeType> result = new RTDMCompositeCollection<SubFlowCallNodeType>();
        return addNestedSubFlowNodes(result, path.getSubFlowCallNodes(), getForwardingNodes(path));
    }

    /**
     * Adds all the transitions in the specified forwarding nodes *only*
     * 
     * @param sum
     *            Sum is modified and returned.
     * @param forwardingNodes
     *            Forwarding nodes. null not permitted.
     * @return Updated sum.
     */
    private static RTDMCompositeCollection<TransitionType> getTransitions(RTDMCompositeCollection<TransitionType> sum,
            Collection<? extends ForwardingNodeType> forwardingNodes) {
        // Only direct transitions of these nodes are collected; transitions inside fault paths are
        // not visited.
        for (ForwardingNodeType node : forwardingNodes) {
            sum.addComposited(node.getTransitions());
        }
        return sum;
    }

    /**
     * Gets all the transitions in a flow. Note: these transitions are related to forwarding nodes.
     * 
     * @param flow
     *            Flow. null not permitted.
     * @return Transitions. Alphabetical order is not guaranteed.
     */
    public static Collection<TransitionType> getTransitions(FlowDefinition flow) {
        RTDMCompositeCollection<TransitionType> result = new RTDMCompositeCollection<TransitionType>();

        return getTransitions(result, getForwardingNodes(flow));
    }

    /**
     * Gets all the transitions in a fault path. Note: these transitions are related to forwarding nodes.
     * 
     * @param path
     *            Fault path. null not permitted.
     * @return Transitions. Alphabetical order is not guaranteed.
     */
    public static Collection<TransitionType> getTransitions(FaultPathDefinitionType path) {
        RTDMCompositeCollection<TransitionType> result = new RTDMCompositeCollection<TransitionType>();

        return getTransitions(result, getForwardingNodes(path));
    }

    /**
     * Predicate for finding a transition (match destination node name).
     */
    private static class TransitionDestinationNodeMatchPredicate implements UnaryPredicate<TransitionType> {
        private final String _destinationNodeName;
        private final String _newName;

        /**
         * Creates a new instance.
         * 
         * @param destinationNodeName
         *            Destination node.
         * @param newName
         *            New name. If null, then match items, but do not change the name. If not null, set the name to this value.
         */
        public TransitionDestinationNodeMatchPredicate(String destinationNodeName, String newName) {
            _destinationNodeName = destinationNodeName;
            _newName = newName;
        }

        @Override
        public boolean test(TransitionType obj) {
            // Matching uses Utilities.nameEquals, and when a new name is given the transition is
            // renamed as a side effect of testing.
            if (Utilities.nameEquals(_destinationNodeName, obj.getDestinationNodeName())) {
                if (_newName != null) {
                    obj.setDestinationNodeName(_newName);
                }

                return true;
            }
            return false;
        }
    }

    /**
     * Predicate for finding a forwarding node (with a match destination node name).
     */
    private static class SourceNodeDestinationNodeMatchPredicate implements UnaryPredicate<ForwardingNodeType> {
        private final String _destinationNodeName;
        private final String _newName;

        /**
         * Creates a new instance.
         * 
         * @param destinationNodeName
         *            Destination node.
         * @param newName
         *            New name. If null, then match items, but do not change the name. If not null, set the name to this value.
         */
        public SourceNodeDestinationNodeMatchPredicate(String destinationNodeName, String newName) {
            _destinationNodeName = destinationNodeName;
            _newName = newName;
        }

        @Override
        public boolean test(ForwardingNodeType obj) {
            // A new transition predicate is built for each node, and every transition of the node
            // is tested, so all matching transitions are renamed, not just the first.
            TransitionDestinationNodeMatchPredicate pred = new TransitionDestinationNodeMatchPredicate(_destinationNodeName, _newName);
            ObjectHome<TransitionType> home = new CollectionBasedObjectHome<TransitionType>(obj.getTransitions(), pred);
            if (!home.find().isEmpty())
                return true;
            return false;
        }
    }

    /**
     * Gets all the forwarding nodes which result in flows to the specified destination node.
     * 
     * @param nodes
     *            Nodes to search in. Unmodified. null not permitted.
     * @param destinationNodeName
     *            Destination node name. null not permitted.
     * @param newName
     *            New name to update node if not null. If null, then only match.
     * @return Nodes.
     */
    private static Collection<ForwardingNodeType> getSourceNodesByDestinationNodeName(Collection<ForwardingNodeType> nodes, String destinationNodeName,
            String newName) {
        // When newName is not null, this search also renames the matching destination names in
        // place, even though the node collection itself is not changed.
        SourceNodeDestinationNodeMatchPredicate pred = new SourceNodeDestinationNodeMatchPredicate(destinationNodeName, newName);
        ObjectHome<ForwardingNodeType> home = new CollectionBasedObjectHome<ForwardingNodeType>(nodes, pred);
        return home.find();
    }

    /**
     * Gets all the forwarding nodes which result in flows to the specified destination node.
     * 
     * @param flow
     *            Flow to search in. null not permitted.
     * @param destinationNodeName
     *            Destination node name. null not permitted.
     * @param newName
     *            New name to update node if not null. If null, then only match.
     * @return Nodes.
     */
    public static Collection<ForwardingNodeType> getAllSourceNodesByDestinationNodeName(FlowDefinition flow, String destinationNodeName,
            String newName) {
        return getSourceNodesByDestinationNodeName(getForwardingNodes(flow), destinationNodeName, newName);
    }

    /**
     * Gets all the forwarding nodes which result in flows to the specified destination node.
     * 
     * @param faultPath
     *            Fault path to search in. null not permitted.
     * @param destinationNodeName
     *            Destination node name. null not permitted.
     * @param newName
     *            New name to update node if not null. If null, then only match.
     * @return Nodes.
     */
    public static Collection<ForwardingNodeType> getAllSourceNodesByDestinationNodeName(FaultPathDefinitionType faultPath, String destinationNodeName,
            String newName) {
        return getSourceNodesByDestinationNodeName(getForwardingNodes(faultPath), destinationNodeName, newName);
    }

    /**
     * Predicate for finding a call mapping by a process variable name.
     */
    private static class NamedObjectMapProcessVariableMatchPredicate implements UnaryPredicate<NamedObjectMapType> {
        private final String _processVariableName;
        private final String _newName;

        /**
         * Creates a new instance.
         * 
         * @param processVariableName
         *            Process variable name,
         * @param newName
         *            New name. If null, then match items, but do not change the name. If not null, set the name to this value.
         */
        public NamedObjectMapProcessVariableMatchPredicate(String processVariableName, String newName) {
            _processVariableName = processVariableName;
            _newName = newName;
        }

        /**
         * Updates the callee only if it matches. Note, if newName is null, then only match are done.
         * 
         * @param map
         *            Map to examine. Possibly updated.
         * @return True if matches; false if not match.
         */
        private boolean processCallee(NamedObjectMapType map) {
            // Only the callee side is compared and renamed; the caller side of the mapping is
            // never touched.
            if (Utilities.nameEquals(_processVariableName, map.getCallee())) {
                if (_newName != null) {
                    map.setCallee(_newName);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean test(NamedObjectMapType obj) {
            return processCallee(obj);
        }

    }

    /**
     * Predicate for finding an assignment entry by a process variable name.
     */
    private static class AssignmentNodeEntryProcessVariableMatchPredicate implements UnaryPredicate<AssignmentNodeEntryType> {
        private final String _processVariableName;
        private final String _newName;

        /**
         * Creates a new instance.
         * 
         * @param processVariableName
         *            Process variable name,
         * @param newName
         *            New name. If null, then match items, but do not change the name. If not null, set the name to this value.
         */
        public AssignmentNodeEntryProcessVariableMatchPredicate(String processVariableName, String newName) {
            _processVariableName = processVariableName;
            _newName = newName;
        }

        @Override
        public boolean test(AssignmentNodeEntryType obj) {
            if (Utilities.nameEquals(_processVariableName, obj.getProcessVariableName())) {
                if (_newName != null) {
                    obj.setProcessVariableName(_newName);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Predicate for finding a node (by a process variable name).
     */
    private static class SourceNodeProcessVariableMatchPredicate implements UnaryPredicate<FlowNodeType> {
        private final FlowDefinition _flow;
        private final String _processVariableName;
        private final String _newName;

        /**
         * Creates a new instance.
         * 
         * @param flow
         *            Flow. null not permitted.
         * @param processVariableName
         *            Process variable name,
         * @param newName
         *            New name. If null, then match items, but do not change the name. If not null, set the name to this value.
         */
        public SourceNodeProcessVariableMatchPredicate(FlowDefinition flow, String processVariableName, String newName) {
            _flow = flow;
            _processVariableName = processVariableName;
            _newName = newName;
        }

        @Override
        public boolean test(FlowNodeType obj) {
            NamedObjectMapProcessVariableMatchPredicate pred = new NamedObjectMapProcessVariableMatchPredicate(_processVariableName, _newName);
            AssignmentNodeEntryProcessVariableMatchPredicate pred1 = new AssignmentNodeEntryProcessVariableMatchPredicate(_processVariableName,
                    _newName);

            // Anything that is not a reply node is cast to ForwardingNodeType, so every node from
            // getAllNodes must be one of the two.
            if (obj instanceof ReplyNodeType) {
                return test((ReplyNodeType) obj, pred);
            }

            return test((ForwardingNodeType) obj, pred, pred1);
        }

        /**
         * Test reply node mappings.
         * 
         * @param node
         *            Node.
         * @param pred
         *            Predicate.
         * @return Result.
         */
        private boolean test(ReplyNodeType node, NamedObjectMapProcessVariableMatchPredicate pred) {
            boolean retVal = false;

            ObjectHome<NamedObjectMapType> home = new CollectionBasedObjectHome<NamedObjectMapType>(node.getReplyMappings(), pred);
            if (!home.find().isEmpty()) {
                retVal = true;
            }
            return retVal;
        }

        /**
         * Test forwarding node call mappings.
         * 
         * @param node
         *            Node.
         * @param pred
         *            Predicate.
         * @param pred1
         *            Predicate.
         * @return Result.
         */
        private boolean test(ForwardingNodeType node, NamedObjectMapProcessVariableMatchPredicate pred,
                AssignmentNodeEntryProcessVariableMatchPredicate pred1) {
            boolean retVal = false;
            // Each known node type returns from its own branch, so the flow-level mapping checks
            // below run only for other forwarding types, such as the start node.
            if (node instanceof ActivityMethodCallNodeType) {
                return test((ActivityMethodCallNodeType) node, pred);
            } else if (node instanceof SubFlowCallNodeType) {
                return test((SubFlowCallNodeType) node, pred);
            } else if (node instanceof AssignmentNodeType) {
                return test((AssignmentNodeType) node, pred1);
            } else if (node instanceof CodeNodeType) {
                return test((CodeNodeType) node);
            } else if (node instanceof ConcurrentWaitNodeType) {
                return test((ConcurrentWaitNodeType) node);
            }

            // In match-only mode the first hit is enough; in rename mode the search goes on so the
            // global mappings are renamed too.
            ObjectHome<NamedObjectMapType> home = new CollectionBasedObjectHome<NamedObjectMapType>(_flow.getRequestMappings(), pred);
            if (!home.find().isEmpty()) {
                if (_newName == null) {
                    return true;
                }
                retVal = true;
            }

            // Global variable mappings are tested with the callee predicate, so only their
            // process-variable side is compared or renamed.
            home = new CollectionBasedObjectHome<NamedObjectMapType>(_flow.getGlobalVariableToProcessVariableMappings(), pred);
            if (!home.find().isEmpty()) {
                retVal = true;
            }

            return retVal;
        }

        /**
         * Test activity node call mappings.
         * 
         * @param node
         *            Node.
         * @param pred
         *            Predicate.
         * @return Result.
         */
        private boolean test(ActivityMethodCallNodeType node, NamedObjectMapProcessVariableMatchPredicate pred) {
            boolean retVal = false;
            ObjectHome<NamedObjectMapType> home = new CollectionBasedObjectHome<NamedObjectMapType>(node.getInputParameterMappings(), pred);
            if (!home.find().isEmpty()) {
                // Output mappings are skipped only in match-only mode; when renaming, both lists
                // must be searched so every mapping gets updated.
                if (_newName == null) {
                    return true;
                }
                retVal = true;
            }

            home = new CollectionBasedObjectHome<NamedObjectMapType>(node.getOutputParameterMappings(), pred);
            if (!home.find().isEmpty()) {
                retVal = true;
            }

            return retVal;
        }

        /**
         * Test subflow call node call mappings.
         * 
         * @param node
         *            Node.
         * @param pred
         *            Predicate.
         * @return Result.
         */
        private boolean test(SubFlowCallNodeType node, NamedObjectMapProcessVariableMatchPredicate pred) {
            boolean retVal = false;

            ObjectHome<NamedObjectMapType> home = new CollectionBasedObjectHome<NamedObjectMapType>(node.getRequestMappings(), pred);
            if (!home.find().isEmpty()) {
                // Reply mappings are likewise searched only when renaming or when request mappings
                // did not match.
                if (_newName == null) {
                    return true;
                }
                retVal = true;
            }

            home = new CollectionBasedObjectHome<NamedObjectMapType>(node.getReplyMappings(), pred);
            if (!home.find().isEmpty()) {
                retVal = true;
            }

            return retVal;
        }

        /**
         * Test assignment node call mappings.
         * 
         * @param node
         *            Node.
         * @param pred
         *            Predicate.
         * @return Result.
         */
        private boolean test(AssignmentNodeType node, AssignmentNodeEntryProcessVariableMatchPredicate pred) {
            boolean retVal = false;
            ObjectHome<AssignmentNodeEntryType> home = new CollectionBasedObjectHome<AssignmentNodeEntryType>(node.getAssignments(), pred);
            if (!home.find().isEmpty()) {
                retVal = true;
            }

            return retVal;
        }

        /**
         * Test code node call mappings.
         * 
         * @param node
         *            Node.
         * @return Result.
         */
        private boolean test(CodeNodeType node) {
            // Code nodes have no mappings checked here, so they never match.
            return false;
        }

        /**
         * Test concurrent wait node call mappings.
         * 
         * @param node
         *            Node.
         * @return Result.
         */
        private boolean test(ConcurrentWaitNodeType node) {
            // Concurrent wait nodes have no mappings checked here, so they never match.
            return false;
        }
    }

    /**
     * Finds all nodes in a flow which are associated with a specified variable name.
     * 
     * @param flow
     *            Flow to search in. null not permitted.
     * @param processVariableName
     *            Process variable name. Not null.
     * @param newName
     *            New name. If null, then match items, but do not change the name. If not null, set the name to this value.
     * @return Nodes.
     */
    public static Collection<FlowNodeType> getAllNodesByProcessVariableName(FlowDefinition flow, String processVariableName, String newName) {
        UnaryPredicate<FlowNodeType> pred = new SourceNodeProcessVariableMatchPredicate(flow, processVariableName, newName);

        // Covers every node, including those nested in fault paths; with a non-null newName, every
        // matching mapping in those nodes is renamed as the search runs.
        ObjectHome<FlowNodeType> home = new CollectionBasedObjectHome<FlowNodeType>(getAllNodes(flow), pred);
        return home.find();
    }
}
