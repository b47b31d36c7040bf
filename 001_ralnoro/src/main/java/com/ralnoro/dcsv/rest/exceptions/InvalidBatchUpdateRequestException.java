/*
 * Rejects a batch update request with HTTP 400 and names the rule it broke through a Code value.
 * getLocalizedMessage maps each code to its own fixed resource text rather than to a format
 * template.
 */
package com.ralnoro.dcsv.rest.exceptions;

import org.springframework.http.HttpStatus;

public class InvalidBatchUpdateRequestException extends RESTException {
	/**
	 * Each constant has a matching case in getLocalizedMessage; a new constant without one falls
	 * through to the generic invalidBatchUpdateRequest text.
	 */
	public enum Code {
		NO_SELECTION_FOUND,
		UPDATE_MUST_CONTAIN_ONE_ROW,
		UPDATE_MUST_BE_REPLACE,
		PATH_MUST_BE_ACTIVE,
		PATH_VALUE_MUST_BE_BOOLEAN,
		FAILURE_POLICY_MUST_NOT_BE_ABORT
	}

	private static final long serialVersionUID = -5094261419788839687L;

	private final Code _code;

	public InvalidBatchUpdateRequestException(final Code code) {
		super(HttpStatus.BAD_REQUEST);
		_code = code;
	}

	public Code getCode() {
		return _code;
	}

	@Override
	public String getLocalizedMessage() {
		// Switching on a null enum throws NullPointerException, so the code given to the
		// constructor must not be null.
		switch (_code) {
		case NO_SELECTION_FOUND:
			return RB.getStringResource("invalidBatchUpdateRequestNoSelection.txt");
		case UPDATE_MUST_CONTAIN_ONE_ROW:
			return RB.getStringResource("invalidBatchUpdateRequestOneRow.txt");
		case UPDATE_MUST_BE_REPLACE:
			return RB.getStringResource("invalidBatchUpdateRequestReplaceRequired.txt");
		case PATH_MUST_BE_ACTIVE:
			return RB.getStringResource("invalidBatchUpdateRequestActiveRequired.txt");
		case PATH_VALUE_MUST_BE_BOOLEAN:
			return RB.getStringResource("invalidBatchUpdateRequestBooleanRequired.txt");
		case FAILURE_POLICY_MUST_NOT_BE_ABORT:
			return RB.getStringResource("invalidBatchUpdateRequestAbortNotSupported.txt");
		default:
			return RB.getStringResource("invalidBatchUpdateRequest.txt");
		}
	}
}
