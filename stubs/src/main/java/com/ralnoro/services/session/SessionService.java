// Stand-in for the maker's platform session service: opens local sessions for logged-in users.
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

public class SessionService implements SessionServiceInterface {
	@Override
	public SessionContextInterface newSessionContext(UserContextInterface user) throws ServiceException {
		if (user == null || user.isDestroyed()) {
			throw new ServiceException("No logged-in user for a new session");
		}
		return new LocalSessionContext(user);
	}

	@Override
	public int getServiceState() {
		return 1;
	}
}
