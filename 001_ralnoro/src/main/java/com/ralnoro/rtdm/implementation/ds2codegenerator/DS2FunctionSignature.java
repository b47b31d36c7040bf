/*
 * Holds a function name and an ordered list of DS2 parameter type names. The list is built from a
 * plain name, from a method definition, or from a parameter list in a given encoding. toString
 * renders the signature as name(type1, type2). equals compares the name and then the types
 * position by position, so two signatures match only when both agree exactly.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.ArrayList;
import java.util.List;

public class DS2FunctionSignature  {
	private final String  _fnName;
	private List<String> _parameters;
	
	public DS2FunctionSignature(String fnName) {
		_fnName = fnName;
		this._parameters = new ArrayList<String>();
	}
	
	/**
	 * Input parameters are added before output parameters, so the type order follows that layout.
	 */
	public DS2FunctionSignature(ActivityMethodDefinitionType methodDef) {
		_fnName = methodDef.getName();
		this._parameters = new ArrayList<String>();
		
		for (ParameterDefinitionType paramDef : methodDef.getInputParameters()) {
			addParameter(paramDef);
		}
		
		for (ParameterDefinitionType paramDef : methodDef.getOutputParameters()) {
			addParameter(paramDef);
		}
	}
	
	public DS2FunctionSignature(String fnName, DS2ActivityMethodParameterList paramList, DS2Emitter.ParameterEncodingType encoding) {
		_fnName = fnName;
		this._parameters = paramList.getParameterTypes(encoding);
	}
	
	
	/**
	 * Adds the value of every property named DS2DataType. A parameter without such a property adds
	 * no type, and one with several adds each of them.
	 */
	private void addParameter(ParameterDefinitionType paramDef) {
		List<PropertyType> properties = paramDef.getProperties();
		for (PropertyType curProp : properties) {
			if ( curProp.getName().equals("DS2DataType") ) {
				_parameters.add(curProp.getValue());
			}
		}
	}
	
	public String toString() {
		StringBuilder retVal = new StringBuilder();
		retVal.append(_fnName);
		retVal.append("(");
		
		boolean bFirst = true;
		for (String curParamType : _parameters) {
			if  (!bFirst) {
				retVal.append(", ");
			}
			retVal.append(curParamType);
			bFirst = false;
		}
		
		retVal.append(")");
		return retVal.toString();
	}
	
	public boolean equals(Object rhsObj) {
		if (rhsObj instanceof DS2FunctionSignature) {
			DS2FunctionSignature rhs = (DS2FunctionSignature)rhsObj;
			if (!rhs._fnName.equals(_fnName)) {
				return false;
			}
			
			if (rhs._parameters.size() != _parameters.size()) {
				return false;
			}
		
			int ndx = 0;
			for (String curParamType : _parameters) {
				if (!curParamType.equals(rhs._parameters.get(ndx))) {
					return false;
				}
				++ndx;
			}
			
			return true;
		}
		
		return false;
	}
}
