package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

/**
 * Abstract DS2 translation subclass for
 * {@link com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot} operations
 * 
 */
@SuppressWarnings("serial")
public abstract class OpWithOptionalNot extends DS2TranslationTree {
    private final boolean _hasNotModifier;

    /**
     * Default ctor
     * 
     * @param factory the factory used to produce DS2 implementations
     * @param inVal the compiled expression
     */
    public OpWithOptionalNot(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot inVal) {
        super(factory, inVal);
        // The flag is copied once at construction, so later changes to the compiled node are not
        // seen.
        _hasNotModifier = inVal.hasNotModifier();
    }

    /**
     * Returns the "NOT" token if the subclass has NOT in the code,
     * otherwise returns null.
     */
    protected String getNotKeyword() {
        // Callers must tolerate null, for example by passing it to asTokens, which then receives a
        // null entry.
        return _hasNotModifier ? "NOT" : null;
    }
    /**
     * Returns the "^" token if the subclass has NOT in the code,
     * otherwise returns null.
     */
    protected String getNotOperator() {
        // Code 43 maps to "^", so this is the symbolic form of the NOT keyword.
        return _hasNotModifier ? OperatorMapping.getMapping(43) : null;
    }
}
