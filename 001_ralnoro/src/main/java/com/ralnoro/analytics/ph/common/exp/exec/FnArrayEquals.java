package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Returns whether two arrays have the same number of elements
 * in the same order.
 */
public class FnArrayEquals extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayEquals(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {

    List<Object> values1 = getArg(1).getArrayValue(cxt);
    List<Object> values2 = getArg(2).getArrayValue(cxt);
    // Arrays of different sizes can never be equal, and this check also lets the loop advance it2
    // without bounds checks.
    if (values1.size() != values2.size()) {
      return false;
    }

    Iterator<Object> it1 = values1.iterator();
    Iterator<Object> it2 = values2.iterator();
    while (it1.hasNext()) {
      Object obj1 = it1.next();
      Object obj2 = it2.next();
      // Elements are compared with equals() in order. Nulls in either array are compared by
      // null-safe equality.
      if (!Objects.equals(obj1, obj2)) {
        return false;
      }
    }
    return true;
  }
}
