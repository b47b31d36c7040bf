/*
 * Reports in and out parameters of a code activity method that share a name but have different
 * types; the fourth superclass argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class CodeActivityInOutParametersSameNameDifferentTypes extends InvalidUserDefinedFunction{

    
    private static final long serialVersionUID = 1L;
    
    public CodeActivityInOutParametersSameNameDifferentTypes(String actName, String methodName, String parameterName){
        super(actName, methodName,parameterName, null);
    }
}
