package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.WriteOperationsInvalidSemanticException;

import org.antlr.runtime.Token;

/**
 * Insertion class when a FN_CALL token appears. Delegates to real functions
 * maybe builtins, and consults the function registry if it's a user-defined
 * function.
 * 
 * 
 */
public class FnCall extends CompiledTree
{
  private FunctionCall _fnNode;
  private boolean _childrenSet = false;

  /**
   * Constructor for compilation time.
   * 
   * @param tok
   */
  public FnCall(Token tok)
  {
    super(tok);

    // Is the function a built in?
    if (FunctionCallBuiltinMapping.isBuiltin(tok.getText()))
    {
      _fnNode = FunctionCallBuiltinMapping.constructForCompile(tok);
      if (null == _fnNode)
      {
        // No specific builtin class; fall back to a generic call resolved
        // against the builtin function table.
        _fnNode = new FunctionCall(tok)
        {
          protected FunctionTable getFunctionTable(ParseTreeContext cxt)
          {
            return ParserGlobals.getInstance().getBuiltinFunctionTable();
          }
        };
      }
    }
    else
    {
      // consult the user function table for function call operations
      _fnNode = FunctionCallUserDefined.constructSelf(tok);
    }
  }

  public FunctionCall getFunctionCall()
  {
    return _fnNode;
  }

  protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
          throws SemanticException
  {
    // The children are passed over only once, so they are not added again when the type is
    // computed more than once.
    if (!_childrenSet)
    {
      // Hand the argument list of this node over to the function node
      // once, so it can compute the child types.
      _fnNode.addChildren(getChildren());
      _childrenSet = true;
    }
    ParseTreeType type = _fnNode.computeNodeType(cxt);

    // Checked after typing, because the function signature is only known once the call is
    // resolved.
    if( cxt.getWriteOperationsOption()== ParseTreeCompileContext.WriteOperations.INVALID && !_fnNode._fnSig.getReadOnly())
    {
      throw new WriteOperationsInvalidSemanticException(this);
    }
    
    setDataType(type);
    return type;
  }

  /**
   * Called by function owner to set expected return type. Passed on to the
   * function node as well.
   */
  public void setExpectedType(ParseTreeType type) throws SemanticException
  {
    super.setExpectedType(type);
    // Forwarded so the delegate sees the same expectation as this node.
    _fnNode.setExpectedType(type);
  }

}
