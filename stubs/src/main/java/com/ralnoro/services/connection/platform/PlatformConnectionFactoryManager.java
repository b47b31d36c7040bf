// Stand-in for the maker's connection factory manager: its factories connect to the IOM workspace stand-in
// (com.ralnoro.iom.SAS.Workspace) of the configured logical server.
package com.ralnoro.services.connection.platform;

import com.ralnoro.iom.SAS.Workspace;
import com.ralnoro.services.connection.ConnectionFactoryAdminInterface;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public class PlatformConnectionFactoryManager {
	public PlatformConnectionFactoryInterface getPlatformFactory(ConnectionFactoryConfiguration configuration)
			throws ConnectionFactoryException {
		if (!(configuration instanceof PlatformConnectionFactoryConfiguration)) {
			throw new ConnectionFactoryException("Not a platform connection configuration: " + configuration);
		}
		String server = ((PlatformConnectionFactoryConfiguration) configuration).getLogicalServer().getName();
		return new Factory(server);
	}

	private static class Factory implements PlatformConnectionFactoryInterface, ConnectionFactoryAdminInterface {
		private final String _server;
		private volatile boolean _destroyed;

		Factory(String server) {
			_server = server;
		}

		@Override
		public ConnectionInterface getConnection(UserContextInterface user) throws ConnectionFactoryException {
			if (_destroyed) {
				throw new ConnectionFactoryException("Connection factory for " + _server + " is destroyed");
			}
			Workspace workspace = new Workspace(_server, user.getName());
			return new ConnectionInterface() {
				public org.omg.CORBA.Object getObject() { return workspace; }
				public void close() { workspace.Close(); }
			};
		}

		@Override
		public ConnectionFactoryAdminInterface getAdminInterface() {
			return this;
		}

		@Override
		public void destroy() {
			_destroyed = true;
		}
	}
}
