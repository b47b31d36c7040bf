/*
 * Implements the factory directly over a PFSHelper: lifecycle, health and service getters delegate
 * to the helper. Sessions are new RTDMSession objects that pull their platform objects through
 * getHelper. getRepository is package-private and is called by RTDMSession to connect RDM
 * repositories.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RTDMSessionFactoryImpl implements RTDMSessionFactory {

	private static final Logger _logger = LogManager.getLogger(RTDMSessionFactoryImpl.class);
	private final PFSHelper _helper;
	private static RDMRepositoryFactory _repositoryFactory = new RDMRepositoryFactory();

	public RTDMSessionFactoryImpl(PFSHelper helper) {
		super();
		_helper = helper;
	}

	RDMRepositoryInterface getRepository(SessionContextInterface sessionContext, String rdmRepositoryName) throws RTDMException
	{
		// Connects through the static factory method on each call; caching happens in RTDMSession.
		return RDMRepositoryFactory.connect(rdmRepositoryName, sessionContext);
	}

	protected PFSHelper getHelper() {
		return _helper;
	}

	@Override
	public void init() throws RTDMException {
		_helper.init();
	}

	@Override
	public RTDMSession newSession(String userName, String password, String domain) throws RTDMException {
		// Each call logs in again and returns a new owner session.
		return new RTDMSession(this, userName, password, domain);
	}

	@Override
	public RTDMSession getSession() throws RTDMException {
		// Each call returns a new, non-owner wrapper around the same privileged session context.
		return new RTDMSession(this);
	}

	@Override
	public boolean isOK() {
		return _helper.isOK();
	}

	@Override
	public void term() {
		_helper.term();
	}

	@Override
	public ConfigurationServiceInterface getConfigurationService() {
		return _helper.getConfigurationService();
	}
	
	@Override
	public AuditRecorderInterface getAuditRecorder() {
		return _helper.getAuditRecorder();
	}

	@Override
	public void close() throws Exception {
		term();
	}
}
