/*
 * Reverses the order of the array in argument 1 in place with Collections.reverse and yields no
 * value. [1, 2, 3] becomes [3, 2, 1], and empty or single-element arrays stay as they are.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Collections;
import java.util.List;

/**
 * fcmp reverse function.
 */
public class FnArrayReverse extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayReverse(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> inValues = getArg(1).getArrayValue(cxt);   
    Collections.reverse(inValues);
  }
}
