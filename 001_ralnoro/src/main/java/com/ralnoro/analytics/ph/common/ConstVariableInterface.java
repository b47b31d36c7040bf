package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

/**
 * Readable process variables.
 */
public interface ConstVariableInterface extends NamedItemInterface {
    /**
     * Gets the value.
     * 
     * @return Value object.
     */
    Object getValue();

    /**
     * Indicates if undefined.
     * 
     * @return true if undefined.
     */
    boolean isMissing();

    /**
     * Gets variable data type.
     * 
     * @return Value Variable data type.
     */
    public DataTypes getType();

    /**
     * Indicates whether or not the variable is an array.
     * 
     * @return True if array; false otherwise.
     */
    public boolean isArray();
}
