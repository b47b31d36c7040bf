package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.util.SASDateTime;

import java.util.Calendar;

/** Implements the datetimetoSASDateTime function.*/
public class FnDateTimeToSASDateTime extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnDateTimeToSASDateTime(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getDoubleValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
		Calendar arg = getArg(1).getDateValue(cxt);
		
		try {
			SASDateTime sasDT = new SASDateTime(arg);
			// Returns seconds as a double, unlike the day count in FnDateTimeToSASDate.
			return sasDT.getSeconds();
		} catch (DateTimeRangeException ex) {
			throw new EvaluationException(ex);
		}
	}
}
