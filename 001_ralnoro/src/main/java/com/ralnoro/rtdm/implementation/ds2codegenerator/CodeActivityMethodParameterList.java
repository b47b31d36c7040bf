/*
 * Builds the parameter list for a code activity method. The definitions are classified through
 * ActivityParameterInfo, and each becomes an Item carrying its type mapping and direction. Items
 * use their original name as the native variable and declare no separate native variable. They
 * produce decode or encode statements only for types whose mapping needs encoding: inputs are
 * decoded and outputs are encoded.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.List;

public class CodeActivityMethodParameterList extends AbstractParameterList
{
    private static class Item extends AbstractParameter
    {
        /**
         * Direction from ActivityParameterInfo; it picks the wire name and whether a decode or
         * encode statement is produced.
         */
        protected final DS2Emitter.ParameterInOutType _inOut;

        public Item(String activityVarName, DataTypeMapping typeMapping, DS2Emitter.ParameterInOutType inOut, DataTypes type, boolean isArray)
        {
            super(activityVarName, typeMapping, type, isArray);

            _inOut = inOut;
            // The native variable shares the activity's name, so getNativeVariableReference yields
            // that name rather than NULL.
            _nativeVarName = activityVarName;
        }

        /**
         * For an encoded type under Midtier_DS2, a parameter whose direction reports output takes
         * the reply name, checked first, and any other takes the request name. Every other case
         * keeps the original name.
         */
        @Override
		public String getParameterName(DS2Emitter.ParameterEncodingType encodingType)
        {
            //
            // Types that require encoding use the mapped request/reply
            // name when the encoding type is Midtier_DS2.
            //
            if (_typeMapping.requiresEncoding() && (encodingType == DS2Emitter.ParameterEncodingType.Midtier_DS2))
            {
                if (_inOut.isOutput())
                    return DS2Constants.getReplyParameterName(_originalName, true);
                return DS2Constants.getRequestParameterName(_originalName, true);
            }
            return _originalName;
        }

        @Override
		public String getDeclaration(DS2Emitter.ParameterEncodingType encodingType)
        {
            return _typeMapping.getParameterDeclaration(getParameterName(encodingType), _inOut, encodingType);
        }

        @Override
		public String getNativeVariableDeclaration()
        {
            return null;
        }

        @Override
		public String getAssignmentToNativeVariable()
        {
            return null;
        }

        /**
         * The encoding argument is ignored: decoding always reads from the Midtier_DS2 wire name
         * into the native variable, and only encoded input parameters produce a statement.
         */
        @Override
		public String getDecodeStatement(DS2Emitter.ParameterEncodingType encoding)
        {
            return getDecodeStatement();
        }
        
        private String getDecodeStatement()
        {
            if (_typeMapping.requiresEncoding() && _inOut.isInput())
            {
                return _typeMapping.getWireToNativeAssignment(getParameterName(DS2Emitter.ParameterEncodingType.Midtier_DS2), _nativeVarName);
            }
            return null;
        }

        /**
         * Mirror of decoding: an encoded output parameter's native variable is written to its
         * Midtier_DS2 wire name. Everything else yields null, which the list builders drop.
         */
        @Override
		public String getEncodeStatement(DS2Emitter.ParameterEncodingType encoding)
        {
            return getEncodeStatement();
        }
        
        private String getEncodeStatement()
        {
            if (_typeMapping.requiresEncoding() && _inOut.isOutput())
            {
                return _typeMapping.getNativeToWireAssignment(_nativeVarName, getParameterName(DS2Emitter.ParameterEncodingType.Midtier_DS2));
            }
            return null;
        }

        @Override
		public String getStringValue(DS2Emitter.ParameterEncodingType encodingType)
        {
            return _typeMapping.getParameterStringValue(getParameterName(encodingType), encodingType);
        }
    }

    private final ActivityParameterInfo _parameterInfo;
    
    public CodeActivityMethodParameterList(List<ParameterDefinitionType> inputParameters, List<ParameterDefinitionType> outputParameters)
    {
        _parameterInfo = new ActivityParameterInfo(inputParameters, outputParameters);
        for (ActivityParameterInfo.Item curParamInfo : _parameterInfo.getParameters())
        {
            String name = curParamInfo._metadata.getName();
            DataTypes type = curParamInfo._metadata.getType();
            boolean isArray = curParamInfo._metadata.isArray();
            curParamInfo._metadata.getProperties();

            DataTypeMapping typeMapping = DataTypeMapping.getMapping(type, isArray);
            Item item = new Item(name, typeMapping, curParamInfo._inOut, type, isArray);
            _contents.add(item);
        }
    }

    /**
     * Null when the method has no separate return-value output.
     */
    public String getReturnTypeAsString()
    {
        return _parameterInfo.getReturnTypeAsString();
    }
}
