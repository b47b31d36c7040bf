/*
 * Implements four array functions in one class by dispatching on the function type. The lower
 * bound is the constant 1 because arrays are indexed from 1 here, while the upper bound, array
 * size and dimension all return the element count.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * The lbound, hbound, arraysize and dim functions operate on arrays.
 */
public class FnArrayBound extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayBound(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    if (_fnType == FunctionType.LBOUND) {
      return 1L;
    }
    // For a three-element array each of these returns 3, which is also its highest 1-based index.
    if (_fnType == FunctionType.HBOUND ||
        _fnType == FunctionType.ARRAYSIZE ||
        _fnType == FunctionType.DIM) {
      return getArg(1).getArrayValue(cxt).size();
    }
    // Any other function type reaching this class is treated as an internal error.
    throw new RDMAssertionException("Invalid function");
  }

}
