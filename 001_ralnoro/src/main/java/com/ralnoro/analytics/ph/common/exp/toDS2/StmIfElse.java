package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

import java.util.ArrayList;
import java.util.List;

public class StmIfElse extends DS2TranslationTree {
	
	private DS2TranslationTree _condition;
	private DS2TranslationTree _ifBlock;
	private DS2TranslationTree _elseBlock;
	
	public StmIfElse(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmIfElse inVal) {
		super(inVal);
		
		_condition = (DS2TranslationTree)factory.createClass(inVal.get_condition());
		_ifBlock = (DS2TranslationTree)factory.createClass(inVal.get_ifBlock());
		_elseBlock = (DS2TranslationTree)factory.createClass(inVal.get_elseBlock());
	}
	
	public String exec(ParseTreeContext cxt) {
		// The DO test is made on the translated nodes, so a block that is already a DO block is
		// not wrapped a second time.
		return(exec(cxt,_condition, _ifBlock, (_ifBlock instanceof StmDo), _elseBlock, (_elseBlock instanceof StmDo)));
	}
	
	/**
	 * Static so that other translators can produce an IF/THEN/ELSE without building a node;
	 * elseBlock may be null, in which case no ELSE is written.
	 */
	public static String exec(ParseTreeContext cxt, DS2TranslationTree condition, DS2TranslationTree ifBlock, boolean ifBlockIsDo, DS2TranslationTree elseBlock, boolean elseBlockIsDo) {
		// Build the statement as a list of tokens and format them together.
		List<String> tokens = new ArrayList<String>();
		
		tokens.add("IF");
		tokens.add("(");
		tokens.add(condition.exec(cxt));
		tokens.add(")");
		tokens.add("THEN");
		// DS2 THEN takes a single statement, so a block made of several statements is only valid
		// once it sits inside DO; ... END;.
		if (!ifBlockIsDo) {
			// Wrap a block that is not already a DO block in DO ... END.
			tokens.add("DO");
			tokens.add(";");
		}
		tokens.add(ifBlock.exec(cxt));
		if (!ifBlockIsDo) {
			tokens.add("END");
			tokens.add(";");
		}
		// A null else block means there is no ELSE branch, and its flag is ignored.
		if (null != elseBlock) {
			tokens.add("ELSE");
			if (!elseBlockIsDo) {
				// Wrap a block that is not already a DO block in DO ... END.
				tokens.add("DO");
				tokens.add(";");
			}
			tokens.add(elseBlock.exec(cxt));
			if (!elseBlockIsDo) {
				tokens.add("END");
				tokens.add(";");
			}
		}
		
		return DS2FormattedWriter.asTokens(tokens.toArray(new String[0]));
	}
}
