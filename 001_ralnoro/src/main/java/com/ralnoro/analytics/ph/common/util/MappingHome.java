/*
 * Finds the elements of a given collection whose mapping has a matching left or right name, chosen
 * by lhsMatch, by pairing CollectionBasedObjectHome with MappingMatchPredicate; find only
 * delegates.
 */
package com.ralnoro.analytics.ph.common.util;

import java.util.Collection;

public class MappingHome<T> implements ObjectHome<T> {
	private CollectionBasedObjectHome<T> _home;

	public MappingHome(boolean lhsMatch, Collection<? extends T> searchList, String name, MappingAdaptor<T> makeMapping)
	{
		_home = new CollectionBasedObjectHome<T>(	searchList, 
													new MappingMatchPredicate<T>(lhsMatch, name, makeMapping));
	}

	@Override
	public Collection<T> find() {
		return _home.find();
	}
}
