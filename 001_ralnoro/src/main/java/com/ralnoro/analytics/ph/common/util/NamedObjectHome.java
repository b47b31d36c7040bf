/*
 * Finds the named objects in a given collection whose name matches a given name, by pairing
 * CollectionBasedObjectHome with NamedObjectNameMatchPredicate; find only delegates.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;

import java.util.Collection;

public class NamedObjectHome<T extends NamedObjectType> implements ObjectHome<T> {
	private CollectionBasedObjectHome<T> _home;

	public NamedObjectHome(Collection<? extends T> searchList, String name)
	{
		_home = new CollectionBasedObjectHome<T>(	searchList, 
													new NamedObjectNameMatchPredicate<T>(name));
	}

	@Override
	public Collection<T> find() {
		return _home.find();
	}
}
