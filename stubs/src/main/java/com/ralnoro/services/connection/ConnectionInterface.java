// Stand-in for the maker's server connection: the remote object it reaches, until closed.
package com.ralnoro.services.connection;

public interface ConnectionInterface {
	org.omg.CORBA.Object getObject();

	void close();
}
