package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentInvalidEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.InvalidEscapeSequenceEvaluationException;

import java.util.regex.Pattern;

/**
 * Implements the method: value [not] like (string, pattern[, escape]) 
 */
public class FnStringLike extends FunctionCallBuiltin {

	////////////////////////////////////////////////////////////////////////////
	//// Serialization
	private static final long serialVersionUID = 1L;

	/////////////////////////////////////////////////////////////////////////////
	//// Construction
	public FnStringLike(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	/////////////////////////////////////////////////////////////////////////////
	//// FunctionCallBuildin
	protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
		final String stringToSearch = getArg(1).getStringValue(cxt);

		final String matchPattern = getArg(2).getStringValue(cxt);
		
		String escapeString = null;
		ExecutableTree escapeArg = getOptionalArg(3);
		if (null != escapeArg) {
			escapeString = getArg(3).getStringValue(cxt);
		}
		return validateAndMatch(stringToSearch, matchPattern, escapeString);
	}

	static public boolean validateAndMatch(String stringToSearch, String matchPattern, String escapeString) 
			throws EvaluationException {
		
		// Check that any supplied escape option is a single character in length
		// and that the pattern is not empty. If an escape is supplied and the end
		// of the pattern is the same as the escape character, we'll throw an
		// InvalidEscapeSequenceEvaluationException.
		if (null != escapeString && escapeString.length() != 1) {
			throw new ArgumentInvalidEvaluationException("like", 3, escapeString);
		}
		if (matchPattern.length() == 0) {
			throw new ArgumentInvalidEvaluationException("like", 2, matchPattern);
		}
		// A trailing escape character has nothing left to escape, so it is rejected.
		if (escapeString != null && matchPattern.charAt(matchPattern.length() - 1) == escapeString.charAt(0)) {
			throw new InvalidEscapeSequenceEvaluationException("like", 2, matchPattern);
		}
		return match(stringToSearch, matchPattern, (escapeString == null)? null : new Character(escapeString.charAt(0)));
	}
	
    /**
     * Prefixes each regex metacharacter with a backslash so that it matches literally. The % and _
     * wildcards are left alone.
     */
    public static String quotemeta(String s) {
        int len = s.length();
        if (len == 0)
           return "";
        
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);

            if ("[](){}.*+?$^|#\\@".indexOf(c) != -1)
                sb.append("\\");
            sb.append(c);
        }

        return sb.toString();
    }	
	
	/**
	 * Turns a like pattern into a regex: % becomes .*? and _ becomes a dot. The escape character
	 * itself is dropped, and the character after it is matched literally.
	 */
	public static String getRegexForLike(String s, Character escapeChar) {
		
		int len = s.length();
		if (len == 0)
			return "";
		
		// '\0' is a null character, so we'll be ok if we requested a null escape character
		char escChar = '\0';
		if (escapeChar != null) {
			escChar = escapeChar.charValue();
		}
		
		boolean escapeNext = false;
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (escapeNext) {
				// any character following an escape is interpreted literally
				sb.append(quotemeta(String.valueOf(c)));
				escapeNext = false;
			}
			// With no escape given, this compares against '\0', so a literal '\0' in the pattern
			// would behave as an escape.
			else if (c == escChar) {
				escapeNext = true;
			}
			else if (c == '%') {
				// in an SQL 'like' expression, % means "match anything, any number of times"
				sb.append(".*?");
			} 
			else if (c == '_') {
				// in an SQL 'like' expression, _ means a match for any single character
				sb.append('.');
			}
			else {
				// other characters are matched literally
				sb.append(quotemeta(String.valueOf(c)));
			}
		}
		return sb.toString();
	}
	
	//// Helpers
	private static boolean match(String str, String expr, Character escapeChar) throws EvaluationException {
		
		// translate the 'like' wildcards; other characters have their regex metacharacters quoted
		String regex = getRegexForLike(expr, escapeChar);
		// DOTALL lets % and _ match line terminators too. matches() requires the whole string to
		// match, not a substring.
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		return p.matcher(str).matches();
	}
}
