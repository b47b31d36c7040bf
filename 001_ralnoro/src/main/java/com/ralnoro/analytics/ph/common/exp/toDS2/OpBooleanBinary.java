package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2Constants;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

/**
 * DS2 translation subclass for
 * {@link com.ralnoro.analytics.ph.common.exp.OpBooleanBinary} operations
 * 
 */
@SuppressWarnings("serial")
public class OpBooleanBinary extends DS2TranslationTree {
	private static final String FN_MISSING = "MISSING";
	private static final String FN_NULL = "NULL";

	/**
	 * Default ctor
	 * 
	 * @param factory the factory used to produce DS2 implementations
	 * @param inVal compilation result for this tree
	 */
	public OpBooleanBinary(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	/** {@inheritDoc} */
	@Override
	public String exec(ParseTreeContext cxt) {
		return compare(cxt, this.getType(), this.getArg(1), this.getArg(2));
	}

	/**
	 * Returns the DS2 function for comparing objects of the given type.
	 * 
	 * @param type must be DATE or TIME
	 */
	public static String getComparisonFunctionName(ParseTreeType type) {
		if (type == ParseTreeType.DATE) {
			return "datetimeCompare";
		}
		else if (type == ParseTreeType.TIME) {
			return "timeCompare";
		}
		else {
			throw new RDMAssertionException("Unexpected type");
		}
	}

	/**
	 * Generate a comparison expression using the given boolean operation and
	 * the two result expressions.
	 * 
	 * @param op operation code
	 * @param lhs generated DS2 subtree for left-hand operand
	 * @param rhs generated DS2 subtree for right-hand operand
	 * @return Resulting expression for the operator result.
	 */
	protected static String compare(ParseTreeContext cxt, int op, DS2TranslationTree lhs, DS2TranslationTree rhs) {

		// Both operands are translated before the null-literal check, so each subtree's exec runs
		// even when its text is discarded for a literal date or time.
		String lhsValue = lhs.exec(cxt);
		String rhsValue = rhs.exec(cxt);

		// A null literal on either side turns the comparison into a missingness test on the other
		// operand; a null on the left takes precedence.
		if (lhs instanceof LiteralNull) {
			return cmpNullLiteral(op, rhs, rhsValue);
		}
		if (rhs instanceof LiteralNull) {
			return cmpNullLiteral(op, lhs, lhsValue);
		}

		// Dispatch uses only the left operand's expected type; the right operand is assumed to
		// have a compatible type.
		ParseTreeType lhsType = lhs.getExpectedType();

		if (lhsType.equals(ParseTreeType.DATE)) {
			return cmpDateOrTime(cxt, lhsType, op, lhs, rhs);
		}
		else if (lhsType.equals(ParseTreeType.TIME)) {
			return cmpDateOrTime(cxt, lhsType, op, lhs, rhs);
		}
		else if (lhsType.equals(ParseTreeType.STRING)) {
			return cmpString(op, lhsValue, rhsValue);
		}
		else if (lhsType.equals(ParseTreeType.BOOL)) {
			return cmpBool(op, lhsValue, rhsValue);
		}
		else if (lhsType.equals(ParseTreeType.INT) || lhsType.equals(ParseTreeType.BOOL)) {
			return cmpInt(op, lhsValue, rhsValue);
		}
		else if (lhsType.equals(ParseTreeType.FLOAT)) {
			return cmpFloat(op, lhsValue, rhsValue);
		}
		else if (lhsType.equals(ParseTreeType.TABLE)) {
			return cmpTable(op, lhsValue, rhsValue);
		}
		else {
			throw new RDMAssertionException("Invalid data type");
		}
	}

	/**
	 * Generates a function name that tests for missingness of a value. The
	 * function name is based on the type of the data being tested.
	 * 
	 * @param valueType type of the value to be tested for missingness
	 * @return function giving the name of the function that will test a value
	 *         for missingness
	 */
	protected static String getMissingFunctionName(ParseTreeType valueType) {
		// Dates, times, tables and arrays are tested with NULL; every other type is tested with
		// MISSING.
		if ((valueType == ParseTreeType.DATE) || (valueType == ParseTreeType.TIME)
				|| (valueType == ParseTreeType.TABLE) || valueType.isArray()) {
			return FN_NULL;
		}
		else {
			return FN_MISSING;
		}
	}

	/**
	 * Generates an expression that tests for null. The function is determined
	 * based on the type of the non-null object being compared.
	 * 
	 * @param op null comparison locator code
	 * @param valueNode DS2TranslationTree of the expression computing the value
	 *            being tested
	 * @param value expression computing the value being tested
	 * @return generated function call
	 */
	protected static String cmpNullLiteral(int op, DS2TranslationTree valueNode, String value) {
		String fnName = getMissingFunctionName(valueNode.getDataType());
		// Only equality (24) and inequality (41) are accepted against null; inequality prefixes
		// the NOT token, giving for example "^MISSING(x)" when the call is rendered that way.
		if (op == 24) {
			return DS2FormattedWriter.getMethodCall(null, fnName, new String[] { value });
		}
		else if (op == 41) {
			return OperatorMapping.getMapping(43) + DS2FormattedWriter.getMethodCall(null, fnName, new String[] { value });
		}
		else {
			throw new RDMAssertionException("Invalid SASDS Boolean comparison operation code for null literal: " + op);
		}
	}

	/**
	 * Generates a comparison expression for the two operands using the
	 * operation code provided. When the comparison is computing for objects of
	 * the same type as the object being compared, this generated comparison is
	 * correct. When the comparison is being computed for a datetime literal, we
	 * transform into a literal comparison.
	 * 
	 * @param type value type code of the lhs object
	 * @param op boolean operation to compute
	 * @param lhs DS2 translation tree for left hand side object
	 * @param rhs DS2 translation tree for right hand side object
	 * @return generated DS2 comparison expression
	 */
	protected static String cmpDateOrTime(ParseTreeContext cxt, ParseTreeType type, int op, DS2TranslationTree lhs, DS2TranslationTree rhs) {
		String lhsValue = getDateOrTimeValue(cxt, lhs);
		String rhsValue = getDateOrTimeValue(cxt, rhs);
		String fnName = getComparisonFunctionName(type);
		// The operator is passed as a quoted string, so "<" with operands a and b becomes a call
		// like datetimeCompare(a, '<', b) on the datetime utilities package variable.
		return DS2FormattedWriter.getMethodCall(DS2Constants.PKGVAR_DATETIME_UTILITIES.getVarName(), fnName, new String[] { lhsValue,
				"'" + OperatorMapping.getMapping(op) + "'", rhsValue });
	}

	private static String getDateOrTimeValue(ParseTreeContext cxt, DS2TranslationTree treeNode) {

		// datetime comparisons are computed in one of these forms
		// - a datetime variable reference
		// - a datetime literal
		// - a date creation function that returns a datetime
		//
		// we return the value to be compared, which is either the datetime
		// literal that appeared in the code or the value that will be computed
		// by a datetime creation function.

		String retVal;
		// Date and time literals keep their source text instead of their translated form, so the
		// utility receives the literal as written.
		if ((treeNode instanceof LiteralDate) || (treeNode instanceof LiteralTime))
			retVal = treeNode.getText();
		else
			retVal = treeNode.exec(cxt);
		return retVal;
	}

	/**
	 * Generates a comparison expression for two Boolean values
	 * 
	 * @param op operator code
	 * @param lhs left-hand operand
	 * @param rhs right-hand operand
	 * @return generatd Boolean comparison expression
	 */
	private static String cmpBool(int op, String lhs, String rhs) {
		// only equality comparisons are accepted for Boolean values
		if ((op == 24) || (op == 41)) {
			return cmpScalar(op, lhs, rhs);
		}
		else {
			throw new RDMAssertionException("Invalid Boolean comparison operation");
		}
	}

	/**
	 * Generates a comparison expression for two int values
	 * 
	 * @param op operator code
	 * @param lhs left-hand operand
	 * @param rhs right-hang operand
	 * @return generated int comparison expression
	 */
	private static String cmpInt(int op, String lhs, String rhs) {
		return cmpScalar(op, lhs, rhs);
	}

	/**
	 * Generates a comparison expression for two float values
	 * 
	 * @param op operator code
	 * @param lhs left-hand operand
	 * @param rhs right-hang operand
	 * @return generated float comparison expression
	 */
	private static String cmpFloat(int op, String lhs, String rhs) {
		return cmpScalar(op, lhs, rhs);
	}

	/**
	 * Generates a comparison expression for two string values
	 * 
	 * @param op operator code
	 * @param lhs left-hand operand
	 * @param rhs right-hang operand
	 * @return generated string comparison expression
	 */
	private static String cmpString(int op, String lhs, String rhs) {
		return cmpScalar(op, lhs, rhs);
	}

	/**
	 * Use the RTDM operator code to build a comparison string.
	 * 
	 * @return Comparison expression.
	 */
	private static String cmpScalar(int op, String lhs, String rhs) {
		// This produces infix text such as "a >= b" from code 27; an unmapped code throws inside
		// getMapping.
		return DS2FormattedWriter.asTokens(new String[] { lhs, OperatorMapping.getMapping(op), rhs });
	}

	private static String cmpTable(int op, String lhs, String rhs) {
		throw new UnsupportedOperationException("EQ/NE for Table");
	}
}
