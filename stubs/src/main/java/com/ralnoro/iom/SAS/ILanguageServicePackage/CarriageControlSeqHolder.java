// Stand-in for the maker's IOM out-parameter holding the carriage control code of each returned line.
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class CarriageControlSeqHolder {
	public static final int NORMAL = 1;

	public int[] value = new int[0];
}
