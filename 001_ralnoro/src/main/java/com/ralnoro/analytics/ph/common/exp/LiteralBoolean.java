package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.Token;

public class LiteralBoolean extends CompiledTree {
    public LiteralBoolean(Token tok) {
        // m_val is false only for the false-literal token type (26); every other token type reads
        // as true.
        super(tok);
        // 26 is the token type of the false literal
        m_val = (tok.getType() != 26);
    }

    public boolean getValue() {
        return m_val;
    }

    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) {
        return setDataType(ParseTreeType.BOOL);
    }

    private final boolean m_val;
}
