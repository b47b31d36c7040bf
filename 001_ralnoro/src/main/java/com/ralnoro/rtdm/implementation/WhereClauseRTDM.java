package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * WhereClauseRTDM accepts a where clause that may have ":"-prefixed variable references
 * and converts the where clause to the RTDM form.
 * Additionally, WhereClauseRTDM may accept column names that are not prefixed with the
 * table name, then provides one with an RTDM style where clause.
 * 
 * The resulting where clause is validated to make sure it can be parsed correctly.
 * 
 * Unqualified column names are prefixed with the first table name.
 */
public class WhereClauseRTDM {
	protected static final Logger _logger = LogManager.getLogger(WhereClauseRTDM.class);

	public static class Value {
		public final Object _value;
		public final DataTypes _rtdmType;
		Value(Object value, DataTypes rtdmType) {
			this._value = value;
			this._rtdmType = rtdmType;
		}
	}
	protected final ParseTreeCompileContext _parserCompileContext;
	protected final List<String> _tableNames;
	protected final String _originalStatement;
	protected final String _rtdmStatement;

	public WhereClauseRTDM(ActivityExecutionContext context, String tableName, String originalStatement) {
		this(createCompileContext(context), tableName, null, originalStatement);
	}
	
	/**
	 * Preferred constructor
	 * @param symbolTable - the symbolTable used to validate the where clause. This symbolTable should
	 *                      contain at least as much information about referenced macro variables as possible.
	 * @param tableName  The name of the table referenced by this where clause. This table name MUST have
	 *                   a "lib." prefix
	 * @param originalStatement  The where clause statement. Column names may be referenced using SAS Summerized
	 *                          or RTDM style notation. 
	 */
	public WhereClauseRTDM(SymbolTable symbolTable, String tableName, String originalStatement) {
		this(createCompileContext(symbolTable), tableName, null, originalStatement);
	}

	/**
	 * Constructor For use when two tables are present in the same statement
	 * @param symbolTable - the symbolTable used to validate the where clause. This symbolTable should
	 *                      contain at least as much information about referenced macro variables as possible.
	 * @param table1Name  The name of the first table referenced by this where clause. The table names MUST have
	 *                   a "lib." prefix
	 * @param table2Name  The name of the second table referenced by this where clause
	 * @param originalStatement  The where clause statement. Column names may be referenced using SAS Summerized
	 *                          or RTDM style notation. 
	 */
	public WhereClauseRTDM(SymbolTable symbolTable, String table1Name, String table2Name, String originalStatement) {
		this(createCompileContext(symbolTable), table1Name, table2Name, originalStatement);
	}

	/**
	 * @param parserCompileContext used to track scoping variables when database table and column names may be 
	 *             interpreted as user defined function names.
	 * @param table1Name  The name of the first table referenced by this where clause. These table names MUST have
	 *                   a "lib." prefix
	 * @param table2Name  The name of the second table, or null
	 * @param originalStatement  The where clause statement. Column names may be referenced using SAS Summerized
	 *                          or RTDM style notation. 
	 */
	private WhereClauseRTDM(ParseTreeCompileContext parserCompileContext, String table1Name, String table2Name, 
		String originalStatement)
	{
		// Trimming happens before the null check below, so a null statement fails here with a
		// plain NullPointerException rather than the descriptive one thrown further down.
		originalStatement = originalStatement.trim();

		_tableNames = new ArrayList<String>();
		_parserCompileContext = parserCompileContext;
		// The first table name is always element 0; unqualified columns are prefixed with it, and
		// a second table is only used to recognize already-qualified references during validation.
		_tableNames.add(table1Name);
		if (null != table2Name)
			_tableNames.add(table2Name);
		if (null == originalStatement)
			throw new NullPointerException("Original statement may not be null in WhereClause");
		_originalStatement = originalStatement; 
		// The RTDM statement must exist before validate() runs, because validation compiles the
		// normalized text, not the original.
		_rtdmStatement =  createRTDMStatement();
		validate();
	}
	
	/**
	 * Get the where clause statement with options in RTDM form, that is without ":" prefixes on
	 * column names.
	 *      
	 * @return the where clause as a RTDM where clause
	 */
	public String getRTDMStatement() { return _rtdmStatement; }
	public ParseTreeCompileContext getCompileContext() { return _parserCompileContext;}
	private void validate() { validate(_rtdmStatement, _parserCompileContext, _tableNames);}
	
	public static void validate(String statement, ParseTreeCompileContext parserCompileContext,
		List<String> tableNames)
	{
		Set<String> resolvedReferences = new HashSet<String>();
		Set<String> unresolvedReferences = new HashSet<String>();
		
		// Column references come back as unresolved because they are not in the symbol table;
		// resolved ones are macro or process variables.
		RTDMCompiler.analyzeReferences(statement, parserCompileContext, resolvedReferences, unresolvedReferences);
		
		/**
		 * First check resolved references to see if they are arrays
		 * or tables
		 */
		for (String curVarName: resolvedReferences) {
			// Every resolved name is looked up again in the symbol table and dereferenced without
			// a null check, so the compiler and the symbol table must agree on what resolves.
			Variable curVar = parserCompileContext.getSymbolTable().getReference(curVarName);
			if (curVar.isArray()) {
				throw new RTDMException("Array variable \"" + curVarName + "\" may not be substituted in " +
					"General IO where clause");
			}
			if (curVar.getType() == DataTypes.TABLE) {
				throw new RTDMException("Table variable \"" + curVarName + "\" may not be substituted in " +
					"General IO where clause");
			}
		}
		
		VariableList tableColumnRefs = VariableListLoader.createVariableList();
		// Unresolved references that do not start with a table prefix are left out of the scope,
		// so the compile below will reject them.
		if (!unresolvedReferences.isEmpty()) {
			/**
			 * Next, check unresolved references to see if they represent column references
			 */
			for (String curRef : unresolvedReferences) {
				String lcCurRef = curRef.toLowerCase();
				/**
				 * Column name references are recognized by a prefix
				 * with one of the table names. The prefix match
				 * is case insensitive.
				 */
				for (String curTableName : tableNames) {
					String lcTableName = curTableName.toLowerCase();

					// The dot is part of the match, so table "lib.a" does not claim a reference
					// like "lib.ab.x". A reference matching both tables is added twice.
					if (lcCurRef.startsWith(lcTableName + ".")) {
						VariableListLoader.add(tableColumnRefs, new Variable(curRef, DataTypes.ANY, false));
					}
				}
			}
		}
		// The column names are declared as ANY-typed locals only for this compile. The finally
		// block pops the scope so the caller's symbol table is left as it was, even when
		// compilation throws.
		parserCompileContext.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock, tableColumnRefs);
		try {
			// Throws if the statement does not compile to a boolean expression.
			RTDMCompiler.compileExpression(statement, parserCompileContext, ParseTreeType.BOOL);
		} finally {
			parserCompileContext.getSymbolTable().popScope();
		}
	}
	
	/**
	 * Split a where clause into tokens using whitespace.
	 * Parenthesis will stay as part of what they enclose.
	 * Note: this is not quite complete. It doesn't account for strings that
	 * contain spaces.
	 */
	protected static List<String> tokenizeOnWhitespace (String input) {
		// Splits on single whitespace characters, so runs of spaces produce empty strings, which
		// the loop drops. For example, "a  b" gives "a", "", "b", and the result is ["a", "b"].
		String[] trialTokens = input.split("\\s");
		List<String> allTokens = new ArrayList<String>();
		/**
		 * Test and add each token (elminiates double spaces)
		 */
		for (String token : trialTokens) {
			if (!token.isEmpty()) {
				allTokens.add(token);
			}
		}
		return allTokens;
	}
	/**
	 * Split a where clause into tokens using whitespace.
	 * Parenthesis will be split. 
	 * Note: this is not quite complete. It doesn't account for strings that
	 * contain spaces.
	 * @param input
	 * @return the split tokens as single characteres or SAS Summarized references
	 */
	public static List<String> tokenize(String input) {
		List<String> allTokens = new ArrayList<String>();
		StringBuffer curToken = new StringBuffer();	
		
		for (int ndx=0; ndx < input.length(); ndx++) {
			char curChar = input.charAt(ndx);
			// Unicode space separators and other whitespace, such as tabs and newlines, end a
			// token. Whitespace inside quoted strings also splits them.
			if (Character.isSpaceChar(curChar) || Character.isWhitespace(curChar)) {
				if (curToken.length() != 0) {
					allTokens.add(curToken.toString());
					curToken.setLength(0);
				}
			} else {
				if ((curChar == '(') || (curChar == ')')) {
					if (curToken.length() != 0)	{
						allTokens.add(curToken.toString());
						curToken.setLength(0);
					}
					// Each parenthesis becomes its own token. For example, "f(a)" gives "f", "(",
					// "a", ")".
					allTokens.add(new Character(curChar).toString());
				} else
					curToken.append(curChar);
			}
		}
		if (curToken.length() != 0) {
			allTokens.add(curToken.toString());
			curToken.setLength(0);
		}

		return allTokens;
	}
	
	/**
	 * Test for the prescence of a next token
	 * @return the next token, or null if there is none
	 */
	protected static String testNextToken(List<String> allTokens, int curNdx) {
		if (curNdx + 1 < allTokens.size()) {
			return allTokens.get(curNdx + 1);
		}
		return null;
	}
	
	/**
	 * Analyze the references of the where clause with ":" prefixes removed.
	 */
	protected static void analyzeReferences(String whereClause, ParseTreeCompileContext compileContext,
		Set<String> resolvedReferences, Set<String> unresolvedReferences)
	{
		StringBuffer trialWhereClause = new StringBuffer();
		boolean bFirst = true;
		List<String> allTokens = tokenize(whereClause);

		for (int ndx=0; ndx < allTokens.size(); ndx++) {
			String token = allTokens.get(ndx);
			// Tokens are rejoined with single spaces, so the text the compiler sees matches the
			// token boundaries used by normalizeColumnReferences.
			if (!bFirst) trialWhereClause.append(" ");

			// Tokens are never empty here, because tokenize only emits non-empty tokens, so
			// charAt(0) is in range.
			if (token.charAt(0) == ':') token = token.substring(1);
			trialWhereClause.append(token);
			bFirst = false;
		}
		RTDMCompiler.analyzeReferences(trialWhereClause.toString(), compileContext, 
			resolvedReferences, unresolvedReferences);
	}

	/** Turn a sas summarized where clause into an RTDM where clause.
	 *    - add the table name to all unqualified column names
	 *    - optionally remove ":" prefixes
	 */
	public static String normalizeColumnReferences(String statement, String tableName,
		ParseTreeCompileContext compileContext, boolean removeColons)
	{
		Set<String> resolvedReferences = new HashSet<String>();
		Set<String> unresolvedReferences = new HashSet<String>();
		
		// References are found on the colon-stripped text. The tokens below still carry their
		// colons, so a ":x" token takes the first branch and never gets a table prefix.
		analyzeReferences(statement, compileContext, resolvedReferences, unresolvedReferences);

		StringBuffer retVal = new StringBuffer();
		
		boolean bFirst = true;
		boolean inParens = false;

		List<String> allTokens = tokenize(statement);
		for (int ndx=0; ndx < allTokens.size(); ndx++) {
			String token = allTokens.get(ndx);

			if (!bFirst) retVal.append(" ");

			// After ":name(" every token up to the first ")" is copied unchanged. Nested
			// parentheses end this mode early, at the first inner ")".
			if (! inParens) {
				if (token.charAt(0) == ':') {
					if (removeColons) {
						token = token.substring(1);
					}
					/**
					 * There are two ways a column reference may be specified: as a variable in the RTDM
					 * or SAS-Summerized statement that contains no open-parenthesis, or as
					 * a reference that is used as a function name in the RTDM statement or SAS-Summerized
					 * statement by prefixing the variable with a ":" and suffixing the variable with
					 * an open-parenthesis
					 */
					if ("(".equals(peek(allTokens, ndx))) {
						inParens = true;
					}
				} else if ((resolvedReferences.contains(token) || unresolvedReferences.contains(token)) &&
						(!token.contains(".")))
				{
					/**
					 * Note: the leading character test of a variable for a ":" should always catch any valid
					 * resolved reference, so we just have to be concerned about whether or not the resolvedReference
					 * set contains the token
					 */
					token = tableName + "." + token;
				}
			} else {
				if (token.equals(")")) {
					inParens = false;
				}
			}
			retVal.append(token);
			bFirst = false;
		}
		return retVal.toString();
	}
		
	private String createRTDMStatement() {
		return normalizeColumnReferences(_originalStatement, _tableNames.get(0), _parserCompileContext, true);
	}
	
	private static String peek(List<String> tokens, int curNdx) {
		int nextNdx = curNdx + 1;
		if (nextNdx < tokens.size()) return tokens.get(nextNdx);
		return null;
	}

	/**
	 * Convenience function to factory a ParseTreeCompileContext from an ActivitExecutionContext - theparseTree
	 * compile context has the data we need.
	 * @param context ActiviyExecutionContext must contain at least input parameter values and function tables
	 * @return a compileContext which may be used for subsequent expression compilation steps
	 */
	private static ParseTreeCompileContext createCompileContext(ActivityExecutionContext context) {
		// This assumes the activity is called two context levels below a flow; either
		// getParentContext() returning null would throw here.
		FlowExecutionContext flowExecContext = context.getParentContext().getParentContext();
		VariableList processVariables = flowExecContext.getProcessVariables();
		SymbolTable symbolTable = new SymbolTable(SymbolTable.ScopeType.Function, processVariables,
			context.getUserDefinedFunctionTable());
		// Input parameters are pushed as a local scope above the process variables, so they take
		// precedence when a name exists in both.
		symbolTable.pushScope(SymbolTable.ScopeType.LocalBlock, context.getInputParameters());
		return createCompileContext(symbolTable);
	}

	/**
	 * Convenience method to create and return a compile context from a SymbolTable
	 * @return a compile context using <pre>symbolTable</pre>
	 */
	private static ParseTreeCompileContext createCompileContext(SymbolTable symbolTable) {
		// The context forbids write operations and multiple statements, so a where clause can only
		// be a single read-only expression.
		return new ParseTreeCompileContext(symbolTable, ParseTreeCompileContext.WriteOperations.INVALID,
			ParseTreeCompileContext.MultiStatement.INVALID);
	}
}
