package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.Calendar;
import java.util.TimeZone;

/**Implements the current datetime function.*/
public class FnCurrentDatetime extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnCurrentDatetime(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDateValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		// Get the timezone.
        String tzID = null;
        // If the timezone argument is absent, null is passed on, which selects the client
        // timezone.
        if (null != getOptionalArg(1)) {
            tzID = getArg(1).getStringValue(cxt);
        }
        return createCurrentDate(tzID, cxt, getText());
	}

	/** Returns the current date.
	 * @param tzID ID of the timezone to use, or null if should use client timezone.
	 * @param cxt Context being used to execute the parse tree.
	 * @param fnName Function name that is calling this method. Used for error messages. Must not be null.
	 * @return Current calendar object in the specified timezone.
     */
	public static Calendar createCurrentDate(String tzID, ParseTreeExecutionContext cxt, String fnName) {
        TimeZone tz;
        if (null != tzID) {
            tz = LiteralDate.getTimeZone(tzID, fnName, 1);
        } else {
            tz = LiteralDate.getClientTimeZone(cxt);
        }
        return TimeUtilities.getCurrentTime(tz);
	}
}
