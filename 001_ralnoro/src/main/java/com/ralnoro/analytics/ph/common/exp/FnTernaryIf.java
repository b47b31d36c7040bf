package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Ternary if: the then-branch type decides the result type and the else-branch is coerced to it.
 */
public
class FnTernaryIf
    extends FunctionCallBuiltin
{
    /**
     * These fields stay null until doFunctionCompileValidation has run.
     */
    private CompiledTree _condition;
    private CompiledTree _ifTrue;
    private CompiledTree _ifFalse;
    
    public FnTernaryIf(Token tok)
    {
        super(tok);
    }
    
    public CompiledTree
    get_condition()
    {
        return _condition;
    }
    
    public CompiledTree
    get_ifTrue()
    {
        return _ifTrue;
    }
    
    public CompiledTree
    get_ifFalse()
    {
        return _ifFalse;
    }
    

    @Override
    protected void
    doFunctionCompileValidation(ParseTreeCompileContext cxt)
        throws SemanticException
    {
        //
        // The condition may only be of boolean type
        //
        _condition = getArg(1);
        _condition.setExpectedType(ParseTreeType.BOOL);
        
        //
        // The result type of the 'ternary-if' is determined
        // by the type of the 'then' part
        //
        _ifTrue = getArg(2);
        // Read before the else-branch is handled, because that branch is coerced to this type.
        ParseTreeType ifTrueType = _ifTrue.getDataType();

        //
        // I don't care what this type is, just that it must be
        // compatible with the inferred type of the parent.  So
        // I'll go ahead and set the expected type to force the
        // desired conversion
        //
        _ifFalse = getArg(3);
        _ifFalse.setExpectedType(ifTrueType);
        // Overrides the return type set from the signature by verifyFunctionSignature, which runs
        // first.
        setDataType(ifTrueType);
    }
}
