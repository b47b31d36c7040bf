/*
 * Tests membership by reusing FnArrayIndex.findObject, which returns a 1-based position or 0, and
 * reports true for any nonzero position.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

/**
 * Returns whether an element is present in an array.
 */
public class FnArrayContains extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayContains(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> valuesToSearch = getArg(1).getArrayValue(cxt);
    // An empty array returns false before argument 2 is evaluated, so the search expression is
    // never run in that case.
    if (valuesToSearch.isEmpty()) {
      return false;
    }
    ExecutableTree valueToFindNode = getArg(2);// used for date comparison...
    Object valueToFind = ExecutableTree.execAndAllowNull(valueToFindNode, cxt);
    // The key's node is passed along so that a date key can be compared through it; a null key
    // matches a null element.
    return 0 != FnArrayIndex.findObject(valuesToSearch, valueToFindNode, valueToFind);
  }
}
