package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/*
 * FnRound - Impl of fn Round
 */
public class FnRound extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnRound(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        double roundingUnit =0;
        double valueToRound =0;
        if (null == getOptionalArg(2)) {
            // When the second arg is missing use the default formula.
            return Math.round(getArg(1).getDoubleValue(cxt));
        }else{
            //When the second arg is present either positive or negative round to a multiple of it.
            valueToRound = getArg(1).getDoubleValue(cxt);
            roundingUnit = getArg(2).getDoubleValue(cxt);
            double sign = (valueToRound) <0?-1.0:1.0;
            // Rounds half away from zero to a multiple of the unit: 7 with unit 5 gives
            // floor(9.5/5)=1, so 5; -7.5 gives ceil(-10/5)=-2, so -10.
            double multiple =valueToRound <0? Math.ceil((valueToRound+sign*roundingUnit/2)/roundingUnit):Math.floor((valueToRound+sign*roundingUnit/2)/roundingUnit);
            return roundingUnit*multiple;
        }
     }
}
