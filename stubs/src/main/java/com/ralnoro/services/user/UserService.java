// Stand-in for the maker's platform user service: logs in the one local user (LocalUserContext).
package com.ralnoro.services.user;

public class UserService implements UserServiceInterface {
	private final LocalUserContext _user;

	public UserService() {
		this(LocalUserContext.local());
	}

	public UserService(LocalUserContext user) {
		_user = user;
	}

	/** The domain is not checked: there is one. */
	@Override
	public UserContextInterface newUser(String userName, String password, String domain) throws UserInitializationException {
		return _user.login(userName, password);
	}

	@Override
	public int getServiceState() {
		return 1;
	}
}
