package com.ralnoro.rtdm.smartobj.serializable;

/**
 * Criteria that select every item, whatever its type, name, role or state.
 */
public class FilterAllTypes extends FilterBase {
	private static final long serialVersionUID = 1L;

	/** getFlags: which parts of the items to fetch besides the items; GET_NONE is the one defined. */
	public FilterAllTypes(int getFlags) {
		// Every criterion is null and neither parents nor children are included, so any item
		// matches.
		super(false, false, null, null, null, null, null, null, null, null);
	}
}
