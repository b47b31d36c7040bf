/*
 * Rejects, at compile time, a print call whose level argument is a string literal that names no
 * known log level. When a second argument is present, the first is read as the level. A level
 * computed by an expression is not checked here. The text-to-Level mapping lives in
 * stringToPriority, which FnPrintLevelEnabled also calls so both accept the same names.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.EnumArgumentInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;
import org.apache.logging.log4j.Level;

public
class FnPrint
    extends FunctionCallBuiltin
{
    public FnPrint(Token tok)
    {
        super(tok);
    }

    @Override
    protected void
    doFunctionCompileValidation(ParseTreeCompileContext cxt)
        throws SemanticException
    {
        //
        // When the optional argument is present, argument 1 is the message
        // level - if it's a literal then enforce that it must have one of
        // the values as defined by the logger object.
        //
        if (null != getOptionalArg(2)) {
            CompiledTree priorityNode = getArg(1);
            // Only a literal's value is known during compilation.
            if (priorityNode instanceof LiteralString)
            {
                String priorityArg = ((LiteralString)priorityNode).getValue();
                Level priority = stringToPriority(priorityArg);
                if (null == priority)
                {
                    // Position 1 and the list of accepted names go into the error message.
                    throw new 
                    EnumArgumentInvalidSemanticException(priorityNode,
                                                         1,
                                                         priorityArg,
                                                         "TRACE | DEBUG | INFO | WARN | ERROR | FATAL");
                }
            }
        }
    }
    
    protected static Level
    stringToPriority(String arg)
    {
        // Matching is exact and case-sensitive, so "WARN" gives Level.WARN but "warn" or " WARN"
        // gives null.
        Level priority = null;
        if (arg.equals("TRACE"))
        {
            priority = Level.TRACE;
        }
        if (arg.equals("DEBUG"))
        {
            priority = Level.DEBUG;
        }
        if (arg.equals("INFO"))
        {
            priority = Level.INFO;
        }
        if (arg.equals("WARN"))
        {
            priority = Level.WARN;
        }
        if (arg.equals("ERROR"))
        {
            priority = Level.ERROR;
        }
        if (arg.equals("FATAL"))
        {
            priority = Level.FATAL;
        }
        
        // Null means no match; callers turn it into a semantic error.
        return priority;
    }
}
