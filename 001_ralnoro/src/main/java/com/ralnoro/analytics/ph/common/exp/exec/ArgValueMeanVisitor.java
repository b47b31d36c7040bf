/*
 * Keeps a running mean and a running sum of squared deviations, updated one value at a time by
 * Welford's method, and derives mean-type and spread statistics from them in getValue. For
 * GEOMEAN, HARMEAN and RMS each value is first mapped to its log, reciprocal or square, so the
 * running mean is of the mapped values and getValue maps it back.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.HarmeanNegativeArgEvaluationException;

class ArgValueMeanVisitor extends ArgValueVisitor
{
	private double m_runningMean;
	private double m_runningVariance;

	@Override
	public void increment(FunctionType fnType, double curVal) throws EvaluationException
	{
		// Count before this value; zero means this is the first value, so no deviation term is
		// added.
		long nValues = getNValues();
		super.increment(fnType, curVal);

		if (fnType == FunctionType.GEOMEAN)
		{
			//Arg value must not be zero
			if (curVal == 0)
				throw new IllegalArgumentException();

			curVal = Math.log(curVal);
		}
		else if (fnType == FunctionType.HARMEAN)
		{
			if (curVal == 0)
				throw new IllegalArgumentException();

			if (curVal < 0)
				throw new HarmeanNegativeArgEvaluationException(null);

			curVal = 1 / curVal;
		}
		else if (fnType == FunctionType.RMS)
		{
			curVal = Math.pow(curVal, 2);
		}

		final double prevMean = m_runningMean;
		// getNValues now includes curVal, so for values 2 then 4 the mean goes 2, then 2 + (4-2)/2
		// = 3.
		m_runningMean += (curVal - m_runningMean) / getNValues();

		if (nValues > 0)
		{
			//Update the running sum of squared deviations (Welford's method)
			m_runningVariance += (curVal - prevMean) * (curVal - m_runningMean);
		}
	}

	public double getValue(FunctionType fnType)
	{
		if (fnType == FunctionType.MEAN)
			return m_runningMean;

		if (fnType == FunctionType.RMS)
			return Math.sqrt(m_runningMean);

		if (fnType == FunctionType.GEOMEAN)
			return Math.exp(m_runningMean);

		if (fnType == FunctionType.HARMEAN)
			return 1 / m_runningMean;

		if (fnType == FunctionType.VAR)
			return m_runningVariance / (getNValues() - 1);

		if (fnType == FunctionType.CV)
			return 100 * Math.sqrt(m_runningVariance / (getNValues() - 1)) / m_runningMean;

		if (fnType == FunctionType.STD)
			return std();

		if (fnType == FunctionType.STDERR)
			return std() / Math.sqrt(getNValues());

		throw new RDMAssertionException("Invalid operation");
	}

	public double std()
	{
		return Math.sqrt(m_runningVariance / (getNValues() - 1));
	}
}
