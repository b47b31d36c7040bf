package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.util.InMemoryCaseInsensitiveWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

/**
 * Factory for named WorkingSets.
 */
public abstract class WorkingSetFactory {

	private final String _name;
	
	/**
	 * The name is passed to every WorkingSet this factory creates.
	 */
	public WorkingSetFactory(String name) {
		_name = name;
	}
	
	/**
	 * @return a new in-memory, case insensitive WorkingSet with this factory's name
	 */
	protected WorkingSet newWorkingSet() {
		return new InMemoryCaseInsensitiveWorkingSet(_name);
	}
	
	/**
	 * @return a WorkingSet  appropriate for the execution life cycle.
	 */
	public abstract WorkingSet getWorkingSet();
}
