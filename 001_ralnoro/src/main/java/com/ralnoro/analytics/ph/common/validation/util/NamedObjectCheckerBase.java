package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

/*
 * The common class for performing the existence & uniqueness validations on
 * a simple named object type. All validations are basically
 * callbacks to the outer class, so that it can create appropriate ValidationResult
 * objects specific to the object and error being processed.
 */
abstract class NamedObjectCheckerBase<E, U> extends Checker<E> {

	protected final String _name;
	/*
	 * Checks that the named object exists and returns it.
	 */
	protected final Checker<E> _existenceChecker;

	/**
	 * Not final; subclasses set it in their constructor, and when it stays null no uniqueness
	 * check runs.
	 */
	protected Checker<U> _uniquenessChecker;

	protected NamedObjectCheckerBase(Collection<ValidationResult> validationResults, ObjectHome<? extends E> existenceHome, String name) {
		super(validationResults);
		_name = name;
		final NamedObjectCheckerBase<E, U> outer = this;

		// Callbacks delegate to this instance, so the subclass decides which ValidationResult each
		// failure produces.
		_existenceChecker = new ExistenceChecker<E>(_validationResults, existenceHome, _name) {

			@Override
			protected ValidationResult getNameMissing(String name) {
				return outer.getNameMissing(name);
			}

			@Override
			protected ValidationResult getObjectNotFound(String _name) {
				return outer.getObjectNotFound(_name);
			}
		};
	}

	protected abstract ValidationResult getNameMissing(String name);

	protected abstract ValidationResult getObjectNotFound(String name);

	@Override
	public E check() {
		// The found object is returned even if the uniqueness check then records a duplicate.
		E obj = _existenceChecker.check();

		// run the uniqueness check only if one is defined, since not all subclasses will have this check
		if (_uniquenessChecker != null)
			_uniquenessChecker.check();
		return obj;
	}
}
