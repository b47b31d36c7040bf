package com.ralnoro.tap.buffer;

/**
 * Creates the buffers a caller writes and reads; the caller closes each one when done.
 */
public interface TAPBufferFactory {

	/**
	 * Each call gives a new buffer, and the caller must close it.
	 */
	public TAPBuffer create();
}
