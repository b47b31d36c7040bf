package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.FunctionNotDefinedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.FunctionSignatureInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.InOutParameterMustBeLValueSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.Collection;
import java.util.Iterator;

import org.antlr.runtime.Token;

/**
 * Base for call nodes: resolves the call against a function table by name and argument types, then
 * lets subclasses add checks.
 */
public abstract
class FunctionCall
    extends CompiledTree
{
    protected final String       _fnName;
    protected FunctionSignature  _fnSig;
    
    // Distinguishes built-in from user-defined functions in error messages
    private final boolean        _isUserDefined;
    
	public FunctionCall(Token tok)
	{
		super(tok);
		_fnName = tok.getText();
		// Tells whether or not this function call is to a user-defined function
		_isUserDefined = (this instanceof FunctionCallUserDefined);
	}
	
	public String
	get_fnName()
	{
	    return _fnName;
	}
	
    public FunctionSignature
    get_fnSig()
    {
        return _fnSig;
    }
    
	protected abstract FunctionTable getFunctionTable(ParseTreeContext cxt);
    
    @Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
    		throws SemanticException
	{
		// Must run first: it sets _fnSig and the data type that the validation hook and the return
		// below rely on.
		verifyFunctionSignature(cxt);
		doFunctionCompileValidation(cxt);
		
		return getDataType();
	}

    /**
     * Do any validation <i>that cannot be done at runtime</i>.
     * 
     * Some functions exhibit dependencies between arguments that cannot
     * be enforced by simple type; subclasses override this to check them.
     * 
     * @param cxt
     * @throws SemanticException
     */
    protected void
    doFunctionCompileValidation(ParseTreeCompileContext cxt)
        throws SemanticException
    {
    }

	private void verifyFunctionSignature(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		// An exact type match is tried over every overload before conversions are allowed, so an
		// exact overload wins over an earlier one that would need a conversion.
		_fnSig = findSignatureMatch(getFunctionTable(cxt), false);
		if (_fnSig == null)
		{
			_fnSig = findSignatureMatch(getFunctionTable(cxt), true);
		}
		if (_fnSig == null)
		{
			throw new FunctionSignatureInvalidSemanticException(this, signatureToString(cxt), _isUserDefined);
		}
		
		FunctionParameter requiredParameters[] = _fnSig.getRequiredParameters();
		int nRequiredArgs = requiredParameters.length;
		
		int argNdx = 0;
		// Only required parameters set expected types; variable arguments keep their own types.
		for (CompiledTree curNode : getChildren())
		{
			// If we run out of child nodes (due to a variant list), we're done
			if (argNdx >= nRequiredArgs)
			{
				break;
			}

			//
			// Force the type of the child node to the type of the formal parameter
			//
			FunctionParameter curParam = requiredParameters[argNdx];
			curNode.setExpectedType(curParam.getType());


			//
			// If it's an 'out' or 'in-out' parameter, the corresponding argument *must* be an LValue
			//
			if (!curParam.isConst() && !(curNode instanceof LValue))
			{
				throw new InOutParameterMustBeLValueSemanticException(curNode, argNdx + 1, _fnSig.getFnName());
			}
        	argNdx++;
		}
		
		setDataType(_fnSig.getRetType());
	}

	private boolean signatureMatches(FunctionSignature sig, boolean allowTypeConversion)
	{
		boolean bMatch = true;
		
		FunctionParameter requiredParameters[] = sig.getRequiredParameters();
		// A null required list is treated as zero required parameters.
		int nRequiredArgs = requiredParameters == null ? 0 : requiredParameters.length;

		FunctionParameter variableParameters[] = sig.getVariableParameters();
		
		Iterator<CompiledTree> it = getChildren().iterator();
		int requiredArgNdx = 0;
        while (bMatch && it.hasNext())
        {
        	CompiledTree curNode = it.next();
        	
        	FunctionParameter allowedParameters[] = null;
        	
        	if (requiredArgNdx < nRequiredArgs)
        	{
        		allowedParameters = new FunctionParameter[]{requiredParameters[requiredArgNdx]};
        		++requiredArgNdx;
        	}
        	else
        	{
        		allowedParameters = variableParameters;
        	}
        	
        	// Extra arguments with no variable parameters reject this signature.
        	if (allowedParameters == null)
        	{
        		bMatch = false;
        		break;
        	}
        	
        	// Specifying the null literal is always allowed for any parameter position
        	bMatch = (curNode instanceof LiteralNull)
        			|| FunctionTable.compareNodeTypeToAllowedParameters(curNode, allowedParameters, allowTypeConversion);
        }
        
        // Too few arguments: some required parameter had no argument.
        if (requiredArgNdx != nRequiredArgs)
        {
        	bMatch = false;
        }
        
		return bMatch;
	}

	private FunctionSignature findSignatureMatch(FunctionTable fnTable, boolean allowTypeConversion)
			throws SemanticException
	{
		FunctionSignature match = null;
		Collection<FunctionSignature> signatures = fnTable.getSignaturesByName(_fnName);
		if (signatures == null || signatures.size() == 0)
		{
			throw new FunctionNotDefinedSemanticException(this, _isUserDefined);
		}
		
		for (Iterator<FunctionSignature> it = signatures.iterator(); it.hasNext();)
        {
			FunctionSignature sig = it.next();
			// A signature that disables conversion is matched without conversion; later
			// signatures are unaffected.
			boolean sigAllowsConversion = allowTypeConversion && sig.getConsiderForTypeConversion();
			if (signatureMatches(sig, sigAllowsConversion))
			{
				match = sig;
				break;
			}
        }
		return match;
	}

    /**
     * Builds the argument type list for the error message; null literals appear as ".", e.g.
     * "string, ., int".
     */
    private String signatureToString(ParseTreeCompileContext cxt)
    {
    	StringBuffer ret = new StringBuffer();
    	for (CompiledTree curNode : getChildren())
        {
        	if (ret.length() > 0)
        	{
        		ret.append(", ");
        	}

        	if (curNode instanceof LiteralNull)
        	{
        		ret.append(".");
        	}
        	else
        	{
        		ParseTreeType dataType = curNode.getDataType();
        		ret.append(ParserException.getDataTypeString(dataType));
        	}
        }
        
    	return ret.toString();
    }

}
