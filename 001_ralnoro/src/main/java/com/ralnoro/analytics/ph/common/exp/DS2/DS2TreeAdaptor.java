package com.ralnoro.analytics.ph.common.exp.DS2;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;

/**
 * TreeAdaptor for DS2 ASTDS2s.
 * <p>In addition to returning the appropriate DS2 AST nodes, this class facilitates the parsing of partial DS2 source
 * without a runtime exception.</p>
 * 
 */
class DS2TreeAdaptor extends CommonTreeAdaptor {
    public DS2TreeAdaptor() {
        // default
    }

    /*
     * Construct a tree node from the current token
     */
    @Override
    public Object create(Token token) {
        return new ASTDS2(token);
    }

    @Override
    public Object dupNode(Object node) {
        if (null == node) {
            return null;
        }
        return create(((ASTDS2) node).token);
    }

    /*
     * Return no node for the current error.
     * <p>This allows for parsing partial sources.</p>
     * 
     * @see org.antlr.runtime.tree.BaseTreeAdaptor#errorNode(org.antlr.runtime.TokenStream,
     * org.antlr.runtime.Token, org.antlr.runtime.Token, org.antlr.runtime.RecognitionException)
     */
    @Override
    public Object errorNode(TokenStream input, Token start, Token stop, RecognitionException e) {
        return null;
    }
}
