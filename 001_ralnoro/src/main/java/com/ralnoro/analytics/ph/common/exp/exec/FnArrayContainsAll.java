package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * Returns whether all elements of the second array are present in the first array.
 */
public class FnArrayContainsAll extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayContainsAll(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> values = getArg(1).getArrayValue(cxt);
    List<Object> valuesToTest = getArg(2).getArrayValue(cxt);

    // Elements are tested one at a time, so the first one missing ends the check with false. An
    // empty second array always yields true.
    for (Object curObj : valuesToTest) {
      // equals() should be OK, although dates etc might need fixing here...
      if (0 == FnArrayIndex.findObject(values, null, curObj)) {
        return false;
      }
    }

    return true;
  }

}
