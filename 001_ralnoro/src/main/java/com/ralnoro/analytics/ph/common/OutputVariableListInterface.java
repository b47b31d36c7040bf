package com.ralnoro.analytics.ph.common;

/**
 * List of variables for which existing values may be updated
 */
public interface OutputVariableListInterface extends InputVariableListInterface
{
   /**
    * Returns the variable named var so that its value can be updated in place.
    */
   public Variable getReference(String var);

   /**
    * Sets a value from a typed object; setValue is the untyped form.
    */
   public void setValueFromTypedObject(String var, Object val);

   public void setValue(String var, Object val);
}
