/*
 * Empties the array passed as argument 1 in place and yields no value; the list obtained from
 * getArrayValue is cleared directly.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * fcmp clear function.
 */
public class FnArrayClear extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayClear(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> values = getArg(1).getArrayValue(cxt);
    values.clear();
  }
}
