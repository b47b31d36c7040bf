/*
 * Reports an activity map entry where the process variable's type does not match the activity
 * method parameter's type. The constructor forwards the six names to InvalidActivityMapEntry and
 * keeps the two types and two array flags. getMessageParameters appends those four values after
 * the base parameters when the message is built.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.validation.LocalizableParens;

import java.util.List;

/**
Process Variable type does not match the Activity Method
Parameter type (or its inner type).
*/
public class ActivityMapTypeMismatch extends InvalidActivityMapEntry
{
    private static final long serialVersionUID = 1L;
    
    private final DataTypes _processVariableType;
    public DataTypes getProcessVariableType(){return _processVariableType;}
    
    private final DataTypes _activityMethodParameterType;
    public DataTypes getActivityMethodParameterType(){return _activityMethodParameterType;}
    
    /**
     * The array flags are stored apart from the types, so a message can show both the type and
     * whether each side is an array.
     */
    private final boolean _isProcessVariableArray;
    public boolean isProcessVariableArray(){return _isProcessVariableArray;}
    
    private final boolean _isActivityMethodParameterArray;
    public boolean isActivityMethodParameterArray(){return _isActivityMethodParameterArray;}
    
    
    public ActivityMapTypeMismatch(String flowName,String activityNodeName,String activityName,String activityMethodName,String processVariableName,String activityMethodParameterName,DataTypes processVariableType,DataTypes activityMethodParameterType,boolean isProcessVariableArray,boolean isActivityMethodParameterArray){
    	
        super(flowName, activityNodeName, activityName, activityMethodName, processVariableName, activityMethodParameterName);
        
        _processVariableType = processVariableType;
        _activityMethodParameterType = activityMethodParameterType;
        _isProcessVariableArray = isProcessVariableArray;
        _isActivityMethodParameterArray = isActivityMethodParameterArray;
    }
    
    
    
    @Override
    protected List<Object> getMessageParameters()
    {
        // Starts from the base parameters and appends four more in a fixed order: variable type,
        // parameter type, variable array flag, parameter array flag. The list returned by the
        // superclass must accept additions.
        List<Object> c = super.getMessageParameters();
        
        c.add(_processVariableType);
        c.add(_activityMethodParameterType);
        
        // The booleans go through LocalizableParens.valueOf rather than being added as raw values.
        c.add(LocalizableParens.valueOf(_isProcessVariableArray));
        c.add(LocalizableParens.valueOf(_isActivityMethodParameterArray));
        
        return c;
    }
}
