/*
 * Translates a DO loop node into a DS2 DO block: a header with the optional increment and
 * condition clauses, then the body's translation, then END. The constructor uses the factory to
 * build all three parts.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

@SuppressWarnings("serial")
public class StmDo extends DS2TranslationTree {

	StmDoIncrement _increment;
	StmDoCondition _condition;
	StmDoBlock _body;

	public StmDo(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmDo inVal) {
		super(inVal);
		_increment = ((StmDoIncrement) factory.createClass(inVal.get_increment()));
		_condition = ((StmDoCondition) factory.createClass(inVal.get_condition()));
		_body = ((StmDoBlock) factory.createClass(inVal.get_body()));
	}

	@Override
	public String exec(ParseTreeContext cxt) {

		StringBuilder retVal = new StringBuilder();
		retVal.append("DO");
		// Increment and condition are each optional; with neither, the header is just DO;. The
		// body is always translated.
		if (null != _increment) {
			retVal.append(" " + _increment.exec(cxt));
		}
		if (null != _condition) {
			retVal.append(" " + _condition.exec(cxt));
		}
		retVal.append(";");
		retVal.append("\n" + _body.exec(cxt));
		retVal.append("\nEND;");

		return retVal.toString();
	}

}
