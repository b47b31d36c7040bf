/*
 * Sorts an activity method's input and output parameter definitions into one list tagged In, InOut
 * or OutOnly, and pulls out a return type. A parameter is InOut when an output matches it by
 * case-insensitive name, equal type and equal array flag. Inputs come first in their given order,
 * then unmatched outputs. An unmatched output named _RETURN_VALUE becomes the return type instead
 * of a parameter.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.ArrayList;
import java.util.List;

public class ActivityParameterInfo
{
    /**
     * Output parameter name that marks the method's return value rather than an ordinary
     * parameter.
     */
    public static final String _RETURN_VALUE_PARAMETER_NAME = "_RETURN_VALUE";
    
    public static class Item
    {
        public final ParameterDefinitionType _metadata;
        public final DS2Emitter.ParameterInOutType _inOut;

        Item(ParameterDefinitionType metadata, DS2Emitter.ParameterInOutType inOut)
        {
            _metadata = metadata;
            _inOut = inOut; 
        }
    }

    public final List<Item> _parameters;
    /**
     * Stays null when no unmatched output carries the return-value name; if several do, the last
     * one wins.
     */
    public DataTypeMapping _returnTypeMapping = null;
    
    public ActivityParameterInfo(List<ParameterDefinitionType> inputParameters, List<ParameterDefinitionType> outputParameters)
    {
        _parameters = new ArrayList<Item>();
        
        //
        // Create InOut and In parameters...
        //
        for (ParameterDefinitionType curParam : inputParameters)
        {
            String name = curParam.getName();
            DataTypes type = curParam.getType();
            boolean isArray = curParam.isArray();
            final DS2Emitter.ParameterInOutType inOut;
            // Example: input "amount" numeric and output "AMOUNT" numeric, neither an array, give
            // one InOut item. If the output were an array it would not match, so "amount" is In
            // and the output is added later as OutOnly.
            if (null != findParameter(outputParameters, name, type, isArray))
            {
                inOut = DS2Emitter.ParameterInOutType.InOut;
            }
            else
            {
                inOut = DS2Emitter.ParameterInOutType.In;
            }

            _parameters.add(new Item(curParam, inOut));
        }

        //
        // Create Out parameters...
        //
        for (ParameterDefinitionType curParam : outputParameters)
        {
            String name = curParam.getName();
            DataTypes type = curParam.getType();
            boolean isArray = curParam.isArray();
            // Outputs that match an input are skipped here because they were already added as
            // InOut.
            if (null == findParameter(inputParameters, name, type, isArray))
            {
                if (DelimitedStringBuilder.equalsIgnoreCase(_RETURN_VALUE_PARAMETER_NAME, name))
                {
                    _returnTypeMapping = DataTypeMapping.getMapping(type, isArray);
                }
                else {
                    _parameters.add(new Item(curParam, DS2Emitter.ParameterInOutType.OutOnly));
                }
            }
        }
    }

    public List<Item> getParameters()
    {
        return _parameters;
    }
    
    private static ParameterDefinitionType findParameter(List<ParameterDefinitionType> params, String name, DataTypes type, boolean isArray)
    {
        for (ParameterDefinitionType curParam : params)
        {
            if (name.equalsIgnoreCase(curParam.getName()) && type == curParam.getType()
                    && isArray == curParam.isArray())
            {
                return curParam;
            }
        }
        return null;
    }

    public String getReturnTypeAsString()
    {
        if (null != _returnTypeMapping)
            return _returnTypeMapping.getReturnType();
        return null;
    }
}
