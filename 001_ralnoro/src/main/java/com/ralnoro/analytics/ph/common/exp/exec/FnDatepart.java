package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**Implements the datepart(x) and datepart(x,tz) functions.*/
public class FnDatepart extends FunctionCallBuiltin {
    
    /** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnDatepart(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDateValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
		// Get the date to query.
        Calendar cal = getArg(1).getDateValue(cxt);
		
		// Cache and switch the timezone.
		TimeZone oldTimeZone = null;
        // The input calendar's timezone is changed in place, so it is restored in the finally
        // block below.
        if (null != getOptionalArg(2)) {
            String newTimeZoneID = getArg(2).getStringValue(cxt);
            TimeZone newTimeZone = LiteralDate.getTimeZone(newTimeZoneID, getText(), 2);
			
			// Set the new timezone for this date.
			oldTimeZone = FnDateUnary.resetTimeZone(newTimeZone, cal);
        }
		
		try {
			// Truncates to midnight in the calendar's current zone, which is the requested one if
			// given. Milliseconds are dropped.
			return com.ralnoro.analytics.ph.common.exp.LiteralDate.createCalendar(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				0,
				0,
				0,
				cal.getTimeZone());
		} finally {
			if (null != oldTimeZone) {
				cal.setTimeZone(oldTimeZone);
			}
		}
	}
}
