/*
 * Carries translated assignment text plus a flag that tells whether the text already holds the
 * whole assignment or only the right-hand side, and getRHSResult enforces the second case.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;

/**
 * Result of translating the right-hand side of an assignment, possibly including the whole assignment.
 */
public class AssignmentRHSResult {

    private final String _result;
    private final boolean _translationComplete;

    public AssignmentRHSResult(String result, boolean translationComplete) {
        _result = result;
        _translationComplete = translationComplete;
    }

    public String getResult() {
        return _result;
    }

    public String getRHSResult() {
        // A complete LHS+RHS translation cannot be placed after an lvalue, so asking it for a bare
        // right-hand side is an assertion failure.
        if(_translationComplete) {
            throw new RDMAssertionException("RHS result for assignment expected, LHS+RHS found.");
        }
        return _result;
    }

    public boolean isTranslationComplete() {
        return _translationComplete;
    }
}
