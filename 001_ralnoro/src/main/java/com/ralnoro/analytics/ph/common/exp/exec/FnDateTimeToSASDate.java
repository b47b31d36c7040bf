package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.util.SASDateTime;

import java.util.Calendar;

/** Implements the datetimetoSASDate function.*/
public class FnDateTimeToSASDate extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnDateTimeToSASDate(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDoubleValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
		// Any range failure from SASDateTime is wrapped as an evaluation error.
		Calendar arg = getArg(1).getDateValue(cxt);
		
		try {
			SASDateTime sasDT = new SASDateTime(arg);
			// Returns the day count as a double.
			return sasDT.getDays();
		} catch (DateTimeRangeException ex) {
			throw new EvaluationException(ex);
		}
	}
}
