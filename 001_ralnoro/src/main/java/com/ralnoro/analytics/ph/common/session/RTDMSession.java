/*
 * Wraps one platform session context together with the user's identity, a metadata repository
 * connection and a credential lookup, all resolved once in a constructor. An owner session is
 * created by logging a user in. A shared session sits on the privileged user's session, and
 * release tears it down only when forced. RDM repositories opened through the factory are cached
 * by name without regard to case. One session lock can be held at a time until unlock or release.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.rtdm.smartobj.impl.RDMRepositoryType;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.util.ChainedException;

import java.rmi.RemoteException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class RTDMSession implements AutoCloseable { 
	
	private static final Logger _logger = LogManager.getLogger(RTDMSession.class);
	
	private final RTDMSessionFactoryImpl _factory;
	/**
	 * True only for sessions this object created by login; it decides what release(false) tears
	 * down.
	 */
	private final boolean _owner;
	private final OMIRepositoryInterface _omiRepository;

	private final String _sessionId;
	private final String _userKey;
	private final String _userName;
	private final String _hostName;

	/**
	 * Case-insensitive keys, so "Dev" and "dev" share one entry; the map is not synchronized.
	 */
	private final Map<String, RDMRepositoryInterface> _repositories =  new LinkedCaseInsensitiveMap<RDMRepositoryInterface>();
	/**
	 * Token returned by lock; null means no lock is held.
	 */
	private Object _sessionLock=null;
	
	protected final SessionContextInterface _sessionContext;
	
	private final CredentialLookup _credentialLookup;
	
	protected RTDMSession(RTDMSessionFactoryImpl factory,String userName, String password, String domain) throws RTDMException
	{
		super();
		try 
		{
			_factory=factory;
			_owner=true;
			PFSHelper helper = _factory.getHelper();
			// Creates a fresh user login and session; ChainedException failures are unwrapped to
			// their root cause below.
			_sessionContext = helper.newSession(userName, password, domain);
			_sessionId = _sessionContext.getEntityKey();
			
			UserContextInterface userContext = _sessionContext.getUserContext();
			_userKey=userContext.getResolvedUserId();
			_userName=userContext.getName();
			
			_omiRepository = helper.getOMIRepository(userContext);
			_hostName = _omiRepository.getHost();
			_credentialLookup = new CredentialLookup(userContext, _omiRepository);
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
	
	protected RTDMSession(RTDMSessionFactoryImpl factory) throws RTDMException
	{
		super();
		try 
		{
			_factory=factory;
			_owner=false;
			PFSHelper helper = _factory.getHelper();
			// Reuses the privileged user's session instead of logging in.
			_sessionContext = helper.getSession();
			_sessionId = _sessionContext.getEntityKey();
			
			UserContextInterface userContext = _sessionContext.getUserContext();
			_userKey=userContext.getResolvedUserId();
			_userName=userContext.getName();
			
			_omiRepository = helper.getOMIRepository(_sessionContext.getUserContext());
			_hostName = _omiRepository.getHost();
			_credentialLookup = new CredentialLookup(userContext, _omiRepository);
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

	public String getUserName() 
	{
		return _userName;
	}

	public String getUserKey() 
	{
		return _userKey;
	}
	
	public String getSessionKey() 
	{
		return _sessionId;
	}

	public OMIRepositoryInterface getOmiRepository() 
	{
		return _omiRepository;
	}

	public String getHostName() 
	{
		return _hostName;
	}

	public RDMRepositoryInterface getRepository(String repositoryName)
	{
		// On a miss the repository is connected through the factory, stored, and read back from
		// the map, so later calls with any casing get the same instance.
		RDMRepositoryInterface retVal = _repositories.get(repositoryName);
		if (retVal == null)
		{
			_repositories.put(repositoryName, _factory.getRepository(_sessionContext, repositoryName));
			retVal = _repositories.get(repositoryName);
		}
		return retVal;
	}
	
	public RDMRepositoryInterface getDesignRepository(String repositoryName)
	{
		RDMRepositoryInterface retVal = getRepository(repositoryName); 
		// The repository stays cached even when this check throws.
		if (retVal.getType()!=RDMRepositoryType.DEV)
		{
			throw new RTDMException("Repository "+repositoryName+" is not a design-time repository.");
		}
		return retVal;
	}
	
	public void lockSession(String application) throws IllegalStateException,RTDMException {
		try {
			// Only the first call locks; later calls, even with another application name, keep the
			// existing lock.
			if (_sessionLock==null) {
				_sessionLock = _sessionContext.lock(application);
			}
		} catch (RemoteException e) {
			throw new RTDMException(e);
		}
	}
	
	public void unlockSession() throws IllegalArgumentException,IllegalStateException,RTDMException {
		try {
			if (_sessionLock!=null) {
				try {
					_sessionContext.unlock(_sessionLock);
				} finally {
					// The token is cleared even when unlock throws, so a failed unlock is not
					// retried.
					_sessionLock=null;
				}
			}
		} catch (RemoteException e) {
			throw new RTDMException(e);
		}
	}
	
	public void release(boolean force) 
	{
		// Closes the repository, unlocks, and destroys the session in that order, each in its own
		// try so one failure does not skip the rest. A shared session without force is left
		// untouched, lock included.
		if (_owner || force)
		{
			try
			{
				_omiRepository.close();
			}
			catch (Exception e) 
			{
				_logger.warn("Exception releasing session "+_sessionId+" - continuing",e);
			}
			
			try
			{
				unlockSession();
			}
			catch (Exception e) 
			{
				_logger.warn("Exception releasing session "+_sessionId+" - continuing",e);
			}
			
			try
			{
				_sessionContext.destroy();
			}
			catch (Exception e) 
			{
				_logger.warn("Exception releasing session "+_sessionId+" - continuing",e);
			}
		}
	}
	
	public void release() 
	{
		release(false);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Session: "+_sessionId);
		sb.append(", User: "+_userKey);
		sb.append(", Name: "+_userName);
		sb.append(", Repositories: "+_repositories.toString());
		return sb.toString();
	}

	public SessionContextInterface getSessionContext()
	{
		return _sessionContext;
	}
	
	public CredentialLookup getCredentialLookup()
	{
		return _credentialLookup;
	}
	
	/**
	 * Uses release(false), so try-with-resources on a shared session leaves it open.
	 */
	@Override
	public void close() throws Exception
	{
		release();
	}
}
