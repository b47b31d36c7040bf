package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.BaseTreeInterface;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.DataTypeConversionUnexpectedEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A single node in what is normally a tree of such nodes.
 */
public class ExecutableTree implements BaseTreeInterface, Serializable {

	private static final long serialVersionUID = 9020675334783329816L;

	/** Exactly the text passed into the compiler. */
	private final String _exp;

	/** The data type of this node. */
	private final ParseTreeType _actualType;

	private final ParseTreeType _expectedType;

	/** The actual token type of this parse tree node. */
	private final int _tokenType;

	private final String _tokenText;

	private final List<ExecutableTree> _children;

	/** Builds this node and creates executable children through the factory. */
	public ExecutableTree(AbstractTreeFactory factory, CompiledTree inVal) {
		// Copies this node's own fields first; children are then added in the compiled tree's
		// order, which argument numbering depends on.
		this(inVal);
		for (CompiledTree curNode : inVal.getChildren()) {
			_children.add((ExecutableTree) factory.createClass(curNode));
		}
	}

	public ExecutableTree(CompiledTree inVal) {
		_exp = inVal.getExpression();
		_actualType = inVal.getDataType();
		_expectedType = inVal.getExpectedType();
		_tokenType = inVal.getType();
		_tokenText = inVal.getText();
		_children = new ArrayList<ExecutableTree>();
	}

	/**
	 * Retrieves the list of arguments that were passed into this node.
	 * 
	 * @return the list of arguments passed into this node.
	 */
	public List<ExecutableTree> getChildren() {
		// Returns the live list, so any change to it changes the arguments this node sees.
		return _children;
	}

	/**
	 * Retrieves the expression that was used to generate this node.
	 * 
	 * @return the expression used to generate this node.
	 */
	@Override
	public String getExpression() {
		return _exp;
	}

	/**
	 * A plain old accessor method that returns the data type of this node.
	 * 
	 * @return the data type of this node, which is the output type for our node.
	 */
	@Override
	public ParseTreeType getDataType() {
		return _actualType;
	}

	/**
	 * A plain old accessor method that returns the dimensions of this node.
	 * 
	 * @return the dimensions of this node: 1 for an array type, otherwise 0.
	 */
	@Override
	public int getDimensions() {
		// Arrays are one-dimensional here, so the answer is only ever 0 or 1.
		return _actualType.isArray() ? 1 : 0;
	}

	/**
	 * A plain old accessor method that returns the expected type of this node.
	 * 
	 * @return the type this node is expected to produce.
	 */
	@Override
	public ParseTreeType getExpectedType() {
		return _expectedType;
	}

	@Override
	public int getType() {
		return _tokenType;
	}

	@Override
	public String getText() {
		return _tokenText;
	}

	/**
	 * The base node is never missing; subclasses override this so execAndAllowNull can skip
	 * evaluating them.
	 */
	protected boolean isMissing(@SuppressWarnings("unused") ParseTreeExecutionContext cxt) {
		return false;
	}

	/**
	 * @param argNum The number of the argument for which the appropriate value is
	 *          returned. 1 for get numVisits(), for example.
	 * 
	 * @return The value associated with the specified argument number.
	 */

	protected final ExecutableTree getArg(int argNum) {
		ExecutableTree retVal = getOptionalArg(argNum);
		if (null == retVal) {
			throw new RDMAssertionException("Argument " + argNum + " not supplied");
		}
		return retVal;
	}

	/**
	 * @param argNum The number of the argument for which the appropriate value is
	 *          returned. 1 for get numVisits(), for example.
	 * 
	 * @return The value associated with the specified argument number, or null if
	 *         it was not supplied.
	 */
	protected final ExecutableTree getOptionalArg(int argNum) {
		// Argument numbers are 1-based. Numbers above the child count give null, but 0 or a
		// negative number makes get() throw.
		if (argNum > _children.size()) {
			return null;
		}
		return _children.get(argNum - 1);
	}

	protected double convertToDouble(ParseTreeExecutionContext cxt,
			ParseTreeType valExpectedType, Object val) throws EvaluationException {

		return ExecutableTreeConverter.convertToDouble(cxt, getText(), valExpectedType,
				val);
	}

	final public Object exec(ParseTreeExecutionContext cxt) throws EvaluationException {
		return execSelf(cxt);
	}

	final public Object execAs(ParseTreeExecutionContext cxt,
			ParseTreeType expectedType) throws EvaluationException {

		Object retVal = exec(cxt);

		ParseTreeType fromType;
		// A null result carries no runtime type, so the declared expected type stands in for it.
		if (null == retVal) {
			fromType = getExpectedType();
		} else if (retVal instanceof List) {
			// Any list result is treated as an untyped array and is converted whenever a more
			// specific array type is requested.
			fromType = ParseTreeType.ANY_A;
		} else {
			fromType = ParseTreeType.valueOf(retVal);
		}

		if (fromType != expectedType) {
			try {
				retVal = ExecutableTreeConverter.convert(cxt, getText(), expectedType,
						fromType, retVal);
			} catch (EvaluationException e) {
				// Conversion failures are rethrown with the full expression text, and the original
				// exception is not kept.
				throw new DataTypeConversionUnexpectedEvaluationException(_exp,
						expectedType, fromType);
			}
		}
		return retVal;
	}

	protected Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
		ParseTreeType dType = getExpectedType();

		// The checks go by the expected type, not the actual type, so a node produces what its
		// parent asked for.
		if (dType.isNoType()) {
			getVoidValue(cxt);
			return null;
		} else if (dType.isArray()) {
			return getArrayValue(cxt);
		} else if (dType.isInt()) {
			return new Long(getLongValue(cxt));
		} else if (dType.isBoolean()) {
			return getBooleanValue(cxt);
		} else if (dType.isDate()) {
			return getDateValue(cxt);
		} else if (dType.isTime()) {
			return getTimeValue(cxt);
		} else if (dType.isFloat()) {
			double val = getDoubleValue(cxt);

			// Infinite, NaN and ±Double.MAX_VALUE results are reported as null values, which
			// execAndAllowNull turns into null.
			if (doubleIsOutOfRange(val)) {
				throw new NullValueEvaluationException("Double value out of range");
			}
			return new Double(val);
		} else if (dType.isString()) {
			return getStringValue(cxt);
		} else if (dType.isTable()) {
			return getTableValue(cxt);
		}

		throw new RDMAssertionException("Invalid data type");
	}

	protected static boolean doubleIsOutOfRange(double val) {
		return (Double.isInfinite(val) || Double.isNaN(val)
				|| val == java.lang.Double.MAX_VALUE || val == -java.lang.Double.MAX_VALUE);

	}

	protected void getVoidValue(@SuppressWarnings("unused") ParseTreeExecutionContext cxt)
			throws EvaluationException {
		// Only nodes of no type reach here; a subclass that yields no value has to override this.
		throw new RDMAssertionException(
				"getVoidValue() must always be provided by derived class");
	}

	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		return ExecutableTreeConverter.convertToLong(cxt, this);
	}

	protected double getDoubleValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToDouble(cxt, this);
	}

	protected String getStringValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToString(cxt, this);
	}

	protected boolean getBooleanValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToBoolean(cxt, this);
	}

	protected Calendar getDateValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToDate(cxt, this);
	}

	protected TimeValue getTimeValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToTime(cxt, this);
	}

	protected List<Object> getArrayValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToArray(cxt, this);
	}

	protected RTDMTable getTableValue(ParseTreeExecutionContext cxt)
			throws EvaluationException {
		return ExecutableTreeConverter.convertToTable(cxt, this);
	}

	/**
	 * @param node the node to execute
	 * @param cxt the execution context
	 * @return the node's value, or null if the node is missing or evaluates to a null value
	 * @throws EvaluationException
	 */
	public static Object execAndAllowNull(ExecutableTree node, ParseTreeExecutionContext cxt)
			throws EvaluationException {
		if (node.isMissing(cxt)) {
			return null;
		}
		Object result = null;
		try {
			// Calls execSelf directly, skipping execAs, so no type conversion is applied to the
			// result.
			result = node.execSelf(cxt);
		} catch (NullValueEvaluationException e) {
			// It's OK.
		}
		return result;
	}
}
