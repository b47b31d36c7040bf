/*
 * Holds one global variable's definition together with its list of value expressions, answering
 * name, type and array flag by delegating to the definition. The expressions come either from the
 * definition's own values or from a caller-supplied list, are copied into an internal list at
 * construction, and are handed out only as a read-only view.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobalVariable implements Serializable {

	private static final long serialVersionUID = -980957773037355981L;
	private final GlobalVariableDefinition _metadata;
	/**
	 * Filled once in a constructor; addAll copies the element references, so later changes to the
	 * source list do not reach this list.
	 */
	private final List<String> _expressions = new ArrayList<String>();
	
	public GlobalVariable(GlobalVariableDefinition metadata) {
		_metadata = metadata;
		_expressions.addAll(_metadata.getValues());
	}
	
	/**
	 * Uses the given expressions in place of the definition's values, whose list is ignored on
	 * this path.
	 */
	public GlobalVariable(GlobalVariableDefinition metadata, List<String> expressions) {
		_metadata = metadata;
		_expressions.addAll(expressions);
	}
	
	public GlobalVariableDefinition getMetadata() {
		return _metadata;
	}
	
	public String getName() {
		return _metadata.getName();
	}
	
	public DataTypes getType() {
		return _metadata.getType();
	}
	
	public boolean isArray() {
		return _metadata.isArray();
	}
	
	public List<String> getExpressions() {
		return Collections.unmodifiableList(_expressions);
	}
	
	/**
	 * Each expression is preceded by a space, so for expressions a and b the tail reads
	 * "Expressions:[ a b]", and an empty list gives "Expressions:[]".
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Name:");
		result.append(getName());
		result.append(", ");
		result.append("Type:");
		result.append(getType().toString());
		result.append(", ");
		result.append("isArray:");
		result.append(isArray());
		result.append(", ");
		result.append("Expressions:[");
		for(String s : _expressions) {
			result.append(" ");
			result.append(s);
		}
		result.append("]");
		return(result.toString());
	}
}
