/*
 * Returns true when the two argument arrays share no element, as judged by equals through
 * Collections.disjoint.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Collections;
import java.util.List;

/**
 * Returns whether two arrays have no elements in common.
 */
public class FnArrayDisjoint extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayDisjoint(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {

    List<Object> values1 = getArg(1).getArrayValue(cxt);
    List<Object> values2 = getArg(2).getArrayValue(cxt);

    // If either array is empty there is nothing to share, so the result is true; [1, 2] and [3]
    // also give true, while [1, 2] and [2] give false.
    return Collections.disjoint(values1, values2);
  }
}
