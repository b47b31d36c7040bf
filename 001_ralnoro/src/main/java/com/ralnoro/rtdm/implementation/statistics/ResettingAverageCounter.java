/*
 * Records a duration on one call in every sampleRate and keeps the running average in an
 * AtomicReference to an immutable LongAverage. Reading the average in milliseconds also resets it
 * to ZERO, so each read covers the time since the previous read or reset.
 */
package com.ralnoro.rtdm.implementation.statistics;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class ResettingAverageCounter {

    private final String _name;
    private final long _sampleRate;
    private AtomicLong _sampleCount = new AtomicLong();
    private final AtomicReference<LongAverage> _averageCounterNanos = new AtomicReference<>(new LongAverage(0, 0));

    public ResettingAverageCounter(String name, long sampleRate) {
        _name = name;
        _sampleRate = sampleRate;
    }

    public String getName() {
        return _name;
    }

    public long getSampleRate() {
        return _sampleRate;
    }

    public void addDataPoint(long startNanos) {

        // Example: with sampleRate 100, only calls 100, 200 and so on are timed. sampleRate must
        // not be zero, because the remainder would throw ArithmeticException.
        if (_sampleCount.incrementAndGet() % _sampleRate == 0) {
            long elapsed = System.nanoTime() - startNanos;
            LongAverage current;
            LongAverage next;
            // If another thread swapped in a new value between get and compareAndSet, the loop
            // recomputes from that newer value, so no sample is lost.
            do {
                current = _averageCounterNanos.get();
                next = current.calculateNew(elapsed);
            } while (!_averageCounterNanos.compareAndSet(current, next));
        }
    }

    public boolean isEmpty() {
        return _averageCounterNanos.get().getNumSamples() == 0;
    }

    public double getAverageMillis() {
        // getAndSet reads and clears in one step, so a concurrent sample lands either in this
        // result or in the next. Example: 450 ns over 3 samples is 150 ns, or 0.00015 ms.
        LongAverage current = _averageCounterNanos.getAndSet(LongAverage.ZERO);
        return current.calculateAverage() / 1000000.0;
    }

    public void resetAverage() {
        _averageCounterNanos.set(LongAverage.ZERO);
    }

    public LongAverage getLongAverage() {
        return _averageCounterNanos.get();
    }
}
