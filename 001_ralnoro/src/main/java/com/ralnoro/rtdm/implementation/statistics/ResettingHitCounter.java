/*
 * Thread-safe hit count for one named event or node. It carries a type and, for activity call
 * nodes, the activity and method names as labels. getAndReset returns the total and zeroes it in
 * one atomic step, so hits arriving between the read and the reset are not lost.
 */
package com.ralnoro.rtdm.implementation.statistics;

import com.ralnoro.analytics.ph.common.jaxb.HitCounterTypes;

import java.util.concurrent.atomic.AtomicLong;

public class ResettingHitCounter {

    private final String _name;
    private final HitCounterTypes _type;
    private final String _activityName;
    private final String _methodName;
    private final AtomicLong _count = new AtomicLong(0);

    public ResettingHitCounter(String name, HitCounterTypes type, String activityName, String methodName) {
        _name = name;
        _type = type;
        _activityName = activityName;
        _methodName = methodName;
    }

    public String getName() {
        return _name;
    }

    public HitCounterTypes getType() {
        return _type;
    }

    public String getActivityName() {
        return _activityName;
    }

    public String getMethodName() {
        return _methodName;
    }

    public void increment() {
        _count.incrementAndGet();
    }

    public long get() {
        return _count.get();
    }

    public long getAndReset() {
        return _count.getAndSet(0);
    }

}
