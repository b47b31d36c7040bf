package com.ralnoro.tap.buffer.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the stream it wraps; close is handed to closeInternal, so a subclass decides what
 * closing means (for example returning the owner of the stream to a pool).
 */
public abstract class DelegatingInputStream extends FilterInputStream {

	protected DelegatingInputStream(InputStream delegate) {
		super(delegate);
	}

	@Override
	public void close() throws IOException {
		// The wrapped stream is not closed here. Only closeInternal decides, so a subclass that
		// does nothing there leaves it open.
		closeInternal(in);
	}

	protected abstract void closeInternal(InputStream delegate) throws IOException;
}
