/*
 * Builds DS2 source text in a StringBuilder and tracks a tab indent level that each new line picks
 * up. Callers either append raw fragments with write or start a new line with writeLine. writeLine
 * first emits a newline plus one tab per indent level, so an indent change only affects lines
 * started after it. Static helpers such as delimit, squote and getMethodCall build strings without
 * writing them. The write methods for statements, comments, blocks, method headers, logging and
 * calls feed those strings into the buffer. Openers raise the indent and closers lower it, so
 * calls must come in matching pairs.
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DS2FormattedWriter {
	
	// ******************
	//  Instance
	// ******************
	protected final StringBuilder _out;
	
	/**
	 * Each level pairs the logger method that writes the message with the method that tests
	 * whether the level is on. Warn, Error and Fatal have no test name, so writeLog emits their
	 * calls without a guard.
	 */
	public static enum LogLevel {
		Trace("trace", "isTraceEnabled"),
		Debug("debug", "isDebugEnabled"),
		Info("info", "isInfoEnabled"),
		Warn("warn", null),
		Error("err", null),
		Fatal("fatal", null);

		private final String _logFnName;
		private final String _isEnabledFnName;
		
		private LogLevel(String logFnName, String isEnabledFnName) {
			_logFnName = logFnName;
			_isEnabledFnName = isEnabledFnName;
		}

		public String getLogFnName() {
			return _logFnName;
		}

		public String getIsEnabledFnName() {
			return _isEnabledFnName;
		}
	}
	
	public DS2FormattedWriter(StringBuilder out) {
		_out = out;
	}

	public DS2FormattedWriter() {
		_out = new StringBuilder();
	}
	
	public String getLanguage() {
		return _LANGUAGE;
	}

	/**
	 * Current depth in tabs. undent stops at zero, so an extra undent is ignored instead of
	 * driving the level negative.
	 */
	private int _indent_level = 0;
	
	public void indent() {
		_indent_level += 1;
	}
	
	public void undent() {
		if (_indent_level > 0) {
			_indent_level -= 1;
		}
	}

	/**
	 * The tabs follow the newline at once, so the indent level in force at this call is what the
	 * next text on the new line gets.
	 */
	public void writeNewline() {
		_out.append("\n");
		for (int ndx = 0; ndx < _indent_level; ++ndx) {
			_out.append("\t");
		}
	}
	
	public void writeNewline(int nLines) {
		for(int count = 0; count < nLines; ++count) {
			writeNewline();
		}
	}
	
	/**
	 * Doubles each single quote and wraps the result in single quotes, e.g. it's becomes 'it''s'.
	 */
	public static String squote(String output) {
		// Escape any single quotes within string and wrap the string in single quotes
		output = output.replaceAll("'", "''");
		return "'" + output + "'";
	}
	
	public void write(String output) {
		_out.append(output);
	}
	
	/**
	 * An empty string produces nothing, not even a newline, so callers can pass optional pieces as
	 * empty strings.
	 */
	public void writeLine(String output) {
		if (output.length() == 0) {
			// do nothing
			return;
		}

		writeNewline();
		_out.append(output);
	}
	
	public void writeLines(List<String> codeLines) {
		writeLines(codeLines.toArray(new String[0]));
	}
	
	/**
	 * When there are no lines the comment is skipped as well, so no header appears over an empty
	 * section. Otherwise this writes a blank line, the banner comment and then each line.
	 */
	public void writeLines(String[] codeLines, String comment) {
		if (codeLines.length == 0) {
			// there are no statements so write nothing
			return;
		}
		writeNewline();
		writeComment(comment);

		for (String curLine : codeLines) {
			writeLine(curLine);
		}
	}
	
	public void writeLines(List<String> codeLines, String comment) {
		writeLines(codeLines.toArray(new String[0]), comment);
	}
	
	public void writeLines(String[] codeLines) {
		for (String curLine : codeLines) {
			writeLine(curLine);
		}
	}

	public void writeLinesCommaSeparated(List<String> codeLines) {
		writeLinesCommaSeparated(codeLines.toArray(new String[0]));
	}
	
	/**
	 * writeLine begins with the newline, so the comma written before it lands at the end of the
	 * previous line. For {a, b} the output is a, and then b on the next line.
	 */
	public void writeLinesCommaSeparated(String[] codeLines) {
		boolean isFirst = true;
		for (String curLine : codeLines) {
			if (!isFirst) {
				write(", ");
			}
			writeLine(curLine);
			
			// Only after trying to write do we have any content on the Line
			isFirst = false;
		}
	}
	
	public static String asTokens(String... args) {
		return delimit(args, " ");
	}
	
	public static String delimit(List<String> args, String delimiter) {
		return delimit(args.toArray(new String[0]), delimiter);
	}
	
	/**
	 * Null parts are dropped together with their delimiter. For example, delimit({"a", null, "b"},
	 * " ") gives "a b", and an array holding only nulls yields an empty string.
	 */
	public static String delimit(String[] args, String delimiter) {
		StringBuilder buf = new StringBuilder();
		
		boolean isFirst = true;
		for (String curPart : args) {
			if (null != curPart) {
				if (!isFirst) {
					buf.append(delimiter);
				}
				
				buf.append(curPart);
				isFirst = false;
			}
		}
		
		return buf.toString();
	}
	
	public void writeInlineComment(String value) {
		write(getInlineComment(value));
	}
	
	public String getInlineComment(String value){
		return " /* " + value + " */";
	}
	
	public void writeComment(String value) {
		writeComment(value, "/* ****************************************", 
							" *************************************** */");
	}

	/**
	 * Writes the opening marker, then each newline-separated piece of value on its own line one
	 * level deeper, then the closing marker at the outer level. For "a\nb\n" the loop writes a at
	 * the first newline and b at the second; nothing is left over, so the flush is skipped. Empty
	 * pieces from consecutive newlines vanish because writeLine ignores empty strings.
	 */
	public void writeComment(String value, String commentBegin, String commentEnd) {
		writeLine(commentBegin);
		indent();

		int startNdx = 0;
		int endNdx = 0;
		while (endNdx < value.length()) {
			if (value.charAt(endNdx) == '\n') {
				// completed a line...
				writeLine(value.substring(startNdx, endNdx));
				startNdx = ++endNdx;
			}
			else {
				++endNdx;
			}
		}
		
		if (startNdx < value.length()) {
			// Flush the remaining characters
			writeLine(value.substring(startNdx));
		}

		undent();
		writeLine(commentEnd);
	}

	public void writeGotoNodeBlock(String nodeName) {
		writeLine("goto " + DS2Constants.getNodeLabelName(nodeName) + ";");
	}
	
	/**
	 * Emits a descriptive comment and a label derived from the node name, then indents.
	 * writeNodeBlockEnd must follow to jump to functionExit and restore the indent.
	 */
	public void writeNodeBlockBegin(NamedObjectType node, String nodeType) {
		writeNewline();
		writeNamedObjectComment(node, nodeType, "GOTO block");
		
		writeLine (DS2Constants.getNodeLabelName(node.getName()) + ":");
		indent();
	}
	
	public void writeNodeBlockEnd() {
		writeLine("goto functionExit;");
		undent();
	}
	
	/**
	 * Tokens are joined with spaces and delimit skips null tokens, so optional tokens can be
	 * passed as null.
	 */
	public void writeStatement(String... tokens) {
		writeStatement(delimit(Arrays.asList(tokens), " "));
	}
	
	public void writeStatement(String output) {
		writeLine(output + ";");
	}
	
	public void writeStatements(List<String> statements) {
		for (String curStm : statements) {
			writeStatement(curStm);
		}
	}
	
	public String getAssignment(String lhs, String rhs) {
		return lhs + " = " + rhs;
	}
	
	public void writeAssignment(String lhs, String rhs) {
		writeStatement(getAssignment(lhs, rhs));
	}
	
	/**
	 * Passes null as the declaration syntax, which leaves the choice of form to the type mapping.
	 */
	public void writeDeclaration(DataTypeMapping typeMapping, String varName) {
		writeLine(typeMapping.getNativeVariableDeclaration(varName, null));
	}
	
	public void writeDeclaration(DataTypeMapping typeMapping, String varName, DataTypeMapping.DeclarationSyntax useCtor) {
		writeLine(typeMapping.getNativeVariableDeclaration(varName, useCtor));
	}
	
	/**
	 * Writes DO; without a newline so it can follow IF ... THEN on the same line. writeBlockEnd
	 * undents and closes the block.
	 */
	public void writeBlockBegin() {
		write("DO;");
		indent();
	}
	
	/**
	 * Undents before writing END; so the closer lines up with the opener, then starts a fresh
	 * line.
	 */
	public void writeBlockEnd() {
		undent();
		writeLine("END;");
		writeNewline();
	}
	
	public void writeBlockEnd(String comment) {
		undent();
		writeLine("END; /* " + comment + " */");
		writeNewline();
	}
	
	/**
	 * Builds a multi-line text: a heading that names both object types and the object name, then
	 * optional display name and description lines. writeComment then splits this text into
	 * separate lines.
	 */
	public void writeNamedObjectComment(NamedObjectType obj, String originalObjectType, String generatedObjectType) {
		StringBuffer buf = new StringBuffer();
		buf.append(generatedObjectType + " corresponding to " + originalObjectType + " \"" + obj.getName() + "\"");
		
		if (obj.isSetDisplayName()) {
			buf.append("\nDisplay Name \"" + obj.getDisplayName() + "\"");
		}
		
		if (obj.isSetDescription()) {
			buf.append("\nDescription: " + obj.getDescription());
		}
		
		writeComment(buf.toString());
	}
	
	/**
	 * Leaves the line open after THEN so that a statement or a DO; block can follow inline.
	 */
	public void writeIfBegin(String condition) {
		write("IF (" + condition + ") " + "THEN" + " ");
	}
	
	/**
	 * Example: condition c with values x and y gives IF c THEN x ; ELSE y ;.
	 */
	public String getTernaryIf(String condition, String ifTrue, String ifFalse) {
		return asTokens(new String[] {"IF", condition, "THEN", ifTrue, ";", "ELSE", ifFalse, ";"});
	}
	
	public void writeTernaryIf(String condition, String ifTrue, String ifFalse) {
		write(getTernaryIf(condition, ifTrue, ifFalse));
		writeNewline();
	}

	/**
	 * Passes an empty list, so only the intro text is logged.
	 */
	public void writeLog(LogLevel level, String intro) {
		writeLog(level, intro, Collections.EMPTY_LIST);
	}
	
	public void writeLog(LogLevel level, String intro, AbstractParameterList parameters, DS2Emitter.ParameterEncodingType encodingType) {
		writeLog(level, intro, createLogString(parameters, encodingType));	
	}
	
	public void writeLog(LogLevel level, String intro, ProcessVariableList pvList) {
		writeLog(level, intro, createLogMsgComponents(pvList));	
	}
	
	/**
	 * Generates a DO block that declares logString and sets it to the quoted intro. It then
	 * appends each output entry with the || concatenation operator and passes the result to the
	 * logger package variable. For Trace, Debug and Info the block is guarded by the level's
	 * enabled test. Output entries are inserted as code, not quoted, so each must already be a DS2
	 * expression.
	 */
	public void writeLog(LogLevel level, String intro, List<String> output) {
		String outVarName = "logString";
		
		if (null != level._isEnabledFnName) {
			// Only log if the call is enabled.
			writeIfBegin(getMethodCall(DS2Constants.PKGVAR_LOGGER.getVarName(), level._isEnabledFnName));
		}
		writeBlockBegin();

		writeDeclaration(DataTypeMapping.STRING, outVarName);

		writeStatement(outVarName + " = " + squote(intro)); 

		for (String curOutput : output) {
			writeStatement(outVarName + " = " + outVarName + " || " + curOutput);
		}

		writeMethodCall(DS2Constants.PKGVAR_LOGGER.getVarName(), level._logFnName, new String[] {outVarName});
		
		// Terminate the "IF" and the new block
		writeBlockEnd();
	}
	
	/**
	 * Produces one piece per named item, such as 'x=' || followed by the item's string value
	 * expression. Unnamed items and a null list contribute nothing.
	 */
	private List<String> createLogMsgComponents(ProcessVariableList pvList) {
		List<String> retVal = new ArrayList<String>();
		if (null != pvList) {
			for (ProcessVariableList.Item curItem : pvList) {
				if (null != curItem._processVarName) {
					retVal.add("'" + curItem._processVarName + "=' || " + curItem.getStringValue());
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Same shape for parameters, with the name and value both taken in the given encoding. Every
	 * parameter is included.
	 */
	private List<String> createLogString(AbstractParameterList parameters, DS2Emitter.ParameterEncodingType encodingType) {
		List<String> retVal = new ArrayList<String>();
		
		if (null != parameters) {
			for (AbstractParameter curParam : parameters) {
				String paramName = curParam.getParameterName(encodingType);
				retVal.add("'" + paramName + "=' ||" + curParam.getStringValue(encodingType));
			}
		}
		return retVal;
	}

	/**
	 * Undents before ENDPACKAGE; to close the indent that was raised when the package body was
	 * opened.
	 */
	public void writePackageEpilogue() {
		undent();
		writeLine("ENDPACKAGE;");
	}
	
	public void writeMethodHeader(String methodName) {
		writeMethodHeader(methodName, (String[])null, null);
	}
	
	public void writeMethodHeader(String methodName, List<String> parameterDeclarations) {
		writeMethodHeader(methodName, parameterDeclarations, null);
	}
	
	public void writeMethodHeader(String methodName, List<String> parameterDeclarations, String returnType) {
		writeMethodHeader(methodName, parameterDeclarations.toArray(new String[0]), returnType);
	}
	
	public void writeMethodHeader(String methodName, String[] parameterDeclarations) {
		writeMethodHeader(methodName, parameterDeclarations, null);
	}
	
	/**
	 * Writes METHOD name(, then each parameter on its own indented line with trailing commas, then
	 * ). After that it adds an optional RETURNS clause and a semicolon. The indent raised here is
	 * not lowered, so the method body stays indented until writeBlockEnd undents and writes END;.
	 */
	public void writeMethodHeader(String methodName, String[] parameterDeclarations, String returnType) {
		writeLine("METHOD " + methodName + "(");
		indent();

		if (null != parameterDeclarations) {
			writeLinesCommaSeparated(parameterDeclarations);
		}

		writeLine(")");

		if (null != returnType) {
			write(" RETURNS " + returnType);
		}
		write(";");
	}
	
	public static String getMethodCall(String packageVarName, String methodName) {
		return getMethodCall(packageVarName, methodName, (String[])null);
	}
	
	public void writeMethodCall(String packageVarName, String methodName) {
		writeStatement(getMethodCall(packageVarName, methodName));
	}
	
	public static String getMethodCall(String packageVarName, String methodName, List<String> parameters) {
		return getMethodCall(packageVarName, methodName, parameters.toArray(new String[0]));
	}
	
	public void writeMethodCall(String packageVarName, String methodName, List<String> parameters) {
		writeStatement(getMethodCall(packageVarName, methodName, parameters));
	}
	
	/**
	 * Builds pkg.method(a, b) as text. A null package name gives a bare call and null parameters
	 * give empty parentheses. A package name containing a dot is rejected with an assertion
	 * exception.
	 */
	public static String getMethodCall(String packageVarName, String methodName, String[] parameters) {
		StringBuilder retVal = new StringBuilder();

		if (null != packageVarName) {
			if (packageVarName.contains(".")) {
				// Defensive check for dotted names
				throw new RDMAssertionException("DS2 does not allow dotted package references when calling a method.");
			}
			retVal.append(packageVarName + ".");
		}

		retVal.append(methodName + "(");

		if (null != parameters) {
			boolean isFirst = true;
			for (String curParam : parameters) {
				if (!isFirst) {
					retVal.append(", ");
				}
				retVal.append(curParam);
				isFirst = false;
			}
		}

		retVal.append(")");
		return retVal.toString();
	}

	/**
	 * Produces DCL PACKAGE with the location-qualified package name and the variable name. When
	 * constructor arguments are given they follow, joined by commas without spaces, e.g. DCL
	 * PACKAGE pkg v(1,2);.
	 */
	protected void writePackageDeclaration(String packageName, DS2Emitter.PackageLocation packageLocation, String varName, String[] ctorArgs) {
		StringBuilder stm = new StringBuilder();

		stm.append("DCL ");
		stm.append("PACKAGE ");
		stm.append(DS2Emitter.getPackageName(packageName, packageLocation) + " ");
		stm.append(varName);

		if (null != ctorArgs) {
			stm.append("(");
			stm.append(delimit(Arrays.asList(ctorArgs), ","));
			stm.append(")");
		}

		writeStatement(stm.toString());
	}

	/**
	 * More than three parameters are written one per indented line, with ); on its own line at the
	 * outer level. Otherwise the whole call fits on one line.
	 */
	public void writeMethodCall(String packageVarName, String methodName, String[] parameters) {
		if (parameters.length > 3) {
			StringBuilder bldr = new StringBuilder();

			// Write this call in multiple lines...
			if (null != packageVarName) {
				bldr.append(packageVarName + ".");
			}

			bldr.append(methodName);
			bldr.append("(");

			writeLine(bldr.toString());
			indent();

			writeLinesCommaSeparated(parameters);
			undent();

			writeStatement(")");
		}
		else {
			// This call has 3 or fewer parameters, so write it as one call...
			writeStatement(getMethodCall(packageVarName, methodName, parameters));
		}	
	}

	/**
	 * Returns expression text that calls a global variable's generated accessor method on the
	 * globals package variable. The accessor name comes from DS2GlobalsPackageEmitter, so this
	 * must match the names that class generates.
	 */
	public static String getGlobalVariableValue(String name) {
		return getMethodCall(DS2Constants.PKGVAR_GLOBALS.getVarName(), DS2GlobalsPackageEmitter.getAccessorMethodName(name));
	}

	private static final String _LANGUAGE = "DS2";
}
