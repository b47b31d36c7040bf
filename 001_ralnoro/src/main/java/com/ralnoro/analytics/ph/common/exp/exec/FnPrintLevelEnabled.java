/*
 * Reports whether the context's user logger is enabled at the level named by the first argument.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/*
 * FnPrintLevelEnabled - Impl of fn PrintLevelEnabled that determines whether print statements at the specific 
 *                       priority level are enabled
 */
public class FnPrintLevelEnabled extends FunctionCallBuiltin {
	private static final long serialVersionUID = 1L;

	public FnPrintLevelEnabled(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String priorityArg = getArg(1).getStringValue(cxt);
		// Names are matched case-sensitively against TRACE, DEBUG, INFO, WARN, ERROR and FATAL,
		// using the same lookup FnPrint uses. Any other text maps to null.
		Level priority = FnPrint.stringToPriority( priorityArg );

		Logger logger = cxt.getUserLogger();
		return logger.isEnabled(priority);
	}
}
