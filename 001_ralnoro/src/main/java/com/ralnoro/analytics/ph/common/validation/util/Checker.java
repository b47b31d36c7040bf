/*
 * Defines the base for validators that add any errors they find to a caller-supplied result
 * collection and return the checked object from check(). Nested checkers receive the same
 * collection, so all their results gather in one place.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.util.NamedObjectHome;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class Checker<V>
{
	protected final Collection<ValidationResult> _validationResults;
	
	protected Checker(Collection<ValidationResult> validationResults)
	{
		_validationResults = validationResults;
	}

	public Collection<ValidationResult> getValidationResults()
	{
		return(_validationResults);
	}
	
	public abstract V check();

	public static <T extends NamedObjectType> ObjectHome<T> makeObjectHome(Collection<? extends T> searchList, String name)
	{
		// A null list yields a null home, which tells ExistenceChecker to skip the lookup.
		return (searchList != null) ? new NamedObjectHome<T>(searchList, name) : null;
	}
}
