/*
 * Renders the iteration header of an indexed DO loop as DS2 text. The constructor turns the source
 * node's counter, start, stop and increment parts into translation nodes through the factory. exec
 * then joins their translated text as tokens in the form counter = start TO stop, with BY step
 * after it.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

public class StmDoIncrement extends DS2TranslationTree {
	
	private LValue _idNode;
	private DS2TranslationTree _startValueNode;
	private DS2TranslationTree _stopValueNode;
	private DS2TranslationTree _incrementNode;
	
	public StmDoIncrement(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmDoIncrement inVal) {
		super(inVal);
		
		_idNode = (LValue)factory.createClass(inVal.get_idNode());
		_startValueNode = (DS2TranslationTree)factory.createClass(inVal.get_startValueNode());
		_stopValueNode = (DS2TranslationTree)factory.createClass(inVal.get_stopValueNode());
		_incrementNode = (DS2TranslationTree)factory.createClass(inVal.get_incrementNode());
	}
	
	public String exec(ParseTreeContext cxt) {
		String retVal = DS2FormattedWriter.asTokens(new String[]
						{
							_idNode.exec(cxt),
							"=",
							_startValueNode.exec(cxt),
							"TO",
							_stopValueNode.exec(cxt)
						});
		
		// The BY clause is added only when an increment node exists, so i = 1 TO 10 stays as it is
		// and a step of 2 gives i = 1 TO 10 BY 2.
		if (null != _incrementNode) {
			retVal = DS2FormattedWriter.asTokens(new String[]
						{
							retVal,
							"BY",
							_incrementNode.exec(cxt)
						});
		}
		
		return(retVal);
	}
}
