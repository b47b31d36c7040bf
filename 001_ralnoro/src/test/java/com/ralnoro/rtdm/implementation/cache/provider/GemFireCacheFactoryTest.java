/*
 * Checks GemFireCacheFactory over a replicated Geode region that each engine's GemFireCacheAdaptor
 * listens to. The first test puts a flow through one engine and runs it on another. It then checks
 * that a flag write, a key removal and a region clear are seen through the other engine's cache.
 * The second test checks the member list built from the factories created on the region. JUnit
 * makes a fresh instance, and so a fresh cache and region, for each test, and close() shuts it
 * down.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.engine;
import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.loadFlow;
import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.geode.cache.Cache;
import org.apache.geode.cache.CacheFactory;
import org.apache.geode.cache.Region;
import org.apache.geode.cache.RegionShortcut;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.HostInfo;
import com.ralnoro.rtdm.implementation.cache.provider.gemfire.GemFireCacheAdaptor;

/** An embedded Geode cache (a loner: no locator, no multicast) holds the region the start hands in. */
class GemFireCacheFactoryTest {
    /**
     * Multicast port 0 and an empty locator list keep this member from finding any others, and the
     * bind address keeps it on loopback.
     */
    private final Cache geode = new CacheFactory().set("mcast-port", "0").set("locators", "")
        .set("bind-address", "127.0.0.1").create();
    private final GemFireCacheAdaptor adaptor = new GemFireCacheAdaptor();
    private final Region<Object, Object> region = geode.createRegionFactory(RegionShortcut.REPLICATE)
        .addCacheListener(listener(adaptor)).create("GemFireCacheFactoryTest");

    /**
     * The raw cast lets the adaptor be registered as a listener of Object keys and values; the
     * unchecked warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static org.apache.geode.cache.CacheListener<Object, Object> listener(GemFireCacheAdaptor adaptor) {
        return (org.apache.geode.cache.CacheListener) adaptor;
    }

    @AfterEach
    void close() {
        geode.close();
        // Cleared here too, so a failure in the second test before its own clear cannot leak the
        // instance id into later tests.
        System.clearProperty("sas.appserver.instance.id");
    }

    @Test
    void aFlowPutThroughOneAdaptorRunsOnAnEngineOverAnotherAndRegionUpdatesReachBoth() throws Exception {
        GemFireCacheAdaptor other = new GemFireCacheAdaptor();
        // Adding the second adaptor as a listener lets region events reach both engines' caches.
        region.getAttributesMutator().addCacheListener(listener(other));
        try (Engine first = engine(new GemFireCacheFactory(region, adaptor));
             Engine second = engine(new GemFireCacheFactory(region, other))) {
            loadFlow(first, "Echo");
            // The flow is stored in the region as bytes, under a key built from its event name.
            assertInstanceOf(byte[].class, region.get("SASDS_FLOW_ENGINE.Echo"));
            assertEquals("call-1", run(second, "Echo", "call-1").getHeader().getCorrelationId());

            second.getRTDMObjectFactory().getCache().setUserLogOn(true);
            assertEquals(Boolean.TRUE, first.getRTDMObjectFactory().getCache().isUserLogOn());
            // Removing the user-log key directly on the region makes the flag read null again
            // through the first engine's cache.
            region.remove("SASDS_USER_LOG.SASDS_USER_LOG");
            assertNull(first.getRTDMObjectFactory().getCache().isUserLogOn());
            region.clear();
            assertNull(second.getRTDMObjectFactory().getCache().getFlowByEventName("Echo"));
        }
    }

    @Test
    void eachMemberIsListedUnderItsInstanceIdOrElseItsHostName() {
        System.setProperty("sas.appserver.instance.id", "engine-7");
        // The first factory is created with the instance id set and the second without it. The
        // member list therefore holds one line under engine-7 and one under the host name, each
        // followed by the host address and a newline.
        GemFireCacheFactory factory = new GemFireCacheFactory(region, adaptor);
        System.clearProperty("sas.appserver.instance.id");
        new GemFireCacheFactory(region, adaptor);
        HostInfo host = new HostInfo();
        String members = factory.getMembers();
        assertEquals(2, members.lines().count());
        assertEquals(true, members.contains("engine-7 : " + host.getHostAddress() + "\n"));
        assertEquals(true, members.contains(host.getHostName() + " : " + host.getHostAddress() + "\n"));
    }
}
