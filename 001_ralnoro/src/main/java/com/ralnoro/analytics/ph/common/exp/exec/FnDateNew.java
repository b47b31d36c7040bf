package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.DateFormatInvalidEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Rebuilds a date in a target timezone, which is argument 2 if given and the client timezone
 * otherwise.
 */
public class FnDateNew extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	
	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
	@param factory Factory that was used to create this node
	@param inVal All of the ParseTrees underneath this function call.
	*/
	public FnDateNew(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDateValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		TimeZone timeZone = cxt.getEventInfo().getClientTimeZone();
		ExecutableTree arg2 = getOptionalArg(2);
		if (null != arg2) {
			String timeZoneID = arg2.getStringValue(cxt);
			timeZone = LiteralDate.getTimeZone(timeZoneID, getText(), 2);
		}
		
		ExecutableTree arg1 = getArg(1);
		
		// Cheat and execute instead of calling getDateValue because need to know exactly what type we got.
        Object arg1Value = arg1.exec(cxt);
		
		// Only DATE and STRING first arguments are accepted. Any other type is an internal error.
		if (arg1.getDataType() == ParseTreeType.DATE) {
			return getValueForLiteral((Calendar) arg1Value, timeZone);
		} else	if (arg1.getDataType() == ParseTreeType.STRING) {
			return getValueForString((String) arg1Value, timeZone);
		}
		throw new RDMAssertionException("Invalid first argument"); //$NON-NLS-1$
	}


	/** Used when argument 1 is a constant date or a variable.
	 * @param cal Specifies the data/time localized in timeZone.
	 * @param timeZone Timezone to use for the returned value.
     * @return The calendar/date computed from the arguments.
     */
	protected static Calendar getValueForLiteral(Calendar cal, TimeZone timeZone) {
		return com.ralnoro.analytics.ph.common.exp.LiteralDate.createCalendar(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND),
				timeZone);
	}

	/** Used when argument is a constant string.
	 * @param dtString String representation of the date/time.
	 * @param timeZone Timezone to use for the returned value.
     * @return The calendar/date computed from the arguments.
     */
	public static Calendar getValueForString(String dtString, TimeZone timeZone) {
        // Any parse failure, of whatever exception type, is reported as an invalid date format for
        // dtString.
        try {
			return com.ralnoro.analytics.ph.common.exp.LiteralDate.parseDateString(null, dtString, timeZone);
		} catch (Exception ex) {
			throw new DateFormatInvalidEvaluationException(dtString);
		}
	}

}
