package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.RTDMCompiler;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext;
import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.engine.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class WhereClauseJDBC extends WhereClauseRTDM {
	/**
	 * Lets the base class constructor take the original statement, then builds the parameterized JDBC form of it.
	 */
	public WhereClauseJDBC(ActivityExecutionContext context, String tableName, String originalStatement) {
		super(context, tableName, originalStatement);
		createParameterizedStatement();
	}

	public WhereClauseJDBC(SymbolTable symbolTab, String tableName, String originalStatement) {
		super(symbolTab, tableName, originalStatement);
		createParameterizedStatement();
	}

	public WhereClauseJDBC(SymbolTable lhsSymbolTab, String lhsTableName, String rhsTableName, String statement) {
		super(lhsSymbolTab, lhsTableName, rhsTableName, statement);
		createParameterizedStatement();
	}

	public String getParameterizedStatement() {
		return _parameterizedStatement;
	}

	 public List<ExecutableTree> getParameterExpressions() {
	return _parameterExpressions;
	 }

	public List<String> getRawExpressions() {
		return _rawExpressions;
	}

	/**
	 * SQL statements coming from the RTDM UI are in a special format and must be converted to a regular JDBC where
	 * clause with parameters. 1. Any RTDM expression (a token starting with ':') is replaced by a parameter.
	 * 2. Any RTDM date term (ending in 'd or 'dt) is replaced by a parameter compiled as a date.
	 * 3. The operators EQ, NE, LT, LE, GT and GE are converted to SQL operators, and comparisons with '.' become
	 * IS NULL or IS NOT NULL.
	 */
	public static String createParameterizedStatement(String statement, ParseTreeCompileContext compileContext, List<ExecutableTree> parameterExpressions, List<String> rawExpressions) {
		// Tokens are joined with single spaces, so the output keeps no original spacing.
		StringBuffer newStatement = new StringBuffer();
		List<String> allTokens = WhereClauseRTDM.tokenize(statement);
		int ndx = 0;
		while (ndx < allTokens.size()) {
			String token = allTokens.get(ndx);
			if (0 != newStatement.length())
				newStatement.append(" ");
			// JDBC only support IS NULL and IS NOT NULL as comparison so RTDM = . and != . need to be converted
			if (token.charAt(0) == ':') {
				// The helper returns how many extra tokens the expression used; with no following
				// "(" it returns 0 and only the ':' token is consumed.
				ndx += scanForRTDMExpression(allTokens, token, ndx, compileContext, parameterExpressions, rawExpressions); // Scan for closing ")" of RTDM expr
				newStatement.append("?");
			} else if (token.equalsIgnoreCase(".")) {
				String token1 = testNextToken(allTokens, ndx);
				if ("EQ".equalsIgnoreCase(token1) || "NE".equalsIgnoreCase(token1)) {
					String token2 = testNextToken(allTokens, ndx + 1);
					if (null != token2) {
						allTokens.set(ndx, allTokens.get(ndx + 2));
						allTokens.set(ndx + 2, token);
						// ndx is left as it is, so the swapped token at this position is handled
						// next.
						continue; // Reprocess because tokens have changed
					}
				} else
					newStatement.append("NULL");
			} else if (token.endsWith("'dt") || token.endsWith("'d")) {
				newStatement.append("?");
				// RTDM date term
				parameterExpressions.add(RTDMCompiler.compileExpression(token, compileContext, ParseTreeType.DATE));
				rawExpressions.add(token);
			} else if (token.equalsIgnoreCase("EQ")) {
				if (".".equals(testNextToken(allTokens, ndx))) {
					newStatement.append("IS NULL");
					// The '.' after the operator is consumed here, so it is not also written out
					// as NULL.
					ndx++; // skip the next token
				} else
					newStatement.append("=");
			} else if (token.equalsIgnoreCase("NE")) {
				if (".".equals(testNextToken(allTokens, ndx))) {
					newStatement.append("IS NOT NULL");
					ndx++; // skip the next token
				} else
					newStatement.append("<>");
			} else if (token.equalsIgnoreCase("LT")) {
				newStatement.append("<");
			} else if (token.equalsIgnoreCase("LE")) {
				newStatement.append("<=");
			} else if (token.equalsIgnoreCase("GT")) {
				newStatement.append(">");
			} else if (token.equalsIgnoreCase("GE")) {
				newStatement.append(">=");
			} else
				newStatement.append(token);
			ndx++;
		}
		return newStatement.toString();
	}

	private void createParameterizedStatement() {
		_parameterizedStatement = createParameterizedStatement(_originalStatement, _parserCompileContext, _parameterExpressions, _rawExpressions);
	}

	private static int scanForRTDMExpression(List<String> allTokens, String startToken, int startNdx, ParseTreeCompileContext compileContext, List<ExecutableTree> parameterExpressions, List<String> rawExpressions) {
		int curNdx = startNdx;
		// The compiled expression is the token without ':', plus the tokens of a following
		// parenthesised group, joined with no spaces.
		StringBuffer expr = new StringBuffer(startToken.substring(1)); // strip ':'
		String curToken = testNextToken(allTokens, curNdx);
		if (null != curToken && curToken.equals("(")) {
			expr.append(curToken); // Append '('
			curNdx++;
			curNdx++;
			// Nested parentheses are tracked so the group ends at its matching ")". If the tokens
			// run out first, the scan stops at the end of the list.
			int nestingLevel = 1;
			while (curNdx < allTokens.size() && nestingLevel > 0) {
				curToken = allTokens.get(curNdx);
				expr.append(curToken);
				if (curToken.equals("("))
					nestingLevel++;
				else if (curToken.equals(")"))
					nestingLevel--;
				curNdx++;
			}
			curNdx--; // leave curNdx on the last token of the group; the caller steps past it
		} // else return without alter curNdx
		parameterExpressions.add(RTDMCompiler.compileExpression(expr.toString(), compileContext, null));
		rawExpressions.add(expr.toString());
		return curNdx - startNdx;
	}

	/**
	 * This method is called to evaluate the parameter expressions.
	 * @param cxt is the execution context to use in resolving the expressions; if null, a test context is created
	 * @return the values of the parameter expressions together with their data types
	 */
	public List<WhereClauseRTDM.Value> evaluateParameters(ParseTreeExecutionContext cxt) {
		// With no context given, the expressions run against an empty variable list, an empty
		// function table and a UTC test event.
		if (null == cxt) { // provide an evaluation context for testing
			EventInfo eventInfo = new EventInfo("Test", "No ID", SASDSTimeZoneCache.utcClone(), null);
			cxt = new ParseTreeExecutionContext(VariableListLoader.createVariableList(), new FunctionTable(), eventInfo, _logger);
		}

		List<WhereClauseRTDM.Value> parameterValues = new ArrayList<WhereClauseRTDM.Value>();
		for (ExecutableTree exp : _parameterExpressions) {
			Object value = ExecutableTree.execAndAllowNull(exp, cxt);
			// Each value is paired with the compiled expression's data type, in the same order as
			// the '?' markers.
			parameterValues.add(new WhereClauseRTDM.Value(value, ParseTreeType.valueOf(exp.getDataType())));
		}
		return parameterValues;
	}

	private String _parameterizedStatement;
	private List<ExecutableTree> _parameterExpressions = new ArrayList<ExecutableTree>();
	private List<String> _rawExpressions = new ArrayList<String>();
}
