/*
 * Checks a LIKE-style match call at compile time, looking only at literal arguments. The optional
 * third argument, the escape, must be exactly one character. The second argument, the pattern,
 * must not be empty and must not end in the escape character. The escape is read first because the
 * pattern check needs its value.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.ArgumentInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.InvalidEscapeSequenceSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public
class FnStringLike
    extends FunctionCallBuiltin
{

    public FnStringLike(Token tok)
    {
        super(tok);
    }

    @Override
    protected void
    doFunctionCompileValidation(ParseTreeCompileContext cxt)
        throws SemanticException
    {
        //
        // Escape must be a single character or null
        //
        CompiledTree escapeArg= getOptionalArg(3);
        String escapeString = null;
        // escapeString stays null when the escape is missing or not a literal.
        if (null != escapeArg && escapeArg instanceof LiteralString ) {
            escapeString = ((LiteralString)escapeArg).getValue();
            // An empty escape "" fails here, and so does a two-character one such as "ab".
            if (escapeString.length() != 1) 
            {
                throw new ArgumentInvalidSemanticException(this, 3, escapeString);
            }
        }
        //
        // pattern can't be zero length
        //
        CompiledTree matchArg= getArg(2);
        if (matchArg instanceof LiteralString ) {
            String matchPattern = ((LiteralString)matchArg).getValue();
            if (matchPattern.length() == 0) {
                throw new ArgumentInvalidSemanticException(this, 2, matchPattern);
            }
            // Skipped when no literal escape was found above.
            if (escapeString != null) {
                // With escape "\", the pattern "50\%" passes but "50\" fails, because its final
                // escape has nothing after it to escape.
                if (matchPattern.charAt(matchPattern.length() - 1) == escapeString.charAt(0)) {
                    throw new InvalidEscapeSequenceSemanticException(this, 2, matchPattern);
                }
            }
        }
    }

}
