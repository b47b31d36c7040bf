/*
 * Contract for session factories: start and stop the platform connection, log users into new
 * sessions or hand out the shared session, report health without throwing, expose configuration
 * and audit services, and close through AutoCloseable.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

public interface RTDMSessionFactory extends AutoCloseable {
	public void init() throws RTDMException;
	public RTDMSession newSession(String userName, String password, String domain) throws RTDMException;
	public RTDMSession getSession() throws RTDMException;
	public boolean isOK();
	public void term();
	public ConfigurationServiceInterface getConfigurationService();
	public AuditRecorderInterface getAuditRecorder();
}
