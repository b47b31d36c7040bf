package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Returns the date in the timezone named by argument 2. Strings and literals are reinterpreted
 * there, and variables are converted.
 */
public class FnGetDateInTimeZone extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	
	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
	@param factory Factory that was used to create this node
	@param inVal All of the ParseTrees underneath this function call.
	*/
	public FnGetDateInTimeZone(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDateValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		ExecutableTree arg1 = getArg(1);
		String newTimeZoneID = getArg(2).getStringValue(cxt);
		TimeZone newTimeZone = LiteralDate.getTimeZone(newTimeZoneID, getText(), 2);
		
		// Cheat and execute instead of calling getDateValue because need to know exactly what type we got.
        Object arg1Value = arg1.exec(cxt);
		
		// The order of checks matters. A LiteralDate is also of type DATE, so it has to be tested
		// before the general DATE branch.
		if (arg1.getDataType() == ParseTreeType.STRING) {
			return FnDateNew.getValueForString((String) arg1Value, newTimeZone);
		} else if (arg1 instanceof LiteralDate) {
			return FnDateNew.getValueForLiteral((Calendar) arg1Value, newTimeZone);
		} else if (arg1.getDataType() == ParseTreeType.DATE) {
			return getValueForVariable((Calendar) arg1Value, newTimeZone);
		}
		throw new RDMAssertionException("Invalid first argument"); //$NON-NLS-1$
	}

	private Calendar getValueForVariable(Calendar cal, TimeZone timeZone) {
		// This copy keeps the original zone and so the same instant. Only the zone used to display
		// the result changes afterwards, and milliseconds are dropped.
		Calendar result = com.ralnoro.analytics.ph.common.exp.LiteralDate.createCalendar(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND),
				cal.getTimeZone());
				
		result.setTimeZone(timeZone);
		return result;
	}
}
