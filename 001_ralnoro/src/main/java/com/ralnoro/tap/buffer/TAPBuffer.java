package com.ralnoro.tap.buffer;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A reusable byte buffer: written through its output stream, read back through its input stream,
 * and emptied by reset so that it can be used again.
 */
public interface TAPBuffer extends Closeable {

	public InputStream getInputStream();

	public OutputStream getOutputStream();

	/**
	 * isReadable and isWritable report which of the two streams may be used in the buffer's
	 * current state.
	 */
	public boolean isClosed();

	public boolean isReadable();

	public boolean isWritable();

	public void reset();
}
