package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableToProcessVariableMapType;
import com.ralnoro.rtdm.implementation.activity.DesigntimeActivity;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2Activity;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;
import com.ralnoro.rtdm.implementation.resource.ResourcePool;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * RTDMObjectFactory class. This class provides facilities for generating new
 * objects.
 *
 */
public class RTDMObjectFactory {

    /**
     * Initialize the logger
     */
    private static final Logger _logger = LogManager.getLogger(RTDMObjectFactory.class);

    private final Cache _cache;
    private final ResourcePool _resourcePool;
    /**
     * Defaults to one prepared DS2 statement per connection resource when primeDS2Statements runs.
     */
    private int _numConnections = 1;

    /**
     * Constructor for RTDMObjectFactory
     */
    public RTDMObjectFactory(Cache cache, long resourcePoolSyncCheckIntervalInSeconds) {
        this._cache = cache;
        // The factory owns this pool; release() shuts it down.
        this._resourcePool = new ResourcePool(_cache, resourcePoolSyncCheckIntervalInSeconds);
    }

    /**
     * Shutdown any resourcess associated with this object.
     */
    public void release() {
        _logger.info("RTDMObjectFactory shutting down.");
        _resourcePool.release();
        _logger.info("RTDMObjectFactory shutdown complete.");
    }

    /**
     * Getter for _cache
     *
     * @return RTDM Object Cache
     */
    public Cache getCache() {
        return _cache;
    }

    /**
     * Retrieve a FlowExecutionInterface by event name.
     */
    public FlowExecutionInterface getFlowByEventName(String name) throws RTDMException  {
        return _cache.getFlowByEventName(name);
    }

    /**
     * Retrieve the collection of FlowExecutionInterface of all
     * flows in the cache.
     */
    public Collection<FlowExecutionInterface> getFlows() throws RTDMException {
        return _cache.getFlows();
    }

    /**
     * helper function to populate catalog of global varialbes
     *
     * @param globalVariables Map of GlobalVariables by name
     * @param globalMappings Global mappings for this flow executor
     */
    public void loadGlobalVariables(Map<String, GlobalVariable> globalVariables,
            List<GlobalVariableToProcessVariableMapType> globalMappings)
            throws RTDMException {
        // Globals missing from the cache are skipped silently, so the map may hold fewer entries
        // than the mappings list.
        for (GlobalVariableToProcessVariableMapType map : globalMappings) {
            String globalVariableName = map.getCaller();
            GlobalVariable gv = _cache.getGlobalVariable(globalVariableName);
            if(gv!=null) {
                // A later mapping with the same caller name overwrites the earlier entry with the
                // same cache value.
                globalVariables.put(globalVariableName, gv);
            }
        }
    }

    /**
     * Acquire a ResourceHandle to the named resource from the resource pool.
     *
     * @param resourceName The name of the desired resource
     * @return ResourceHandle of the acquired resource.
     */
    public ResourceHandle resourceAcquire(String resourceName) throws RTDMException {
        return _resourcePool.acquire(resourceName);
    }

    /**
     * Acquires the system resource mapped to the activity's requirement name; names are compared
     * ignoring case and the first match wins. Returns null when no mapping matches.
     */
    public ResourceHandle resourceAcquireViaMapping(String activityResourceName,
            List<ActivityResourceRequirementToSystemResourceMapType> mappings) {
        for (ActivityResourceRequirementToSystemResourceMapType map : mappings) {
            if (map.getActivityResourceRequirementName().equalsIgnoreCase(activityResourceName)) {
                return resourceAcquire(map.getSystemResourceName());
            }
        }

        return null;
    }

    /**
     * Getter for executable activity
     *
     * @param name name of activity
     * @return instance of ExecutableActivity
     */
    public ExecutableActivity getExecutableActivity(String name) throws RTDMException {
        return _cache.getExecutableActivity(name);
    }

    /*
	 * Getter for designtime activity
     */
    public DesigntimeActivity getDesigntimeActivity(String name) throws RTDMException {
        return _cache.getDesigntimeActivity(name);
    }

    /**
     * Getter for function table
     *
     * @return FunctionTable instance of function table
     */
    public FunctionTable getFunctionTable() {
        return _cache.getFunctionTable();
    }

    /**
     * Get a prepared statement from every DS2Activity and prime the statement
     * pool.
     */
    public void primeDS2Statements() {
        // Set numConnections before calling this; a later change does not affect pools that are
        // already primed.
        for (FlowExecutionInterface flow : _cache.getFlows()) {
            // get flow meta data
            FlowDefinition metadata = flow.getFlowMetadata();
            for (ActivityMethodCallNodeType activityNode : metadata.getActivityMethodCallNodes()) {
                ExecutableActivity activity = _cache.getExecutableActivity(activityNode.getActivityName());
                // Only DS2 activities are primed; other activity types and null results are
                // skipped.
                if (activity instanceof DS2Activity) {
                    ((DS2Activity)activity).primeStatementPool(this, activityNode.getActivityMethodName(), _numConnections);
                }
            }
        }
    }

    /**
     * Return the number of instances of PreparedDS2Statements to make, per
     * JDBC ConnectionResource associated with a ResourceAccess Mapping from
     * an ActivityMethod to the JDBC ConnectionResource.
     */
    public int getNumConnections() {
        return _numConnections;
    }

    /**
     * Set the number of instances of PreparedDS2Statements to make, per
     * JDBC ConnectionResource associated with a ResourceAccess Mapping from
     * an ActivityMethod to the JDBC ConnectionResource.
     */
    public void setNumConnections(int numConnections) {
        _numConnections = numConnections;
    }
}
