/*
 * Removes duplicate elements from the array in argument 1 in place, keeping the first occurrence
 * of each, and yields no value. Optional argument 2 says whether the input is sorted: if it is,
 * only neighbouring elements are compared; otherwise each element is checked against every
 * distinct value kept before it.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Removes duplicate elements from an existing array.
 */
public class FnArrayUnique extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayUnique(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @SuppressWarnings("rawtypes")
  @Override
  protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List inValues = getArg(1).getArrayValue(cxt);
    boolean inputIsSorted = false;
    // When argument 2 is absent, the unsorted path is used.
    if (null != getOptionalArg(2)) {
      inputIsSorted = getArg(2).getBooleanValue(cxt);
    }

    if (inputIsSorted) {
      Object prevObj = null;
      ListIterator<Object> it = inValues.listIterator();
      while (it.hasNext()) {
        Object curObj = it.next();
        // The first element is always kept. Null elements are compared by null-safe equality.
        if (it.previousIndex() > 0 && Objects.equals(curObj, prevObj)) {
          it.remove();
        }
        else {
          // prevObj changes only when an element is kept, so a run such as [a, a, a, b] collapses
          // to [a, b].
          prevObj = curObj;
        }
      }
    }
    else {
      // valuesSeen holds one copy of each distinct value kept so far, and contains compares with
      // equals, so the work grows with the square of the array size. For example, [b, a, b, c, a]
      // becomes [b, a, c].
      List<Object> valuesSeen = new ArrayList<Object>();
      ListIterator<Object> it = inValues.listIterator();
      while (it.hasNext()) {
        Object curObj = it.next();
        if (valuesSeen.contains(curObj)) {
          it.remove();
        }
        else {
          valuesSeen.add(curObj);
        }
      }
    }
  }
}
