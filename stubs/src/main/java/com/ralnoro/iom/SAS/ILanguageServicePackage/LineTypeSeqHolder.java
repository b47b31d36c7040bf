// Stand-in for the maker's IOM out-parameter holding the type of each returned line.
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class LineTypeSeqHolder {
	public static final int NORMAL = 0;
	public static final int ERROR = 2;
	public static final int NOTE = 3;

	public int[] value = new int[0];
}
