package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.Calendar;
import java.util.TimeZone;

/**Implements the current time function.*/
public class FnCurrentTime extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnCurrentTime(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getTimeValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected TimeValue getTimeValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		TimeZone tz;
		
		// Get the timezone.
        if (null != getOptionalArg(1)) {
            // The timezone ID is reported as argument 1 when it is invalid.
            tz = LiteralDate.getTimeZone(getArg(1).getStringValue(cxt), getText(), 1);
        } else {
            tz = LiteralDate.getClientTimeZone(cxt);
        }
        Calendar curDate = TimeUtilities.getCurrentTime(tz);
        // Builds the value as seconds since local midnight in tz, plus the offset of tz in seconds
        // at this instant, so daylight saving is taken into account. Example: 13:05:10 gives
        // 47110.
        return new TimeValue(
			curDate.get(Calendar.HOUR_OF_DAY) * 3600  +
			curDate.get(Calendar.MINUTE) * 60 +
			curDate.get(Calendar.SECOND),
			tz.getOffset(curDate.getTimeInMillis())/1000);
	}
}
