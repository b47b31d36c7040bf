/*
 * Sorts the array in argument 1 in place, in ascending order, and yields no value; strings are
 * ordered by the same collator that the binary search uses.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.nls.collator.SASStringComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * fcmp sort function.
 */
public class FnArraySort extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArraySort(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected void getVoidValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    @SuppressWarnings("rawtypes")
    List inValues = getArg(1).getArrayValue(cxt);
    // Only the first element is inspected. If it is a String the whole list is sorted with the
    // collator; otherwise it uses natural ordering, so all elements must be mutually comparable or
    // Collections.sort throws ClassCastException. An empty array takes the natural-ordering
    // branch, which does nothing.
    if (!inValues.isEmpty() && inValues.get(0) instanceof String) {
      @SuppressWarnings("unchecked")
      SASStringComparator stringComparator = RTDMSASCollatorFactory.createCollator();
      Collections.sort(inValues, (Comparator) stringComparator);
    }
    else {
      Collections.sort(inValues);   
    }
  }
}
