// Stand-in for the maker's metadata repository connection: searches and browses the LocalServer's objects until closed.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalOMIRepository implements OMIRepositoryInterface {
	/** The object type and an optional [@Attribute='value'] condition of a browse template's XMLSELECT. */
	private static final Pattern XMLSELECT = Pattern.compile("<XMLSELECT\\s+search=\"(\\w+)(?:\\[@(\\w+)='([^']*)'\\])?\"");

	private final LocalServer _server;
	private final String _name;
	private final String _host;
	private volatile boolean _closed;

	public LocalOMIRepository(LocalServer server, String name, String host) {
		_server = server;
		_name = name;
		_host = host;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List search(Filter filter) throws ServiceException {
		return getServer().search(filter);
	}

	/** The filter's template selects type and attribute value; without a template the filter's type and name do. */
	@Override
	@SuppressWarnings("rawtypes")
	public List browseSearch(Filter filter) throws ServiceException {
		LocalServer server = getServer();
		if (filter.getOMRTemplate() == null) {
			return server.search(filter);
		}
		Matcher m = XMLSELECT.matcher(filter.getOMRTemplate());
		if (!m.find()) {
			throw new ServiceException("Browse template has no XMLSELECT search: " + filter.getOMRTemplate());
		}
		return server.find(m.group(1), filter.getName(), m.group(2), m.group(3));
	}

	@Override
	public String getHost() throws ServiceException {
		getServer();
		return _host;
	}

	@Override
	public LocalServer getServer() throws ServiceException {
		if (_closed) {
			throw new ServiceException("Connection to repository " + _name + " is closed");
		}
		return _server;
	}

	@Override
	public void close() {
		_closed = true;
	}

	@Override
	public String toString() {
		return _name + "@" + _host;
	}
}
