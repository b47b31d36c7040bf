/*
 * Declarator for a scalar variable: it only clears the flag that exec passes with the data type to
 * ParseTreeType.valueOf.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;

public class VariableDeclaratorScalar extends VariableDeclarator {
	
	public VariableDeclaratorScalar(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory,(com.ralnoro.analytics.ph.common.exp.VariableDeclarator)inVal);
		
		_isArray = false;
	}

}
