/*
 * Base for sources of function argument values that hand each value to an ArgValueVisitor.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

abstract class ValueTraverser {
    
    public static enum ValuesAreDouble { False, True }
    
    public static final boolean ALLOW_ALL_VALUES_MISSING = true;
    public static final boolean DISALLOW_ALL_VALUES_MISSING = false;
    
    protected final boolean _valuesAreDouble;
    
    public ValueTraverser(ValuesAreDouble valuesAreDouble) {
        // Any value other than False, including null, gives true.
        _valuesAreDouble = valuesAreDouble != ValuesAreDouble.False;
    }
    
    abstract void traverse(FunctionType fnType, ArgValueVisitor visitor, boolean allowAllValuesMissing) throws EvaluationException;
}
