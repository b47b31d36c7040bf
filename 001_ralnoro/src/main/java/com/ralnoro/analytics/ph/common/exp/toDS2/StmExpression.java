/*
 * Emits an expression statement in DS2: the translated first argument followed by a semicolon, so
 * f(x) becomes f(x);.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class StmExpression extends DS2TranslationTree {

	public StmExpression(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}
	
	public String exec(ParseTreeContext cxt) {
		return(getArg(1).exec(cxt) + ";");
	}
}
