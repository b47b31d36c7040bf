package com.ralnoro.analytics.ph.common;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.Iterator;

/**
 * Provides a list input variables.
 */
public interface InputVariableListInterface {
   /**
    * Retrieves an iterator over all the keys in the input variable list.
    * @return Variable name iterator.
    */
   public Iterator<String> keyIterator();
    /**
     * Looks up the variable with specified key in the list.
     * @param key Variable name.
     * @return Variable.
     */
    public ConstVariableInterface getConstReference(String key);

    /**
     * Validates the variable with specified key in the list. A validation error occurs if the variable is undefined and:
     * 1. It is required.
     * 2. The expected data type does not match the actual.
     * 
     * @param key Variable name.
     * @param expectedType Expected data type.
     * @param required True if the variable is required; false otherwise.
     * @return Valid argument value or null (ignoring).
     */
    public Object validate(String key, DataTypes expectedType, boolean required);
}
