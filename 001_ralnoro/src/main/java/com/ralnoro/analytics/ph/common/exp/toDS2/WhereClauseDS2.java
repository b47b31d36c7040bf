/*
 * Turns a WHERE condition into parameterized SQL text for DS2 code. The constructor validates the
 * condition against the given tables and replaces embedded expressions with ? markers. It
 * translates each of those expressions to DS2, records its type, then quotes the text and strips
 * the first table's prefix. generateSQLString returns the text as one quoted literal, while emit
 * rebuilds it in a DS2 variable, splicing the translated expressions in at the markers.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.ParseTreeCompileContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree;
import com.ralnoro.rtdm.implementation.WhereClauseJDBC;
import com.ralnoro.rtdm.implementation.WhereClauseRTDM;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FlowEmitter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DelimitedStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class WhereClauseDS2 {
	private final String _sqlString;
	private final List<String> _parameterExpressions;
	private final List<ParseTreeType> _parameterTypes;
	
	private final SASDS_to_DS2Translator _expressionTranslator = new SASDS_to_DS2Translator(SASDS_to_DS2Translator.UseContext.YES);
	
	public WhereClauseDS2(String originalClause, String tableName, SymbolTable pvSymbolTable) {
		this(originalClause, tableName, null, pvSymbolTable);
	}
	
	public WhereClauseDS2(String originalStatement, String table1Name, String table2Name, SymbolTable pvSymbolTable) {
		
		_parameterExpressions = new ArrayList<String>();
		_parameterTypes = new ArrayList<ParseTreeType>();
		
		// A null condition leaves _sqlString null, which generateSQLString turns into NULL and
		// emit turns into an empty string.
		if (null != originalStatement) {
			
			originalStatement = originalStatement.trim();
			
			if (originalStatement.equals("*")) {
				// A lone "*" becomes the always-true condition.
				
				originalStatement = "true";
			}

			// validate the input
			ParseTreeCompileContext compileContext = new ParseTreeCompileContext(pvSymbolTable, ParseTreeCompileContext.WriteOperations.INVALID, ParseTreeCompileContext.MultiStatement.INVALID);
			List<String> tableNames = new ArrayList<String>();
			tableNames.add(table1Name);
			if (null != table2Name)
				tableNames.add(table2Name);
			
			// The normalization with true serves only validation; the statement that gets
			// parameterized comes from a second normalization of the original text with false,
			// both against the first table name.
			String normalizedStatement = WhereClauseRTDM.normalizeColumnReferences(originalStatement, tableNames.get(0), compileContext, true);
			WhereClauseRTDM.validate(normalizedStatement, compileContext, tableNames);
			normalizedStatement = WhereClauseRTDM.normalizeColumnReferences(originalStatement, tableNames.get(0), compileContext, false);
			
			// parameterize it
			List<ExecutableTree> sasdsTrees = new ArrayList<ExecutableTree>();
			List<String> sasdsExpressions = new ArrayList<String>();
			String parameterizedStatement = WhereClauseJDBC.createParameterizedStatement(normalizedStatement, compileContext, sasdsTrees, sasdsExpressions);
			
			// translate the SAS DS parameters to DS2 parameters
			for (String curExpr : sasdsExpressions) {
				String translatedExpr = DS2FlowEmitter.translateSASDSCode(null, curExpr, false, false, pvSymbolTable, _expressionTranslator);
				_parameterExpressions.add(translatedExpr);
			}
			
			for (ExecutableTree curExpr : sasdsTrees) {
				_parameterTypes.add(curExpr.getDataType());
			}
			
			String tempSQLString = parameterizedStatement;
			
			// fix up the quotes
			tempSQLString = tempSQLString.replaceAll("\"", "'");
			tempSQLString = tempSQLString.replaceAll("'", "''");
			
			// strip the first table's name prefix from column references
			tempSQLString = finalizeStatement(table1Name + ".", tempSQLString);
			
			_sqlString = tempSQLString;
		} else {
			_sqlString = null;
		}
	}
	
	/**
	 * Rejoins the tokens with single spaces. Any token that starts with the prefix, in any case,
	 * loses it and is delimited, so with prefix T. the token t.Amount becomes the delimited
	 * Amount.
	 */
	private String finalizeStatement(String prefix, String inVal) {
		StringBuffer retVal = new StringBuffer();
		
		String lcPrefix = prefix.toLowerCase();
		int prefixLen = lcPrefix.length();
		boolean bFirst = true;
		
		List<String> allTokens = WhereClauseRTDM.tokenize(inVal);
		
		for (int ndx = 0; ndx < allTokens.size(); ndx++) {
			String token = allTokens.get(ndx);
			
			if (!bFirst) {
				retVal.append(" ");
			}
			
			String lcToken = token.toLowerCase();
			if (lcToken.startsWith(lcPrefix)) {
				// Because startsWith matched, indexOf returns 0 here, so exactly the prefix length
				// is cut off.
				token = token.substring(lcToken.indexOf(lcPrefix) + prefixLen);
				token = DelimitedStringBuilder.delimit(token);
			}
			
			retVal.append(token);
			bFirst = false;
		}
		
		return (retVal.toString());
	}
	
	public boolean hasParameters() {
		return(!_parameterExpressions.isEmpty());
	}
	
	public String generateSQLString() {
		if (null == _sqlString) {
			return("NULL");
		} else {
			return("'" + _sqlString + "'");
		}
	}
	
	public void emit(DS2FormattedWriter writer, String varName) {
		
		writer.writeAssignment(varName, "''");
		
		if (null != _sqlString) {
			if (_parameterExpressions.isEmpty()) {
				return;
			} else {
				int expNdx;
				int startNdx;
				int endNdx;
				
				expNdx = 0;
				startNdx = 0;
				while (startNdx < _sqlString.length()){
					endNdx = _sqlString.indexOf("?", startNdx);
					if (endNdx < 0) {
						writer.writeAssignment(varName, varName + " || ' " + _sqlString.substring(startNdx) + "'");
						break;
					}
					
					// Each piece is the text from startNdx up to one character before the ?,
					// quoted as a literal; Math.max keeps the range valid when the ? sits at
					// startNdx. For "a = ? and b = ?" with expressions e0 and e1, this appends ' a
					// = ' || e0, then '  and b = ' || e1, and finally ';'. No tail is added
					// because the last ? ends the string.
					String left = "' " + _sqlString.substring(startNdx, Math.max(startNdx, endNdx - 1)) + " '";
					String right = _parameterExpressions.get(expNdx);
					
					writer.writeAssignment(varName, varName + " || " + left + " || " + right);
					
					startNdx = endNdx + 1;
					expNdx++;
				}
				
				writer.writeAssignment(varName, varName + " || ';'");
			}
		}
	}
}
