/*
 * Maps each RTDM data type, scalar or array, to a DS2 wire type used for Midtier_DS2 parameters
 * and a native type used for DS2_DS2, each with a size. It then builds DS2 text fragments from
 * that pair: declarations, constructor calls, initialization and conversions between wire and
 * native values. The mappings are fixed constants that a static block registers in a scalar list
 * and an array list, which getMapping scans in order so the first match wins. Native types that
 * are packages get their names from DS2Emitter.getPackageName and convert through decode, encode,
 * clear and toString calls; primitive types use plain assignment.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.toDS2.OperatorMapping;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DataTypeMapping
{
	// When set through the system property, output parameters on the midtier wire
	//  are declared with the wire type size.
	private static final boolean USE_LENGTH_MARSHALLED_TYPES = Boolean.getBoolean("sasds.fedserver.marshalled.useLength");
	
	/**
	 * CTOR adds "()" to package declarations so the instance is constructed in place; NO_CTOR
	 * declares it only.
	 */
	public static enum DeclarationSyntax
	{
		CTOR,
		NO_CTOR		
	} // enum DeclarationSyntax

	/**
	 * PACKAGE scope puts a bracketed target after _NEW_ in constructor calls; LOCAL gives a bare
	 * _NEW_.
	 */
	public static enum Scope
	{
		PACKAGE,
		LOCAL
	} // enum Scope
	
////////////////////////////////////////////////////////////////////////////////////////////////////
	public static class RTDMType
	{
		public final DataTypes _type;
		public final boolean _isArray;
		
		public RTDMType(
			DataTypes	type, 
			boolean		isArray)
		{
			_type = type;
			_isArray = isArray;
		} // RTDMType() - construction
	} // class RTDMType
		
////////////////////////////////////////////////////////////////////////////////////////////////////
	// create mappings for package types
	//
	public static final DataTypeMapping TAP_GIO = getCustomPackageMapping(
													"tap_gio", DS2Emitter.PackageLocation.DEFAULT);
	/**
	 * Like TAP_GIO, these custom package mappings have type ANY and are never added to the lookup
	 * lists, so getMapping cannot return them.
	 */
	public static final DataTypeMapping TAP_CONTEXT = getCustomPackageMapping(
														"tap_context", DS2Emitter.PackageLocation.DEFAULT);
	public static final DataTypeMapping DS2_SQLSTMT = getCustomPackageMapping(
														"sqlstmt", DS2Emitter.PackageLocation.DEFAULT);
	public static final DataTypeMapping TAP_LIST = getCustomPackageMapping(
														"tap_list", DS2Emitter.PackageLocation.DEFAULT);
	
	// create mappings for primitive types
	//
	public static final DataTypeMapping BOOLEAN = new DataTypeMapping(
		DataTypes.BOOLEAN,
		"BIGINT", 0,
		"BIGINT", 0,
		false,
		null);
	/**
	 * A size of 0 means no length suffix is written; STRING, by contrast, is declared as
	 * VARCHAR(32767).
	 */
	public static final DataTypeMapping FLOAT = new DataTypeMapping(
		DataTypes.FLOAT,
		"DOUBLE", 0,
		"DOUBLE", 0,
		false,
		null);
	public static final DataTypeMapping INT = new DataTypeMapping(
		DataTypes.INT,
		"BIGINT", 0,
		"BIGINT", 0,
		false,
		null);
	public static final DataTypeMapping STRING = new DataTypeMapping(
		DataTypes.STRING,
		"VARCHAR", 32767,
		"VARCHAR", 32767,
		false,
		null);
	
	/**
	 * The wire side is a DOUBLE while the native side is a package, so values cross between them
	 * through decode and encode.
	 */
	public static final DataTypeMapping DATETIME = new DataTypeMapping(
		DataTypes.DATETIME,
		"DOUBLE", 0,
		"TAP_DATETIME", 0,
		true,
		null);
	public static final DataTypeMapping TABLE = new DataTypeMapping(
		DataTypes.TABLE,
		"VARCHAR", 32767,
		"TAP_SQLTABLE", 0,
		true,
		null);
		
	
	// create mappings for array types
	//
	public static final DataTypeMapping BOOLEAN_A = new DataTypeMapping(
		DataTypes.BOOLEAN,
		"VARCHAR", 32767,
		"TAP_BOOLEAN_ARRAY", 0,
		true,
		null);
	/**
	 * Every array travels on the wire as VARCHAR(32767); its raw native package name contains
	 * "_ARRAY", which getRTDMType tests.
	 */
	public static final DataTypeMapping FLOAT_A = new DataTypeMapping(
		DataTypes.FLOAT,
		"VARCHAR", 32767,
		"TAP_FLOAT_ARRAY", 0,
		true,
		null);
	public static final DataTypeMapping INT_A = new DataTypeMapping(
		DataTypes.INT,
		"VARCHAR", 32767,
		"TAP_INT_ARRAY", 0,
		true,
		null);
	public static final DataTypeMapping STRING_A = new DataTypeMapping(
		DataTypes.STRING,
		"VARCHAR", 32767,
		"TAP_STRING_ARRAY", 0,
		true,
		null);
	public static final DataTypeMapping DATETIME_A = new DataTypeMapping(
		DataTypes.DATETIME,
		"VARCHAR", 32767,
		"TAP_DATETIME_ARRAY", 0,
		true,
		null);
	public static final DataTypeMapping ANY_A = new DataTypeMapping(
		DataTypes.ANY,
		"VARCHAR", 32767,
		"TAP_ARRAY", 0,
		true,
		null);

	
	// create mappings for deprecated types
	//
	public static final DataTypeMapping DEP_TABLE5_6 = new DataTypeMapping(
		DataTypes.TABLE,
		"VARCHAR", 32767,
		"TAP_TABLE", 0,
		true,
		DataTypeMapping.TABLE);
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
	private static final Collection<DataTypeMapping> _scalarMappings = new ArrayList<DataTypeMapping>();
	/**
	 * Holds only array mappings; getMapping picks this list instead of the scalar one when isArray
	 * is true.
	 */
	private static final Collection<DataTypeMapping> _arrayMappings = new ArrayList<DataTypeMapping>();
	
	/**
	 * Runs after the constants above are initialized in textual order, so none of the added
	 * entries is null; insertion order decides which mapping a lookup finds first.
	 */
	static
	{
		// scalars
		_scalarMappings.add(BOOLEAN);
		_scalarMappings.add(FLOAT);
		_scalarMappings.add(INT);
		_scalarMappings.add(STRING);
		_scalarMappings.add(DATETIME);
		_scalarMappings.add(TABLE);
		
		// Added after TABLE, so getMapping(TABLE, false) without properties always returns TABLE.
		// The deprecated entry is reached only through the property-based lookup or the reverse
		// package lookup.
		_scalarMappings.add(DEP_TABLE5_6);
		
		// arrays
		_arrayMappings.add(BOOLEAN_A);
		_arrayMappings.add(FLOAT_A);
		_arrayMappings.add(INT_A);
		_arrayMappings.add(STRING_A);
		_arrayMappings.add(DATETIME_A);
		_arrayMappings.add(ANY_A);
	} // static construction

////////////////////////////////////////////////////////////////////////////////////////////////////
	// Mapping fields
	//
	private final DataTypes _rtdmType;
	private final String _wireType;
	private final int _wireTypeSize;
	private final String _nativeType;
	private final int _nativeTypeSize;
	private final boolean _nativeTypeIsPackage;
	/**
	 * Null for current mappings; otherwise the mapping that replaces this deprecated one.
	 */
	private final DataTypeMapping _currentVersion;
	
	// Pre-computed cached values
	//
	private final String _unmarshallingFunction;
	/**
	 * These four names are set only for package native types and are null otherwise. The null is
	 * what requiresEncoding and the assignment builders use to choose plain assignment.
	 */
	private final String _marshallingFunction;
	private final String _initializationFunction;
	private final String _toStringFunction;
	
////////////////////////////////////////////////////////////////////////////////////////////////////
// Instance Methods
	//
	private DataTypeMapping(
		DataTypes			rtdmType,
		String				wireType,
		int					wireTypeSize,
		String				nativeType,
		int					nativeTypeSize,
		boolean				nativeTypeIsPackage,
		DataTypeMapping		currentVersion)
	{
		_rtdmType = rtdmType;
		_wireType = wireType;
		_wireTypeSize = wireTypeSize;
		_nativeTypeSize = nativeTypeSize;
		_nativeTypeIsPackage = nativeTypeIsPackage;
		_currentVersion = currentVersion;
		
		if (_nativeTypeIsPackage)
		{
			// The name is resolved for the ACTIVITY location regardless of the caller, including
			// names getCustomPackageMapping has already resolved for its own location.
			_nativeType = DS2Emitter.getPackageName(nativeType, DS2Emitter.PackageLocation.ACTIVITY);
			_unmarshallingFunction = "decode";
			_marshallingFunction = "encode";
			_initializationFunction = "clear";
			_toStringFunction = "toString";
		} // if package
		else
		{
			_nativeType = nativeType;
			_unmarshallingFunction = null;
			_marshallingFunction = null;
			_initializationFunction = null;
			_toStringFunction = null;
		} // else not package
		
		return;
	} // DataTypeMapping() - constructs
	
	public static DataTypeMapping getMapping(
		DataTypes	rtdmType,
		boolean		isArray)
	{
		// A linear scan for the first entry with the same RTDMType. For example, getMapping(ANY,
		// false) finds no scalar entry and throws an RTDMException naming the type's long name.
		Collection<DataTypeMapping> mappings = isArray ? _arrayMappings  : _scalarMappings;
		
		for (DataTypeMapping curMapping : mappings)
		{
			if (rtdmType == curMapping._rtdmType)
			{
				return curMapping;
			}
		} // for each mapping
		
		throw new RTDMException(
			"No Data Type Mapping found for RTDM type " + 
			ParseTreeType.valueOf(rtdmType, isArray).getLongName());
	} // getMapping() - query by rtdmType, isArray

	public static DataTypeMapping getMapping(
		ParseTreeType	type)
	{
		return getMapping(ParseTreeType.valueOf(type), type.isArray());
	}
	
	/**
	 * For TABLE, the NativeDS2PackageName property picks which TABLE mapping is used. Without it
	 * the name defaults to DEP_TABLE5_6's native type, so such tables get the deprecated mapping.
	 * Other types ignore the properties and match on type alone.
	 */
	public static DataTypeMapping getMapping(
		DataTypes					rtdmType,
		boolean						isArray,
		List<PropertyType>			properties)
	{
		Collection<DataTypeMapping> mappings = isArray ? _arrayMappings  : _scalarMappings;
		String packageName = null;
		
		// Special case handling for TABLEs
		//
		if(rtdmType == DataTypes.TABLE)
		{
			for(PropertyType prop : properties)
			{
				// The property name is compared ignoring case, and the first matching property
				// wins.
				if(prop.getName().equalsIgnoreCase("NativeDS2PackageName"))
				{
					packageName = prop.getValue();
					
					break;
				}
			}
			
			if(packageName == null)
			{
				packageName = DEP_TABLE5_6._nativeType;
			}
		}
		
		for (DataTypeMapping curMapping : mappings)
		{
			if (rtdmType == curMapping._rtdmType)
			{
				if(rtdmType == DataTypes.TABLE)
				{
					// A table whose package name matches neither TABLE nor DEP_TABLE5_6 (ignoring
					// case) falls through to the exception.
					if(curMapping._nativeType.equalsIgnoreCase(packageName))
					{
						return curMapping;
					}
				}
				else
				{
					return curMapping;
				}
			}
		} // for each mapping
		
		// For a non-table miss, such as an array ANY lookup with isArray false, packageName stays
		// null and the message shows "null".
		throw new RTDMException(
			"Invalid DS2 package name \"" + packageName + "\" supplied for RTDM type " + 
			ParseTreeType.valueOf(rtdmType, isArray).getLongName());
	} // getMapping() - query by rtdmType, isArray, and property
	
	/**
	 * Resolves the name for the given location, then builds an ANY mapping whose wire side is
	 * VARCHAR(32767) and whose native side is that package. The result is not registered, so the
	 * reverse lookup does not know it.
	 */
	public static DataTypeMapping getCustomPackageMapping(
		String						packageName,
		DS2Emitter.PackageLocation	pkgLocation)
	{
		packageName = DS2Emitter.getPackageName(packageName, pkgLocation);
		return new DataTypeMapping(
			DataTypes.ANY, 
			"VARCHAR", 32767, 
			packageName, 
			0, 
			true,
			null);
	}

	public RTDMType getRTDMType()
	{
		// Array-ness is inferred from the resolved native name (a case-sensitive "_ARRAY" test),
		// not from which list holds the mapping.
		boolean isArray = _nativeType.contains("_ARRAY");
		
		return new RTDMType(_rtdmType, isArray);
	} // getRTDMType()
	
	/**
	 * Reverse lookup by resolved package name, ignoring case. Scalars are searched first, then
	 * arrays; primitive mappings are skipped, and null is returned when nothing matches.
	 */
	public static RTDMType customPackageToRTDMType(
		String	packageName)
	{
		// scalars
		//
		for (DataTypeMapping curScalarMapping : _scalarMappings)
		{
			if (curScalarMapping._nativeTypeIsPackage &&
					packageName.equalsIgnoreCase(curScalarMapping._nativeType))
			{
				return new RTDMType(curScalarMapping._rtdmType, false);
			} // if scalar found
		} // for each scalar

		// Look for the package in the array table next
		//
		for (DataTypeMapping curArrayMapping : _arrayMappings)
		{
			if (curArrayMapping._nativeTypeIsPackage &&
					packageName.equalsIgnoreCase(curArrayMapping._nativeType))
			{
				return new RTDMType(curArrayMapping._rtdmType, true);
			} // if array found
		} // for each array
		
		return null;
	} // customPackageToRTDMType()
	
	public DataTypeMapping getCurrentVersion()
	{
		return _currentVersion == null ? this : _currentVersion;
	} // getCurrentVersion()
	
	public boolean requiresEncoding()
	{
		// True exactly for package native types, because only they set the decode name.
		return _unmarshallingFunction != null;
	} // requiresEncoding()
	
	/**
	 * Midtier_DS2 yields the wire type. DS2_DS2 yields the current version's native type, so
	 * DEP_TABLE5_6 is written with TABLE's package name; any other encoding throws.
	 */
	public String getParameterType(
		DS2Emitter.ParameterEncodingType	mappingType)
	{
		StringBuilder		buf;
		
		buf = new StringBuilder();
		
		if (mappingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
		{
			buf.append(_wireType);
		}
		else if (mappingType == DS2Emitter.ParameterEncodingType.DS2_DS2)
		{
			if (_nativeTypeIsPackage)
			{
				buf.append("PACKAGE ");
			} // if need "package" keyword

			buf.append(getCurrentVersion()._nativeType);
		}
		else
		{
			throw new RDMAssertionException("Unexpected parameter encoding type");
		}
		
		return buf.toString();
	} // getParameterType()
	
	/**
	 * Output parameters get an IN_OUT prefix and no length unless the system flag is set and the
	 * encoding is Midtier_DS2. Inputs use the wire or native size. For example, a STRING input x
	 * on Midtier_DS2 gives "VARCHAR(32767) x", while as an output with the flag off it gives
	 * "IN_OUT VARCHAR x".
	 */
	public String getParameterDeclaration(
		String								name, 
		DS2Emitter.ParameterInOutType		inOut,
		DS2Emitter.ParameterEncodingType	mappingType)
	{
		StringBuilder		buf;
		String				baseType;
		int					size;
		
		buf = new StringBuilder();
		
		// Called first, so an unexpected encoding has already thrown before the output branch is
		// checked.
		baseType = getParameterType(mappingType);
				
		if (inOut.isOutput())
		{
			if (USE_LENGTH_MARSHALLED_TYPES &&
				mappingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
			{
				size = _wireTypeSize;
			}
			else
			{
				size = 0;
			}
			buf.append("IN_OUT ");
		} // if output
		else if (mappingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
		{
			size = _wireTypeSize;
		}
		else if (mappingType == DS2Emitter.ParameterEncodingType.DS2_DS2)
		{
			size = _nativeTypeSize;
		}
		else
		{
			throw new RDMAssertionException("Unexpected parameter encoding type");
		}
		
		buf.append(baseType);
		if (size != 0)
		{
			buf.append("(" + Integer.toString(size, 10) + ")");
		}
		
		buf.append(" " + name);
		
		return buf.toString();
	} // getParameterDeclaration()
	
	/**
	 * Uses this mapping's own native type, not the current version. A null declDetails counts as
	 * NO_CTOR. For example, INT named n gives "DCL BIGINT n;", and STRING named s gives "DCL
	 * VARCHAR(32767) s;".
	 */
	public String getNativeVariableDeclaration(
		String					name,
		DeclarationSyntax		declDetails)
	{
		StringBuilder		buf;
		
		buf = new StringBuilder();
		
		if (null == declDetails)
		{
			declDetails = DeclarationSyntax.NO_CTOR;
		}
		
		buf.append("DCL ");
		
		if (_nativeTypeIsPackage)
		{
			buf.append("PACKAGE ");
		} // if need "package" keyword

		buf.append(_nativeType);
		
		if (_nativeTypeSize != 0)
		{
			buf.append("(" + _nativeTypeSize + ")");
		}
		
		buf.append(" " + name);
		
		if (_nativeTypeIsPackage && 
			declDetails != DeclarationSyntax.NO_CTOR)
		{
			buf.append("()");
		}
		
		buf.append(";");
		
		return buf.toString();
	} // getNativeVariableDeclaration()
	
	public String getNativeVariableInitialization(
		String			varName,
		DataTypeMapping.Scope	scope,
		List<String>	ctorArgs)
	{
		// Re-initializes with the clear method and no arguments.
		return getNativeVariableInitialization(
					varName, _initializationFunction, Collections.EMPTY_LIST, scope, ctorArgs);
	} // getNativeVariableInitialization() - parameter fetch version

	public String getNativeVariableInitialization(
		String			varName,
		String			initFn,
		List<String>	initArgs,
		DataTypeMapping.Scope	scope,
		List<String>	ctorArgs)
	{
		DS2StringWriter		writer;
		
		writer = new DS2StringWriter();
		
		// For a primitive type, initFn, initArgs and ctorArgs are ignored and the variable is
		// simply set to NULL.
		if (_nativeTypeIsPackage)
		{
			// An existing package instance is re-initialized; otherwise a new one is constructed.
			writer.writeIfBegin(
				OperatorMapping.getMapping(43) + 
				DS2StringWriter.getMethodCall(null, "null", new String[] { varName }));
			writer.writeStatement(DS2FormattedWriter.getMethodCall(varName, initFn, initArgs));
			writer.writeLine("ELSE");
			writer.writeAssignment(varName, getCtorCall(scope,ctorArgs));
		} // if package
		else
		{
			writer.writeStatement(varName + " = " + "NULL");
		}
		
		return writer.toString();
	} // getNativeVariableInitialization() - parameter fetch and explicit function/args version

	/**
	 * Primitive types yield an empty string, so callers get nothing to write.
	 */
	public String getNativeVariableInitializationViaCtor(
		String			varName,
		DataTypeMapping.Scope	scope,
		List<String>	ctorArgs)
	{
		if (_nativeTypeIsPackage)
		{
			return varName + " = " + getCtorCall(_nativeType, scope, ctorArgs, false) + ";";
		}
		else
		{
			return "";
		}
	} // getNativeVariableInitializationViaCtor()

	public String getCtorCall(
		DataTypeMapping.Scope	scope,
		List<String>	ctorArgs)
	{
		return getCtorCall(_nativeType, scope, ctorArgs, false);
	} // getCtorCall() - object pointer version
	
	public static String getCtorCall(
		String			typeName,
		DataTypeMapping.Scope	scope,
		List<String>	ctorArgs)
	{
		return getCtorCall(typeName, scope, ctorArgs, false);
	} // getCtorCall() - static version
	
	/**
	 * With PACKAGE scope, useThis chooses "_NEW_ [this]" over "_NEW_ [_GBC]"; LOCAL scope always
	 * gives a bare "_NEW_". The result is the new call, the type name, and the arguments joined by
	 * DS2FormattedWriter.delimit inside parentheses.
	 */
	public static String getCtorCall(
		String			typeName,
		DataTypeMapping.Scope	scope,
		List<String>	ctorArgs,
		boolean			useThis)
	{
		StringBuilder		buf;
		String				newCall;
		
		buf = new StringBuilder();
		
		if (useThis)
		{
			newCall = (scope == DataTypeMapping.Scope.PACKAGE) ? "_NEW_ [this]" : "_NEW_";
		}
		else
		{
			newCall = (scope == DataTypeMapping.Scope.PACKAGE) ? "_NEW_ [_GBC]" : "_NEW_";
		}
		
		buf.append(newCall + " ");
		buf.append(typeName + "(");
		buf.append(DS2FormattedWriter.delimit(ctorArgs, ","));
		buf.append(")");
		
		return buf.toString();
	} // getCtorCall() - static version
	
	/**
	 * A primitive gives "v = p;". A package gives a decode call on the native variable with the
	 * parameter as its argument, followed by ";".
	 */
	public String getParameterToVariableAssignment(
		String					parameterName,
		String					nativeVarName)
	{
		StringBuilder		buf;
		
		buf = new StringBuilder();
		
		if (_unmarshallingFunction == null)
		{
			buf.append(nativeVarName + " = ");
			buf.append(parameterName);
		} // if type is primitive
		else
		{
			buf.append(DS2FormattedWriter.getMethodCall(
														nativeVarName, 
														_unmarshallingFunction,
														new String[] { parameterName }));
		} // else type is package
		
		buf.append(";"); 
		
		return buf.toString();
	} // getParameterToVariableAssignment()
	
	/**
	 * Builds nativeVar.decode(param.encode()); so the native package is reloaded from the
	 * parameter's encoded form.
	 */
	public String getDeprecatedPackageAssignment(
		String					parameterName,
		String					nativeVarName,
		boolean					input)
	{
		StringBuilder		buf;
		String				right;
		String				left;
		
		buf = new StringBuilder();
		
		if (input)
		{
			right = _marshallingFunction;
			left = _unmarshallingFunction;
		}
		else
		{
			right = _marshallingFunction;
			left = _unmarshallingFunction;
		}
		
		buf.append(nativeVarName + "." + left + "(" + parameterName + "." + right + "()" + ");");
		
		return buf.toString(); 
	} // getDeprecatedPackageAssignment()
	
	public String getWireToNativeAssignment(
		String					wireParameterName,
		String					nativeVarName)
	{
		return getParameterToVariableAssignment(wireParameterName, nativeVarName);
	} // getWireToNativeAssignment()
	
	/**
	 * The wire parameter gets either the native variable itself or the result of calling encode on
	 * it.
	 */
	public String getNativeToWireAssignment(
		String					nativeVarName,
		String					wireParameterName)
	{
		StringBuilder		buf;
		
		buf = new StringBuilder();
		
		buf.append(wireParameterName + " = ");
		
		if (_marshallingFunction == null)
		{
			buf.append(nativeVarName);
		} // if type is primitive
		else
		{
			buf.append(DS2FormattedWriter.getMethodCall(
														nativeVarName, 
														_marshallingFunction));
		} // else type is package
		
		buf.append(";");
		
		return buf.toString();
	} // getNativeToWireAssignment()
	
	public static String getDirectAssignment(
		String					lhsName,
		String					rhsName)
	{
		return lhsName + " = " + rhsName + ";";
	} // getDirectAssignment()
	
	/**
	 * A package copy constructs a new instance with rhsName as its only constructor argument,
	 * while a primitive gets "a = b;".
	 */
	public String getCopyAssignment(
		String					lhsName,
		String					rhsName,
		DataTypeMapping.Scope	scope)
	{
		if (_nativeTypeIsPackage)
		{
			List<String>		args;
			
			args = new ArrayList<String>();
			
			args.add(rhsName);
		
			return getNativeVariableInitializationViaCtor(lhsName, scope, args);
		} // if package
		else
		{
			return getDirectAssignment(lhsName, rhsName);
		}
	} // getCopyAssignment()
	
	/**
	 * Uses this mapping's own native type, so a deprecated mapping returns its old package name,
	 * unlike getParameterType.
	 */
	public String getReturnType()
	{
		StringBuilder		buf;
		
		buf = new StringBuilder();
		
		if (_nativeTypeIsPackage)
		{
			buf.append("PACKAGE ");
		} // if need "package" keyword

		buf.append(_nativeType);
		return buf.toString();
	} // getReturnType()
	
	/**
	 * Midtier_DS2 names and primitive names are returned unchanged; a DS2_DS2 package value is
	 * converted with a toString call.
	 */
	public String getParameterStringValue(
		String							paramName,
		DS2Emitter.ParameterEncodingType	mappingType)
	{
		if(mappingType == DS2Emitter.ParameterEncodingType.Midtier_DS2)
		{
			return paramName;
		}
		if(_nativeTypeIsPackage)
		{
			return DS2FormattedWriter.getMethodCall(paramName, _toStringFunction);
		}
		else
		{
			return paramName;
		}
	} // getParameterStringValue()
	
	public boolean isDeprecated()
	{
		return _currentVersion != null;
	} // isDeprecated()
	
	public String getNativeType()
	{
		return _nativeType;
	} // getNativeType()
} // class DataTypeMapping
