package com.ralnoro.analytics.ph.common.exp;

import java.io.Serializable;

/**
 * Represents a function parameter.
 */
public class FunctionParameter implements Serializable {

	/**
	 * The parameter type.
	 */
	private final ParseTreeType _type;

	/**
	 * The parameter name.
	 */
	private final String _name;

	/**
	 * True if the parameter is constant.
	 */
	private final boolean _isConst;

	public enum IsConst {
		True, False
	}

	/**
	 * @param type
	 *            of the parameter.
	 */
	public FunctionParameter(ParseTreeType type) {
		// Parameters are constant unless a caller passes IsConst.False.
		this(type, null, IsConst.True);
	}

	/**
	 * @param type
	 *            of the parameter.
	 * @param isConst
	 *            marks the parameter as constant or non-constant
	 */
	public FunctionParameter(ParseTreeType type, IsConst isConst) {
		this(type, null, isConst);
	}

	/**
	 * @param type
	 *            of the parameter.
	 * @param name
	 */
	public FunctionParameter(ParseTreeType type, String name) {
		this(type, name, IsConst.True);
	}

	/**
	 * @param type
	 *            of the parameter.
	 * @param name
	 * @param isConst
	 */
	public FunctionParameter(ParseTreeType type, String name, IsConst isConst) {
		_type = type;
		// Null is stored as the empty string, so _name is never null afterwards. That lets equals
		// call equalsIgnoreCase on it without a null check.
		_name = null == name ? "" : name;
		_isConst = isConst == IsConst.True;
	}

	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();

		// TYPE [name]
		if (_isConst) {
			// Letter case encodes constness: an upper-case type is constant and a lower-case type
			// is not.
			buf.append(_type.toString().toUpperCase());
		} else {
			buf.append(_type.toString().toLowerCase());
		}
		// _name is never null, so this always appends. An unnamed parameter prints as the type
		// followed by one trailing space.
		if (null != _name) {
			buf.append(" " + _name);
		}

		return buf.toString();
	}

	@Override
	public boolean equals(Object rhsObj) {
		if (!(rhsObj instanceof FunctionParameter))
			return false;
		FunctionParameter rhs = (FunctionParameter) rhsObj;
		// Names compare case-insensitively and types by identity. Two unnamed parameters are equal
		// when their type and constness match.
		return _type == rhs._type && _name.equalsIgnoreCase(rhs._name) && _isConst == rhs._isConst;
	}

	public ParseTreeType getType() {
		return _type;
	}

	public String getName() {
		return _name;
	}

	public boolean isConst() {
		return _isConst;
	}
}
