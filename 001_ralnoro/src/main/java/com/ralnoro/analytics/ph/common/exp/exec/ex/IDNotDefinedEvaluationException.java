package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * ID is not defined.
 */
public class IDNotDefinedEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	private final String m_id;

	/**
	 * ID is not defined: No nested exception.
	 * @param id
	 *            The ID that is not defined.
	 */
	public IDNotDefinedEvaluationException(String id) {
		this(id,null);
	}

	/**
	 * ID is not defined: With a nested exception.
	 * @param id
	 *            The ID that is not defined.
	 * @param nestedException
	 *            The nested exception.
	 */
	public IDNotDefinedEvaluationException(String id, Throwable nestedException) {
		super(nestedException);
		m_id = id;
		// The ID is kept in a final field and replaces any argument set from the cause.
		setMessageArguments(new Object[] { m_id });
	}

}
