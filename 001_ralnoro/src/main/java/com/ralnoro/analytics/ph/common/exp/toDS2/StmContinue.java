/*
 * Translates this statement into DS2 by emitting the node's own source text followed by a
 * semicolon.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

@SuppressWarnings("serial")
public class StmContinue extends DS2TranslationTree {

	public StmContinue(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		// The keyword is reused as written, so its spelling and case pass through unchanged.
		return this.getText() + ";";
	}
}
