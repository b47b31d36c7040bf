/*
 * Holds a variable's type and its list of value strings on top of the common managed-object
 * fields. It maps them to a "variable" XML element, with the type as an optional attribute and
 * each value string as an "item" child inside a "value" wrapper. fromJAXB builds one from a global
 * variable definition by handing a fresh instance to DTOFactory.populate.
 */
package com.ralnoro.dcsv.rest.dto;

import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "variable")
public class Variable extends ManagedObject {
	/**
	 * Both constructors pass this to the parent, so every instance reports version 1.
	 */
	private static final int VERSION = 1;

	private String _type;

	private List<String> _value;

	public Variable() {
		super();
		this.setVersion(VERSION);
	}

	public Variable(final String id, final String label, final String description, final String created,
			final String modified, final String lastModifiedBy, final String type, final List<String> value) {
		super(VERSION, id, label, description, created, modified, lastModifiedBy);
		_type = type;
		_value = value;
	}

	@XmlAttribute(required = false)
	public String getType() {
		return _type;
	}

	public void setType(final String type) {
		_type = type;
	}

	@XmlElementWrapper(name = "value")
	@XmlElement(name = "item")
	public List<String> getValue() {
		return _value;
	}

	public void setValue(final List<String> expressions) {
		_value = expressions;
	}

	@Override
	public String toString() {
		return "Variable [parent=" + super.toString() + ", _type=" + _type + ", _value=" + _value + "]";
	}

	public static Variable fromJAXB(final GlobalVariableDefinition globalVariableDefinition) {
		if (globalVariableDefinition == null) {
			// A null definition yields null rather than an empty DTO, so callers must check the
			// result.
			return null;
		}
		final Variable retVal = new Variable();
		DTOFactory.populate(retVal, globalVariableDefinition);
		return retVal;
	}
}
