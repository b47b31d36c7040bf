package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Parser;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTParameter extends ASTDS2 {
    private boolean _isInOut;

    private String _name;
    private ASTType _dataType;

    /**
     * Construct from token.
     * 
     * @param t
     *            the token
     */
    public ASTParameter(Token t) {
        super(t);

    }

    /**
     * The node text is the parameter name; its children are an optional IN_OUT marker followed by
     * the data type.
     */
    @Override
    public void compile() {
        _name = this.getText();
        ASTDS2 firstArg = getArg(0, Required.True);
        // An IN_OUT token marks an IN_OUT parameter
        if (firstArg.getType() == DS2Parser.IN_OUT) {
            _isInOut = true;
            // With the marker present, the type moves to the second child and must exist.
            _dataType = (ASTType) getArg(1, Required.True);
        } else {
            _isInOut = false;
            // Fails with ClassCastException if the first child is not an ASTType node.
            _dataType = (ASTType) firstArg;
        }
    }

    /**
     * Is this an InOut parameter.
     * 
     * @return true if this is an InOut parameter
     */
    public boolean isInOut() {
        return _isInOut;
    }

    /**
     * Get the parameter name.
     * 
     * @return the parameter name
     */
    public String getName() {
        return _name;
    }

    /**
     * Get the parameter data type
     * 
     * @return the data type
     */
    public ASTType getDataType() {
        return _dataType;
    }
}
