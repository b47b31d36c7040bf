/*
 * Hands out buffers taken from a commons-pool ObjectPool, each reset and wrapped so that closing
 * it returns it to the pool. The inner PooledObjectFactory creates new pool entries from the
 * configured TAPBufferFactory and closes them when the pool destroys them. The pool is built
 * outside this class using getPooledObjectFactory and injected through setPool. The factory must
 * be set before the pool makes its first object.
 */
package com.ralnoro.tap.buffer.impl.pool;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.tap.buffer.TAPBuffer;
import com.ralnoro.tap.buffer.TAPBufferFactory;

import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class PooledTAPBufferFactory implements TAPBufferFactory {

	public class PoolableTAPBufferFactory implements PooledObjectFactory {

		@Override
		public void activateObject(PooledObject pooledObject) throws Exception {
			// do nothing;
		}

		@Override
		public void destroyObject(PooledObject pooledObject) throws Exception {
			TAPBuffer buffer = (TAPBuffer) pooledObject.getObject();
			// Closes the raw buffer the pool holds, not a pooled wrapper, so the buffer is
			// actually released.
			buffer.close();
		}

		@Override
		public PooledObject makeObject() throws Exception {
			TAPBuffer buffer = _factory.create();
			return new DefaultPooledObject(buffer);
		}

		@Override
		public void passivateObject(PooledObject pooledObject) throws Exception {
			// do nothing;
		}

		@Override
		public boolean validateObject(PooledObject pooledObject) {
			// Every idle buffer is accepted, so validation never evicts one.
			return true;
		}

	}

	private ObjectPool      _pool;
	private TAPBufferFactory            _factory;
	private PoolableTAPBufferFactory   _pooledObjectFactory;

	public PooledObjectFactory getPooledObjectFactory() {
		// Created lazily on first call and then reused, so the pool and any other caller share one
		// instance.
		if (_pooledObjectFactory == null) {
			_pooledObjectFactory = new PoolableTAPBufferFactory();
		} 
		return _pooledObjectFactory;
	}

	public ObjectPool getPool() {
		return _pool;
	}

	public void setPool(ObjectPool pool) {
		this._pool = pool;
	}

	public TAPBufferFactory getFactory() {
		return _factory;
	}

	public void setFactory(TAPBufferFactory factory) {
		this._factory = factory;
	}

	@Override
	public TAPBuffer create() {
		if (_pool == null) {
			throw new IllegalStateException("Pool not set!");
		}
		try {
			TAPBuffer buffer = (TAPBuffer) _pool.borrowObject();
			// Reset before wrapping so each borrower starts from a reset buffer, whatever the
			// previous user left in it.
			buffer.reset();
			return new PooledDelegatingTAPBuffer(_pool, buffer);
		} catch (RTDMException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RTDMException(e);
		}
	}

	public void shutdown() {
		try {
			_pool.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
