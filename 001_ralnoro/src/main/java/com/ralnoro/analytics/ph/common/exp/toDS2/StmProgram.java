/*
 * Translates a whole program by translating each child in order and appending a newline after each
 * result; a program with no children yields the empty string.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class StmProgram extends DS2TranslationTree {

	public StmProgram(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}
	
	public String exec(ParseTreeContext cxt) {
		String retVal = "";
		
		for (DS2TranslationTree curNode : getChildren()) {
			retVal += curNode.exec(cxt) + "\n";
		}
		
		return(retVal);
	}
}
