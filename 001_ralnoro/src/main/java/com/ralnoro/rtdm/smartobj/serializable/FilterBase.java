package com.ralnoro.rtdm.smartobj.serializable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The criteria of a repository browse: the names, types and roles of the items wanted, their
 * active state (null = any), the names and types of a direct child or parent they must have, and
 * whether the items they reference (children) or that reference them (parents) come along,
 * recursively. A null array, or an array holding only null, matches anything.
 */
public class FilterBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Fetch flag: list the items without reading anything extra. */
	public static final int GET_NONE = 0;

	private final boolean _includeParents;
	private final boolean _includeChildren;
	private final String[] _names;
	private final RDMSmartType[] _types;
	private final RDMSmartTypeRole[] _roles;
	private final Boolean _active;
	private final String[] _childNames;
	private final RDMSmartType[] _childTypes;
	private final String[] _parentNames;
	private final RDMSmartType[] _parentTypes;

	/**
	 * The arrays are kept as given, not copied, so changing one after construction changes the
	 * filter.
	 */
	protected FilterBase(boolean includeParents, boolean includeChildren, String[] names,
			RDMSmartType[] types, RDMSmartTypeRole[] roles, Boolean active, String[] childNames,
			RDMSmartType[] childTypes, String[] parentNames, RDMSmartType[] parentTypes) {
		_includeParents = includeParents;
		_includeChildren = includeChildren;
		_names = names;
		_types = types;
		_roles = roles;
		_active = active;
		_childNames = childNames;
		_childTypes = childTypes;
		_parentNames = parentNames;
		_parentTypes = parentTypes;
	}

	public static FilterBase createFilter(boolean includeParents, boolean includeChildren, String[] names,
			RDMSmartType[] types, RDMSmartTypeRole[] roles, Boolean active, String[] childNames,
			RDMSmartType[] childTypes, String[] parentNames, RDMSmartType[] parentTypes) {
		return new FilterBase(includeParents, includeChildren, names, types, roles, active, childNames,
				childTypes, parentNames, parentTypes);
	}

	public boolean getIncludeParents() {
		return _includeParents;
	}

	public boolean getIncludeChildren() {
		return _includeChildren;
	}

	public String[] getNames() {
		return _names;
	}

	public RDMSmartType[] getTypes() {
		return _types;
	}

	public RDMSmartTypeRole[] getRoles() {
		return _roles;
	}

	public Boolean getActive() {
		return _active;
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

	/** The criteria as a metadata-server select expression, for traces. */
	public String getXMLSelectString() {
		// The "*" selects all items, and each criterion that is set narrows it with a bracketed
		// predicate. For example, names {"a","b"} and active true give *[@Name in [a,
		// b]][@IsActive='true'].
		StringBuilder search = new StringBuilder("*");
		condition(search, "Name", _names);
		condition(search, "SmartType", _types);
		condition(search, "Role", _roles);
		// A null active flag adds no predicate, so items in either state match.
		if (_active != null) {
			search.append("[@IsActive='").append(_active).append("']");
		}
		condition(search, "Children/Name", _childNames);
		condition(search, "Children/SmartType", _childTypes);
		condition(search, "Parents/Name", _parentNames);
		condition(search, "Parents/SmartType", _parentTypes);
		// The include flags appear as attributes, for example parents="false" children="true".
		return "<XMLSELECT search=\"" + search + "\" parents=\"" + _includeParents + "\" children=\""
				+ _includeChildren + "\"/>";
	}

	private static void condition(StringBuilder search, String attribute, Object[] values) {
		// Only a null array is left out. Any other array is listed as given, nulls included,
		// because the text is only for traces.
		if (values != null) {
			search.append("[@").append(attribute).append(" in ").append(Arrays.toString(values)).append("]");
		}
	}
}
