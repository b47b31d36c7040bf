/*
 * Turns each activation callback into plain-text lines on one print stream. Most callbacks print a
 * single line. The two validation callbacks print a heading and then one indented line per result.
 * The engine-not-updated callback is the only one that returns a value.
 */
package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

/**
 * Reports each outcome of an activation on a stream, one line a message. When the engine cannot be
 * notified the repository change is rolled back, so the repository keeps what the engine runs.
 */
public class ReportingActivatorErrorHandler implements ActivatorErrorHandler {

	/**
	 * This is the stream passed to the constructor. It is only written to here, never closed.
	 */
	private final PrintStream _out;

	public ReportingActivatorErrorHandler(PrintStream out) {
		_out = out;
	}

	@Override
	public void handleEngineNotFoundError(String engineName) {
		_out.println("Engine not found: " + engineName);
	}

	@Override
	public void handleCapabilityError(String userName) {
		_out.println("User " + userName + " may not activate or deactivate flows");
	}

	@Override
	public void handleActiveHasValidationErrors(Collection<ValidationResult> errors) {
		report("The active flows do not validate", errors);
	}

	@Override
	public void handleNotAllActiveOrInactiveError(String flowName) {
		_out.println("Flow " + flowName + " is already active, or not active, or no flow");
	}

	@Override
	public void handleValidationErrors(Collection<ValidationResult> errors) {
		report("The flows do not validate", errors);
	}

	@Override
	public void handleRepositoryUpdatedStatus(List<String> activeFlowNames, List<String> inactiveFlowNames) {
		// A null list prints as "[]". Any other list prints through its own toString, so two names
		// print as "[a, b]".
		_out.println("Repository updated: active " + (activeFlowNames == null ? "[]" : activeFlowNames)
				+ ", inactive " + (inactiveFlowNames == null ? "[]" : inactiveFlowNames));
	}

	@Override
	public boolean handleEngineNotUpdatedError(Exception e) {
		// The exception is printed through its toString, which puts the class name before the
		// message.
		_out.println("Engine not updated, repository change rolled back: " + e);
		// The answer is always false.
		return false;
	}

	@Override
	public void handleEngineUpdatedStatus() {
		_out.println("Engine updated");
	}

	/**
	 * Prints the heading with a trailing colon, then each message indented two spaces, in the
	 * collection's iteration order. An empty collection still prints the heading line.
	 */
	private void report(String head, Collection<ValidationResult> errors) {
		_out.println(head + ":");
		for (ValidationResult error : errors) {
			_out.println("  " + error.getMessage());
		}
	}
}
