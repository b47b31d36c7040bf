/*
 * Returns a slice of the array in argument 1 between the 1-based positions given by arguments 2
 * and 3, with the end position excluded.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * Gets a subset of an existing array.
 */
public class FnArraySubList extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArraySubList(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);

  }

  @Override
  protected List<Object> getArrayValue(ParseTreeExecutionContext cxt)
                        throws EvaluationException {
    List<Object> values = getArg(1).getArrayValue(cxt);
    int startNdx = (int) getArg(2).getLongValue(cxt);
    int endNdx = (int) getArg(3).getLongValue(cxt);
    // With start 2 and end 4 this is subList(1, 3), the elements at positions 2 and 3. The result
    // is a view backed by the source list. A start outside 1..size+1, an end past size+1, or a
    // start after the end throws IndexOutOfBoundsException.
    return values.subList(startNdx-1, endNdx-1); // convert to interval [first, last)
  }

}
