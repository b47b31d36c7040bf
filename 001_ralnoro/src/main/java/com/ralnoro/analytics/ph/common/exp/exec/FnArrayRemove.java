/*
 * Removes one element, given by its 1-based position in argument 2, from the array in argument 1,
 * and returns nothing.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * fcmp remove function.
 */
public class FnArrayRemove extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayRemove(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> values = getArg(1).getArrayValue(cxt);
    long index = getArg(2).getLongValue(cxt);
    // The int argument selects List.remove by position, not by value. A position of 3 removes list
    // index 2, and a position outside 1..size throws IndexOutOfBoundsException from the list.
    values.remove((int) index-1);
  }
}
