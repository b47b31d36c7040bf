// Stand-in for the maker's IOM text stream over a server file.
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

public interface ITextStream {
	/** Up to count lines (none at the end); truncated gets the indexes of lines cut at the record length. */
	void ReadLines(int count, LongSeqHolder truncated, StringSeqHolder lines) throws GenericError;
}
