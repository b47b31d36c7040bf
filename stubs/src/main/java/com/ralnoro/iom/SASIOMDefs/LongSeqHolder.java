// Stand-in for the maker's IOM out-parameter holding a sequence of longs.
package com.ralnoro.iom.SASIOMDefs;

public final class LongSeqHolder {
	public int[] value = new int[0];
}
