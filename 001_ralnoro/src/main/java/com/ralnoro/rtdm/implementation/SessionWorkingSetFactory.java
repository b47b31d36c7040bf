/*
 * Produces working sets by obtaining an RTDMSession at the start of each getWorkingSet call,
 * delegating to the superclass, then releasing the session in a finally block. The repository and
 * credential lookup overrides read that session, so they only work while getWorkingSet is running.
 * Credentials stored here decide whether a fresh logon session or the factory's own session is
 * used.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;
import com.ralnoro.analytics.ph.common.session.RTDMSession;
import com.ralnoro.analytics.ph.common.session.RTDMSessionFactory;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This generic WorkingSetFactory looks to RTDMSessionFactory to get the RTDMSession object. The
 * session is obtained and released around each call to {@link #getWorkingSet()}.
 *
 */
public class SessionWorkingSetFactory extends PFSWorkingSetFactory {
	private static final Logger _logger = LogManager.getLogger(SessionWorkingSetFactory.class);
	
	private final RTDMSessionFactory _sessionFactory;
	private final String _rtdmRepositoryName;
	private String _userName = null;
	private String _password = null;
	private String _domain = null;
	/**
	 * Holds the session only while getWorkingSet runs; it is null before and after.
	 */
	private RTDMSession _session = null;

	public SessionWorkingSetFactory(
			WorkingSetLoader workingSetLoader,
			RTDMSessionFactory sessionFactory,
			String rtdmRepositoryName) {
		super("SessionWorkingSetFactory", workingSetLoader);
		_sessionFactory = sessionFactory;
		_rtdmRepositoryName = rtdmRepositoryName;
	}
	
	public SessionWorkingSetFactory(
			WorkingSetLoader workingSetLoader,
			RTDMSessionFactory sessionFactory,
			String rtdmRepositoryName,
			String userName,
			String password,
			String domain) {
		super("SessionWorkingSetFactory", workingSetLoader);
		_sessionFactory = sessionFactory;
		_rtdmRepositoryName = rtdmRepositoryName;
		_userName = userName;
		_password = password;
		_domain = domain;
	}
	
	public String getRtdmRepositoryName() {
		return _rtdmRepositoryName;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public String getDomain() {
		return _domain;
	}

	public void setDomain(String domain) {
		_domain = domain;
	}

	/**
	 * A null user name selects the factory-supplied session; otherwise a new session is logged on
	 * with the stored user name, password and domain as they stand.
	 */
	private RTDMSession getSession() {
		// If user is not expecting internal logon/logoff then
		// supply session
		if (_userName == null) return _sessionFactory.getSession();
		
		// Render a new session with given credentials
		return _sessionFactory.newSession(_userName, _password, _domain);
	}
	
	@Override
	public WorkingSet getWorkingSet() {
		
		// Must be set before super.getWorkingSet so the repository and credential overrides have a
		// session to read.
		_session = getSession();
		try {
			return super.getWorkingSet();
		} finally {
			// Runs even if loading throws, so each obtained session is released once and the field
			// reset.
			_session.release();
			_session = null;
		}
	}
	
	@Override
	protected RDMRepositoryInterface getRepository() {
		// Throws NullPointerException if called outside getWorkingSet, since _session is then
		// null.
		return _session.getRepository(_rtdmRepositoryName);
	}

	@Override
	protected CredentialLookup getCredentialLookup() {
		return _session.getCredentialLookup();
	}

}
