/*
 * Answers two questions about the session's user: whether the user may manage activation, and what
 * the resolved user id is. Both go through the session's user context, so setSession must be
 * called first.
 */
package com.ralnoro.tap.util;

import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.services.session.SessionContextInterface;

public class UserDAOImpl implements UserDAO {
    
	/**
	 * The capability checked under SASDSVersion.PRODUCT_NAME to decide whether the user may
	 * activate.
	 */
	private static String ACTION = "DSVCManageActivation";
	
	private SessionContextInterface _session;

	public SessionContextInterface getSession() {
		return _session;
	}

	public void setSession(SessionContextInterface session) {
		_session = session;
	}
	
	private void checkSession() {
		if (_session == null) {
			throw new NullPointerException("Session not set.");
		}
	}

	@Override
	public boolean canActivate() throws Exception {
		checkSession();
		
		return _session.getUserContext().hasCapability(SASDSVersion.PRODUCT_NAME, ACTION);
	}
	
	@Override
	public String getUserName() throws Exception {
		checkSession();
		// The resolved id is returned, not the login name as typed.
		return _session.getUserContext().getResolvedUserId();
	}

}
