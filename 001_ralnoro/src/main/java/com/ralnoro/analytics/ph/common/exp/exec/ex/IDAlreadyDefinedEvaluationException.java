package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * ID is already defined.
 */
public class IDAlreadyDefinedEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	private final String m_id;

	/**
	 * ID is already defined: No nested exception.
	 * @param id
	 *            The ID that is already defined.
	 */
	public IDAlreadyDefinedEvaluationException(String id) {
		this(id,null);
	}
	
	/**
	 * ID is already defined: With a nested exception.
	 * @param id
	 *            The ID that is already defined.
	 * @param nestedException
	 *            The nested exception.
	 */
	public IDAlreadyDefinedEvaluationException(String id, Throwable nestedException) {
		super(nestedException);
		m_id = id;
		// The ID is also kept in a final field and replaces any argument set from the cause.
		setMessageArguments(new Object[] {m_id});
	}

}
