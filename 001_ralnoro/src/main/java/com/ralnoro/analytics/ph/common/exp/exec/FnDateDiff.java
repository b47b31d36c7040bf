package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**Implements the date difference function, counted in days.*/
public class FnDateDiff extends FunctionCallBuiltin {

	/** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnDateDiff(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getLongValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		Calendar lhsCal = getArg(1).getDateValue(cxt);
		Calendar rhsCal = getArg(2).getDateValue(cxt);
		TimeZone timeZone = null;
		ExecutableTree arg3 = getOptionalArg(3);
		if (null != arg3) {
			String timeZoneID = arg3.getStringValue(cxt);
			// A null timeZone is passed to FnIntCK when argument 3 is absent.
			timeZone = LiteralDate.getTimeZone(timeZoneID, getText(), 3);
		}
		
		// Both dates are compared as instants in milliseconds, and the day boundaries come from
		// timeZone.
		return FnIntCK.getLongValue("DAY", lhsCal.getTimeInMillis(), rhsCal.getTimeInMillis(), timeZone); //$NON-NLS-1$
	}
}
