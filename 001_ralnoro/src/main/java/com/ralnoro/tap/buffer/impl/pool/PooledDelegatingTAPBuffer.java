/*
 * Wraps a buffer borrowed from a commons-pool ObjectPool so that closing it hands the buffer back
 * to the pool instead of discarding it. After close the delegate is dropped: the state checks
 * report closed, not readable and not writable, and stream or reset calls fail with
 * IllegalStateException. Closing the stream returned by getInputStream also closes this wrapper.
 */
package com.ralnoro.tap.buffer.impl.pool;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.tap.buffer.TAPBuffer;
import com.ralnoro.tap.buffer.impl.DelegatingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.pool2.ObjectPool;

public class PooledDelegatingTAPBuffer implements TAPBuffer {

	private final ObjectPool _pool;
	/**
	 * Set to null once the buffer is returned; null is the closed marker that every method checks.
	 */
	private TAPBuffer        _delegate;

	public PooledDelegatingTAPBuffer(ObjectPool pool, TAPBuffer delegate) {
		_pool = pool;
		_delegate = delegate;
	}

	private void checkDelegate() {
		if (_delegate == null) {
			throw new IllegalStateException("TAPBuffer closed!");
		}
	}

	@Override
	public void close() throws IOException {
		if (_delegate != null) {
			try {
				// If returning fails the delegate stays set, so close can be retried; once it
				// succeeds a second close is a no-op.
				_pool.returnObject(_delegate);
			} catch (IOException e) {
				throw e;
			} catch (RTDMException e) {
				throw e;
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// Checked exceptions from the pool are wrapped, while I/O and runtime ones pass
				// through unchanged.
				throw new RTDMException(e);
			}
			_delegate = null;
		}
	}

	@Override
	public InputStream getInputStream() {
		checkDelegate();
		final PooledDelegatingTAPBuffer outer = this; 
		return new DelegatingInputStream(_delegate.getInputStream()) {
			@Override
			protected void closeInternal(InputStream delegate) throws IOException {
				// Closing the input stream returns the whole buffer to the pool; the output stream
				// is handed out unwrapped, so its close does not do this.
				outer.close();
			}
		};
	}

	@Override
	public OutputStream getOutputStream() {
		checkDelegate();
		return _delegate.getOutputStream();
	}

	@Override
	public boolean isClosed() {
		if (_delegate == null) {
			return true;
		} else {
			return _delegate.isClosed();
		}
	}

	@Override
	public boolean isReadable() {
		if (_delegate == null) {
			return false;
		} else {
			return _delegate.isReadable();
		}
	}

	@Override
	public boolean isWritable() {
		if (_delegate == null) {
			return false;
		} else {
			return _delegate.isWritable();
		}
	}

	@Override
	public void reset() {
		if (_delegate == null) {
			throw new IllegalStateException("TAPBuffer closed!");
		} else {
			_delegate.reset();
		}
	}

}
