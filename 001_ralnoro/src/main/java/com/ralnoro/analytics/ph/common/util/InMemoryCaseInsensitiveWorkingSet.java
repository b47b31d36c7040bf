package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;

/**
 * Same working set as InMemoryWorkingSet, but with keys matched regardless of case.
 */
public class InMemoryCaseInsensitiveWorkingSet extends InMemoryWorkingSet {

	/**
	 * Constructor
	 * @param name Name of the working set
	 */
	public InMemoryCaseInsensitiveWorkingSet(String name) {
		super(name);
	}
	
	/**
	 * Constructor for the runtime
	 * @param name Name of the working set
	 * @param repos Reference to the repository
	 */
	public InMemoryCaseInsensitiveWorkingSet(String name, RDMRepositoryInterface repos) {
		super(name, repos);
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet#createMap()
	 */
	@Override
	protected <V> RTDMMultiMap<String,V> createMap() {
		// Called by the superclass to supply the backing map, so case-insensitivity comes entirely
		// from this map.
		return new DSLinkedListMultiCaseInsensitiveMap<>();
	}

}
