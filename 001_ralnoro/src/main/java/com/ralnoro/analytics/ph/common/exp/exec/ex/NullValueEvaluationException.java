package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * Exception thrown when attempting to evaluate a variable with a `null` value.
 */
public class NullValueEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	private final String m_variableName;

	/**
	 * Evaluation of a variable with a `null` value: No nested exception.
	 * @param id
	 *            The ID with a `null` value.
	 */
	public NullValueEvaluationException(String id) {
		this(id, null);
	}

	/**
	 * Evaluation of a variable with a `null` value: With nested exception.
	 * @param id
	 *            The ID with a `null` value.
	 * @param nestedException
	 *            The nested exception.
	 */
	public NullValueEvaluationException(String id, Throwable nestedException) {
		super(nestedException);
		m_variableName = id;
		// The variable name is stored in a final field and replaces any argument set from the
		// cause.
		setMessageArguments(new Object[] { m_variableName });
	}

}
