/*
 * Checks that a name is given and, when a home is supplied, that the home finds at least one
 * object under it. Errors are built by two abstract factory methods and added to the shared
 * results. The first match is returned, or null on any failure.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class ExistenceChecker<V> extends Checker<V>
{
	protected final ObjectHome<? extends V> _existenceHome;
	protected final String _name;
	
	public ExistenceChecker(Collection<ValidationResult> validationResults, ObjectHome<? extends V> existenceHome, String name)
	{
		super(validationResults);
		_existenceHome = existenceHome;
		_name = name;
	}

	@Override
	public V check()
	{
		// basic validations
		V obj = null;

		// An empty name reports a missing name and skips the lookup.
		if (Utilities.isEmpty(_name))
		{
			_validationResults.add(getNameMissing(_name));
		}
		else if (_existenceHome != null)
		{
			// With a null home, only the name check runs and null is returned.
			Collection<? extends V> elements = _existenceHome.find();

			if (elements.size() < 1)
			{
				_validationResults.add(getObjectNotFound(_name));
			}
			else
			{
				// Named object found; use the first match
				obj = elements.iterator().next();
			}
		}
		return obj;
	}

	protected abstract ValidationResult getNameMissing(String name);
	protected abstract ValidationResult getObjectNotFound(String name);
}
