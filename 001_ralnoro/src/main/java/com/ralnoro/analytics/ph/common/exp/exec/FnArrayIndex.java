/*
 * Finds where a value sits in an array and returns its 1-based position, or 0 when it is absent;
 * the function type decides whether the first or the last match is reported. The two static search
 * helpers hold the matching rules and are also called by the contains, remove-all and retain-all
 * functions. Nulls match only nulls, date keys are compared through cmpDate with the key's node,
 * and every other key is compared by equals.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

/**
 * The ARRAYINDEX and ARRAYLASTINDEX functions get the index for an array.
 */
public class FnArrayIndex extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnArrayIndex(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
    List<Object> valuesToSearch = getArg(1).getArrayValue(cxt);
    // An empty array gives 0 without evaluating the search expression.
    if (valuesToSearch.isEmpty()) {
      return 0;
    }
    ExecutableTree valueToFindNode = getArg(2);// used for date comparison...
    // The key is evaluated allowing null, so a missing value can be searched for among null
    // elements.
    Object valueToFind = execAndAllowNull(valueToFindNode, cxt);
    if (_fnType == FunctionType.ARRAYINDEX) {
      return findObject(valuesToSearch, valueToFindNode, valueToFind);
    }
    else if (_fnType == FunctionType.ARRAYLASTINDEX) {
      return findLastObject(valuesToSearch, valueToFindNode, valueToFind);
    }
    // Any other function type reaching this class is treated as an internal error.
    throw new RDMAssertionException("Invalid function");
  }

  /**
   * Scans from the front and returns the 1-based position of the first match. For [a, b, a] and
   * key a this returns 1, and for key c it returns 0.
   */
  static protected long findObject(List<Object> valuesToSearch,
                                   ExecutableTree valueToFindNode,
                                   Object valueToFind) {
    int curNdx = 0;
    for (Object curVal : valuesToSearch) {
      // Null matches only null; a null on just one side is never a match and the scan moves on.
      if (curVal == null && valueToFind == null) {
        return curNdx+1;
      }
      if (curVal != null && valueToFind != null) {
        boolean found = false;
        if (valueToFind instanceof Calendar) {
          // 24 selects the equality comparison
          found = OpBooleanBinary.cmpDate(24,
                                          null, 
                                          (Calendar) curVal,
                                          valueToFindNode, 
                                          (Calendar) valueToFind);
        }
        else {
          // The key's equals decides the match, so the key's type governs the comparison.
          found = valueToFind.equals(curVal);
        }
        if (found) {
          return curNdx+1;
        }
      }
      curNdx++;
    }
    return 0;
  }
  
  /** 
   * Search from the end.
   */
  static protected long findLastObject(List<Object> valuesToSearch,
                                       ExecutableTree valueToFindNode, 
                                       Object valueToFind) {
    // Uses the same matching as findObject but walks backward from the end, so for [a, b, a] and
    // key a it returns 3. curNdx is kept in step with the iterator and always holds the list index
    // of the element just returned by previous().
    int curNdx = valuesToSearch.size()-1;
    ListIterator<Object> it = valuesToSearch.listIterator(valuesToSearch.size());
    while (it.hasPrevious()) {
      Object curVal = it.previous();
      if (curVal == null && valueToFind == null) {
        return curNdx+1;
      }
      if (curVal != null && valueToFind != null) {
        boolean found = false;
        if (valueToFind instanceof Calendar) {
          // 24 selects the equality comparison
          found = OpBooleanBinary.cmpDate(24, 
                                          null, 
                                          (Calendar) curVal,
                                          valueToFindNode, 
                                          (Calendar) valueToFind);
        }
        else {
          found = valueToFind.equals(curVal);
        }
        if (found) {
          return curNdx+1;
        }
      }
      curNdx--;
    }
    return 0;
  }
}
