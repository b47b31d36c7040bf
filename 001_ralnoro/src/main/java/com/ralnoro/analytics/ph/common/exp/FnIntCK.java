package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Validates a literal interval argument at compile time.
 * 
 */
public class FnIntCK extends FunctionCallBuiltin
{

  public FnIntCK(Token tok)
  {
    super(tok);
  }

  protected void doFunctionCompileValidation(ParseTreeCompileContext cxt)
          throws SemanticException
  {
    // first arg is a constant string that spec's an
    // interval. Validate.
    final CompiledTree leftNode = getArg(1);
    // Only literal specifiers can be checked at compile time; computed strings pass unchecked.
    if (leftNode instanceof LiteralString)
    {
      try
      {
        new DateTimeInterval(((LiteralString) leftNode).getValue());
      }
      catch (Exception ex)
      {
        throw new SemanticException(this, ex);
      }
    }
  }
}
