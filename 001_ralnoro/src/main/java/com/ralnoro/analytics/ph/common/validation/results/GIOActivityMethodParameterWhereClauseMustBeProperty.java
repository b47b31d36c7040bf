/*
 * Reports an activity method parameter whose where clause must be a property; its message
 * parameters are the activity, method and parameter names, in that order.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GIOActivityMethodParameterWhereClauseMustBeProperty extends InvalidActivityMethodParameterDefinition {

  private static final long serialVersionUID = 1L;

  public GIOActivityMethodParameterWhereClauseMustBeProperty(String actName,
      String methodName, String parameterName) {
    super(actName, methodName, parameterName);
  }
  
}
