package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Extracts one field (day, month, year, hour, minute, second, weekday or quarter) from a date,
 * optionally read in another timezone.
 */
public class FnDateUnary extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	
	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
	@param factory Factory that was used to create this node
	@param inVal All of the ParseTrees underneath this function call.
	*/
	public FnDateUnary(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getLongValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		// Special case time values, because time values are not converted to datetime automatically.
        ParseTreeType argType = getArg(1).getDataType();
		// TIME arguments support only HOUR, MINUTE and SECOND, and they ignore the timezone
		// argument.
		if (argType == ParseTreeType.TIME) {
			return timeValue(cxt);
		}
        long result = 0;
        
		// Get the date to query.
        Calendar cal = getArg(1).getDateValue(cxt);
		
		// Cache and switch the timezone.
		TimeZone oldTimeZone = null;
        // The timezone of the argument's own Calendar is changed in place and is restored in the
        // finally block, so the change does not leak into later uses.
        if (null != getOptionalArg(2)) {
            String newTimeZoneID = getArg(2).getStringValue(cxt);
            TimeZone newTimeZone = LiteralDate.getTimeZone(newTimeZoneID, getText(), 2);
			
			// Set the new timezone for this date.
			oldTimeZone = resetTimeZone(newTimeZone, cal);
        }

		try {
			// Set result based on the function called.
			if (_fnType == FunctionType.DAY) {
				result = cal.get(Calendar.DAY_OF_MONTH);
			} else if (_fnType == FunctionType.MONTH) {
				result = cal.get(Calendar.MONTH) + 1; // + 1 to convert to RDM month values.
			} else if (_fnType == FunctionType.YEAR) {
				result = cal.get(Calendar.YEAR);
			} else if (_fnType == FunctionType.HOUR) {
				result = cal.get(Calendar.HOUR_OF_DAY);
			} else if (_fnType == FunctionType.MINUTE) {
				result = cal.get(Calendar.MINUTE);
			} else if (_fnType == FunctionType.SECOND) {
				result = cal.get(Calendar.SECOND);
			} else if (_fnType == FunctionType.WEEKDAY) {
				// Calendar's DAY_OF_WEEK is returned unchanged, with Sunday as 1 and Saturday as
				// 7.
				result = cal.get(Calendar.DAY_OF_WEEK);
			} else if (_fnType == FunctionType.QTR) {
				// The zero-based Calendar month is passed in, so January gives quarter 1.
				result = qtr(cal.get(Calendar.MONTH));
			} else {
				throw new RDMAssertionException("Unsupported Date operation"); //$NON-NLS-1$
			}
		} finally {
			// Reset the timezone for the calendar object.
			if (null != oldTimeZone) {
				cal.setTimeZone(oldTimeZone);
			}
		}
        return result;
	}

	private long timeValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		// Time values are always relative to the client's time zone, so no need for supporting the timezone argument
		TimeValue timeValue = getArg(1).getTimeValue(cxt);
		// Example: 3725 seconds gives hour 1, minute 2 and second 5.
		long result = timeValue.getClientSeconds();
		if (_fnType == FunctionType.HOUR) {
			result = result / 3600;
		} else if (_fnType == FunctionType.MINUTE) {
			result = result % 3600;
			result = result / 60;
		} else if (_fnType == FunctionType.SECOND) {
			result = result % 60;
		} else {
			throw new RDMAssertionException("Unsupported Time operation"); //$NON-NLS-1$
		}
		return result;
	}
	
	/** Utility method for resetting the timezone stored in a calendar object and returning the old one.
	 * @param newTimeZone New timeZone to display for this object.
	 * @param cal Calendar/Date object to use.
     * @return Time zone stored in the calendar object before this method was called.
     */
	public static TimeZone resetTimeZone(TimeZone newTimeZone, Calendar cal) {
		// The timezone is changed in place on the caller's calendar, and the caller must restore
		// the returned zone.
		TimeZone oldTimeZone = cal.getTimeZone();
		cal.setTimeZone(newTimeZone);
		return oldTimeZone;
	}

	/**
	 * Takes a zero-based Calendar month constant and returns a quarter from 1 to 4. Any other
	 * value throws.
	 */
	protected static int qtr(int month) {
		int qtr = 0;
		switch(month) {
			case Calendar.JANUARY:
			case Calendar.FEBRUARY:
			case Calendar.MARCH:
				qtr = 1;
				break;
			case Calendar.APRIL:
			case Calendar.MAY:
			case Calendar.JUNE:
				qtr = 2;
				break;
			case Calendar.JULY:
			case Calendar.AUGUST:
			case Calendar.SEPTEMBER:
				qtr = 3;
				break;
			case Calendar.OCTOBER:
			case Calendar.NOVEMBER:
			case Calendar.DECEMBER:
				qtr = 4;
				break;
			default:
				throw new RDMAssertionException("Invalid month constant");
		}
		return qtr;
	}
}
