package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/*
 * FnPrint - Impl of fn Print that logs to an application specific user logger file
 * 
 *  print(message)
 *      default priority is debug
 *  print(priority, message)
 *      priority may be one of TRACE, DEBUG, INFO, WARN, ERROR, FATAL
 */
public class FnPrint extends FunctionCallBuiltin {
	private static final long serialVersionUID = 1L;
	
	public FnPrint(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		// A second argument means the call is print(priority, message); otherwise the single
		// argument is the message.
		boolean hasPriorityArg = ( null != getOptionalArg(2) );
		
		Level priority = Level.DEBUG;
		if ( hasPriorityArg ) {
			String priorityArg = getArg(1).getStringValue(cxt);
			Level trialPriority = stringToPriority( priorityArg );
			// An unrecognized priority string falls back to DEBUG instead of failing.
			if ( null != trialPriority )
				priority = trialPriority;
		}

		Logger logger = cxt.getUserLogger();
		// The message argument is evaluated only when the level is enabled, so a disabled print
		// skips its cost.
		if ( logger.isEnabled(priority) ) {
			ExecutableTree argNode = hasPriorityArg ? getArg(2) : getArg(1) ;
			logger.log(priority, argNode.getStringValue(cxt));
		}
	}

	/**
	 * Matching is case-sensitive; "warn" returns null. Returns null for any unknown name.
	 */
	protected static Level stringToPriority(String arg) {
		if ( arg.equals("TRACE") )
			return Level.TRACE;
		if ( arg.equals("DEBUG") ) 
			return Level.DEBUG;
		if ( arg.equals("INFO") )
			return Level.INFO;
		if ( arg.equals("WARN") )
			return Level.WARN;
		if ( arg.equals("ERROR") )
			return Level.ERROR;
		if ( arg.equals("FATAL") )
			return Level.FATAL;
		
		return null;
	}
}
