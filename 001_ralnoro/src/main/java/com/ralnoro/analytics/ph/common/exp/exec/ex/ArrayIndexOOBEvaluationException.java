/*
 * Reports an array index that falls outside a lower and upper bound, passing index and both bounds
 * as Long message arguments; the short constructor delegates with a null cause.
 */
package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when an array index lies outside the array bounds.
 */
public class ArrayIndexOOBEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	public ArrayIndexOOBEvaluationException(long index, long lowerBound, long upperBound) {
		this(index,lowerBound,upperBound,null);
	}

	public ArrayIndexOOBEvaluationException(long index, long lowerBound, long upperBound, Throwable nestedException) {
		super(nestedException);
		// This runs after the base constructor, so these three values come after any cause message
		// that constructor stored.
		setMessageArguments(new Object[] {new Long(index), new Long(lowerBound), new Long(upperBound)});
	}

}
