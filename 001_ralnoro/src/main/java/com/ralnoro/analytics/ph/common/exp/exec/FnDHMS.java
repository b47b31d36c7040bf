package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**Implements the dhms function.*/
public class FnDHMS extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnDHMS(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDateValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		Calendar datetime = getArg(1).getDateValue(cxt);
		long hours = getArg(2).getLongValue(cxt);
		long minutes = getArg(3).getLongValue(cxt);
		long seconds = getArg(4).getLongValue(cxt); 
		String timeZoneID = null;
		
		// Argument 5 is optional. When it is absent, the calendar keeps the timezone of the input
		// date.
		ExecutableTree arg5 = getOptionalArg(5);
		if (null != arg5) {
			timeZoneID = arg5.getStringValue(cxt);
		}
		
		// All range checks run before the clone is changed, so the input calendar is never
		// modified. Seconds are capped at 59.
		if (hours < 0 || hours > 23) {
			throw new ArgumentOutOfRangeEvaluationException(getText(), 2, Long.toString(hours), Long.toString(0), Long.toString(23));
		} else if (minutes < 0 || minutes > 59) {
			throw new ArgumentOutOfRangeEvaluationException(getText(), 3, Long.toString(minutes), Long.toString(0), Long.toString(59));
		} else if (seconds < 0 || seconds > 59) {
			throw new ArgumentOutOfRangeEvaluationException(getText(), 4, Long.toString(seconds), Long.toString(0), Long.toString(59));
		}
		
		// Create the new datetime object.
		Calendar result = (Calendar) datetime.clone();
		// The casts to int are safe because the ranges have been checked above.
		result.set(Calendar.HOUR_OF_DAY, (int) hours);
		result.set(Calendar.MINUTE, (int) minutes);
		result.set(Calendar.SECOND, (int) seconds);
		if (null != timeZoneID) {
			TimeZone timeZone = LiteralDate.getTimeZone(timeZoneID, getText(), 5);
			// The timezone is set after the fields, which keeps the wall-clock time that was set
			// and recomputes the instant in the new zone.
			result.setTimeZone(timeZone);
		}
		// Forces Calendar to resolve the fields it has pending, so later readers see a consistent
		// instant.
		result.getTimeInMillis(); // Make sure that the object recomputes now.
		return result;
	}
}
