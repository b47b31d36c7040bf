package com.ralnoro.analytics.ph.common.exp.toDS2;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;

/**
 * Input stream that presents every character to the lexer in upper case.
 */
public class ANTLRNoCaseInputStream extends ANTLRInputStream {

    public ANTLRNoCaseInputStream(InputStream inStrm) throws IOException {
        super(inStrm);
    }

    /**
     * Only lookahead is upper-cased, so the lexer matches keywords in any case while token text
     * taken from the buffer keeps its original case.
     */
    @Override
    public int LA(int i) {
        int c=super.LA(i);
        return Character.toUpperCase(c);
    }
}
