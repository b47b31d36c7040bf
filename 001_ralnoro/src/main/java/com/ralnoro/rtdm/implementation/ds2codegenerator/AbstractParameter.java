/*
 * Holds one parameter's original name, type mapping, DS2 data type and array flag for DS2 code
 * generation. Subclasses supply the text for its name, declaration, native variable, decode,
 * encode and string value, most of them chosen per encoding type. The native variable name is the
 * only field subclasses can change after construction.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

public abstract class AbstractParameter
{
	protected final String _originalName;	
	protected final DataTypeMapping _typeMapping;
	protected String _nativeVarName;
	
	private String _parameterName;
	private final DataTypes _type;
	private final boolean _isArray;

	protected AbstractParameter(String eventVarName, DataTypeMapping typeMapping, DataTypes type, boolean isArray)
	{
		_originalName = eventVarName;		
		_typeMapping = typeMapping;

		_type = type;
		_isArray = isArray;
	}
	
	public abstract String getParameterName(DS2Emitter.ParameterEncodingType encodingType);
	
	public abstract String getDeclaration(DS2Emitter.ParameterEncodingType encodingType);
	
	public abstract String getNativeVariableDeclaration();
	
	public String getNativeVariableReference()
	{
		// Gives the literal text NULL when no subclass has set a native variable name, so a
		// reference is never null here.
		return null == _nativeVarName ? "NULL" : _nativeVarName;
	}
	
	public abstract String getDecodeStatement(DS2Emitter.ParameterEncodingType encodingType);
	
	public abstract String getEncodeStatement(DS2Emitter.ParameterEncodingType encodingType);
	
	public abstract String getAssignmentToNativeVariable();
	
	public abstract String getStringValue(DS2Emitter.ParameterEncodingType encodingType);

	public DataTypes getType()
	{
		return _type;
	}
	
	public boolean isArray()
	{
		return _isArray;
	}
}
