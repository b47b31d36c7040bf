package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

/**
 * Class representing a process variable which cannot be modified.
 */
public class ConstVariable implements ConstVariableInterface {
    /**
     * All reads go through this reference, so later changes to the wrapped variable are visible
     * here; only mutation through this wrapper is blocked.
     */
    private final Variable _var;

    /**
     * Creates a new instance.
     * 
     * @param var
     *            A process or global variable instance.
     */
    ConstVariable(Variable var) {
        // The constructor is package-private, so read-only views can only be created inside this
        // package.
        _var = var;
    }

    @Override
    public DataTypes getType() {
        return _var.getType();
    }

    @Override
    public Object getValue() {
        return _var.getValue();
    }

    @Override
    public boolean isArray() {
        return _var.isArray();
    }

    @Override
    public boolean isMissing() {
        return _var.isMissing();
    }

    @Override
    public String getName() {
        return _var.getName();
    }
}
