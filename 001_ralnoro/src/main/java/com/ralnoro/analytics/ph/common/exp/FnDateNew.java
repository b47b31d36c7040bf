/*
 * Compile-time check for this builtin call: when argument 1 is typed DATE it must be a date
 * literal, else LiteralExpectedSemanticException is thrown; arguments of other types pass
 * unchecked.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.LiteralExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public class FnDateNew extends FunctionCallBuiltin
{

  public FnDateNew(final Token tok)
  {
    super(tok);
  }

  @Override
  protected void doFunctionCompileValidation(ParseTreeCompileContext cxt)
          throws SemanticException
  {
    // Reads the argument's data type, so that type must already be set when this validation runs.
    final CompiledTree arg1 = getArg(1);
    // A DATE argument must be a date literal
    if (arg1.getDataType() == ParseTreeType.DATE)
    {
      if (!(getArg(1) instanceof LiteralDate))
      {
        throw new LiteralExpectedSemanticException(this, ParseTreeType.DATE);
      }
    }
  }

}
