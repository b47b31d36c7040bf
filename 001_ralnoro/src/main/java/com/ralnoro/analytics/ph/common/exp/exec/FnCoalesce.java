/*
 * Returns the value of the first argument that has one, as a number or as a string depending on
 * the function type, trying the arguments from left to right. An argument that signals a missing
 * value by throwing NullValueEvaluationException is skipped. When every argument is missing, the
 * same exception is raised for the call as a whole.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**
 * SAS coalesce and coalescec functions.
 */
public class FnCoalesce extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnCoalesce(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected double getDoubleValue(ParseTreeExecutionContext cxt)
                        throws EvaluationException {
    if (_fnType != FunctionType.COALESCE) {
      throw new RDMAssertionException("Invalid operation");
    }

    // Evaluation stops at the first argument that yields a number, so later arguments are not
    // evaluated. Exceptions other than the missing-value one propagate.
    for (ExecutableTree curChild : getChildren()) {
      try {
        return curChild.getDoubleValue(cxt);
       }
      catch(NullValueEvaluationException ex) {
        // allowed
      }
    }

    throw new NullValueEvaluationException("All values missing in " + _fnType.toString());
  }

  @Override
  protected String getStringValue(ParseTreeExecutionContext cxt)
                        throws EvaluationException {
    if (_fnType != FunctionType.COALESCEC) {
      throw new RDMAssertionException("Invalid operation");
    }

    for (ExecutableTree curChild : getChildren()) {
      try {
        String curVal = curChild.getStringValue(cxt);
        // A string counts as present only if it holds a character other than a space. So "" and "
        // " are skipped like missing values, while " x" is returned unchanged with its leading
        // space.
        for (int ndx=0; ndx<curVal.length(); ndx++) {
          if (curVal.charAt(ndx) != ' ') {
            return curVal;
          }
        }
      }
      catch(NullValueEvaluationException ex) {
        // allowed
      }
    }
    // Reached when every argument was missing or held only spaces.
    throw new NullValueEvaluationException("All values missing in " + _fnType.toString());
  }


}
