package com.ralnoro.rtdm.implementation.audit;

import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.framework.commons.holders.SessionHolder;
import com.ralnoro.rtdm.implementation.AuditLogger;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.engine.GlobalVariable;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.svcs.audit.client.ActionExecutor;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditEntry;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.audit.client.AuditableAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Default implementation of logger interface. This just passes it off 
 * to the underlying audit recorder
 *
 */
public class AuditLoggerImpl implements AuditLogger {

    private static final Logger _logger = LogManager.getLogger(AuditLoggerImpl.class);

    // -- Constants -------------------------------------------------------------------------------
    // The object type in Audit Service
    private static final String FLOW_OBJECT_TYPE          = "RTDMFlow";
    private static final String VARIABLE_OBJECT_TYPE      = "RTDMVariable";
    private static final String ENGINE_OBJECT_TYPE        = "Server.RTDMEngine";
    
    // Audit Info Context
    private static final String AUDIT_INFO_SYNC         = "Synchronize with repository";
    private static final String AUDIT_INFO_SHUTDOWN     = "Shutting down engine";
    private static final String AUDIT_INFO_ACTIVATE     = "Activate flow";
    private static final String AUDIT_INFO_DEACTIVATE   = "Deactivate flow";
    private static final String AUDIT_INFO_UPDATE_VARIABLE = "Update variable value";

    
    // -- Data Members  --------------------------------------------------------------------------
    private AuditRecorderInterface _auditRecorder;
    
    private boolean _noUser = false;
    
    private boolean _noExecutor = false;
    
    private String _userName = "None";

    private String _sessionId = "None";
    
    private String _executorName = SASDSVersion.ENGINE_SERVER_NAME;
    
    // -- Constructors  --------------------------------------------------------------------------
    /**
     * Constructor. This controls whether or not the user and client application name are used when auditing. 
     * The method using this functionality is 'create'.
     * @param noUser when true, the user name is not logged
     * @param noExecutor when true the client application name is not logged in the audit.
     * @param executorName used to set the static name for the executor.
     */
    public AuditLoggerImpl(boolean noUser , boolean noExecutor, String executorName) {
        _noUser = noUser ;
        _noExecutor = noExecutor;
        _executorName = executorName;
    }
    
    /**
     * Constructor.
     */
    public AuditLoggerImpl(AuditRecorderInterface auditRecorder) {
        // Starts with no recorder; create() only reads the flags and names, and sendToLog() reads
        // the recorder through getAuditRecorder(), which a subclass may override.
        this(false, false, SASDSVersion.ENGINE_SERVER_NAME);
        _auditRecorder = auditRecorder;
    }
    
    /**
     * Returns null unchanged. A string no longer than maxSize comes back as it is; a longer one is
     * cut to its first maxSize characters. For example, a 40-character object id becomes its first
     * 36 characters.
     */
    private String truncateString(String original, int maxSize) {
        if (original == null) { return original; }
        if (maxSize > original.length()) { return original; }
        return original.substring(0, maxSize);
    }
    
    /**
     * log the DS auditing using the auditRecorder interface. 
     * @param audit
     */
    protected void sendToLog(Audit audit) {
        //The fields exceeds the maximum of column are truncated.
        audit.setObjectId(truncateString(audit.getObjectId(), 36));
        // These limits match the column sizes the audit store accepts: 36 for the object id, 60
        // for the user and executor fields, 64 for the correlation id.
        audit.setUserId(truncateString(audit.getUserId(), 60));
        audit.setCorrelationId(truncateString(audit.getCorrelationId(), 64));
        if (audit.getActionExecutor() != null) {
            audit.getActionExecutor().setExecutorName(truncateString(audit.getActionExecutor().getExecutorName(), 60));
            audit.getActionExecutor().setExecutorType(truncateString(audit.getActionExecutor().getExecutorType(), 60));
        }
        
        // Assumes the entry list is never null. That holds for the entry-building methods here,
        // but an Audit from create() alone, such as the shutdown event, relies on Audit's own
        // default for its entries.
        for (AuditEntry entry : audit.getAuditEntries()) {
            entry.setPropertyName(truncateString(entry.getPropertyName(), 60));
       }
        
        // Any failure from the recorder, including a null recorder, is logged and swallowed, so a
        // failed audit never breaks the operation being audited.
        try {
    		_logger.trace("Auditing " + audit.toString());
            getAuditRecorder().log(audit);
        } catch (Exception e) {
            _logger.error("Unable to log audit event: " + audit.toString(), e);
        }
    }
    
    /**
     * Create a audit trail object. This is removed from the interface methods so it can be configured as necessary depending on the 
     * thread creating the audit event.
      * @param action
     * @param objectName
     * @param objectType
     * @return Audit
     */
    private Audit create(final String action, final String objectName, final String objectType) {
        final Audit audit = new Audit();
        audit.setTimestamp(new Date());
        audit.setActionType(action);
        audit.setObjectId(objectName);
        audit.setObjectType(objectType);
        
        // In no-user mode the configured placeholders are used, "None" by default, and the Spring
        // security context and session holder are never read. This lets threads without a request
        // context create audits.
        if (_noUser) {
            audit.setUserId(_userName);
            audit.setSessionId(_sessionId);
        } else {
            //Get the current user from Spring security
            final SecurityContext sc = SecurityContextHolder.getContext();
             final Authentication authentication = sc.getAuthentication();
            if (null != authentication) {
                audit.setUserId(authentication.getName());
            } else {
                // With no authenticated principal the audit still goes out, tagged "Unknown"
                // rather than left null.
                audit.setUserId("Unknown");
            }
            
            //Get the current session Id
            final String sessionID = SessionHolder.get();
            if (null != sessionID) {
                audit.setSessionId(sessionID);
            } else {
                audit.setSessionId("Unknown");
            }
        }

        // In no-executor mode the fixed executor name replaces the client application name from
        // the current thread.
        if (_noExecutor) {
            // Set executor
            final ActionExecutor executor = new ActionExecutor();
            executor.setExecutorName(_executorName);
            executor.setExecutorType("SAS Service");
            audit.setActionExecutor(executor);
         } else {
            //Get the current client application name
            final String client = ClientApplicationNameHolder.get();
            
            // Set executor
            final ActionExecutor executor = new ActionExecutor();
            // May be null when no client name is bound to the thread. sendToLog() passes a null
            // name through unchanged.
            executor.setExecutorName(client);
            executor.setExecutorType("SAS Service");
            audit.setActionExecutor(executor);
        }
        return audit;
    }

	/**
	 * @return the auditRecorder
	 */
	public AuditRecorderInterface getAuditRecorder() {
		return _auditRecorder;
	}

	/**
	 * @param auditRecorder the auditRecorder to set
	 */
	public void setAuditRecorder(final AuditRecorderInterface auditRecorder) {
		this._auditRecorder = auditRecorder;
	}

	/**
	 * @return the _noUser
	 */
	public boolean isNoUser() {
		return _noUser;
	}

	/**
	 * @param noUser the _noUser to set
	 */
	public void setNoUser(boolean noUser) {
		this._noUser = noUser;
	}

	/**
	 * @return the _noExecutor
	 */
	public boolean isNoExecutor() {
		return _noExecutor;
	}

	/**
	 * @param noExecutor the _noExecutor to set
	 */
	public void setNoExecutor(boolean noExecutor) {
		this._noExecutor = noExecutor;
	}

	/**
	 * @return the _userName
	 */
	public String getUserName() {
		return _userName;
	}

	/**
	 * @param userName the _userName to set
	 */
	public void setUserName(String userName) {
		this._userName = userName;
	}

	/**
	 * @return the _sessionId
	 */
	public String getSessionId() {
		return _sessionId;
	}

	/**
	 * @param sessionId the _sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}

	/**
	 * @return the _executorName
	 */
	public String getExecutorName() {
		return _executorName;
	}

	/**
	 * @param executorName the _executorName to set
	 */
	public void setExecutorName(String executorName) {
		this._executorName = executorName;
	}

    // -- AuditLogger interface ------------------------------------------------------------------------
	/**
	 * Audit engine synchronization with the repository
	 */
	@Override
	public void auditEngineUpdate(final Collection<FlowExecutionInterface> flowEngines, final Collection<GlobalVariable> globalVariables) {
		// Set event type
		Audit audit = create(AuditableAction.STATUS_CHANGE.toString(), _executorName, ENGINE_OBJECT_TYPE);
		
	    // Audit flows
	    final List<AuditEntry> entries = new ArrayList<AuditEntry>(flowEngines.size()+globalVariables.size());
	    // Adds one entry per flow. Each global variable adds two: one naming it as a variable, and
	    // one pairing its name with its expressions.
	    for (FlowExecutionInterface flowEngine : flowEngines) {
	        AuditEntry entry = new AuditEntry(FLOW_OBJECT_TYPE, flowEngine.getName());
	        entries.add(entry);
	    }
	    
	    // Audit global variables
	    for (GlobalVariable globalVariable : globalVariables) {
	        AuditEntry entry = new AuditEntry(VARIABLE_OBJECT_TYPE, globalVariable.getName());
            entries.add(entry);
            // The property name here is the variable name, so it is cut to 60 characters in
            // sendToLog(), while the expressions value is never truncated.
            entry = new AuditEntry(globalVariable.getName(), globalVariable.getExpressions().toString());
            entries.add(entry);
        }

	    // Update audit with entries
		audit.setAuditEntries(entries);
		
	    // Set logging context
	    audit.setAuditInfo(AUDIT_INFO_SYNC);

	    sendToLog(audit);
	}
	

    /**
     * Audit engine shutdown
     */
	@Override
	public void auditEngineShutdown() {
	    // Set event type
        Audit audit = create(AuditableAction.CLOSE.toString(), _executorName, ENGINE_OBJECT_TYPE);
		
        // Set logging context
        audit.setAuditInfo(AUDIT_INFO_SHUTDOWN);
        
		sendToLog(audit);
	}
	
	/** 
	 * Audit flow activation
	 */
	@Override
	public void auditFlowActivate(final String flowName) {
        // Set event type
        Audit audit = create(AuditableAction.ADD.toString(), flowName, FLOW_OBJECT_TYPE);
        
        // Set logging context
        audit.setAuditInfo(AUDIT_INFO_ACTIVATE);
        
        sendToLog(audit);
	}
	
	/**
     * Audit flow deactivation
     */
	@Override
    public void auditFlowDeactivate(final String flowName) {
        // Set event type
        Audit audit = create(AuditableAction.REMOVE.toString(), flowName, FLOW_OBJECT_TYPE);
        
        // Set logging context
        audit.setAuditInfo(AUDIT_INFO_DEACTIVATE);
        
        sendToLog(audit);
    }

    /**
     * Audit a global variable change
     */
    @Override
    public void auditGlobalVariableChangeValue(final GlobalVariableDefinition variableDefinition) {
        // Set event type
        Audit audit = create(AuditableAction.UPDATE.toString(), variableDefinition.getName(), VARIABLE_OBJECT_TYPE);
        
        // Adds one "value" entry for each value. An empty value list produces an update audit with
        // no entries.
        final List<AuditEntry> entries = new ArrayList<AuditEntry>(variableDefinition.getValues().size());
        // Audit the values set
        for (String value : variableDefinition.getValues()) {
            AuditEntry entry = new AuditEntry("value", value);
            entries.add(entry);
       }
        audit.setAuditEntries(entries);
        
        // Set logging context
        audit.setAuditInfo(AUDIT_INFO_UPDATE_VARIABLE);
        
        sendToLog(audit);
    }
}
