// Stand-in for the maker's platform session context, held locally: a key, its user, one application lock at a time.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.util.UUID;

public class LocalSessionContext implements SessionContextInterface {
	private final String _key = UUID.randomUUID().toString();
	private final UserContextInterface _user;
	private Object _lock;
	private volatile boolean _destroyed;

	public LocalSessionContext(UserContextInterface user) {
		_user = user;
	}

	@Override
	public UserContextInterface getUserContext() {
		if (_destroyed) {
			throw new IllegalStateException("Session " + _key + " is destroyed");
		}
		return _user;
	}

	@Override
	public String getEntityKey() {
		return _key;
	}

	/** Fails while another lock is held. */
	@Override
	public synchronized Object lock(String application) {
		if (_lock != null) {
			throw new IllegalStateException("Session " + _key + " is locked by " + _lock);
		}
		_lock = application + "@" + _key;
		return _lock;
	}

	@Override
	public synchronized void unlock(Object lock) {
		if (_lock == null) {
			throw new IllegalStateException("Session " + _key + " is not locked");
		}
		if (_lock != lock) {
			throw new IllegalArgumentException("Not the lock of session " + _key + ": " + lock);
		}
		_lock = null;
	}

	@Override
	public void destroy() {
		_destroyed = true;
	}
}
