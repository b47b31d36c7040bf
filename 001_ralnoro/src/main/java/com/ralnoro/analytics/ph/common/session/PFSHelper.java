/*
 * Starts a Spring application context from META-INF/sasds-pfs-context.xml and takes platform
 * services from it: discovery, information, user, session and stored-process services, a
 * privileged metadata user, configuration service and audit recorder, plus the repository name
 * from the omr_repository property. Getters for the user, session and information services and the
 * privileged user call init when their field is null, so first use starts the context. newSession
 * logs a user in and opens a session for it, and getSession hands out the privileged user's
 * session. isOK reports health without throwing, and term clears the services and closes the
 * context so a later init builds a fresh one. Nothing is synchronized.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.storedprocess.StoredProcessServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.util.ChainedException;

import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PFSHelper
{
	private static Logger _logger = LogManager.getLogger(PFSHelper.class);
	
    /**
     * Null means not started or terminated; init acts only while this is null.
     */
    private AbstractApplicationContext _jpsAppContext;

    private DiscoveryServiceInterface _discoveryService = null;
    private UserServiceInterface _userService = null;
    private SessionServiceInterface _sessionService = null;
    private UserContextInterface _privilegedUser = null;
    private InformationServiceInterface _informationService = null;
    private StoredProcessServiceInterface _storedProcessService = null;
    
    /**
     * Read by getOMIRepository; null until init has run.
     */
    private String _repositoryName = null;
    
    /**
     * term does not clear these two, and their getters never call init, so both are null before
     * the first init.
     */
    private ConfigurationServiceInterface _configurationService;
    private AuditRecorderInterface _auditRecorder;

   
    public PFSHelper()
    {
       
    }
    
    public void init() throws RTDMException
    {
    	if (_jpsAppContext==null)
    	{
    		_logger.debug("PFS Application context initializing...");
    		// If the context constructor throws, the field stays null and the next init tries
    		// again.
    		_jpsAppContext = new ClassPathXmlApplicationContext("META-INF/sasds-pfs-context.xml");
    		_logger.debug("PFS Application context initialized.");
    		try
    		{
    		
	        Properties localJpsProperties = (Properties) _jpsAppContext.getBean("localJpsProperties");
	
	        // Cast to the concrete DiscoveryService class; a bean of another type fails with
	        // ClassCastException, which the catch below handles.
	        _discoveryService = (DiscoveryService) _jpsAppContext.getBean("sas.svcs.discoveryService");
	        _informationService = (InformationServiceInterface) _jpsAppContext.getBean("localInformationService");
	        _userService = (UserServiceInterface) _jpsAppContext.getBean("localUserService");
	        _sessionService = (SessionServiceInterface) _jpsAppContext.getBean("localSessionService");
	        _storedProcessService = (StoredProcessServiceInterface) _jpsAppContext.getBean("localStoredProcessService");
	
	        _privilegedUser = (UserContextInterface) _jpsAppContext.getBean("metadataUser");
	        
	        _repositoryName=localJpsProperties.getProperty("omr_repository");
	        
	        // Lookup by type, which Spring rejects when no bean, or more than one, matches.
	        _configurationService = _jpsAppContext.getBean(ConfigurationServiceInterface.class);
	        _auditRecorder = _jpsAppContext.getBean(AuditRecorderInterface.class);
    		}
    		catch (RuntimeException e)
    		{
    			// Closes the half-built context and clears the service fields before rethrowing,
    			// so a later init starts from scratch.
    			term();
    			throw e;
    		}
    	}
    }
    
    private UserServiceInterface getUserService() throws RTDMException
    {
    	if (_userService==null)
    	{
    		init();
    	}
    	return _userService;
    }
    
    private SessionServiceInterface getSessionService() throws RTDMException
    {
    	if (_sessionService==null)
    	{
    		init();
    	}
    	return _sessionService;
    }
    
    public InformationServiceInterface getInformationService() throws RTDMException
    {
    	if (_informationService==null)
    	{
    		init();
    	}
    	return _informationService;
    }
    
    public OMIRepositoryInterface getOMIRepository(UserContextInterface userContext) throws RTDMException
    {
    	try 
    	{
    		// The receiver getInformationService() is evaluated before the _repositoryName
    		// argument, so a first call runs init before the name is read. A ChainedException is
    		// unwrapped to its root cause.
    		return (OMIRepositoryInterface)getInformationService().connectByName(userContext,_repositoryName);
		} 
    	catch (ChainedException e) 
		{
    		throw new RTDMException(e.getRootException());
		} 
    	catch (RemoteException e) 
		{
			throw new RTDMException(e);
		}
    }
    
    public UserContextInterface getPrivilegedUser() throws RTDMException
    {
    	if (_privilegedUser==null)
    	{
    		init();
    	}
    	return _privilegedUser;
    }
    
    public  SessionContextInterface newSession(String userName, String password, String domain) throws RTDMException
    {
    	try 
    	{
    		// Authenticates a new user context with the given credentials and domain, then opens a
    		// new session context for it.
    		UserContextInterface userContext = getUserService().newUser(userName, password, domain);
			return getSessionService().newSessionContext(userContext);
		} 
    	catch (UserInitializationException e) 
		{
			throw new RTDMException(e);
		} 
    	catch (RemoteException e) 
		{
			throw new RTDMException(e);
		} 
    	catch (ServiceException e)
		{
			throw new RTDMException(e);
		}
	}
	
    public SessionContextInterface getSession() throws RTDMException
    {
    	try 
    	{
			// Does not create a session; every caller gets the privileged user's own session
			// context.
			return getPrivilegedUser().getSessionContext();
		} 
    	catch (RemoteException e) 
		{
			throw new RTDMException(e);
		}
    }
    
    /**
     * Returns false rather than throwing. A null field raises an exception here, which is logged
     * and reported as not OK.
     */
    public boolean isOK()
    {
    	// Checks run in order and the first failure returns false; the stored-process service is
    	// not checked.
    	if (_jpsAppContext==null)
    	{
    		return false;
    	}
    	try
    	{
	        // a service state of 1 means the service is running
	        if (_discoveryService.getServiceState() != 1)
	        {
	            return false;
	        }
	
	        if (_userService.getServiceState() != 1)
	        {
	            return false;
	        }
	
	        if (_sessionService.getServiceState() != 1)
	        {
	            return false;
	        }
	
	        if (_privilegedUser==null)
	        {
	        	return false;
	        }
	        
	        if (_privilegedUser.isDestroyed())
	        {
	        	return false;
	        }
	        
	        if (_informationService.getServiceState() != 1)
	        {
	            return false;
	        }
	
	        return true;
    	}
    	catch (Exception e)
    	{
    		_logger.debug("Exception in isOK method of session factory - continuing",e);
    		return false;
    	}
    }
    
    public ConfigurationServiceInterface getConfigurationService()
    {
    	return _configurationService;
    }
    
    public AuditRecorderInterface getAuditRecorder()
    {
    	return _auditRecorder;
    }
    
    public void term()
    {
    	if (_jpsAppContext!=null)
    	{
	    	try
	    	{
	    		// Fields are cleared before close so they end up null even if close throws, and
	    		// finally resets the context so init will rebuild it.
	    		_privilegedUser=null;
	    		_storedProcessService=null;
		    	_sessionService=null;
		        _informationService=null;
		        _userService = null;
		        _discoveryService = null;
	    		_jpsAppContext.close();
	    	}
	    	catch (Exception e)
	    	{
	    		_logger.debug("Exception closign application context local-jps.properties - continuing",e);
	    	}
	    	finally
	    	{
	    		_jpsAppContext = null;
	    	}
    	}
    }
}
