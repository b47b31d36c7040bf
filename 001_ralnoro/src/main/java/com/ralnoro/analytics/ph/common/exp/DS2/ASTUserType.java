package com.ralnoro.analytics.ph.common.exp.DS2;

import com.ralnoro.analytics.ph.common.exp.DS2.antlr.DS2Parser;

import org.antlr.runtime.Token;

/**
 * @exclude
 */
public class ASTUserType extends ASTType
   {
    /**
     * Construct from token. 
     * @param t the token
     */
    public ASTUserType(Token t)
       {
        super(t);         
       }

    /**
     * A user type's name lives in its first child, not in this node's own text, and must be an
     * identifier token.
     */
    @Override
    public void compile()
       {
        ASTDS2 nameNode = getArg(0, Required.True); 
        // The name must be a DS2 identifier
        nameNode.assertTokenType(DS2Parser.ID);
        _name = nameNode.getText();
        _hasSize = false;
       }
   }
