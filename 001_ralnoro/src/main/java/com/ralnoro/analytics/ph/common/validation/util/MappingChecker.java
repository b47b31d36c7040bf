/*
 * Checks the two sides of a Mapping separately. Each side gets a NamedObjectChecker that looks the
 * side's name up in an object home (L or R) for existence and in a mapping home of M entries for
 * uniqueness. Errors from each side go to six abstract factory methods, so subclasses word the
 * results per side. check() runs both side checkers and caches the found objects in _lhs and _rhs;
 * these stay null until check() runs and also when a side is not found. The list-based
 * constructors wrap each non-null list in the matching home type and pass a null home for a null
 * list.
 */
package com.ralnoro.analytics.ph.common.validation.util;

import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;
import com.ralnoro.analytics.ph.common.util.Mapping;
import com.ralnoro.analytics.ph.common.util.MappingAdaptor;
import com.ralnoro.analytics.ph.common.util.MappingHome;
import com.ralnoro.analytics.ph.common.util.NamedObjectHome;
import com.ralnoro.analytics.ph.common.util.ObjectHome;
import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.Collection;

public abstract class MappingChecker<M, L extends NamedObjectType, R extends NamedObjectType>
{
	protected Collection<ValidationResult> _validationResults;
	/**
	 * Must be non-null, since every constructor reads its side names.
	 */
	Mapping _map;
	protected ObjectHome<M> _lhsMapHome;
	protected ObjectHome<L> _lhsHome;
	protected ObjectHome<M> _rhsMapHome;
	protected ObjectHome<R> _rhsHome;
	protected NamedObjectChecker<L, M> _lhsChecker;
	protected NamedObjectChecker<R, M> _rhsChecker;

	// The instances of the specified Mappings (cached state)
	protected L _lhs = null;
	protected R _rhs = null;

	public MappingChecker(Collection<ValidationResult> validationResults, Mapping map, ObjectHome<M> lhsMapHome, ObjectHome<M> rhsMapHome,
			ObjectHome<L> lhsHome, ObjectHome<R> rhsHome)
	{
		_validationResults = validationResults;
		_map = map;
		_lhsMapHome = lhsMapHome;
		_rhsMapHome = rhsMapHome;
		_lhsHome = lhsHome;
		_rhsHome = rhsHome;

		final MappingChecker<M, L, R> outer = this; 

		// The LHS object is looked up in _lhsHome, and uniqueness is checked among the mapping
		// entries in _lhsMapHome, both under the map's LHS name.
		_lhsChecker = new NamedObjectChecker<L, M>(_validationResults, _lhsHome, _lhsMapHome, _map.getLHSName())
		{
			// These calls go through outer, since an unqualified call would bind to the anonymous
			// class's own override and recurse.
			@Override
			protected ValidationResult getNameMissing(String name)
			{
				return outer.getLHSNameMissing(name);
			}

			@Override
			protected ValidationResult getObjectNotFound(String name)
			{
				return outer.getLHSObjectNotFound(name);
			}

			@Override
			protected ValidationResult getObjectNotUnique(String name)
			{
				return outer.getLHSObjectNotUnique(name);
			}
		};

		// Mirrors the LHS checker with the RHS homes, the RHS name and the RHS callbacks.
		_rhsChecker = new NamedObjectChecker<R, M>(_validationResults, _rhsHome, _rhsMapHome, _map.getRHSName())
		{
			@Override
			protected ValidationResult getNameMissing(String name)
			{
				return outer.getRHSNameMissing(name);
			}

			@Override
			protected ValidationResult getObjectNotFound(String name)
			{
				return outer.getRHSObjectNotFound(name);
			}

			@Override
			protected ValidationResult getObjectNotUnique(String name)
			{
				return outer.getRHSObjectNotUnique(name);
			}
		};
	}

	public MappingChecker(Collection<ValidationResult> validationResults, Mapping map, Collection<M> searchListLHSMap, Collection<M> searchListRHSMap, MappingAdaptor<M> adaptor,
			Collection<L> searchListLHS, ObjectHome<R> rhsHome)
	{
		// The true/false flag tells MappingHome which side's name to match in each mapping entry;
		// a null list becomes a null home, so that lookup is skipped.
		this(validationResults, map, (searchListLHSMap == null) ? null : new MappingHome<M>(true, searchListLHSMap, map.getLHSName(), adaptor), (searchListRHSMap == null) ? null
				: new MappingHome<M>(false, searchListRHSMap, map.getRHSName(), adaptor), (searchListLHS == null) ? null : new NamedObjectHome<L>(searchListLHS, map.getLHSName()), rhsHome);
	}

	public MappingChecker(Collection<ValidationResult> validationResults, Mapping map, Collection<M> searchListLHSMap, Collection<M> searchListRHSMap, MappingAdaptor<M> adaptor,
			Collection<L> searchListLHS, Collection<R> searchListRHS)
	{
		// Wraps the RHS list in a NamedObjectHome and delegates to the constructor above.
		this(validationResults, map, searchListLHSMap, searchListRHSMap, adaptor, searchListLHS, (searchListRHS == null) ? null : new NamedObjectHome<R>(searchListRHS, map.getRHSName()));
	}

	public MappingChecker(Collection<ValidationResult> validationResults, Mapping map, Collection<M> searchListLHSMap, Collection<M> searchListRHSMap, MappingAdaptor<M> adaptor,
			ObjectHome<L> lhsHome, Collection<R> searchListRHS)
	{
		// Same as the constructor above, but with the LHS home given directly and the RHS built
		// from its list.
		this(validationResults, map, (searchListLHSMap == null) ? null : new MappingHome<M>(true, searchListLHSMap, map.getLHSName(), adaptor), (searchListRHSMap == null) ? null
				: new MappingHome<M>(false, searchListRHSMap, map.getRHSName(), adaptor), lhsHome, (searchListRHS == null) ? null : new NamedObjectHome<R>(searchListRHS, map.getRHSName()));
	}

	public Collection<ValidationResult> getValidationResults()
	{
		return (_validationResults);
	}

	public void check()
	{
		// cache the result objects (the specified Mappings, in an Instance form)
		_lhs = _lhsChecker.check();
		// Both sides are always checked, so an LHS failure does not hide RHS errors.
		_rhs = _rhsChecker.check();
	}

	// Callbacks that let the extender of this abstract class create the
	// validation results specific to the mapping being checked
	protected abstract ValidationResult getLHSNameMissing(String name);

	protected abstract ValidationResult getLHSObjectNotFound(String name);

	protected abstract ValidationResult getLHSObjectNotUnique(String name);

	protected abstract ValidationResult getRHSNameMissing(String name);

	protected abstract ValidationResult getRHSObjectNotFound(String name);

	protected abstract ValidationResult getRHSObjectNotUnique(String name);
}
