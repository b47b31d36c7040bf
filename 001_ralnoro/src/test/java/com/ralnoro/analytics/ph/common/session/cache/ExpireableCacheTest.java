/*
 * Exercises ExpireableCache, which hands out one Expireable per key from a factory and calls
 * expire on entries left idle past its age. It also exercises TimeBasedCache, which runs those
 * sweeps on a background schedule. A recording factory logs every creation and every expiry, so
 * each test compares the order of events against lists. The last test pins down the constructor
 * checks on ages, intervals and null arguments.
 */
package com.ralnoro.analytics.ph.common.session.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.RDMAssertionException;

class ExpireableCacheTest {

    /** Records the keys it creates and the keys that expire. */
    static class Recorder implements ExpireableFactory {
        final List<String> created = new ArrayList<>();
        final List<String> expired = new ArrayList<>();
        /**
         * The first expire call releases this latch, so the background test waits for a sweep
         * instead of sleeping for a fixed time.
         */
        final CountDownLatch firstExpiry = new CountDownLatch(1);

        public Expireable getObject(String key) {
            created.add(key);
            return new Expireable(key) {
                public void expire() {
                    expired.add(getKey());
                    firstExpiry.countDown();
                }
            };
        }
    }

    @Test
    void idleEntriesExpireAndUsedOnesStay() throws Exception {
        Recorder recorder = new Recorder();
        ExpireableCache cache = new ExpireableCache(1);
        Expireable a = cache.getObject(recorder, "a");
        // A second get for the same key returns the cached instance without calling the factory,
        // which is why created holds only one "a" at this point.
        assertSame(a, cache.getObject(recorder, "a"));
        Expireable b = cache.getObject(recorder, "b");
        Thread.sleep(1100);
        // Touching b after the 1100 ms sleep resets its idle time, so only a is past the age of 1
        // when the sweep runs.
        cache.getObject(recorder, "b");
        cache.expireOldObjects();
        assertEquals(List.of("a"), recorder.expired);
        // The expired a was dropped from the cache, so asking for it again makes the factory build
        // a fresh one, the third entry in created.
        assertNotSame(a, cache.getObject(recorder, "a"));
        assertEquals(List.of("a", "b", "a"), recorder.created);

        // clearObject removes an entry without expiring it: it returns true the first time and
        // false once b is gone, and b never reaches the expired list.
        assertTrue(cache.clearObject(b));
        assertFalse(cache.clearObject(b));
        // expireAll expires only what is still cached, which is the second a.
        cache.expireAll();
        assertEquals(List.of("a", "a"), recorder.expired);
    }

    @Test
    void timeBasedCacheSweepsInTheBackgroundAndExpiresAllOnShutdown() throws Exception {
        Recorder recorder = new Recorder();
        // The age and the sweep interval are both 1, and init starts the background sweeps; the 5
        // s waits below leave room for scheduling delays.
        TimeBasedCache cache = new TimeBasedCache(new ExpireableCache(1), 1);
        cache.init();
        // a sweep that fails does not stop the later ones
        CountDownLatch failed = new CountDownLatch(1);
        // This entry's expire throws; the idle entry's later expiry shows that the exception does
        // not end the schedule.
        cache.getObject(key -> new Expireable(key) {
            public void expire() {
                failed.countDown();
                throw new IllegalStateException("cannot close " + key);
            }
        }, "broken");
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        cache.getObject(recorder, "idle");
        assertTrue(recorder.firstExpiry.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("idle"), recorder.expired);
        cache.getObject(recorder, "fresh");
        // shutdown also expires an entry that is still fresh, so fresh appears after idle.
        cache.shutdown();
        assertEquals(List.of("idle", "fresh"), recorder.expired);
    }

    @Test
    void invalidAgesIntervalsAndKeysAreRefused() {
        assertThrows(RDMAssertionException.class, () -> new ExpireableCache(0));
        assertThrows(NullPointerException.class, () -> new TimeBasedCache(null, 1));
        // An interval of 0 is refused.
        assertThrows(RDMAssertionException.class, () -> new TimeBasedCache(new ExpireableCache(5), 0));
        // An interval of 6 is refused against a cache age of 5.
        assertThrows(RDMAssertionException.class, () -> new TimeBasedCache(new ExpireableCache(5), 6));
        // The Recorder passes a null key to the Expireable constructor, which is expected to throw
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new Recorder().getObject(null));
    }
}
