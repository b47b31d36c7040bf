/*
 * Walks the children of one executable node, starting at a given child index, and feeds each
 * argument value to an ArgValueVisitor that accumulates a statistic. Scalar children give one
 * value; array children give one value per element. A value that raises
 * NullValueEvaluationException, or a null array element, is counted as missing instead of being
 * passed on. When the inherited flag says values are not doubles, nodes are still evaluated but 0
 * is passed, so only the counts matter.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.List;

class ArgValueTraverser extends ValueTraverser
{
	private final ExecutableTree m_parentNode;
	private final int m_firstChildNdx;
	private final ParseTreeExecutionContext m_cxt;

	ArgValueTraverser(ValuesAreDouble valuesAreDouble, ExecutableTree parentNode,
			ParseTreeExecutionContext cxt)
	{
		// Starts at the first child, so every child is an argument.
		this(valuesAreDouble, parentNode, 0, cxt);
	}

	ArgValueTraverser(ValuesAreDouble valuesAreDouble, ExecutableTree parentNode,
			int firstChildIndex, ParseTreeExecutionContext cxt)
	{
		super(valuesAreDouble);
		m_parentNode = parentNode;
		m_firstChildNdx = firstChildIndex;
		m_cxt = cxt;
	}

	public void traverse(FunctionType fnType, ArgValueVisitor visitor,
			boolean allowAllValuesMissing) throws EvaluationException
	{
		int ndx = 0;
		for (ExecutableTree curNode : m_parentNode.getChildren())
		{
			if (ndx >= m_firstChildNdx)
			{
				if (curNode.getDataType().isArray())
				{
					getArrayValues(fnType, visitor, curNode, _valuesAreDouble);
				}
				else
				{
					getScalarValue(fnType, visitor, curNode, _valuesAreDouble);
				}
			}
			ndx++;
		}
		// Having no counted value, including the case of no arguments at all, is an error unless
		// the caller allows it; missing values alone do not prevent it.
		if (visitor.allValuesMissing() && !allowAllValuesMissing)
		{
			throw new NullValueEvaluationException("Argument values to " + fnType.toString());
		}
	}

	private void getScalarValue(FunctionType fnType, ArgValueVisitor visitor, ExecutableTree curNode,
			boolean valuesAreDouble) throws EvaluationException
	{
		try
		{
			double curVal = 0;
			if (valuesAreDouble)
			{
				curVal = curNode.getDoubleValue(m_cxt);
			}
			else
			{
				curNode.execSelf(m_cxt);
			}
			visitor.increment(fnType, curVal);
		}
		catch (NullValueEvaluationException ex)
		{
			visitor.incrementMissingValues();
		}
	}

	@SuppressWarnings("unchecked")
	private void getArrayValues(FunctionType fnType, ArgValueVisitor visitor, ExecutableTree curNode,
			boolean valuesAreDouble) throws EvaluationException
	{
		List<Object> values = null;
		try
		{
			values = curNode.getArrayValue(m_cxt);
		}
		catch (NullValueEvaluationException ex)
		{
			// A null whole array counts as one missing value.
			visitor.incrementMissingValues();
			return;
		}
		for (int ndx = 0; ndx < values.size(); ndx++)
		{
			try
			{
				Object currentObj = values.get(ndx);
				if (currentObj == null)
				{
					visitor.incrementMissingValues();
				}
				else
				{
					ParseTreeType dt = curNode.getDataType();
					// Untyped array elements are converted one by one; typed arrays go through the
					// node's conversion and must hold floats or ints.
					if (dt == ParseTreeType.ANY_A)
					{
						double value = 0;
						if (valuesAreDouble)
						{
							value = ExecutableTreeConverter.convertToDouble(currentObj);
						}
						visitor.increment(fnType, value);
					}
					else if (valuesAreDouble)
					{
						if (dt.isFloat() || dt.isInt())
						{
							visitor.increment(fnType, curNode.convertToDouble(m_cxt, ParseTreeType.valueOf(dt, false), currentObj));
						}
						else
						{
							throw new RDMAssertionException("Invalid data type");
						}
					}
					else
					{
						visitor.increment(fnType, 0);
					}
				}
			}
			catch (NullValueEvaluationException ex)
			{
				visitor.incrementMissingValues();
			}
		}
	}
}
