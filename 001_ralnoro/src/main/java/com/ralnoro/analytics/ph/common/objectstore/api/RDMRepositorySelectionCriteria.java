/*
 * Holds the criteria for a repository query: name, type and role arrays, an option for related
 * objects, an option for active or inactive items, and child and parent filters. The full
 * constructor stores every argument as given. The shorter constructors wrap single values into
 * one-element arrays and run their null and argument checks after delegating. Getters return the
 * stored arrays themselves, so a caller that changes an array also changes these criteria.
 */
package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartTypeRole;

import java.util.Arrays;

public class RDMRepositorySelectionCriteria {

	public enum RelatedObjects { OBJECT_ONLY, OBJECT_AND_CHILDREN, OBJECT_AND_PARENTS}
	public enum ActiveObjects { ACTIVE_ITEMS, INACTIVE_ITEMS, ALL_ITEMS }

	private final String _names[];
	private final RDMSmartType _types[];
	private final RDMSmartTypeRole _roles[];
	private final RelatedObjects _relatedObjOptions;
	private final ActiveObjects _activeOptions;
    private final String _childNames[];
    private final RDMSmartType _childTypes[];
    private final String _parentNames[];
    private final RDMSmartType _parentTypes[];

    /**
     * No checks are made here: any argument may be null, and the arrays are kept by reference, not
     * copied.
     */
    public RDMRepositorySelectionCriteria(String names[],
    		RDMSmartType[] types,
    		RDMSmartTypeRole[] roles,
    		RelatedObjects relatedObjOptions,
    		ActiveObjects activeOptions,
    		String childNames[],
    		RDMSmartType childTypes[],
    		String parentNames[],
    		RDMSmartType parentTypes[]) {
		this._names = names;
		this._types = types;
		this._roles = roles;
		this._relatedObjOptions = relatedObjOptions;
		this._activeOptions = activeOptions;
		this._childNames = childNames;
		this._childTypes = childTypes;
		this._parentNames = parentNames;
		this._parentTypes = parentTypes;
	}

	/**
	 * The checks follow this() because the delegating call must come first. A null role is not
	 * rejected and is stored as the one-element array {null}.
	 */
	public RDMRepositorySelectionCriteria(RDMSmartType type, RDMSmartTypeRole role, RelatedObjects relatedOptions, ActiveObjects activeOptions) {
		this(null, new RDMSmartType[] {type}, new RDMSmartTypeRole[] {role}, relatedOptions, activeOptions, null, null, null, null);
		if(type == null || relatedOptions == null || activeOptions == null ) {
			throw new NullPointerException("Type, activeOptions and relatedOptions may not be null");
		}
		// For example, a non-FLOW type with ACTIVE_ITEMS throws, while FLOW with ACTIVE_ITEMS, or
		// any type with ALL_ITEMS or INACTIVE_ITEMS, passes.
		if(type != RDMSmartType.FLOW && activeOptions == ActiveObjects.ACTIVE_ITEMS) {
			throw new IllegalArgumentException("RDMRepositorySelectionCriteria: ActiveObjects.ACTIVE_ITEMS may be specified only for Flows");
		}
	}

	/**
	 * Selects one named object only, across all activity states; roles and the child and parent
	 * filters stay null.
	 */
	public RDMRepositorySelectionCriteria(RDMSmartType type, String name) {
		this(new String[] {name}, new RDMSmartType[] {type}, null, RelatedObjects.OBJECT_ONLY, ActiveObjects.ALL_ITEMS, null, null, null, null);
		// Without this check, a null name would be stored silently as {null}.
		if(name == null || type == null) {
			throw new NullPointerException("Name or Type may not be null");
		}
	}

	/**
	 * Same as the two-argument form, but the caller chooses the related-object option, which must
	 * also be non-null.
	 */
	public RDMRepositorySelectionCriteria(RDMSmartType type, String name, RelatedObjects relatedObjOptions) {
		this(new String[] {name}, new RDMSmartType[] {type}, null, relatedObjOptions, ActiveObjects.ALL_ITEMS, null, null, null, null);
		if(name == null || type == null || relatedObjOptions == null) {
			throw new NullPointerException("Name or Type or relatedObjOptions may not be null");
		}
	}

	/**
	 * Passes a null role, so the roles become {null} rather than null, and the four-argument
	 * checks still apply.
	 */
	public RDMRepositorySelectionCriteria(RDMSmartType type, RelatedObjects relatedOptions, ActiveObjects activeOptions) {
		this(type, null, relatedOptions, activeOptions);
	}


	/**
	 * Returns null when the criteria were built by the type-and-role constructors.
	 */
	public String[] getNames() {
		return _names;
	}


	public RDMSmartType[] getTypes() {
		return _types;
	}


	/**
	 * Returns null when the criteria were built by the name-based constructors.
	 */
	public RDMSmartTypeRole[] getRoles() {
		return _roles;
	}


	public RelatedObjects getRelatedObjOptions() {
		return _relatedObjOptions;
	}


	public ActiveObjects getActiveOptions() {
		return _activeOptions;
	}


	public String[] getChildNames() {
		return _childNames;
	}


	public RDMSmartType[] getChildTypes() {
		return _childTypes;
	}


	public String[] getParentNames() {
		return _parentNames;
	}


	public RDMSmartType[] getParentTypes() {
		return _parentTypes;
	}


	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array, so filters that were never set show as
		// null.
		return "RDMRepositorySelectionCriteria [_names=" + Arrays.toString(_names) + ", _types=" + Arrays.toString(_types) + ", _roles=" + Arrays.toString(_roles) + ", _relatedObjOptions=" + _relatedObjOptions + ", _activeOptions="
			+ _activeOptions + ", _childNames=" + Arrays.toString(_childNames) + ", _childType=" + Arrays.toString(_childTypes) + ", _parentName=" + Arrays.toString(_parentNames) + ", _parentType=" + Arrays.toString(_parentTypes)
			+ "]";
	}


}
