package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.Iterator;
import java.util.List;

public class VariableListLoader {

	/**
	 * Creates and returns a basic variable list
	 * @return the variable list
	 */
	public static VariableList createVariableList() {
		return new VariableList();
	}


	/**
	 * Creates a variable list from a list of ParameterDefinitionType by
	 * reading all the parameter definitions
	 * @param vars ParameterDefinitionTypes list
	 * @return the created variable list
	 */
	public static VariableList createVariableList(List<ParameterDefinitionType> vars) {
		VariableList vl = new VariableList();
		//variable stored in the list called variable pool are created using the ParameterDefinitionType
		Iterator<ParameterDefinitionType> it = vars.iterator();
		while(it.hasNext())
		{
			ParameterDefinitionType pdt = it.next();
			// When names repeat, only the first definition is kept.
			if (!vl.contains(pdt.getName()))
			{
				add(vl, new Variable(pdt.getName(),pdt.getType(), pdt.isArray()));
			}

		}
		return vl;
	}

	
	/**
	 * Creates a new variable list holding the same variable references as the provided one.
	 * @return a new variable list
	 */
	public static VariableList copyVariableList(VariableList inVarList) {
		VariableList retVal = new VariableList();
		
	    for(Iterator<String> itVars = inVarList.keyIterator();itVars.hasNext();) {
	    	String varName =  itVars.next();
			// Shares the same Variable objects rather than copying them, so value changes show in
			// both lists. The key names are kept as they are.
			add(retVal, varName, inVarList.getReference(varName));
		}
		return retVal;
	}
	
	/**
	 * Appends a new variable
	 * @param varList
	 * @param var
	 */
	public static void add(VariableList varList, Variable var) {
		varList.add(var);
	}


	/**
	 * Adds a new variable with a given entry name
	 * 
	 * @param varList
	 * @param name
	 * @param var
	 */
	public static void add(VariableList varList, String name, Variable var) {
		// The entry name can differ from the variable's own name.
		varList.add(name, var);
	}


	
}
