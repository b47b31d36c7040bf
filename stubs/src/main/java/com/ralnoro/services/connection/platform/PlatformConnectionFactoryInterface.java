// Stand-in for the maker's connection factory for one logical server.
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryAdminInterface;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public interface PlatformConnectionFactoryInterface {
	ConnectionInterface getConnection(UserContextInterface user) throws ConnectionFactoryException;

	ConnectionFactoryAdminInterface getAdminInterface();
}
