package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * The expression or function has too few arguments.
 */
public class TooFewArgsEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	private final String m_functionName;
	private final int m_expectedArgs;
	private final int m_actualArgs;

	/**
	 * The expression or function has too few arguments: No nested exception.
	 * @param functionName
	 *            The name of the function that has too few arguments.
	 * @param expectedArgs
	 *            The required number of arguments.
	 * @param actualArgs
	 *            The actual number of arguments provided.
	 */
	public TooFewArgsEvaluationException(String functionName, int expectedArgs, int actualArgs) {
		this(functionName,expectedArgs,actualArgs,null);
	}

	/**
	 * The expression or function has too few arguments: With a nested exception.
	 * @param functionName
	 *            The name of the function that has too few arguments.
	 * @param expectedArgs
	 *            The required number of arguments.
	 * @param actualArgs
	 *            The actual number of arguments provided.
	 * @param nestedException
	 *            The nested exception.
	 */
	public TooFewArgsEvaluationException(String functionName, int expectedArgs, int actualArgs, Throwable nestedException) {
		super(nestedException);

		m_functionName = functionName;
		m_expectedArgs = expectedArgs;
		m_actualArgs = actualArgs;
		// Counts are kept in final fields and boxed as Integer; arguments are function name,
		// expected count, actual count, replacing any from the cause.
		setMessageArguments(new Object[] { m_functionName, new Integer(m_expectedArgs), new Integer(m_actualArgs) });
	}

}
