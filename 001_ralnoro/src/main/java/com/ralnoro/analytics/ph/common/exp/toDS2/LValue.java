/*
 * Base for assignment targets. It copies the parsed target's global flag once at construction, and
 * FnTableNew uses that flag to choose package scope over local scope.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

public abstract class LValue extends DS2TranslationTree {

    public LValue(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LValue inVal) {
        super(factory, inVal);

        _isGlobal = inVal.isGlobal();

    }

    public boolean isGlobal() {
        return _isGlobal;
    }

    private final boolean _isGlobal;
}
