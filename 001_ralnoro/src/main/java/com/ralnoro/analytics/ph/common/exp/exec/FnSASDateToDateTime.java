/*
 * Converts a numeric date argument, read as a count of days, into a Calendar through SASDateTime,
 * and wraps any DateTimeRangeException in an EvaluationException.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.util.SASDateTime;
import com.ralnoro.analytics.ph.common.util.TimeUnit;

import java.util.Calendar;

/*
 * FnSASDateToDateTime - Impl of fn fns sasdate to datetime
 */
public class FnSASDateToDateTime extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnSASDateToDateTime(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {            
        // First argument is date value in days
        double arg = getArg(1).getDoubleValue(cxt);
        try {
            // Only the unit differs from the seconds-based conversion. The double argument is
            // passed as is, without rounding to whole days.
            SASDateTime sasDT = new SASDateTime( arg, TimeUnit.DAYS );
            return sasDT.calendarValue();
        }
        catch (DateTimeRangeException ex) {
            // Wrapping keeps the range failure as the cause while matching the method's declared
            // exception type.
            throw new EvaluationException(ex);
        }
    }         
}
