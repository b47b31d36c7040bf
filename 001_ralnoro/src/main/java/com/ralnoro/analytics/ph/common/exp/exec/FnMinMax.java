package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * An ExecutableTree implementation of the min() and max() functions
 * of the DataSourceParser.
 * <p>
 * Represents the <i>NumericFunctionBuiltinFncall1</i> production in the parser, when the function is
 * MAX or MIN.
 * <br>
 * 
 */
public class FnMinMax extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMinMax(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ArgValueTraverser traverser = new ArgValueTraverser(ValueTraverser.ValuesAreDouble.True, this, cxt);
        return getDoubleValue(_fnType, traverser);
    }
    
    /**
     * Retrieves the double value for the specified function based on the specified traverser.
     * 
     * @param fnType   The function to get the value for.
     * @param traverser The traverser over values to use to compute the result.
     * @return The value computed on the specified traverser for the specified function.
     */
    protected static double getDoubleValue(FunctionType fnType, ValueTraverser traverser) {
        // Handles MIN and MAX. Selecting between them is left to the visitor, using fnType.
        ArgValueVisitor visitor = new ArgValueMinMaxVisitor();
        traverser.traverse(fnType, visitor, false);
        return visitor.getValue(fnType);
    }
}
