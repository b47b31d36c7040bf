package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Executable statement for the timepart function call.
 *
 */
public class FnTimepart extends FunctionCallBuiltin
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an object for executing the timepart function call.
	 */
	public FnTimepart (AbstractTreeFactory  factory, final CompiledTree inVal)
	{
		super(factory, inVal);
	}

	/**
	 * Executes and returns the results as a <code>TimeValue</code> object.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if an evaluate time issue occurs.
	 */
	@Override
	protected TimeValue getTimeValue (final ParseTreeExecutionContext cxt) throws EvaluationException
	{
		TimeValue result = null;
		
		Calendar cal = getArg(1).getDateValue (cxt);
		TimeZone oldTimeZone = null;
		// When a zone is given, the calendar's zone is switched temporarily so that the time
		// fields are read in that zone.
		if (null != getOptionalArg(2))	// Check for optional time-zone argument
		{
			TimeZone tz = LiteralDate.getTimeZone (getArg(2).getStringValue (cxt), getText(), 2);
			oldTimeZone = FnDateUnary.resetTimeZone (tz, cal);
		}
		try
		{
			// The offset in force at this instant, so daylight saving is included. For example,
			// UTC-5 gives -18000 seconds.
			long offsetInSeconds = cal.getTimeZone().getOffset (cal.getTimeInMillis()) / 1000;
			result = new TimeValue (cal.get (Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), offsetInSeconds);
		}
		finally
		{
			// The original zone is restored even when an error occurs, because the calendar came
			// from argument 1 and may be shared.
			if (null != oldTimeZone)
				cal.setTimeZone (oldTimeZone);
		}
		return result;
	}
}
