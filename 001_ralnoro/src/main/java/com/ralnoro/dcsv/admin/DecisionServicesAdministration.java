/*
 * Holds the administration service's configuration and hands out a fresh manager for each request.
 * The constructor keeps the base URL and repository name and picks one engine URL. Each manager
 * getter first stores the repository, the user from the session factory and the audit logger in
 * AdminAPIRequestInfo, then builds the manager with fixed collection names and media types.
 * setAuditRecorder must run before those getters, or a null audit logger is stored.
 * synchronizeEngine connects to the engine with the configured timeouts and asks it to synchronize
 * its cache; initialize and shutdown only write log banners.
 */
package com.ralnoro.dcsv.admin;

import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.util.AdminAPIRequestInfo;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.EngineConnector;
import com.ralnoro.rtdm.implementation.AuditLogger;
import com.ralnoro.rtdm.implementation.audit.AuditLoggerImpl;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMethod;

public class DecisionServicesAdministration
{
    private static final Logger _logger = LogManager.getLogger(DecisionServicesAdministration.class);
    
    private final String _baseUrl;

    private final String _repositoryName;

    private final String _engineUrl;
    
    /**
     * Stays null unless set, and is passed unchanged to EngineConnector in synchronizeEngine, as
     * is _readTimeout.
     */
    private Integer _connectTimeout;
    
    private Integer _readTimeout;
    
    @Autowired
    protected UserSessionFactory _sessionFactory;
    
    private AuditRecorderInterface _auditRecorder;

    /**
     * Built from _auditRecorder in setAuditRecorder and null until then; each manager getter hands
     * it to AdminAPIRequestInfo.
     */
    private AuditLogger _auditLogger;
    
    public DecisionServicesAdministration(String baseUrl, String repositoryName, boolean useEngineInternalUrl, String engineExternalUrl, String engineInternalUrl)
    {
        _baseUrl = baseUrl;
        _repositoryName = repositoryName;
        // Only the chosen engine URL is kept, so the flag cannot be changed after construction;
        // synchronizeEngine and initialize both use this value.
        _engineUrl = (useEngineInternalUrl ? engineInternalUrl : engineExternalUrl);
        // LinkFactory and AdminAPIRequestInfo are set statically (the controller sets the base URL
        // per request), so a second instance with another repository would replace it for all callers.
        LinkFactory.setBaseUrl(_baseUrl);
        AdminAPIRequestInfo.setRepositoryName(_repositoryName);
    }
    
    public String getBaseUrl()
    {
        return _baseUrl;
    }

    public AuditRecorderInterface getAuditRecorder()
    {
        return _auditRecorder;
    }

    /**
     * Sets the {@link AuditRecorderInterface}. Audit logs will be written using this object.
     * 
     * @param auditRecorder
     */
    @Autowired
    public void setAuditRecorder(AuditRecorderInterface auditRecorder)
    {
        this._auditRecorder = auditRecorder;
        // The logger is rebuilt on every call, so it always wraps the recorder that was set last
        // rather than an earlier one.
        this._auditLogger = new AuditLoggerImpl(_auditRecorder);
    }

    /**
     * @return the connect timeout.
     */
    public Integer getConnectTimeout()
    {
        return _connectTimeout;
    }

    /**
     * @param connectTimeout the connect timeout.
     */
    public void setConnectTimeout(Integer connectTimeout)
    {
        _connectTimeout = connectTimeout;
    }

    /**
     * @return the read timeout.
     */
    public Integer getReadTimeout()
    {
        return _readTimeout;
    }

    /**
     * @param readTimeout the read timeout.
     */
    public void setReadTimeout(Integer readTimeout)
    {
        _readTimeout = readTimeout;
    }
    
    public Links getRootLinks()
    {
        Links retVal = new Links();
        retVal.add(LinkFactory.create(RequestMethod.GET, "decisionDefinitions", "/decisionDefinitions", "application/vnd.sas.collection"));
        retVal.add(LinkFactory.create(RequestMethod.GET, "decisionFlows", "/decisionFlows", "application/vnd.sas.collection"));
        retVal.add(LinkFactory.create(RequestMethod.GET, "variables", "/variables", "application/vnd.sas.collection"));
        return retVal;
    }
    public DecisionDefinitionManager getDecisionDefinitionManager() throws Exception
    {
        // The repository, user and audit logger must be stored before the manager is built;
        // VariableManager, for example, reads the audit logger in a field initializer while it is
        // being constructed.
        AdminAPIRequestInfo.setRepositoryAndUser(_sessionFactory);
        AdminAPIRequestInfo.setAuditLogger(_auditLogger);
        return new DecisionDefinitionManager("decisionDefinitions", "/decisionDefinitions", "application/vnd.sas.decision.definition.summary",
                                             "application/vnd.sas.decision.definition.summary");
    }
    
    public DecisionFlowManager getDecisionFlowManager(Boolean active, String decisionId) throws Exception
    {
        AdminAPIRequestInfo.setRepositoryAndUser(_sessionFactory);
        AdminAPIRequestInfo.setAuditLogger(_auditLogger);
        // The parameter order differs from the constructor's: the getter takes (active,
        // decisionId) and the constructor takes (decisionId, active). A null active makes the flow
        // query return both active and inactive flows.
        return new DecisionFlowManager("decisionFlows", "/decisionFlows", "application/vnd.sas.decision.flow.summary",
                                       "application/vnd.sas.decision.flow.summary", decisionId, active);
    }
    
    public VariableManager getVariableManager() throws Exception
    {
        AdminAPIRequestInfo.setRepositoryAndUser(_sessionFactory);
        AdminAPIRequestInfo.setAuditLogger(_auditLogger);
        return new VariableManager("variables", "/variables", "application/vnd.sas.decision.variable",
                                   "application/vnd.sas.decision.variable");
    }
    
    public Activator getActivator() throws Exception
    {
        AdminAPIRequestInfo.setRepositoryAndUser(_sessionFactory);
        AdminAPIRequestInfo.setAuditLogger(_auditLogger);
        return new Activator();
    }
    
    public void synchronizeEngine() throws Exception
    {
        if (_logger.isTraceEnabled())
        {
            _logger.trace("Connecting to engine using uri: " + _engineUrl);
        }

        // Opens a new connection on every call; nothing is cached between synchronizations.
        EngineConnector ec = new EngineConnector(_engineUrl, null, _connectTimeout, _readTimeout);
        EngineAdmin ea = ec.getObject();
        // A null admin object means the connection failed, so this raises an unchecked exception
        // naming the URL rather than returning quietly.
        if (ea == null)
        {
            throw new RuntimeException("Cannot connect to engine with url " + _engineUrl);
        }
        _logger.trace("Sync command sent to engine...");
        // The start and end times are taken even when trace logging is off, but they are only used
        // in the trace message below.
        long startms = System.currentTimeMillis();
        ea.synchronizeCache();
        long endms = System.currentTimeMillis();
        _logger.trace("Sync command completed in engine in " + (endms - startms) + " ms.");
    }
    
    public void initialize()
    {
        _logger.info("********************************************************************************");
        // The banner includes the detailed version string so the log shows which build was
        // started.
        _logger.info("* Initializing SAS Decision Services Administration " + SASDSVersion.CURRENT_VERSION_DETAIL_STRING + "...");
        _logger.info("********************************************************************************");
        _logger.info("* Admin url: " + _baseUrl);
        _logger.info("* Repository name: " + _repositoryName);
        _logger.info("* Engine url: " + _engineUrl);
        _logger.info("* SAS Decision Services Administration initialization complete.");
        _logger.info("********************************************************************************");
    }
    
    public void shutdown()
    {
        _logger.info("********************************************************************************");
        _logger.info("* Shutting down SAS Decision Services Administration...");
        _logger.info("********************************************************************************");
        _logger.info("* SAS Decision Services Administration shutdown complete.");
        _logger.info("********************************************************************************");
    }
}
