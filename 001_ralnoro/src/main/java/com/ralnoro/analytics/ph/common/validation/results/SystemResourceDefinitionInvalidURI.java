/*
 * Abstract base for system resource definitions whose URI is invalid. It stores the URI and an int
 * position, which both getters and the message arguments expose. Concrete resource kinds subclass
 * it and pass all three values through.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class SystemResourceDefinitionInvalidURI extends
		InvalidSystemResourceDefinition {
	private static final long serialVersionUID = -8815187868445583472L;

	private final String _uri;
	private final int _position;

	public SystemResourceDefinitionInvalidURI(String systemResourceName,
			String uri, int position) {
		super(systemResourceName);
		this._uri = uri;
		this._position = position;
	}
	
	public String getUri() {
		return _uri;
	}
	
	public int getPosition() {
		return _position;
	}

	@Override
	protected List<Object> getMessageParameters() {
		// The URI is appended first and then the position, which is autoboxed to an Integer, after
		// the parent's own arguments.
		List<Object> c = super.getMessageParameters();
		c.add(_uri);
		c.add(_position);
		return c;
	}

}
