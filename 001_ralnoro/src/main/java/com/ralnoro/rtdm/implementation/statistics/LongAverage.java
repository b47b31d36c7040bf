/*
 * Immutable running total and sample count, so a holder can swap in the result of calculateNew
 * with compare-and-set. ZERO is the shared empty state.
 */
package com.ralnoro.rtdm.implementation.statistics;

public class LongAverage {

    public static final LongAverage ZERO = new LongAverage(0, 0);

    private final long _totalVal;
    private final long _numSamples;

    protected LongAverage(long totalVal, long numSamples) {
        _totalVal = totalVal;
        _numSamples = numSamples;
    }

    public long getTotalVal() {
        return _totalVal;
    }

    public long getNumSamples() {
        return _numSamples;
    }

    /**
     * Example: total 300 with 2 samples, adding 150, gives 450 with 3. If the sum turns negative,
     * which includes wrapping past Long.MAX_VALUE, all history is dropped and ZERO is returned.
     */
    public LongAverage calculateNew(long newVal) {
        long newTotalVal = _totalVal + newVal;
        long newNumSamples = _numSamples + 1;

        // checks if overflow
        if (newTotalVal < 0 || newNumSamples < 0) {
            return ZERO;
        } else {
            return new LongAverage(newTotalVal, _numSamples + 1);
        }
    }

    public double calculateAverage() {
        if (_numSamples != 0) {
            return _totalVal / (double) _numSamples;
        } else {
            return -1000000.0; // sentinel when there are no samples
        }
    }
}
