package com.ralnoro.rtdm.implementation.statistics;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one FlowStatisticsHandler per flow name and builds interval reports of counts and response
 * times.
 */
public class StatisticsManager {

    /**
     * System properties that size the flow map; defaults are 100, 0.75 and 4.
     */
    private static final String INITIAL_CAPACITY = "sasds.monitor.StatisticsManager.INITIAL_CAPACITY";
    private static final String LOAD_FACTOR = "sasds.monitor.StatisticsManager.LOAD_FACTOR";
    private static final String CONCURRENCY_LEVEL = "sasds.monitor.StatisticsManager.CONCURRENCY_LEVEL";

    private static final Logger _logger = LogManager.getLogger(StatisticsManager.class);

    private final DatatypeFactory _datatypeFactory;

    private final float _loadFactor;
    private final int _concurrencyLevel;
    /**
     * Applies only to handlers created after a change; existing ones keep the rate they were built
     * with.
     */
    private long _sampleRate = 100;

    private final Map<String, FlowStatisticsHandler> _statsMap;
    private XMLGregorianCalendar _lastTimestamp;
    private boolean _dataCollectionEnabled;


    public StatisticsManager() {
        this(
                Integer.getInteger(INITIAL_CAPACITY, 100),
                Float.parseFloat(System.getProperty(LOAD_FACTOR, "0.75")),
                Integer.getInteger(CONCURRENCY_LEVEL, 4));
    }

    public StatisticsManager(int initialCapacity, float loadFactor, int concurrencyLevel) {
        try {
            _datatypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new RTDMException("Cannot create StatsManager.", e);
        }
        _loadFactor = loadFactor;
        _concurrencyLevel = concurrencyLevel;
        _statsMap = new ConcurrentHashMap<>(initialCapacity, loadFactor, concurrencyLevel);
        _lastTimestamp = getCurrentTimestamp();
    }

    public boolean isDataCollectionEnabled() {
        return _dataCollectionEnabled;
    }

    private XMLGregorianCalendar getCurrentTimestamp() {
        GregorianCalendar cal = new GregorianCalendar();
        return _datatypeFactory.newXMLGregorianCalendar(cal);
    }

    /*
        Update the map so flows can update their values.
     */
    public void updateStatsMap(boolean dataCollectionEnabled, Cache cache) {
        _dataCollectionEnabled = dataCollectionEnabled;

        // Add entries for all the flows in the cache if statistics collection is on and make sure they
        // are up to date, as the flows may have changed
        if (isDataCollectionEnabled()) {
            for (FlowExecutionInterface flow : cache.getFlows()) {
                FlowStatisticsHandler flowCollector = _statsMap.get(flow.getName());
                if (flowCollector == null) {
                    _statsMap.put(flow.getName(), new FlowStatisticsHandler(_loadFactor, _concurrencyLevel, _sampleRate, flow));
                    _logger.trace("Created counters for flow " + flow.getName());
                } else if (flowCollector.getEventName().equals(flow.getEventName())) {
                    // Make sure all the node counters exist.  The flow could have
                    // changed, so it may have new nodes
                    flowCollector.updateNodeCounters(flow);
                } else {
                    // The event name is different, so replace all the counters.
                    _statsMap.put(flow.getName(), new FlowStatisticsHandler(_loadFactor, _concurrencyLevel, _sampleRate, flow));
                    _logger.trace("Replacing counters for flow " + flow.getName() + " since the event changed.");
                }
            }
        }

        // Remove all the null flows after collecting the last set of counters if necessary.
        for (FlowStatisticsHandler flowCollector : _statsMap.values()) {
            if (cache.getFlowByEventName(flowCollector.getEventName()) == null) {
                // The event was not found, so the flow was deleted
                if (flowCollector.getHitCounter().get() == 0L) {
                    // All the data for this flow has already been collected.
                    _statsMap.remove(flowCollector.getFlowName());
                    _logger.trace("Removed counters for flow " + flowCollector.getFlowName());
                }
            } else if (!cache.getFlowByEventName(flowCollector.getEventName()).getName().equals(flowCollector.getFlowName())) {
                // The flow was replaced by a different flow
                if (flowCollector.getHitCounter().get() == 0L) {
                    // All the data for this flow has already been collected.
                    _statsMap.remove(flowCollector.getFlowName());
                    _logger.trace("Removed counters for flow " + flowCollector.getFlowName());
                }
            }

        }
    }

    /**
     * With queryCounts false, returns empty maps but still closes the interval and moves the
     * timestamp forward.
     */
    public SystemStatistics getSystemStatistics(boolean queryCounts) {
        // Query all the events, then populate a new map of event hit count info
        Map<String, Long> eventCounts = new HashMap<>();
        Map<String, SystemStatistics.ActivityDetails> activityNameMap = new HashMap<>();
        Map<String, Long> nodeCounts = new HashMap<>();
        Map<String, Double> averageFlowResponseTimeInMilliseconds = new HashMap<>();

        if (queryCounts) {
            for (FlowStatisticsHandler flowCollector : _statsMap.values()) {
                String eventName = flowCollector.getEventName();
                long eventCount = flowCollector.getHitCounter().getAndReset();

                // Several flows may share one event name, for example an old flow still waiting
                // for removal; their counts are summed.
                if (eventCounts.containsKey(eventName)) {
                    // Another flow was already counted for this event, so add the current counter
                    // to the previous value.
                    long last = eventCounts.get(eventName);
                    eventCount += last;
                }
                eventCounts.put(eventName, eventCount);

                // Skipping empty averages keeps the no-sample value out of the report.
                if (!flowCollector.getFlowAverage().isEmpty()) {
                    String flowName = flowCollector.getFlowName();
                    averageFlowResponseTimeInMilliseconds.put(flowName, flowCollector.getFlowAverage().getAverageMillis());
                }

                for (ResettingHitCounter counter : flowCollector.getNodeHitCounters()) {
                    // Node keys are qualified by flow name, e.g. flow "F" with node "N" becomes
                    // "F.N".
                    String nodeName = flowCollector.getFlowName() + "." + counter.getName();
                    if (counter.getActivityName() != null) {
                        activityNameMap.put(nodeName, new SystemStatistics.ActivityDetails(counter.getActivityName(), counter.getMethodName()));
                    }
                    nodeCounts.put(nodeName, counter.getAndReset());
                }
            }
        }

        // Take the new timestamp after the collection; it becomes the start of the next interval
        XMLGregorianCalendar current = getCurrentTimestamp();
        try {
            return new SystemStatistics(_lastTimestamp, current, eventCounts, activityNameMap, nodeCounts, averageFlowResponseTimeInMilliseconds);
        } finally {
            _lastTimestamp = current;
        }
    }

    public FlowStatisticsHandler getStatisticsHandler(String flowName) {
        if (isDataCollectionEnabled()) {
            return _statsMap.get(flowName);
        } else {
            return null;
        }
    }

    public long getSampleRate() {
        return _sampleRate;
    }

    public void setSampleRate(long sampleRate) {
        _sampleRate = sampleRate;
    }

    /**
     * Each row is flow name then node name; a null node name counts a hit on the flow's event.
     */
    public void recordHitCountsFromDS2FlowExecution(RTDMTable hitCounts) {

        if (!isDataCollectionEnabled()) {
            // Don't record when stats are disabled
            return;
        }

        RTDMTable.Cursor cur = hitCounts.cursor();
        while (cur.next()) {
            List<Object> data = cur.current().columnDataGet();
            String flowName = (String) data.get(0);
            FlowStatisticsHandler fsh = getStatisticsHandler(flowName);
            if (fsh != null) {
                String nodeName = (String) data.get(1);
                if (nodeName == null) {
                    fsh.incrementEventCount();
                } else {
                    fsh.incrementNodeCount(nodeName);
                }
            }
        }
    }

    /**
     * Drops all handlers; the next flag check rebuilds them with zero counts and a new interval
     * start.
     */
    public void clearCounters() {
        _statsMap.clear();
        _lastTimestamp = getCurrentTimestamp();
    }

    public Map<String, FlowStatisticsHandler> getStatsMap() {
        return _statsMap;
    }
}
