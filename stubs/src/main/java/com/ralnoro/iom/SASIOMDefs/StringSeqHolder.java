// Stand-in for the maker's IOM out-parameter holding a sequence of strings.
package com.ralnoro.iom.SASIOMDefs;

public final class StringSeqHolder {
	public String[] value = new String[0];
}
