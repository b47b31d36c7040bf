package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * This exception indicates that an expression was "continue"ed within a looping block.
 */
public class ContinueEvaluationException extends EvaluationException {
	/**
	 * Carries no message arguments; it only signals a continue within a looping block.
	 */
	static final long serialVersionUID = -1L;

}
