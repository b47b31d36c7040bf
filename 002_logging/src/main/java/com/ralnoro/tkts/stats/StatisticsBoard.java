package com.ralnoro.tkts.stats;

/**
 * The overall statistics table's marks.
 */
public class StatisticsBoard
{
	// Ends the row of an item left out of the totals.
	private static final String OMIT = "(omitted from totals)";
	
	public static String getOmit()
	{
		// Printed at the end of an excluded item's row; tests match this text.
		return OMIT;
	}
}
