/*
 * Returns true exactly when the array passed as argument 1 has no elements, reading its size
 * without changing it.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * fcmp isempty function.
 */
public class FnArrayIsEmpty extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayIsEmpty(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> values = getArg(1).getArrayValue(cxt);
    return values.isEmpty();
  }
}
