/*
 * Generates the DS2 package that holds global variables and a lookup from library resource names
 * to schema names. translate first reads the global variable definitions and maps each JDBC
 * library resource's name to its library name. It then writes the package in a fixed order:
 * prologue, variable declarations, constructor, the schema lookup method, one accessor per global,
 * and the epilogue. The write steps read the fields that translate fills at its start. Initial
 * values are expressions translated into DS2 before being written.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.exp.toDS2.SASDS_to_DS2Translator;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DS2GlobalsPackageEmitter extends DS2Emitter {

	
	// ***********************
	//   Class
	// ***********************
	private static class Parameter {
		/**
		 * A constructor parameter that keeps its name and type mapping. It is declared as an input
		 * in DS2-to-DS2 encoding and referenced by its bare name.
		 */
		private String _paramName;
		private DataTypeMapping _typeMapping;
		
		protected Parameter(String paramName, DataTypeMapping typeMapping) {
			_paramName = paramName;
			_typeMapping = typeMapping;
		}
		
		protected String getDeclaration() {
			return _typeMapping.getParameterDeclaration(_paramName, DS2Emitter.ParameterInOutType.In, DS2Emitter.ParameterEncodingType.DS2_DS2);
		}
		
		protected String getReference() {
			return _paramName;
		}
	} 

	/**
	 * Names of the generated hash package variable and of the key and data variables the hash is
	 * bound to.
	 */
	private static final String _libToSchemaHashVarName = "_libToSchemaNameHash";
	private static final String _libToSchemaKeyVarName = "_libResourceName";
	private static final String _libToSchemaDataVarName = "_libSchemaName";

	public static final String _methodGetSchemaName = "getSchemaNameFromLibraryResourceName";

	/**
	 * Declared in this order in the generated package: the hash for the library-to-schema lookup,
	 * then three shared utility package variables.
	 */
	private static final PackageVariable[] _packageVariables = new PackageVariable[] { 
		new PackageVariable("tap_hash", DS2Emitter.PackageLocation.DEFAULT, _libToSchemaHashVarName, "Map of Library Resource name to associated Schema/Catalog name"),
		DS2Constants.PKGVAR_DATETIME_UTILITIES,
		DS2Constants.PKGVAR_UTILITIES,
		DS2Constants.PKGVAR_PKG_UTILITIES
	};
	/**
	 * Empty, so the generated constructor takes no parameters.
	 */
	private static final Parameter[] _ctorParameters = new Parameter[] {};

	// ***********************
	//   Instance
	// ***********************
	private final MetadataWrapper _cache;
	private List<GlobalVariableDefinition> _globalVariables;
	/**
	 * Maps library resource name to schema or catalog name and is rebuilt on each translate call.
	 * A later resource with the same name replaces the earlier entry.
	 */
	private Map<String, String> _libToSchemaNameMap;

	private final SASDS_to_DS2Translator 	_expressionTranslator 	= new SASDS_to_DS2Translator(SASDS_to_DS2Translator.UseContext.NO, SASDS_to_DS2Translator.CreateGlobalDatetimes.YES);	
	
	public DS2GlobalsPackageEmitter(StringBuilder out, WorkingSet input) {
		super(out);
		
		_cache = new MetadataWrapper(input);
	}

	public void translate() {
		_globalVariables = _cache.getGlobalVariables();
		
		// Generate data structure for Library name to Schema name
		_libToSchemaNameMap = new HashMap<String, String>();
		for (SystemResourceDefinitionType curRes : _cache.getResources()) {
			if (curRes instanceof JDBCLibraryResource) {
				JDBCLibraryResource libMetadata = (JDBCLibraryResource)curRes;
				_libToSchemaNameMap.put(libMetadata.getName(), libMetadata.getLibraryName());
			}
		}
		
		// ***** Generate package
		writePackagePrologue();
		
		writePackageVariablesDeclarations();

		writeCtor();
		
		writeGetSchemaNameMethod();
		
		writeAccessorMethods();
		
		writePackageEpilogue();
	}

	/**
	 * Opens the package under the globals type name and indents its body. writePackageEpilogue
	 * later undents to match.
	 */
	protected void writePackagePrologue() {
		StringBuffer buf = new StringBuffer();

		buf.append("SAS Decision Services Global Variables: " + getLanguage() + " code generator");
		emitCreationTime(buf);

		writePackageDefinitionBegin(DS2Constants.PKGVAR_GLOBALS.getTypeName());
		
		writeNewline();
		indent();
	}
	
	protected void writePackageVariablesDeclarations() {
		for (PackageVariable curPkgVar : _packageVariables) {
			// Write declaration using package variable's constructor method.
			writeNewline();
			writeComment(curPkgVar.getComment());
			writeLine(curPkgVar.getDeclaration(DataTypeMapping.DeclarationSyntax.CTOR));
		}
		
		// key/data variables for the library to schema name hash
		writeNewline();
		writeComment("Key/Data variables for Library to Schema name hash.");
		writeDeclaration(DataTypeMapping.STRING, _libToSchemaKeyVarName);
		writeDeclaration(DataTypeMapping.STRING, _libToSchemaDataVarName);
		
		// Globals and associated package variables
		writeNewline();
		writeComment("Global Variables");

		// Each global becomes a package variable declared with constructor syntax. Its type
		// mapping is chosen by the declared type and by whether it is an array.
		for (GlobalVariableDefinition varDef : _globalVariables) {
			// Generate instance variable
			writeDeclaration(DataTypeMapping.getMapping(varDef.getType(), varDef.isArray()), getPkgVarName(varDef.getName()), DataTypeMapping.DeclarationSyntax.CTOR);
		}
	}
	
	/**
	 * The method named after the package type is the package constructor. Globals without values
	 * get only a comment, arrays get one add call per value, and scalars are assigned from their
	 * first value. The hash is then defined with the key and data variable names. It is filled
	 * with one argument-less add per map entry, each preceded by setting the key and data
	 * variables that add reads. Entries follow HashMap iteration order, so their order in the
	 * output is not fixed.
	 */
	protected void writeCtor() {
		
		writeNewline(2);
	
		// Write parameters for constructor
		List<String> paramDeclarations = new ArrayList<String>();
		for (Parameter curParam : _ctorParameters) {
			paramDeclarations.add(curParam.getDeclaration());
		}
		writeMethodHeader(DS2Constants.PKGVAR_GLOBALS.getTypeName(), paramDeclarations);
		
		// Generate the assignment for each global variable
		for (GlobalVariableDefinition varDef : _globalVariables) {
			writeNewline();
			
			if (varDef.getValues().isEmpty()) {
				// No initial values, so the variable keeps its default value.
				writeComment(getPkgVarName(varDef.getName()) + " - default value");
				continue;
			}
			
			if (varDef.isArray()) {
				writeArrayInitialization(varDef);
			}
			else {
				writeScalarInitialization(varDef);
			}
		}
		
		writeNewline();
		
		// add name to schema name map members
		writeMethodCall(_libToSchemaHashVarName, "defineKey", new String [] { squote(_libToSchemaKeyVarName)});
		writeMethodCall(_libToSchemaHashVarName, "defineData", new String [] { squote(_libToSchemaDataVarName)});
		writeMethodCall(_libToSchemaHashVarName, "defineDone");
		
		writeNewline();
		
		for (Map.Entry<String,String> curEntry : _libToSchemaNameMap.entrySet()) {
			writeAssignment(_libToSchemaKeyVarName, squote(curEntry.getKey()));
			writeAssignment(_libToSchemaDataVarName, squote(curEntry.getValue()));
			writeMethodCall(_libToSchemaHashVarName, "add");
		}
		
		// Terminate constructor.
		writeBlockEnd();
	}

	/**
	 * Generates a lookup method that sets the key, clears the data variable to NULL and calls
	 * find. Clearing first means a failed lookup leaves the data null instead of a value from an
	 * earlier call. A found schema name is returned, otherwise the input name itself. For example,
	 * a resource A mapped to S returns S, and an unmapped B returns B.
	 */
	private void writeGetSchemaNameMethod() {
		String paramLibResourceName = "libResourceName";
		writeNewline();
		
		writeMethodHeader(_methodGetSchemaName, 
				new String[]{DataTypeMapping.STRING.getParameterDeclaration("libResourceName", DS2Emitter.ParameterInOutType.In, DS2Emitter.ParameterEncodingType.DS2_DS2)},
				DataTypeMapping.STRING.getReturnType());
			
		writeAssignment(_libToSchemaKeyVarName, paramLibResourceName); 
		writeAssignment(_libToSchemaDataVarName, "NULL");
		writeMethodCall(_libToSchemaHashVarName, "find");
					
		writeNewline();
		
		// ^ negates the null test, so the condition is true when find supplied a schema name.
		writeIfBegin("^" + getMethodCall(null, "null", new String[]{_libToSchemaDataVarName}));
		indent();
		writeStatement(new String [] {"RETURN", _libToSchemaDataVarName});
		undent();
		writeStatement("ELSE");
		indent();
		writeStatement(new String [] {"RETURN", paramLibResourceName});
		undent();
		
		writeBlockEnd();
	}

	private void writeArrayInitialization(GlobalVariableDefinition varDef) {
		for (String curExp : varDef.getValues()) {
			curExp = translateExpression(curExp);
			writeMethodCall(getPkgVarName(varDef.getName()), "add", new String[] {curExp});
		}
	}
	
	/**
	 * Only the first value is used and any further values are ignored. writeCtor calls this only
	 * when the value list is not empty.
	 */
	private void writeScalarInitialization(GlobalVariableDefinition varDef) {
		String expression = varDef.getValues().get(0);
		expression = translateExpression(expression);
		writeAssignment(getPkgVarName(varDef.getName()), expression);
	}
	
	/**
	 * The translator is given a full statement, so a semicolon is added if missing, and the last
	 * semicolon of the result is cut off again to leave a bare expression. References to _GBC in
	 * the translated text become this, so they point at the package itself.
	 */
	private String translateExpression(String expression) {
		// make sure the expression ends with a semicolon
		if ( !expression.endsWith(";") ) {
			expression = expression + ";";
		}
		
		// Translate with a null scope.
		expression = _expressionTranslator.translate(null, expression, false);
		
		// replace any _GBC references with "this"
		expression = expression.replaceAll("_GBC", "this");
		
		// strip final semicolon
		expression = expression.substring(0, expression.lastIndexOf(";"));
		return expression;
	}
	
	/**
	 * Each global gets a parameterless method that returns its package variable. The return type
	 * comes from the same mapping used in the declaration.
	 */
	protected void writeAccessorMethods() {
		for (GlobalVariableDefinition varDef : _globalVariables) {
			// Generate accessor method
			String varName = varDef.getName();
			DataTypeMapping typeMapping = DataTypeMapping.getMapping(varDef.getType(), varDef.isArray());
			
			writeNewline();
			writeMethodHeader(getAccessorMethodName(varName), Collections.EMPTY_LIST, typeMapping.getReturnType());
			
			writeLine("RETURN " + getPkgVarName(varName) + ";");
			writeBlockEnd();
		}
	}
	
	// ******************
	//   Class
	// ******************
	public static String getAccessorMethodName(String originalName) {
		// Accessor and package variable names are both derived from the original name through
		// DelimitedStringBuilder. This keeps the declaration, the constructor, the accessor and
		// DS2FormattedWriter.getGlobalVariableValue consistent with each other.
		return DelimitedStringBuilder.delimit(new String[] {"get_", originalName});
	}
	
	public static String getPkgVarName(String originalName) {
		return DelimitedStringBuilder.delimit(new String[] {"_", originalName});
	}
}
