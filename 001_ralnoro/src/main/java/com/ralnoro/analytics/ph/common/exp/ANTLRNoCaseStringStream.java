package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.ANTLRStringStream;

/**
 * A string-based expression that is case insensitive
 */
public class ANTLRNoCaseStringStream
extends ANTLRStringStream
{
    /**
     * Constructor
     * @param input
     */
    public ANTLRNoCaseStringStream(String input)
    {
        // The super constructor is not given the input, so the buffer and its length are set here;
        // the original case is kept for token text.
        data = input.toCharArray();
        n = input.length();
    }

    /**
     * Returns the look-ahead character converted to upper case.
     * @param i
     * @return
     */
    @Override
    public int LA(int i)
    {
        // Only look-ahead is upper-cased, so matching ignores case while token text still keeps
        // the case as written.
        int c = super.LA(i);
        return Character.toUpperCase(c);
    }
}
