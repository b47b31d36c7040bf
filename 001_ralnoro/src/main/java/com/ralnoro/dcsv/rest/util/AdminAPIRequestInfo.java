/*
 * Keeps the signed-in user, a repository connection and an audit logger per request thread, on top
 * of the URI, method and media types that RequestInfo records. A caller runs setRepositoryAndUser
 * after preHandle; it reads the user and session from a UserSessionFactory and connects to the
 * repository named by the shared static name. The check methods then test that thread's user for
 * one capability each and throw NoPermissionForOperationException when it is missing.
 * afterCompletion closes the connection and removes every per-thread value.
 */
package com.ralnoro.dcsv.rest.util;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.dcsv.rest.exceptions.NoPermissionForOperationException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.rtdm.implementation.AuditLogger;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

/**
 * Interceptor that per request adds the user and repository.
 */
public class AdminAPIRequestInfo extends RequestInfo {
    private static final Logger _logger = LogManager.getLogger(AdminAPIRequestInfo.class);

    /**
     * Each capability name is checked together with SASDSVersion.PRODUCT_NAME by exactly one of
     * the check methods below.
     */
    private static final String EVENT_SET_TIMEOUT_CAPABILITY = "DSVCSetTimeoutValue";
    private static final String FLOW_ACTIVATION_CAPABILITY = "DSVCManageActivation";
    private static final String SET_VARIABLE_VALUE_CAPABILITY = "DSVCSetGlobalValue";

    private static final String REPOSITORY_DEFAULT_NAME = "SASDSEngineRepository";

    /**
     * Thread-local, so concurrent requests never see each other's user or connection. Values must
     * be removed at request end, or a later request on a reused pool thread would inherit them.
     */
    private static ThreadLocal<RDMRepositoryInterface> _repositoryStore = new ThreadLocal<>();
    private static ThreadLocal<UserContextInterface> _userStore = new ThreadLocal<>();
    private static ThreadLocal<AuditLogger> _auditLoggerStore = new ThreadLocal<>();

    // initially set to the default
    private static String _repositoryName = REPOSITORY_DEFAULT_NAME;
    
    public static String getRepositoryName() {
        return _repositoryName;
    }
    
    /**
     * A null name is ignored and the previous name is kept. The name is static and shared by all
     * threads, so a change affects every connection made afterwards.
     */
    public static void setRepositoryName(String repositoryName) {
        if (repositoryName != null) {
            _repositoryName = repositoryName;
        }
    }
    
    /**
     * Returns null on a thread where setRepositoryAndUser has not run, or after clear.
     */
    public static RDMRepositoryInterface getRepository() {
        return _repositoryStore.get();
    }    
    /**
     * Private, so the repository and user are only stored together, through setRepositoryAndUser.
     */
    private static void setRepository(RDMRepositoryInterface repository) {
        _repositoryStore.set(repository);
    }

    public static UserContextInterface getUser() {
        return _userStore.get();
    }    
    private static void setUser(UserContextInterface user) {
        _userStore.set(user);
    }    

    public static AuditLogger getAuditLogger() {
        return _auditLoggerStore.get();
    }    
    public static void setAuditLogger(AuditLogger auditLogger) {
        _auditLoggerStore.set(auditLogger);
    }  

	/**
	 * The connection is closed before remove, because once the reference is dropped nothing here
	 * could reach it to close it. RequestInfo.clear then drops the URI, method and media types and
	 * resets the per-request link base URL.
	 */
	public static void clear() {
        if (_repositoryStore.get() != null) {
            _repositoryStore.get().close();
        }           
        _repositoryStore.remove();
        _userStore.remove();    
        _auditLoggerStore.remove();    
        RequestInfo.clear();
	}

    /**
     * Stores the local user and a repository connection for the current thread.
     * @throws java.lang.Exception
     * @param sessionFactory Source of the local user and session
     */
     public static void setRepositoryAndUser(UserSessionFactory sessionFactory) throws Exception {
        try {
            UserContextInterface user = sessionFactory.getLocalUser();
            // The user is stored before connecting. If the connect fails, the user stays set until
            // clear runs.
            setUser(user);

            SessionContextInterface session = sessionFactory.getLocalSession();

            RDMRepositoryInterface repository = RDMRepositoryFactory.connect(_repositoryName, session);
            setRepository(repository);
            if (_logger.isTraceEnabled()) {
                _logger.trace("User: " + getUser().getName());
            }
        } catch (Exception exception) {
            // The method and URI come from RequestInfo.preHandle and log as null if it has not
            // run. The exception is rethrown so the caller still sees the failure.
            _logger.error("Exception encountered initializing AdminAPIRequestInfo[" + getMethod() + ", " + 
                getUri() + "]", exception);
            throw exception;
        }
    }    

    /**
     * Requires setRepositoryAndUser to have run on this thread. Otherwise getUser returns null and
     * the capability call throws a NullPointerException.
     */
    public static void checkSetTimeoutPermissions() throws RESTException, Exception {
        UserContextInterface user = getUser();

		if (!user.hasCapability(SASDSVersion.PRODUCT_NAME, EVENT_SET_TIMEOUT_CAPABILITY)) {
            throw new NoPermissionForOperationException(user.getName());
        }        
    }    

    public static void checkActivatePermissions() throws RESTException, Exception {
        UserContextInterface user = getUser();

		if (!user.hasCapability(SASDSVersion.PRODUCT_NAME, FLOW_ACTIVATION_CAPABILITY)) {
            throw new NoPermissionForOperationException(user.getName());
        }        
    }    

    public static void checkSetVariableValuePermissions() throws RESTException, Exception {
        UserContextInterface user = getUser();

		if (!user.hasCapability(SASDSVersion.PRODUCT_NAME, SET_VARIABLE_VALUE_CAPABILITY)) {
            throw new NoPermissionForOperationException(user.getName());
        }        
    }        
    
	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Static clear is not overridden, so RequestInfo.afterCompletion only runs
        // RequestInfo.clear. The repository is closed only by this call.
        clear();
        super.afterCompletion(request, response, handler, ex);
    }

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Only records the URI, method and media types. The user and repository are not set here.
		return super.preHandle(request, response, handler);
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        super.postHandle(request, response, handler, modelAndView);
    }    
}
