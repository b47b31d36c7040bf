/*
 * Matches a named object when Utilities.nameEquals accepts its getName() and the name given at
 * construction.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.Utilities;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectType;

public class NamedObjectNameMatchPredicate<T extends NamedObjectType> implements UnaryPredicate<T> {
	
	private String _name;
	
	public NamedObjectNameMatchPredicate(String name)
	{
		_name = name;
	}

	@Override
	public boolean test(T obj) {
		
		NamedObjectType namedObject = obj;
		return Utilities.nameEquals(namedObject.getName(), _name);
	}
}
