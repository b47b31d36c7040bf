/*
 * CacheAdaptor over a raw Map whose values are Java-serialized byte arrays: put serializes, get
 * deserializes, and keys pass through unchanged. Deserialization resolves classes through the
 * class loader given at construction, falling back to the stream's default resolution. The public
 * methods are final and only log before delegating to protected _get, _put, _remove and _keySet,
 * which subclasses can override. The no-argument constructor leaves the backing map null, so
 * setBacking must be called before any access.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import com.ralnoro.analytics.ph.RTDMException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerializingMapAdaptor implements CacheAdaptor {
	private static final Logger _logger = LogManager.getLogger(SerializingMapAdaptor.class);
	
	private final ClassLoader _classLoader;
	@SuppressWarnings("rawtypes")
	private Map _backing;

	@SuppressWarnings("rawtypes")
	public SerializingMapAdaptor( final ClassLoader classLoader, final Map backing ) {
		_classLoader = classLoader;
		_backing = backing;
	}

	@SuppressWarnings("rawtypes")
	public SerializingMapAdaptor( final Map backing ) {
		this(SerializingMapAdaptor.class.getClassLoader(), backing);
	}

	public SerializingMapAdaptor() {
		this(SerializingMapAdaptor.class.getClassLoader(), null);
	}

	@SuppressWarnings("rawtypes")
	public Map getBacking() {
		return _backing;
	}

	@SuppressWarnings("rawtypes")
	public void setBacking( final Map backing ) {
		_backing = backing;
	}

	@SuppressWarnings("unchecked")
	protected <T> T makeObject( final byte[] bytes ) {
		// Null bytes, from a missing key or a stored null, map back to null without opening a
		// stream.
		if( bytes == null ) {
			return null;
		}
		// Classes are resolved through _classLoader, and the context class loader is switched for
		// the read as well. It is restored in finally even if the read fails.
		ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(_classLoader);
		try
		{
			ObjectInputStream deSerializer = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				@Override
				protected Class<?> resolveClass( final ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
					try {
						// Passing false loads the class without running its static initializers;
						// if _classLoader cannot find it, the stream's own resolution is tried.
						return Class.forName(desc.getName(), false, _classLoader);
					}
					catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			return (T)deSerializer.readObject();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to deSerialize", e);
		}
		finally {
			Thread.currentThread().setContextClassLoader(origClassLoader);
		}
	}

	protected <T> byte[] makeBytes( final T obj ) {
		// Null is not serialized; the backing map receives a null value instead.
		if( obj == null ) {
			return null;
		}
		try
		{
			ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream   serializer       = new ObjectOutputStream(memOutputStream);
			serializer.writeObject(obj);
			serializer.flush();
			return memOutputStream.toByteArray();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to Serialize", e);
		}
	}

	@Override
	final public <T> T get(final String compoundKey) throws RTDMException {
		_logger.trace( "SerializingMapAdaptor: Getting object at key:"+compoundKey );
		return _get( compoundKey );
	}

	@Override
	final public <T> void put(final String compoundKey, final T value) throws RTDMException {
		_logger.trace( "SerializingMapAdaptor: Putting object at key:"+compoundKey );
		_put( compoundKey, value );
	}

	@Override
	final public void remove(final String compoundKey) throws RTDMException {
		_logger.trace( "SerializingMapAdaptor: Removing object from key:"+compoundKey );
		_remove( compoundKey );
	}

	@Override
	final public Set<String> keySet() throws RTDMException {
		_logger.trace( "SerializingMapAdaptor: Getting keys" );
		return _keySet();
	}

	protected <T> T _get(final String compoundKey) throws RTDMException {
		// A non-byte[] value in the map fails this cast with ClassCastException before
		// deserialization. Each get builds new objects, so changes to a returned object stay local
		// until it is put again.
		byte[] bytes = (byte[])_backing.get( compoundKey );
		return makeObject(bytes);
	}

	@SuppressWarnings("unchecked")
	protected <T> void _put(final String compoundKey, final T value) throws RTDMException {
		byte[] newBytes = makeBytes(value);
		_backing.put( compoundKey, newBytes );
	}

	protected void _remove(final String compoundKey) throws RTDMException {
		_backing.remove( compoundKey );
	}

	@SuppressWarnings("unchecked")
	protected Set<String> _keySet() throws RTDMException {
		// The key set comes straight from the backing map, cast without checking.
		return (Set<String>)_backing.keySet();
	}
}
