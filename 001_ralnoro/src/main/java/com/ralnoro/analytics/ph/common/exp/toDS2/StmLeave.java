/*
 * Emits this node's own source text unchanged as a DS2 statement, closed with a semicolon; no
 * children are translated.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class StmLeave extends DS2TranslationTree {

	public StmLeave(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}
	
	public String exec(ParseTreeContext cxt) {
		return(getText() + ";");
	}

}
