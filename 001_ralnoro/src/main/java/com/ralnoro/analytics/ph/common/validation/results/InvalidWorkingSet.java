package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Abstract base class for variations of invalid working set. An invalid
 *         working set is not identified by any parameter.
 * 
 */

public abstract class InvalidWorkingSet extends ValidationResult {
	private static final long serialVersionUID = -1768582408295339490L;

	/**
	 * Returns an empty new list, because a working set result has no identifying values.
	 */
	@Override
	protected List<Object> getMessageParameters() {
		return new ArrayList<Object>();
	}
}
