/*
 * Checks at compile time that the first argument of this builtin, when it is a string literal,
 * names a log level. It reuses FnPrint.stringToPriority, so only the same six exact uppercase
 * names pass.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.EnumArgumentInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;
import org.apache.logging.log4j.Level;

public
class FnPrintLevelEnabled
    extends FunctionCallBuiltin
{
    public FnPrintLevelEnabled(Token tok)
    {
        super(tok);
    }

    @Override
    protected void
    doFunctionCompileValidation(ParseTreeCompileContext cxt)
        throws SemanticException
    {
        //
        // Verify that the string passed as the first argument is
        // a valid logger level.
        //
        CompiledTree priority = getArg(1);
        // An argument that is not a literal is not checked here.
        if (priority instanceof LiteralString)
        {
            String priorityString = ((LiteralString)priority).getValue();
            Level p = FnPrint.stringToPriority(priorityString);
            if (null == p)
            {
                // The error names argument 1 and lists the accepted values.
                throw new 
                EnumArgumentInvalidSemanticException(priority,
                                                     1,
                                                     priorityString,
                                                     "TRACE | DEBUG | INFO | WARN | ERROR | FATAL");
            }
        }
    }
}
