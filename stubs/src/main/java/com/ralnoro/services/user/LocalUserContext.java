// Stand-in for the maker's platform user context: the one local user. Settings: platform.user (name, default the OS
// user), platform.user.id, platform.user.password (unset: any), platform.user.capabilities (comma list),
// platform.identity.<domain>=<principal>:<credential>; its metadata server is a LocalServer on the same settings.
package com.ralnoro.services.user;

import com.ralnoro.services.PlatformSettings;
import com.ralnoro.services.information.LocalServer;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.session.LocalSessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.util.SasPasswordString;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class LocalUserContext implements UserContextInterface {
	private static final String IDENTITY = "platform.identity.";
	private static LocalUserContext _local;

	private final String _name;
	private final String _id;
	private final String _password;
	private final Set<String> _capabilities;
	private final List<UserIdentityInterface> _identities = new ArrayList<>();
	private final LocalServer _server;
	private SessionContextInterface _session;
	private volatile boolean _destroyed;

	public LocalUserContext(Properties settings) {
		_name = settings.getProperty("platform.user", System.getProperty("user.name"));
		_id = settings.getProperty("platform.user.id", _name);
		_password = settings.getProperty("platform.user.password");
		_capabilities = new HashSet<>(PlatformSettings.list(settings, "platform.user.capabilities", ","));
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(IDENTITY)) {
				String domain = key.substring(IDENTITY.length());
				String[] login = settings.getProperty(key).split(":", 2);
				String credential = login.length > 1 ? login[1] : "";
				_identities.add(new UserIdentityInterface() {
					public String getDomain() { return domain; }
					public Object getPrincipal() { return login[0]; }
					public Object getCredential() { return credential; }
					public String toString() { return login[0] + "@" + domain; }
				});
			}
		}
		_server = new LocalServer(this, settings);
	}

	/** The local user of the platform settings. */
	public static synchronized LocalUserContext local() {
		if (_local == null || _local.isDestroyed()) {
			_local = new LocalUserContext(PlatformSettings.load());
		}
		return _local;
	}

	/** This user, if the name matches and the password is the set one (plain or encoded), or none is set. */
	public LocalUserContext login(String userName, String password) throws UserInitializationException {
		try {
			if (_name.equalsIgnoreCase(userName) && (_password == null
					|| SasPasswordString.decode(_password).equals(SasPasswordString.decode(password)))) {
				return this;
			}
		} catch (Exception e) {
			// an undecodable password is a failed login
		}
		throw new UserInitializationException("Login failed for user " + userName);
	}

	@Override
	public String getName() { return _name; }

	@Override
	public String getResolvedUserId() { return _id; }

	/** Capabilities are granted per user, whatever the product. */
	@Override
	public boolean hasCapability(String product, String capability) {
		return _capabilities.contains(capability);
	}

	@Override
	public List<UserIdentityInterface> getIdentities() { return _identities; }

	@Override
	public List<RepositoryInterface> getRepositories() throws RemoteException {
		try {
			return List.of(_server.getFoundationRepository());
		} catch (Exception e) {
			throw new RemoteException("Cannot reach the metadata repository", e);
		}
	}

	@Override
	public List<ServerInterface> getServers() { return List.of(_server); }

	@Override
	public synchronized SessionContextInterface getSessionContext() {
		if (_session == null) {
			_session = new LocalSessionContext(this);
		}
		return _session;
	}

	public void destroy() { _destroyed = true; }

	@Override
	public boolean isDestroyed() { return _destroyed; }

	@Override
	public String toString() { return _name; }
}
