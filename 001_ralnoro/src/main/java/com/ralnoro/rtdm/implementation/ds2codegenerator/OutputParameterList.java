package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

/** An enumeration of the output parameters for an event method.
 * 
 */
public class OutputParameterList extends AbstractParameterList
{
    /** An individual output parameter
     */
    private static class Item extends AbstractParameter
    {
        /**
         * Direction used in the declaration; it also gates encode (output) and decode (input)
         * statements, so an OutOnly item never gets a decode statement.
         */
        private final DS2Emitter.ParameterInOutType _inOut;
        /** Constructor for the case of a reply parameter coming from an activity, or a context parameter
         * @param  eventVarName   [In]  Name of the event variable the output parameter
         *                              corresponds to.
         * @param  typeMapping    [In]  The DS2Emitter.DataTypeMapping representing the
         *                              parameter type, length, etc.
         * @param  type           [In]  The parameter type.
         * @param  isArray        [In]  Is the parameter an array?
         * @param  inOut          [In]  The input/output direction of the parameter.
         * @param  isContext      [In]  Is the parameter a context parameter?
         */
        public Item(String eventVarName, DataTypeMapping typeMapping,
                    DataTypes type, boolean isArray, DS2Emitter.ParameterInOutType inOut, boolean isContext)
        {
            super(eventVarName, typeMapping, type, isArray);
            // Context parameters keep the event variable name as their native name; reply
            // parameters get a name derived by DS2Constants, so the two kinds cannot share a
            // native name scheme.
            if (isContext)
            {
                _nativeVarName = _originalName;
            }
            else
            {
                _nativeVarName = DS2Constants.getReplyParameterName(_originalName,false);
            }
            _inOut = inOut;
        }      
        
        /** Constructor for an output-only parameter
         * @param  eventVarName   [In]  Name of the event variable the output parameter
         *                              corresponds to.
         * @param  typeMapping    [In]  The DS2Emitter.DataTypeMapping representing the
         *                              parameter type, length, etc.
         * @param  type           [In]  The parameter type.
         * @param  isArray        [In]  Is the parameter an array?
         * @param  isContext      [In]  Is the parameter a context parameter?
         */
        public Item(String eventVarName, DataTypeMapping typeMapping,
                    DataTypes type, boolean isArray, boolean isContext)
        {
            this(eventVarName,typeMapping,type,isArray, DS2Emitter.ParameterInOutType.OutOnly, isContext);
        }
                
        /**
         * Only types that need encoding and only under Midtier_DS2 use a separate wire name; every
         * other combination uses the native name directly.
         */
        @Override
        public String getParameterName(DS2Emitter.ParameterEncodingType encodingType)
        {
            if (_typeMapping.requiresEncoding() &&
                encodingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
            {
                return DS2Constants.getWireParameterName(_nativeVarName);
            }
            else
            {
                return _nativeVarName;
            }            
        }
                
        @Override
        public String getAssignmentToNativeVariable()
        {
            // Output parameters are never assigned into a native variable on entry, so this is
            // always null.
            return null;
        }
        
        @Override
        public String getDeclaration(DS2Emitter.ParameterEncodingType encodingType)
        {
            return _typeMapping.getParameterDeclaration(getParameterName(encodingType),_inOut,encodingType);
        }

        @Override
        public String getNativeVariableDeclaration()
        {
            // A native variable is declared, with its ctor, only when the type needs encoding,
            // because only then do the wire and native names differ.
            if (_typeMapping.requiresEncoding())
            {
                return _typeMapping.getNativeVariableDeclaration(_nativeVarName, DataTypeMapping.DeclarationSyntax.CTOR);
            }
            else
            {
                return null;
            }
        }

        @Override
        public String getEncodeStatement(DS2Emitter.ParameterEncodingType encoding)
        {
            // Returns null for input-only items and for types without encoding, so callers must
            // skip null statements.
            if (_typeMapping.requiresEncoding() && _inOut.isOutput())
            {
                return _typeMapping.getNativeToWireAssignment(_nativeVarName,getParameterName(encoding));
            }
            else
            {
                return null;
            }
        }

        @Override
        public String getDecodeStatement(DS2Emitter.ParameterEncodingType encoding)
        {
            // Mirrors the encode rule: only input-direction items with encoded types are decoded
            // from the wire variable.
            if (_typeMapping.requiresEncoding() && _inOut.isInput())
            {
                return _typeMapping.getWireToNativeAssignment(getParameterName(encoding),_nativeVarName);
            }
            else
            {
                return null;
            }
        }

        @Override
        public String getStringValue(DS2Emitter.ParameterEncodingType encodingType)
        {
            return _typeMapping.getParameterStringValue(getParameterName(encodingType), encodingType);
        }
    } // class OutputParameterList.Item
    
    /** OutputParameterList constructor
     * @param  event        [In]    The event being called 
     * @param  encodingType [In]    The type of encoding being used to submit data
     *                              to the DS2 flow.
     */
    public OutputParameterList(EventDefinition event, DS2Emitter.ParameterEncodingType encodingType)
    {
        // Reply variables come first, in reply-message order, then any context items; the order of
        // _contents is the order of the generated parameters.
        for (ParameterDefinitionType curParam : event.getReplyMessage().getVariables())
        {
            String eventVarName = curParam.getName();
            DataTypeMapping typeMapping = DataTypeMapping.getMapping(curParam.getType(),curParam.isArray());
            // Reply parameters are output-only and never context parameters.
            _contents.add(new Item(eventVarName,typeMapping,curParam.getType(),curParam.isArray(), false));            
        }
        // Midtier_DS2 adds an input context and an output context; DS2_DS2 adds a single context;
        // any other encoding adds none.
        if (encodingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
        {
            DataTypeMapping typeMapping = DataTypeMapping.getCustomPackageMapping("tap_in_context", DS2Emitter.PackageLocation.DEFAULT);
            // The type is null because the mapping comes from a custom package rather than from a
            // DataTypes value.
            Item contextItem = new Item("inContext",typeMapping,null,false, DS2Emitter.ParameterInOutType.In, true);
            _contents.add(contextItem);
            typeMapping = DataTypeMapping.getCustomPackageMapping("tap_out_context", DS2Emitter.PackageLocation.DEFAULT);
            contextItem = new Item("outContext",typeMapping,null,false, DS2Emitter.ParameterInOutType.OutOnly, true);
            _contents.add(contextItem);
        }
        else if (encodingType == DS2Emitter.ParameterEncodingType.DS2_DS2)
        {
            Item contextItem = new Item("_context",DataTypeMapping.TAP_CONTEXT,null,false,true);
            _contents.add(contextItem);
        }
    }
}
