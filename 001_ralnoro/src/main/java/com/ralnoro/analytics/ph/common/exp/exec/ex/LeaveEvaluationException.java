package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * This exception indicates that an expression was left within a looping block.
 */
public class LeaveEvaluationException extends EvaluationException {
	/**
	 * Carries no message arguments; it only signals leaving a looping block.
	 */
	static final long serialVersionUID = -1L;

}
