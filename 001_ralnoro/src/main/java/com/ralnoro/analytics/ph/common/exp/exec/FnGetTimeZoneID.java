package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An ExecutableTree implementation of the GetTimeZoneID(date) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>StringFunctionBuiltinGetTimeZoneID</i> production in the parser.
 * 
 */
public class FnGetTimeZoneID extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnGetTimeZoneID(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Returns the ID of the time zone attached to the date argument. It does not convert the date,
     * so two equal instants in different zones give different IDs.
     */
    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Arguments are numbered from 1, so this is the single date argument.
        Calendar arg = getArg(1).getDateValue(cxt);
        
        TimeZone timeZone = arg.getTimeZone();
        
        return timeZone.getID();
    }
}
