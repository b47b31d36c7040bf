/*
 * Tests an object by turning it into a Mapping through the adaptor, then comparing its left name,
 * or its right name when lhsMatch is false, with the stored name through Utilities.nameEquals. The
 * two-argument constructor defaults to the left side.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.common.Utilities;

public class MappingMatchPredicate<T> implements UnaryPredicate<T> {

	private boolean _lhsMatch;
	private String _name;
	private MappingAdaptor<T> _adaptor;

	public MappingMatchPredicate(boolean lhsMatch, String name, MappingAdaptor<T> adaptor)
	{
		_lhsMatch = lhsMatch;
		_name = name;
		_adaptor = adaptor;
	}

	public MappingMatchPredicate(String name, MappingAdaptor<T> adaptor)
	{
		this(true, name, adaptor);
	}

	@Override
	public boolean test(T obj) {
		// The adaptor is called on every test, so a fresh Mapping is built for each object
		// checked.
		Mapping mapping = _adaptor.makeMapping(obj);
		String attr = _lhsMatch ? mapping.getLHSName() : mapping.getRHSName();

		return Utilities.nameEquals(attr, _name);
	}
}
