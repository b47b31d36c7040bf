/*
 * Turns a code activity definition into a DS2 package. translate(ActivityDefinition) works on what
 * the MetadataTransformer returns and writes a header comment, the package opening and the fixed
 * package variables. It then writes one METHOD block per activity method, whose body is translated
 * against a symbol table built from that method's parameters, and ends with the package epilogue.
 * All text goes to the StringBuilder handed to the constructor.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.toDS2.SASDS_to_DS2Translator;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.List;

public class DS2SASDSCodeActivityPublisher extends DS2ActivityEmitter
{
	/**
	 * Built once with UseContext.NO and reused for every method body this publisher translates.
	 */
	private final SASDS_to_DS2Translator _codeTranslator;
	
	/**
	 * Declared at the top of every generated package in array order, each with its own comment and
	 * the constructor form of its declaration.
	 */
	protected static final PackageVariable[] _packageVariables = new PackageVariable[]
	{
		DS2Constants.PKGVAR_DATETIME_UTILITIES,
		DS2Constants.PKGVAR_UTILITIES,
		DS2Constants.PKGVAR_PKG_UTILITIES,
	};
	
	private MetadataTransformer _transformer;
	
////////////////////////////////////////////////////////////////////////////////////////////////////
	public DS2SASDSCodeActivityPublisher(
		StringBuilder	out)
	{
		super(out);
		_codeTranslator = new SASDS_to_DS2Translator(
			SASDS_to_DS2Translator.UseContext.NO);
		_transformer = new MetadataTransformer();
	}
		
	@Override
	public void translate(
		String code)
	{
		// Only whole ActivityDefinition input is supported; a bare code string is rejected.
		throw new RDMAssertionException("Unsupported method");
	}
	
	@Override
	public void translate(
		ActivityDefinition activity)
	{
		// The local is reassigned, so every later step sees the transformed definition.
		activity = _transformer.getModifiedCopy(activity);
		
		writePackagePrologue(activity);
		for (ActivityMethodDefinitionType curMethod : activity.getMethods())
		{
			ds2FunctionDefine(curMethod);
		} // for each method
		writePackageEpilogue();
		
		return;
	}

	@Override
	protected boolean needs5_6TableMethod(
		List<ParameterDefinitionType>	parmList)
	{
		// Never asks for the 5/6 table method, whatever the parameter list holds.
		return false;
	}
	
	private void writePackagePrologue(
		ActivityDefinition	codeActivity)
	{
		StringBuffer	buf;
		
		buf = new StringBuffer();
		buf.append("SAS Decision Services Code Activity to " + getLanguage() + " code generator");
		emitCreationTime(buf);
		buf.append("\nActivity:  ");
		buf.append(codeActivity.getName());
		
		writeComment(buf.toString());
		writePackageDefinitionBegin(codeActivity.getName(), DS2Emitter.PackageLocation.ACTIVITY);
		
		for (PackageVariable curPkgVar : _packageVariables)
		{
			writeNewline();
			writeComment(curPkgVar.getComment());
			writeLine(curPkgVar.getDeclaration(DataTypeMapping.DeclarationSyntax.CTOR));
		} // writing out package variables
		
		writeNewline();
		// Leaves the writer indented for the method definitions that follow.
		indent();
		
		return;
	}
	protected void ds2FunctionDefine(
		ActivityMethodDefinitionType	methodDef)
	{
		//method definition
		//
		CodeActivityMethodParameterList	parameters;
		List<String>					declarations;
		String							methodName;

		parameters = new CodeActivityMethodParameterList(
											methodDef.getInputParameters(), 
											methodDef.getOutputParameters());
		methodName = methodDef.getName();
		
		writeNewline();
		write("METHOD " + methodName + "(");
		indent();
		
		declarations = parameters.getDeclarations(DS2Emitter.ParameterEncodingType.DS2_DS2);
		writeLinesCommaSeparated(declarations);
		
		write(")");
		String returnType = parameters.getReturnTypeAsString();
		// A RETURNS clause appears only when the parameter list reports a return type.
		if (null != returnType)
		{
			write(" RETURNS " + returnType);
		}
		write(";");
		
		writeNewline();
		indent();
		
		// Rebuilt for each method, so a translated body only resolves that method's own
		// parameters.
		SymbolTable symbolTable = new SymbolTable();
		for (AbstractParameter curParam : parameters)
		{
			// Names are stored without quotes: a parameter named "amt" in double quotes is entered
			// as amt.
			String varName = DelimitedStringBuilder.unDelimit(
								curParam.getParameterName(DS2Emitter.ParameterEncodingType.DS2_DS2));
			symbolTable.put(new Variable(varName,curParam.getType(),curParam.isArray()));
		}
		
		String originalCode = methodDef.getBody().getExpression();
		String translatedCode = _codeTranslator.translate(null, originalCode, false, symbolTable);
		write(translatedCode);
		
		writeBlockEnd();
		undent();
		writeNewline();

		return;
	} // ds2FunctionDefine()
} // class DS2SASDSCodeActivityPublisher
