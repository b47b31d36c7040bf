/*
 * Converts a numeric datetime argument, read as a count of seconds, into a Calendar through
 * SASDateTime. A range failure from that conversion is rethrown as an EvaluationException, so it
 * surfaces like other evaluation errors.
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
 * FnSASDateTimeToDateTime - Impl of fn fns sasdatetime to datetime
 */
public class FnSASDateTimeToDateTime extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnSASDateTimeToDateTime(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {            
        // First argument is datetime value
        double arg = getArg(1).getDoubleValue(cxt);
        try {
            // The SECONDS unit is what separates this function from the date variant, which reads
            // the same kind of number as days.
            SASDateTime sasDT = new SASDateTime( arg, TimeUnit.SECONDS );
            return sasDT.calendarValue();
        }
        catch (DateTimeRangeException ex) {
            throw new EvaluationException(ex);
        }
    }         
}
