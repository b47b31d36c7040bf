// Stand-in for the maker's connection factory administration: ends the factory.
package com.ralnoro.services.connection;

public interface ConnectionFactoryAdminInterface {
	void destroy() throws ConnectionFactoryException;
}
