/*
 * Renders the condition of a DO loop as DS2 text: the loop kind read from the source node at
 * construction picks the keyword, and the translated first argument goes inside parentheses, as in
 * WHILE ( x < 5 ).
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

public class StmDoCondition extends DS2TranslationTree {
	
	private final com.ralnoro.analytics.ph.common.exp.StmDoCondition.Type _type;
	
	public StmDoCondition(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmDoCondition inVal) {
		super(factory, inVal);
		
		_type = inVal.getConditionType();
	}
	
	public String exec(ParseTreeContext cxt) {
		String strType = null;
		
		// Any condition type other than WHILE falls through to UNTIL.
		strType = (_type == com.ralnoro.analytics.ph.common.exp.StmDoCondition.Type.WHILE) ? "WHILE" : "UNTIL";
		
		String retVal = DS2FormattedWriter.asTokens(new String[]
						{ 	strType,
							"(",
							getArg(1).exec(cxt),
							")"
						});
		
		return(retVal);
	}
}
