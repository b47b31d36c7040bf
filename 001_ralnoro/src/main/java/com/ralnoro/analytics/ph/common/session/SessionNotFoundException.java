/*
 * Signals that no session exists for an id; the message is a fixed prefix followed by the id, and
 * the id is kept for getSessionId. A null id appears as "null" in the message.
 */
package com.ralnoro.analytics.ph.common.session;

import com.ralnoro.analytics.ph.RTDMException;

public class SessionNotFoundException extends RTDMException {
	private static final long serialVersionUID = 1L;
	private static final String _defaultMessage = "Could not find a session with the id: ";
	private final String _sessionId;
	
	public SessionNotFoundException(String sessionId) {
		super(_defaultMessage + sessionId);
		_sessionId=sessionId;
	}

	public String getSessionId() {
		return _sessionId;
	}

}
