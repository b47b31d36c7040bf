// Stand-in for the maker's authentication helper: the local user (LocalUserContext, named and granted in the
// platform settings) and its session.
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.services.user.UserContextInterface;

public class UserSessionFactory {
	private final LocalUserContext _user;

	public UserSessionFactory() {
		this(LocalUserContext.local());
	}

	public UserSessionFactory(LocalUserContext user) {
		_user = user;
	}

	public UserContextInterface getLocalUser() {
		return _user;
	}

	public SessionContextInterface getLocalSession() {
		return _user.getSessionContext();
	}
}
