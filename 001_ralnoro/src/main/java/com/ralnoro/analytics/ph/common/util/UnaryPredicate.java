package com.ralnoro.analytics.ph.common.util;

/**
 * Interface that can be implemented to define a simple true/false predicate that
 * takes a single object.
 *
 * @param <T>  The object type that the predicate deals with.
 */
public interface UnaryPredicate<T>
{
    /**
     * test the predicate against an object
     *
     * @param obj  Tested object
     * @return true if test succeeded. false otherwise.
     */
    public boolean test(T obj);
}
