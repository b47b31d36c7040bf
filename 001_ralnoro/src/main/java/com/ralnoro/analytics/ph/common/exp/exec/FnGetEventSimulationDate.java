package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;

/**
 * An ExecutableTree implementation of the GetEventSimulationDate(EventSimulation) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>DateFunctionBuiltinGetEventSimulationDate</i> production in the parser.
 * 
 */
public class FnGetEventSimulationDate extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnGetEventSimulationDate(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * The result comes from the event information carried by the evaluation context, not from any
     * argument, so the tree's arguments are never evaluated here.
     */
    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        // The Calendar held by the event info is returned as is, and its time zone is whatever the
        // event info was given.
        return cxt.getEventInfo().getSimulationDate();
    }
}
