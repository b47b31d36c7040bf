/*
 * Looks up a key in a sorted array by binary search and returns its 1-based position. The
 * comparison is picked from the runtime type of the key: date keys use a date comparator built on
 * the key's node, string keys use the same collator the sort function applies, and anything else
 * uses natural ordering.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Returns the position in an array where a value is located.
 */
public class FnArrayBinarySearch extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayBinarySearch(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);

  }

  @Override
  protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    // The list must already be sorted in the order of the chosen comparator, otherwise
    // Collections.binarySearch gives no defined result.
    List listValues = getArg(1).getArrayValue(cxt);
    ExecutableTree keyNode = getArg(2);

    Object key = keyNode.execSelf(cxt);
    long index;

    if (key instanceof Calendar) {
      @SuppressWarnings("unchecked")
      List<Calendar> calValues = listValues;
      Calendar calKey = (Calendar) key;
      index = Collections.binarySearch(calValues, calKey,
          new DateTimeNodeComparator(null, keyNode) );
    }
    else if (key instanceof String) {
      @SuppressWarnings("unchecked")
      List<String> calValues = listValues;
      String calKey = (String) key;
      index = Collections.binarySearch(calValues, calKey,
          (Comparator) RTDMSASCollatorFactory.createCollator() );
    }
    else {
      index = Collections.binarySearch(listValues, key);
    }

    // Shifts the result to 1-based. A hit at list index 2 returns 3, and a miss with insertion
    // point 2 (binarySearch gives -3) returns -2, so any result of 0 or below means the key was
    // not found.
    return index + 1;
  }

}
