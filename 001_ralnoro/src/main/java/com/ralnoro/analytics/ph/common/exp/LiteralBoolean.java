package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.antlr.SASDSParser;

import org.antlr.runtime.Token;

public class LiteralBoolean extends CompiledTree {
    public LiteralBoolean(Token tok) {
        // m_val is false only for the false-literal token type; every other token type reads
        // as true.
        super(tok);
        m_val = (tok.getType() != SASDSParser.FALSE);
    }

    public boolean getValue() {
        return m_val;
    }

    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) {
        return setDataType(ParseTreeType.BOOL);
    }

    private final boolean m_val;
}
