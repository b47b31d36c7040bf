/*
 * Keeps live statistics for one flow: a hit counter for its event, a sampled average of response
 * times, and a map of hit counters for each node, keyed by node name. The constructor sizes that
 * map from the flow definition and then fills it through updateNodeCounters(flow). That method can
 * be called again later to add counters for nodes that appear when the flow changes; counters
 * already in the map are kept, and nothing here removes any. Increments for node names not in the
 * map are ignored. Collectors read and reset the counters through the getters.
 */
package com.ralnoro.rtdm.implementation.statistics;

import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.AssignmentNodeType;
import com.ralnoro.analytics.ph.common.jaxb.CodeNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ConcurrentWaitNodeType;
import com.ralnoro.analytics.ph.common.jaxb.FaultPathDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.analytics.ph.common.jaxb.HitCounterTypes;
import com.ralnoro.analytics.ph.common.jaxb.ReplyNodeType;
import com.ralnoro.analytics.ph.common.jaxb.SubFlowCallNodeType;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FlowStatisticsHandler {

    private static final Logger _logger = LogManager.getLogger(FlowStatisticsHandler.class);

    private final String _eventName;
    private final String _flowName;
    private final ResettingHitCounter _hitCounter;
    private final ResettingAverageCounter _flowAverage;
    private final ConcurrentHashMap<String, ResettingHitCounter> _nodeHitCounterMap;

    /**
     * loadFactor and concurrency are passed straight to the node map; sampleRate goes to the
     * average counter, which records only one call in every sampleRate.
     */
    public FlowStatisticsHandler(float loadFactor, int concurrency, long sampleRate, FlowExecutionInterface flow) {
        _eventName = flow.getEventName();
        _flowName = flow.getName();
        _hitCounter = new ResettingHitCounter(_eventName, HitCounterTypes.EVENT, null, null);
        _flowAverage = new ResettingAverageCounter(_flowName, sampleRate);

        // Initialize the node list to be the size of the flow plus one for the start node
        FlowDefinition flowDef = flow.getFlowMetadata();
        // Example: 2 activity call nodes, 1 assignment node and no others give 2 + 1 + 1 = 4.
        // Fault path nodes are not counted, so this is only a starting size and the map can grow
        // past it.
        int initialCapacity =
                flowDef.getActivityMethodCallNodes().size() +
                        flowDef.getAssignmentNodes().size() +
                        flowDef.getCodeNodes().size() +
                        flowDef.getConcurrentWaitNodes().size() +
                        flowDef.getReplyNodes().size() +
                        flowDef.getSubFlowCallNodes().size() + 1;
        _nodeHitCounterMap = new ConcurrentHashMap<>(initialCapacity, loadFactor, concurrency);
        updateNodeCounters(flow);
    }

    /**
     * The containsKey check skips building a counter and logging when the name is already present.
     * putIfAbsent still resolves a race between two threads that both pass the check, and the
     * first counter inserted wins. Nodes of different types that share a name share one counter,
     * which keeps the activity and method names of whichever was added first.
     */
    private void updateNodeCounter(String name, String activityName, String methodName) {
        if (!_nodeHitCounterMap.containsKey(name)) {
            _nodeHitCounterMap.putIfAbsent(name, new ResettingHitCounter(name, HitCounterTypes.FLOW, activityName, methodName));
            _logger.trace("Created counter for node " + name + " for flow " + _flowName);
        }
    }

    /**
     * Walks the same node types in the same order as the flow-level method, but for one fault path
     * and with no start node.
     */
    private void updateNodeCounters(FaultPathDefinitionType faultPath) {

        for (ActivityMethodCallNodeType node : faultPath.getActivityMethodCallNodes()) {
            updateNodeCounter(node.getName(), node.getActivityName(), node.getActivityMethodName());
        }

        // Add all the other node types
        for (SubFlowCallNodeType node : faultPath.getSubFlowCallNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (AssignmentNodeType node : faultPath.getAssignmentNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (CodeNodeType node : faultPath.getCodeNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (ConcurrentWaitNodeType node : faultPath.getConcurrentWaitNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (ReplyNodeType node : faultPath.getReplyNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

    }

    /**
     * Can be called repeatedly: it only adds counters for names that are missing, so existing
     * counts survive a flow update. Only the start node's fault paths are walked here.
     */
    public void updateNodeCounters(FlowExecutionInterface flow) {

        FlowDefinition flowDef = flow.getFlowMetadata();
        for (ActivityMethodCallNodeType node : flowDef.getActivityMethodCallNodes()) {
            updateNodeCounter(node.getName(), node.getActivityName(), node.getActivityMethodName());
        }

        // Add all the other node types
        for (SubFlowCallNodeType node : flowDef.getSubFlowCallNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (AssignmentNodeType node : flowDef.getAssignmentNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (CodeNodeType node : flowDef.getCodeNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (ConcurrentWaitNodeType node : flowDef.getConcurrentWaitNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        for (ReplyNodeType node : flowDef.getReplyNodes()) {
            updateNodeCounter(node.getName(), null, null);
        }

        // Add the start node
        ForwardingNodeType node = flowDef.getStartNode();
        // There is no containsKey pre-check here, so a new counter object is built on every call,
        // but putIfAbsent keeps the existing one.
        _nodeHitCounterMap.putIfAbsent(node.getName(), new ResettingHitCounter(node.getName(), HitCounterTypes.FLOW, null, null));

        for (FaultPathDefinitionType fp : node.getFaultPaths()) {
            updateNodeCounters(fp);
        }
    }

    public void incrementEventCount() {
        _hitCounter.increment();
    }

    /**
     * A name with no counter, for example a node added to the flow before the next
     * updateNodeCounters run, is silently dropped.
     */
    public void incrementNodeCount(String nodeName) {
        ResettingHitCounter hitCounter = _nodeHitCounterMap.get(nodeName);
        if (hitCounter != null) {
            hitCounter.increment();
        }
    }

    /**
     * startNanos is a System.nanoTime reading; the elapsed time is computed inside the average
     * counter, and only on sampled calls.
     */
    public void updateResponseTime(long startNanos) {
        _flowAverage.addDataPoint(startNanos);
    }

    public String getFlowName() {
        return _flowName;
    }

    public String getEventName() {
        return _eventName;
    }

    public ResettingHitCounter getHitCounter() {
        return _hitCounter;
    }

    /*
        Returns a live view of the node counters, not a copy.
     */
    public Collection<ResettingHitCounter> getNodeHitCounters() {
        return _nodeHitCounterMap.values();
    }

    public ResettingAverageCounter getFlowAverage() {
        return _flowAverage;
    }

}
