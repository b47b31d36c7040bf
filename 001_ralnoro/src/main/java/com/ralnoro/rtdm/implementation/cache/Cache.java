/*
 * Keeps the engine's runtime objects in a BackingCache, each kind in its own region named after a
 * Region constant. Put methods that take definitions first turn the metadata into runtime objects
 * (through ResourceFactory, ActivityFactory, the GlobalVariable constructor, or Flow and DS2Flow)
 * and store them under the definition's name, except flows, which are stored under their event's
 * name. Get methods read back by class, region and key, and the collection getters return every
 * value in a region. Single values such as the function table, license status, flags,
 * configuration and URLs use the region name as both region and key. Flows take the function table
 * when they are built, so putFunctionTable must come before putFlow for a flow to see that table.
 */
package com.ralnoro.rtdm.implementation.cache;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionTarget;
import com.ralnoro.analytics.ph.common.jaxb.RefreshJDBCConnections;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.activity.DesigntimeActivity;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.cache.provider.BackingCache;
import com.ralnoro.rtdm.implementation.engine.DS2Flow;
import com.ralnoro.rtdm.implementation.engine.Flow;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.FlowInitializationContext;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;
import com.ralnoro.rtdm.implementation.license.LicenseStatus;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionPool;
import com.ralnoro.rtdm.implementation.resource.Resource;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.implementation.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cache {

  private static final Logger _logger = LogManager.getLogger(Cache.class);
  /**
   * Shared store for every region; this class only picks region and key strings and converts
   * definitions into runtime objects before storing them.
   */
  private final BackingCache _backingCache;
  private final ResourceFactory _resourceFactory;
  private final ActivityFactory _activityFactory;
  private final StatisticsManager _statisticsManager;

  /**
   * Each constant's name() is the region string handed to the backing cache, so renaming a
   * constant changes the region string its data is stored and looked up under.
   */
  private enum Region {
    SASDS_FLOW_ENGINE,
    SASDS_VARIABLE,
    SASDS_ACTIVITY,
    SASDS_RESOURCE,
    SASDS_LICENSE,
    SASDS_FUNCTION_TABLE,
    SASDS_USER_LOG,
    SASDS_REFRESH_JDBC_CONNECTIONS,
    SASDS_STATISTICS_COLLECTION,
    SASDS_ENGINE_CONFIGURATION,
    SASDS_ENGINE_URL,
    SASDS_ENGINE_INTERNAL_URL
  }

  /**
   * Constructs a Cache object. Use CacheFactory.getCache()
   * to get access to the default Cache object.
   * @param backingCache Backing Cache object
   * @param resourceFactory ResourceFactory to create ExecutableResources from
   * ResourceDefinitions.
   * @param activityFactory ActivityFactory to create ExecutableActivities from
   * ActivityDefinitions.
   * @param statisticsManager StatisticsManager
   */
  public Cache(BackingCache backingCache, ResourceFactory resourceFactory,
          ActivityFactory activityFactory, StatisticsManager statisticsManager) {
    _backingCache = backingCache;
    _resourceFactory = resourceFactory;
    _activityFactory = activityFactory;
    _statisticsManager = statisticsManager;
  }

  public void putFlow(FlowDefinition flowMetadata, EventDefinition eventMetadata)
          throws RTDMException {
    // The flow is built with the function table held in the cache at this moment; a table stored
    // later is not passed to this flow by this call.
    FlowExecutionInterface flow = new Flow(
            new FlowInitializationContext(_logger, this.getFunctionTable(), flowMetadata), flowMetadata, eventMetadata);

    // Flows are keyed by event name, not by flow name, and getFlowByEventName and removeFlow look
    // them up by that same key.
    _backingCache.put(Region.SASDS_FLOW_ENGINE.name(), eventMetadata.getName(), flow);
  }

  public void putDS2Flow(FlowDefinition flowMetadata, EventDefinition eventMetadata)
          throws RTDMException {
    // Works like putFlow but builds a DS2Flow; both kinds share the region and the event-name key,
    // so flows of either kind for one event use the same key.
    FlowExecutionInterface flow = new DS2Flow(
            new FlowInitializationContext(_logger, this.getFunctionTable(), flowMetadata), flowMetadata, eventMetadata);

    _backingCache.put(Region.SASDS_FLOW_ENGINE.name(), eventMetadata.getName(), flow);
  }

  public FlowExecutionInterface getFlowByEventName(String eventName) {
    return _backingCache.get(FlowExecutionInterface.class, Region.SASDS_FLOW_ENGINE.name(), eventName);
  }

  public void removeFlow(String eventName) {
    _backingCache.remove(Region.SASDS_FLOW_ENGINE.name(), eventName);
  }

  /**
   *
   * @param globalVariable GlobalVariable
   * @throws RTDMException RTDMException
   */
  private void putGlobalVariable(GlobalVariable globalVariable)
          throws RTDMException {
    // Keyed by the variable's own name, which is the key that getGlobalVariable,
    // setGlobalVariableValue and removeGlobalVariable use.
    _backingCache.put(Region.SASDS_VARIABLE.name(), globalVariable.getName(), globalVariable);
  }

  public GlobalVariable getGlobalVariable(String name)
          throws RTDMException {
    return _backingCache.get(GlobalVariable.class, Region.SASDS_VARIABLE.name(), name);
  }

  /**
   *
   * @param variableMetadata GlobalVariableDefinition
   * @throws RTDMException RTDMException
   */
  public void putGlobalVariable(GlobalVariableDefinition variableMetadata)
          throws RTDMException {
    // The runtime variable is built from the definition alone, with no values passed in.
    GlobalVariable globalVariable = new GlobalVariable(variableMetadata);
    putGlobalVariable(globalVariable);
  }

  public void removeGlobalVariable(String name) {
    _backingCache.remove(Region.SASDS_VARIABLE.name(), name);
  }

  public void setGlobalVariableValue(String name, List<String> values)
          throws RTDMException {
    GlobalVariable globalVariable = getGlobalVariable(name);
    if (globalVariable == null) {
      // A missing variable is treated as an assertion failure rather than being created, so its
      // definition must be stored with putGlobalVariable first.
      throw new RDMAssertionException("Global Variable not found: " + name);
    }
    // The cached object is not changed in place; a new GlobalVariable with the same metadata and
    // the given values is stored under the same name.
    GlobalVariable newGlobalVariable = new GlobalVariable(globalVariable.getMetadata(), values);
    putGlobalVariable(newGlobalVariable);
  }

  public void resetGlobalVariableValues()
          throws RTDMException {
    // Copying into a separate list means putGlobalVariable never writes into the map that the loop
    // is walking over.
    List<GlobalVariable> list = new ArrayList<>();
    list.addAll(_backingCache.get(GlobalVariable.class, Region.SASDS_VARIABLE.name()).values());

    //Values are copied first and re-inserted in a separate iteration.
    for (GlobalVariable globalVariable : list) {
      // Rebuilding from metadata alone, as putGlobalVariable(GlobalVariableDefinition) does,
      // discards any values that were set through setGlobalVariableValue.
      GlobalVariable newGlobalVariable = new GlobalVariable(globalVariable.getMetadata());
      putGlobalVariable(newGlobalVariable);
    }
  }

  /**
   *
   * @param resourceMetadata SystemResourceDefinitionType
   * @throws RTDMException RTDMException
   */
  public void putResource(SystemResourceDefinitionType resourceMetadata)
          throws RTDMException {
    // The factory turns the definition into a runtime Resource, which is stored under the
    // definition's name; getResource and removeResource use that name.
    Resource resource = _resourceFactory.createResource(resourceMetadata);
    _backingCache.put(Region.SASDS_RESOURCE.name(), resourceMetadata.getName(), resource);
  }

  public Resource getResource(String name)
          throws RTDMException {
    return _backingCache.get(Resource.class, Region.SASDS_RESOURCE.name(), name);
  }

  public void removeResource(String name) {
    _backingCache.remove(Region.SASDS_RESOURCE.name(), name);
  }

  /**
   *
   * @param activityMetadata ActivityDefinition
   * @throws RTDMException RTDMException
   */
  public void putActivity(ActivityDefinition activityMetadata)
          throws RTDMException {
    // The factory turns the definition into an ExecutableActivity, stored under the definition's
    // name in the activity region.
    ExecutableActivity activity = _activityFactory.createExecutableActivity(activityMetadata);
    _backingCache.put(Region.SASDS_ACTIVITY.name(), activityMetadata.getName(), activity);
  }

  public void putExecutableActivity(ExecutableActivity activity)
          throws RTDMException {
    // Stored under the activity's own name, so it replaces an entry made by putActivity only when
    // the two names match.
    _backingCache.put(Region.SASDS_ACTIVITY.name(), activity.getName(), activity);
  }

  public ExecutableActivity getExecutableActivity(String name)
          throws RTDMException {
    return _backingCache.get(ExecutableActivity.class, Region.SASDS_ACTIVITY.name(), name);
  }

  public DesigntimeActivity getDesigntimeActivity(String name)
          throws RTDMException {
    // Returns null when no activity is cached under the name; otherwise every call builds a new
    // DesigntimeActivity from the cached activity's metadata and does not store it.
    ExecutableActivity activity = getExecutableActivity(name);
    if (activity == null) {
      return null;
    }
    return _activityFactory.createDesigntimeActivity(activity.getMetadata());
  }

  public void removeActivity(String name) {
    _backingCache.remove(Region.SASDS_ACTIVITY.name(), name);
  }

  /**
   *
   * @param fnTable FunctionTable
   * @throws RTDMException RTDMException
   */
  public void putFunctionTable(FunctionTable fnTable)
          throws RTDMException {
    // The table is a single entry whose key is the region name itself.
    _backingCache.put(Region.SASDS_FUNCTION_TABLE.name(), Region.SASDS_FUNCTION_TABLE.name(), fnTable);
  }

  public FunctionTable getFunctionTable()
          throws RTDMException {
    FunctionTable retVal = _backingCache.get(FunctionTable.class, Region.SASDS_FUNCTION_TABLE.name(), Region.SASDS_FUNCTION_TABLE.name());
    // When no table is stored, a new empty FunctionTable is returned but not stored, so callers
    // never get null and anything added to that empty table is not kept.
    return (retVal != null) ? retVal : new FunctionTable();
  }

  /**
   * Store commands to refresh the JDBC connection pools.
   * @param inputData RefreshJDBCConnections
   * @throws RTDMException RTDMException
   */
  public void putRefreshJDBCConnectionsCommand(RefreshJDBCConnections inputData) throws RTDMException {
    
    // Commands are keyed by target type name ("null" for one naming a resource alone), so there is
    // at most one pending command per JDBCConnectionTarget value.
    JDBCConnectionTarget type = inputData.getType();
    String key = String.valueOf(type);
    
    // Get the previous command and store a new one built from it.
    Map<String, JDBCConnectionPool.RefreshJDBCConnectionsCmd> curCommands = _backingCache.get(JDBCConnectionPool.RefreshJDBCConnectionsCmd.class,Region.SASDS_REFRESH_JDBC_CONNECTIONS.name());
    // oldCmd is null when no command is pending for this key; the new command is built from it and
    // the input, then stored under the same key.
    JDBCConnectionPool.RefreshJDBCConnectionsCmd oldCmd = curCommands.get(key);  
    _backingCache.put(Region.SASDS_REFRESH_JDBC_CONNECTIONS.name(), key, new JDBCConnectionPool.RefreshJDBCConnectionsCmd(oldCmd, inputData));
  }

  /**
   *
   * @return Collection of all RefreshJDBCConnectionsCommands
   */
  public Collection<JDBCConnectionPool.RefreshJDBCConnectionsCmd> getRefreshJDBCConnectionsCommands() throws RTDMException {
    // Returns one command per target-type key, as left by putRefreshJDBCConnectionsCommand.
    return _backingCache.get(JDBCConnectionPool.RefreshJDBCConnectionsCmd.class, Region.SASDS_REFRESH_JDBC_CONNECTIONS.name()).values();
  }

  /**
   *
   * @return Collection of all ExecutableActivities
   */
  public Collection<ExecutableActivity> getActivities()
          throws RTDMException {
    return _backingCache.get(ExecutableActivity.class, Region.SASDS_ACTIVITY.name()).values();
  }

  /**
   *
   * @return Collection of all Resources
   */
  public Collection<Resource> getResources()
          throws RTDMException {
    return _backingCache.get(Resource.class, Region.SASDS_RESOURCE.name()).values();
  }

  /**
   *
   * @return Map of all Resources
   */
  public Map<String, Resource> getResourcesMap() throws RTDMException {
    // Same region as getResources, returned as the map keyed by resource name instead of its
    // values alone.
    return _backingCache.get(Resource.class, Region.SASDS_RESOURCE.name());
  }

  /**
   *
   * @return Collection of all FlowExecutionInterfaces
   */
  public Collection<FlowExecutionInterface> getFlows()
          throws RTDMException {
    return _backingCache.get(FlowExecutionInterface.class, Region.SASDS_FLOW_ENGINE.name()).values();
  }

  /**
   *
   * @return Collection of all GlobalVariables
   */
  public Collection<GlobalVariable> getGlobalVariables()
          throws RTDMException {
    return _backingCache.get(GlobalVariable.class, Region.SASDS_VARIABLE.name()).values();
  }

  /**
   * Puts the LicenseStatus object into the cache
   *
   * @param licenseStatus LicenseStatus
   * @throws RTDMException RTDMException
   */
  public void putLicenseStatus(LicenseStatus licenseStatus)
          throws RTDMException {
    // License status is a single entry whose key is the region name.
    _backingCache.put(Region.SASDS_LICENSE.name(), Region.SASDS_LICENSE.name(), licenseStatus);    
  }

  /**
   * Gets the LicenseStatus object from the cache
   *
   * @return LicenseStatus object
   * @throws RTDMException RTDMException
   */
  public LicenseStatus getLicenseStatus()
          throws RTDMException {
    return _backingCache.get(LicenseStatus.class, Region.SASDS_LICENSE.name(), Region.SASDS_LICENSE.name());
  }
  
  /**
   * The result is a Boolean that is null until setUserLogOn has been called; unboxing it to
   * boolean at that point would throw NullPointerException.
   */
  public Boolean isUserLogOn() {
    return _backingCache.get(Boolean.class, Region.SASDS_USER_LOG.name(), Region.SASDS_USER_LOG.name());
  }

  public void setUserLogOn(boolean isUserLogOn) {
    // The primitive is boxed when stored, so later reads return a non-null Boolean.
    _backingCache.put(Region.SASDS_USER_LOG.name(), Region.SASDS_USER_LOG.name(), isUserLogOn);
  }
  
  public Boolean isStatisticsCollectionOn() {
    // Null until setStatisticsCollectionOn has been called, just as isUserLogOn is before its
    // setter.
    return _backingCache.get(Boolean.class, Region.SASDS_STATISTICS_COLLECTION.name(), Region.SASDS_STATISTICS_COLLECTION.name());
  }

  public void setStatisticsCollectionOn(boolean isStatisticsCollectionOn) {
    _backingCache.put(Region.SASDS_STATISTICS_COLLECTION.name(), Region.SASDS_STATISTICS_COLLECTION.name(), isStatisticsCollectionOn);
  }

  public StatisticsManager getStatisticsManager () {
    // Kept in a field, not in the backing cache, so each Cache instance returns the manager it was
    // built with.
    return _statisticsManager;
  }

  public Properties getConfiguration() {
    // Null until putConfiguration has stored properties.
    return _backingCache.get(Properties.class, Region.SASDS_ENGINE_CONFIGURATION.name(),
            Region.SASDS_ENGINE_CONFIGURATION.name());
  }

  public void putConfiguration(Properties properties) {
    _backingCache.put(Region.SASDS_ENGINE_CONFIGURATION.name(),
            Region.SASDS_ENGINE_CONFIGURATION.name(), properties);
  }

  public String getUrl() {
    // Null until putUrl is called; the internal URL lives in a separate region with its own getter
    // and setter.
    return _backingCache.get(String.class, Region.SASDS_ENGINE_URL.name(),
            Region.SASDS_ENGINE_URL.name());
  }

  public void putUrl(String url) {
    _backingCache.put(Region.SASDS_ENGINE_URL.name(),
            Region.SASDS_ENGINE_URL.name(), url);
  }

  public String getInternalUrl() {
    return _backingCache.get(String.class, Region.SASDS_ENGINE_INTERNAL_URL.name(),
            Region.SASDS_ENGINE_INTERNAL_URL.name());
  }

  public void putInternalUrl(String url) {
    _backingCache.put(Region.SASDS_ENGINE_INTERNAL_URL.name(),
            Region.SASDS_ENGINE_INTERNAL_URL.name(), url);
  }
}
