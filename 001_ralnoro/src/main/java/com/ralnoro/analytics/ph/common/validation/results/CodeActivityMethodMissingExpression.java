/*
 * Reports a code activity method with no expression, giving the activity and method name and null
 * for both remaining superclass arguments.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class CodeActivityMethodMissingExpression extends InvalidUserDefinedFunction
{
    
    private static final long serialVersionUID = 1L;
    
    public CodeActivityMethodMissingExpression(String actName, String methodName)
    {
        super(actName, methodName, null, null );
    }
}
