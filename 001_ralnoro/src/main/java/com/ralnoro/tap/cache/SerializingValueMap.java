/*
 * Presents a map whose values are kept in a backing map as Java-serialized byte arrays. Each write
 * serializes the value and each read deserializes a fresh object graph. Changing a returned value
 * therefore does not change the stored one until it is put again. Keys go to the backing map
 * unchanged, and keySet is the backing map's own view. Deserialization resolves classes through
 * the given class loader, and the entry view applies the same conversions to the backing map's
 * entries.
 */
package com.ralnoro.tap.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SerializingValueMap<K, V> extends AbstractMap<K, V> implements Map<K, V> {

	/**
	 * Used both as the thread context loader and for resolving classes while values are read back.
	 */
	private final ClassLoader _classLoader;
	private final Map         _delegate;

	public SerializingValueMap(ClassLoader classLoader, Map delegate) {
		_classLoader = classLoader;
		_delegate = delegate;
	}
	
	public SerializingValueMap(Map delegate) {
		// Defaults to the loader that loaded this class.
		this(SerializingValueMap.class.getClassLoader(), delegate);
	}
	
	protected Object makeObject(byte[] bytes) {
		// A null byte array stands for a null value or a missing key, so both read back as null.
		if (bytes == null) { return null; }
		ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();
		// The context loader is swapped for the duration of readObject so code run during
		// deserialization sees it. The finally block restores the caller's loader even when
		// reading fails.
		Thread.currentThread().setContextClassLoader(_classLoader);
		try {
			ObjectInputStream deSerializer = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						// Classes are looked up in the configured loader first, without
						// initializing them; only if that fails does the default ObjectInputStream
						// lookup run.
						return Class.forName(desc.getName(), false, _classLoader);
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			return deSerializer.readObject();
		} catch (Exception e) {
			// Any failure, including a class that cannot be found, surfaces as an unchecked
			// exception.
			throw new RuntimeException("Unable to deSerialize", e);
		} finally {
			Thread.currentThread().setContextClassLoader(origClassLoader);
		}
	}

	protected byte[] makeBytes(Object obj) {
		// Null is stored as null, not as a serialized null.
		if (obj == null) { return null; }
		try {
			ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream serializer = new ObjectOutputStream(memOutputStream);
			serializer.writeObject(obj);
			// Flushing pushes the object stream's buffered data into the byte array before it is
			// copied out.
			serializer.flush();
			return memOutputStream.toByteArray();
		}
		catch (IOException e) {
			throw new RuntimeException("Unable to Serialize",e);
		}
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K,V>>() {
			private final Set<java.util.Map.Entry> _entrySet = _delegate.entrySet();

			@Override
			public Iterator<java.util.Map.Entry<K, V>> iterator() {
				return new Iterator<java.util.Map.Entry<K,V>>() {
					private final Iterator _iterator = _entrySet.iterator();
					@Override
					public boolean hasNext() {
						return _iterator.hasNext();
					}
					@Override
					public java.util.Map.Entry<K, V> next() {
						return new Map.Entry<K,V>() {
							private final java.util.Map.Entry _entry = (java.util.Map.Entry) _iterator.next();

							@Override
							public K getKey() {
								return (K) _entry.getKey();
							}
							@Override
							public V getValue() {
								return (V) SerializingValueMap.this.makeObject((byte[])_entry.getValue());
							}
							@Override
							public V setValue(V value) {
								byte[] newBytes = SerializingValueMap.this.makeBytes(value);
								// The backing entry is updated in place, and its old bytes are
								// turned back into the previous value.
								byte[] bytes = (byte[]) _entry.setValue(newBytes);
								return (V) SerializingValueMap.this.makeObject(bytes);
							}
						};
					}
					@Override
					public void remove() {
						_iterator.remove();
					}
				};
			}
			@Override
			public int size() {
				return _entrySet.size();
			}
			@Override
			public boolean isEmpty() {
				return _entrySet.isEmpty();
			}
			@Override
			public boolean addAll(Collection<? extends Map.Entry<K,V>> c) {
				// Adding entries through the view is rejected; clear and iterator removal go
				// straight to the backing map.
				throw new UnsupportedOperationException();
			}
			@Override
			public void clear() {
				_entrySet.clear();
			}
		};
	}

	@Override
	public int size() {
		return _delegate.size();
	}

	@Override
	public boolean isEmpty() {
		return _delegate.isEmpty();
	}

	@Override
	public boolean containsValue(Object value) {
		// Stored byte arrays compare by identity, so values are compared deserialized, entry by entry.
		return super.containsValue(value);
	}

	@Override
	public boolean containsKey(Object key) {
		return _delegate.containsKey(key);
	}

	@Override
	public V get(Object key) {
		byte[] bytes = (byte[]) _delegate.get(key);
		return (V) makeObject(bytes);
	}

	@Override
	public V put(K key, V value) {
		byte[] newBytes = makeBytes(value);
		byte[] bytes = (byte[]) _delegate.put(key,newBytes);
		// Returns the previous value by deserializing the bytes it replaced. A put therefore costs
		// one serialization, plus one deserialization when a value existed.
		return (V) makeObject(bytes);
	}

	@Override
	public V remove(Object key) {
		byte[] bytes = (byte[]) _delegate.remove(key);
		return (V) makeObject(bytes);
	}

	@Override
	public void clear() {
		_delegate.clear();
	}

	@Override
	public Set<K> keySet() {
		return _delegate.keySet();
	}

}
