package com.ralnoro.analytics.ph.common;

/**
 * Has a name.
 */
public interface NamedItemInterface {
    /**
     * Gets the item name.
     * 
     * @return String item name.
     */
    public String getName();

    /**
     * Gets the object string representation.
     * 
     * @return String representation.
     */
    public String toString();
}
