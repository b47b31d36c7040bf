package com.ralnoro.tkts.stats;

import java.util.concurrent.TimeUnit;

/**
 * Execution statistics of one measured operation: how often it ran, its last and summed
 * execution times (kept in nanoseconds), and the bytes and rows it handled.
 */
public class StatisticItem
{
	// Units 0 to 3 (ns, ms, s, min), as AbstractLogger.getMeasurementsUnit gives them.
	private static final TimeUnit[] UNITS = { TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS, TimeUnit.SECONDS, TimeUnit.MINUTES };
	
	private final String name;
	private final String description;
	private final boolean excludeFromTotals;
	
	private long counter;
	private long executionTime;
	private long summative;
	private long totalBytes;
	private long totalRows;
	private double percent;
	
	public StatisticItem(String name, String description, boolean excludeFromTotals)
	{
		this.name = name;
		this.description = description;
		this.excludeFromTotals = excludeFromTotals;
	}
	
	/**
	 * Records one execution that took the given nanoseconds and handled the given bytes and rows.
	 */
	public synchronized void add(long nanos, long bytes, long rows)
	{
		counter++;
		// Only the last time is kept here; adding 1.5e9 then 2e9 ns leaves 2e9 here and 3.5e9 in
		// summative.
		executionTime = nanos;
		summative += nanos;
		totalBytes += bytes;
		totalRows += rows;
	}
	
	/**
	 * Sets this item's share of the given total time (nanoseconds) in percent.
	 */
	public synchronized void computePercent(long totalNanos)
	{
		// A zero total gives 0 instead of NaN; 3e9 of 4e9 ns gives 75.0.
		percent = totalNanos == 0 ? 0 : summative * 100.0 / totalNanos;
	}
	
	private static long toUnit(long nanos, int unit)
	{
		// A unit outside 0 to 3 throws ArrayIndexOutOfBoundsException; convert truncates, so 3.5e9
		// ns gives 3 s.
		return UNITS[unit].convert(nanos, TimeUnit.NANOSECONDS);
	}
	
	public String getName()                 { return name; }
	public String getDescription()          { return description; }
	public boolean getExcludeFromTotals()   { return excludeFromTotals; }
	public synchronized long getCounter()   { return counter; }
	public synchronized long getTotalBytes(){ return totalBytes; }
	public synchronized long getTotalRows() { return totalRows; }
	public synchronized double getPercent() { return percent; }
	
	/** The last execution time in the given unit. */
	public synchronized long getExecutionTime(int unit)
	{
		return toUnit(executionTime, unit);
	}
	
	/** The summed execution times in the given unit. */
	public synchronized long getSummative(int unit)
	{
		return toUnit(summative, unit);
	}
	
	/** The summed execution times in nanoseconds. */
	public synchronized long getSummativeNanos()
	{
		return summative;
	}
	
	/** The average execution time in nanoseconds. */
	public synchronized double getAverage()
	{
		// No executions gives 0 instead of NaN.
		return counter == 0 ? 0 : (double) summative / counter;
	}
}
