package com.ralnoro.rtdm.smartobj.serializable;

import java.io.Serializable;

/**
 * The outcome of storing an item: the stored item's id (null when nothing was stored) and whether
 * it was stored.
 */
public class PutStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is an Object because its form is the store's. There are no getters, so toString is
	 * the only way to read the outcome.
	 */
	private final Object _id;
	private final boolean _success;

	public PutStatus(Object id, boolean success) {
		_id = id;
		_success = success;
	}

	@Override
	public String toString() {
		return "PutStatus [id=" + _id + ", success=" + _success + "]";
	}
}
