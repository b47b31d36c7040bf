/*
 * Picks one of its arguments by number and returns that argument's value: as a string for the
 * character variant, or as a number for the numeric one. Argument 1 holds the choice number and
 * the remaining arguments are the candidates. selectChild checks the number and maps it to an
 * argument position, and each getter refuses the function type it does not serve.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * SAS choosec and choosen functions.
 */
public class FnChoose extends FunctionCallBuiltin {
  private static final long serialVersionUID = 0x1L;

  public FnChoose(AbstractTreeFactory factory, CompiledTree inVal) {
    super(factory, inVal);
  }

  @Override
  protected String getStringValue(ParseTreeExecutionContext cxt)
                        throws EvaluationException {

    if (_fnType != FunctionType.CHOOSEC) {
      throw new RDMAssertionException("Invalid operation");
    }

    // Only the selector and the chosen argument are evaluated; the other candidates are never run.
    ExecutableTree curChild = selectChild(cxt);
    return curChild.getStringValue(cxt);
  }

  @Override
  protected double getDoubleValue(ParseTreeExecutionContext cxt)
                        throws EvaluationException {
    if (_fnType != FunctionType.CHOOSEN) {
      throw new RDMAssertionException("Invalid operation");
    }

    ExecutableTree curChild = selectChild(cxt);
    return curChild.getDoubleValue(cxt);
  }

  private ExecutableTree selectChild(ParseTreeExecutionContext cxt) throws EvaluationException {
    ExecutableTree curChild = getArg(1);
    long argNumber = curChild.getLongValue(cxt);


    // The first child is the selector, so three candidates give nChildren 3.
    int nChildren = (getChildren().size()-1);

    // Valid numbers are 1..nChildren or -nChildren..-1. Zero, or anything farther out, raises an
    // out-of-range error naming argument 1 and the bounds 1 and nChildren.
    if (Math.abs(argNumber) > nChildren ||
        argNumber == 0) {
      throw new ArgumentOutOfRangeEvaluationException(getFunctionName(),
                  1,
                  Long.toString(argNumber),
                  Long.toString(1),
                  Long.toString(nChildren));
    }
    if (argNumber < 0) {
      // Negative numbers count from the end. With 3 candidates, -1 gives 3 - 1 + 2 = 4, which is
      // the last candidate, and -3 gives 2, the first.
      argNumber = nChildren + argNumber + 1 + 1; // +1 for off-by-one, +1 for first arg
    }
    else {
      // Positive numbers only need to skip the selector, so choice 1 becomes argument 2.
      argNumber++; // +1 for off-by-one, first arg
    }

    return getArg( (int)argNumber);
  }

  /**
   * Supplies the function name used in the out-of-range error.
   */
  private String getFunctionName() {
    if (_fnType == FunctionType.CHOOSEC) {
      return "choosec";
    }
    else if (_fnType == FunctionType.CHOOSEN) {
      return "choosen";
    }
    else {
      throw new RDMAssertionException("Invalid operation");
    }
  }
}
