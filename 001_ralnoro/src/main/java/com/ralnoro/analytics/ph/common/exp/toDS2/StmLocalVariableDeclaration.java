/*
 * Translates a local variable declaration into DS2. The data type read from the source node at
 * construction is handed to every child declarator, and their outputs are concatenated with no
 * separator added.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

public class StmLocalVariableDeclaration extends DS2TranslationTree {

	private DataTypes _type;
	
	public StmLocalVariableDeclaration(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmLocalVariableDeclaration inVal) {
		super(factory, inVal);
		
		_type = inVal.get_type();
	}
	
	public String exec(ParseTreeContext cxt) {
		StringBuilder retVal = new StringBuilder();
		
		for (DS2TranslationTree curNode : getChildren()) {
			// A child that is not a VariableDeclarator fails this cast with a ClassCastException.
			VariableDeclarator varDecl = (VariableDeclarator)curNode;
			retVal.append(varDecl.exec(_type));
		}
		
		return(retVal.toString());
	}

}
