package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;

/**
 * Translates SAS DS code into the corresponding DS2 code
 * 
 */
public class SASDS_to_DS2Translator {
	/** Determines if translation context is used during translation */
	private final UseContext _useContext;
	/**
	 * Selects whether translation trees create global datetimes; the one-argument constructor sets
	 * NO.
	 */
	private final CreateGlobalDatetimes _createGlobalDatetimes;

	public enum UseContext {
		NO, YES
	};

	public enum CreateGlobalDatetimes {
		NO, YES
	}

	/**
	 * Creates a translator using the given context setting; global datetimes
	 * are not created.
	 */
	public SASDS_to_DS2Translator(UseContext useContext) {
		this(useContext, CreateGlobalDatetimes.NO);
	}

	public SASDS_to_DS2Translator(UseContext useContext, CreateGlobalDatetimes createGlobalDatetimes) {
		_useContext = useContext;
		_createGlobalDatetimes = createGlobalDatetimes;
	}

	/**
	 * Translates the given SAS DS expression to tokenized DS2.
	 * 
	 * @param input SAS DS code
	 * @return generated DS2 code
	 */
	public String translate(ParseTreeType expectedType, String input, boolean isCodeNode) {
		return translate(expectedType, input, isCodeNode, null);
	}

	/**
	 * Create a compile context, using the given symbol table.
	 * 
	 * @param symTbl symbol table to use. When null, creates a local table.
	 */
	private ParseTreeCompileContext createCompileContext(SymbolTable symTbl) {
		// Without a caller table, each call builds a new local-block table, so no symbols are
		// shared between compiles.
		if (null == symTbl) {
			symTbl = new SymbolTable(SymbolTable.ScopeType.LocalBlock, VariableListLoader.createVariableList(), new FunctionTable());
		}

		// Writes and multiple statements are both allowed, so assignments and statement lists
		// parse successfully.
		return new ParseTreeCompileContext(symTbl, ParseTreeCompileContext.WriteOperations.VALID,
				ParseTreeCompileContext.MultiStatement.VALID);
	}

	public CompiledTree compile(ParseTreeType expectedType, String input, boolean isCodeNode, SymbolTable symTbl) {
		ParseTreeCompileContext compileContext = createCompileContext(symTbl);
		// Code nodes use a separate parser entry, and expectedType is ignored on that path.
		if (isCodeNode) {
			return RTDMCompiler.parseExpressionForCodeNode(input, compileContext);
		}
		else {
			return RTDMCompiler.parseExpression(input, compileContext, expectedType);
		}
	}

	/**
	 * Translates the given SAS DS expression to tokenized DS2. This form of the
	 * translate() call takes an optional symbol table. This symbol table will
	 * provide the variable list and the function table for the scope of the
	 * compilation context. The symbol table provides a mechanism for the
	 * variable and function scope to be injected into the compilation context.
	 * 
	 * @param input SAS DS code
	 * @param isCodeNode indicates the expression source is a code node in which
	 *            an expression is computed to return a string to be used as
	 *            source code
	 * @param symTbl optional symbol table to be used; when null, a local symbol
	 *            table is used for parse/translation
	 * @return generated DS2 code
	 */
	public String translate(ParseTreeType expectedType, String input, boolean isCodeNode, SymbolTable symTbl) {
		CompiledTree compiledTree = compile(expectedType, input, isCodeNode, symTbl);
		return translate(symTbl, compiledTree);
	}

	/**
	 * This currently behaves exactly like the four-argument translate; isCodeNode still selects
	 * the parser.
	 */
	public String translateForCodeNode(ParseTreeType expectedType, String input, boolean isCodeNode, SymbolTable symTbl) {
		CompiledTree compiledTree = compile(expectedType, input, isCodeNode, symTbl);
		return translate(symTbl, compiledTree);
	}

	public String translate(SymbolTable symTbl, CompiledTree inTree) {
		AbstractTreeFactory factory = new DS2TranslationTreeFactory();
		// The factory maps each compiled node to its DS2 translation class, and the root must be a
		// DS2TranslationTree.
		DS2TranslationTree translatorTree = ((DS2TranslationTree) factory.createClass(inTree));
		// Both flags are set only on the root tree.
		translatorTree.setContextAvailable(_useContext == UseContext.YES);
		translatorTree.setCreateGlobalDatetimes(_createGlobalDatetimes == CreateGlobalDatetimes.YES);

		// A second compile context is created for exec; with a null symTbl it gets a different
		// local table from the one used to compile.
		ParseTreeCompileContext compileContext = createCompileContext(symTbl);
		return translatorTree.exec(compileContext);
	}
}
