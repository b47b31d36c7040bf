/*
 * Wraps another RTDMSessionFactory and checks its health before handing out sessions or services.
 * When the wrapped factory reports not OK, it calls the wrapped init once and checks again. The
 * check is synchronized on this wrapper, so concurrent callers never run init at the same time.
 * getSession, newSession and the service getters ignore the check result and delegate anyway,
 * while isOK returns it.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RTDMReconnectingSessionFactory implements RTDMSessionFactory {
    private static final Logger _logger = LogManager.getLogger(RTDMReconnectingSessionFactory.class);
    private final RTDMSessionFactory _factory;

    
    public RTDMReconnectingSessionFactory(RTDMSessionFactory factory) {
		super();
		_factory=factory;
	}

	/**
	 * Returns true at once when healthy; otherwise one init attempt and a second isOK decide. An
	 * exception from init reaches the caller.
	 */
	private synchronized boolean statusCheck() throws RTDMException  {
        boolean status=_factory.isOK();
        if (status) {
        	return status;
        }
        
        _logger.info("Attempting to connect to Platform Services...");
        _factory.init();
        
        return _factory.isOK();
	}

	@Override
	public RTDMSession getSession() throws RTDMException {
		// A failed check does not stop the delegate call; only an exception from init does.
		statusCheck();
		return _factory.getSession();
	}

	@Override
	public boolean isOK() {
		try {
			return statusCheck();
		} catch(Exception e) {
			_logger.warn("Exception in isOK method of session factory - continuing",e);
			return false;
		}
	}

	@Override
	public void init() throws RTDMException {
		_factory.init();
	}

	@Override
	public RTDMSession newSession(String userName, String password, String domain) throws RTDMException {
		statusCheck();
		return _factory.newSession(userName, password, domain);
	}

	@Override
	public void term() {
		_factory.term();
	}

	@Override
	public ConfigurationServiceInterface getConfigurationService() {
		// RTDMException from statusCheck passes through here without a throws clause, so it is
		// unchecked.
		statusCheck(); //ensure that it's connected.
		return _factory.getConfigurationService();
	}
	
	@Override
	public AuditRecorderInterface getAuditRecorder() {
		statusCheck(); //ensure that it's connected.
		return _factory.getAuditRecorder();
	}

	@Override
	public void close() throws Exception {
		// Closing the wrapper terminates the wrapped factory too.
		term();
	}
	

}
