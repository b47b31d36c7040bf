package com.ralnoro.rtdm.smartobj.serializable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of item a repository holds. A type-safe enumeration: each constant is the only
 * instance of its kind (also after deserialisation), so it can be compared with ==.
 */
public final class RDMSmartType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Must be declared before the constants. Static initialisers run in text order and each
	 * constructor registers itself here, so the map has to exist first.
	 */
	private static final Map<String, RDMSmartType> _byName = new LinkedHashMap<String, RDMSmartType>();

	public static final RDMSmartType ACTIVITY = new RDMSmartType("ACTIVITY");
	public static final RDMSmartType EVENT = new RDMSmartType("EVENT");
	public static final RDMSmartType FLOW = new RDMSmartType("FLOW");
	public static final RDMSmartType RESOURCE = new RDMSmartType("RESOURCE");
	public static final RDMSmartType VARIABLE = new RDMSmartType("VARIABLE");

	private final String _name;

	/**
	 * A second constant with the same name would replace the earlier one in the map.
	 */
	private RDMSmartType(String name) {
		_name = name;
		_byName.put(name, this);
	}

	/** All types, in declaration order. */
	public static Collection<RDMSmartType> values() {
		return Collections.unmodifiableCollection(_byName.values());
	}

	/** The type whose toString() is the given text. */
	public static RDMSmartType fromString(String name) {
		RDMSmartType type = _byName.get(name);
		if (type == null) {
			throw new IllegalArgumentException("Unknown smart type: " + name);
		}
		return type;
	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Swaps a deserialised copy for the registered constant, which keeps == comparisons valid. An
	 * unknown name fails with IllegalArgumentException.
	 */
	private Object readResolve() {
		return fromString(_name);
	}
}
