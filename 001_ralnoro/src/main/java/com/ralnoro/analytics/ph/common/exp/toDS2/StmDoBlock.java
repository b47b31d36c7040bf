/*
 * Translates a DO loop body into DS2 in two passes over its children. Local variable declarations
 * come first, then every other statement, each on a new line and in its original relative order.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

@SuppressWarnings("serial")
public class StmDoBlock extends DS2TranslationTree {

	public StmDoBlock(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	public String exec(ParseTreeContext cxt) {
		StringBuilder retVal = new StringBuilder();

		// output any variable declarations first
		for (DS2TranslationTree curNode : this.getChildren()) {
			// Hoisting declarations ahead of statements means children [assignment, declaration]
			// are emitted as the declaration, then the assignment.
			if (curNode instanceof StmLocalVariableDeclaration) {
				retVal.append("\n" + curNode.exec(cxt));
			}
		}

		// then all of the other statements
		for (DS2TranslationTree curNode : this.getChildren()) {
			if (!(curNode instanceof StmLocalVariableDeclaration)) {
				retVal.append("\n" + curNode.exec(cxt));
			}
		}

		return retVal.toString();
	}

}
