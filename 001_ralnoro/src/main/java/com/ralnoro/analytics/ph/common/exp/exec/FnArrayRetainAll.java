/*
 * Keeps in place only the elements of argument 1 that occur in argument 2 and drops the rest. For
 * [1, 2, 3, 2] and [2, 4] the array becomes [2, 2], because each duplicate in argument 1 is tested
 * and kept on its own.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;
import java.util.ListIterator;

/**
 * fcmp retainall function.
 */
public class FnArrayRetainAll extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayRetainAll(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> values = getArg(1).getArrayValue(cxt);
    List<Object> valuesToTest = getArg(2).getArrayValue(cxt);

    ListIterator<Object> it = values.listIterator();
    while (it.hasNext()) {
      Object curObj = it.next();
      // equals() should be OK, although dates etc might need fixing here...
      if (0 == FnArrayIndex.findObject(valuesToTest, null, curObj)) {
        // Deleting through the iterator lets the loop continue over the shrinking list without
        // skipping the element after a removal.
        it.remove();
      }
    }
  }

}
