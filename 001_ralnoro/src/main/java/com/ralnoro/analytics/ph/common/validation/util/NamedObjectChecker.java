package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

/*
 * The common class for performing the existence & uniqueness validations on
 * a simple named object type, such as a process variable. All validations are basically
 * callbacks to the outer class, so that it can create appropriate ValidationResult
 * objects specific to the object and error being processed.
 */
public abstract class NamedObjectChecker<E, U> extends NamedObjectCheckerBase<E, U>
{
	/**
	 * Existence and uniqueness can use different homes and element types, e.g. objects versus
	 * mappings that name them.
	 */
	public NamedObjectChecker(Collection<ValidationResult> validationResults, ObjectHome<? extends E> existenceHome, ObjectHome<? extends U> uniqueHome, String name)
	{
		super(validationResults, existenceHome, name);
		final NamedObjectChecker<E, U> outer = this;

		// Ensure that the name is provided before doing the uniqueness check
		if (!Utilities.isEmpty(_name))
		{
			_uniquenessChecker = new UniquenessChecker<U>(_validationResults, uniqueHome, name)
			{
				@Override
				protected ValidationResult getObjectNotUnique(String name)
				{
					return outer.getObjectNotUnique(name);
				}
			};
		}
	}

	protected abstract ValidationResult getObjectNotUnique(String name);
}
