/*
 * Tests WebsphereCacheFactory against the in-memory naming service. Two engines built over the
 * same JNDI name share one map: a flow loaded through the first engine is found in that map and
 * runs on the second, and a statistics flag set through one cache reads back through the other.
 * Before each test the JNDI initial context factory property points at MapContextFactory, and
 * after each test it is cleared so the setting does not reach other test classes. A name with
 * nothing bound fails only when getCache is called, with the lookup's NameNotFoundException as the
 * cause.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.engine;
import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.loadFlow;
import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.svcs.naming.MapContextFactory;

class WebsphereCacheFactoryTest {

    @BeforeEach
    void useTheServersNaming() {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MapContextFactory.class.getName());
    }

    @AfterEach
    void forgetIt() {
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }

    @Test
    void aFlowLoadedOnOneEngineRunsOnAnotherOverTheMapFoundThroughJndi() throws Exception {
        try (Engine first = engine(new WebsphereCacheFactory(MapContextFactory.DEFAULT_MAP));
             Engine second = engine(new WebsphereCacheFactory(MapContextFactory.DEFAULT_MAP))) {
            loadFlow(first, "WebsphereEcho");
            Map<?, ?> map = (Map<?, ?>) new InitialContext().lookup(MapContextFactory.DEFAULT_MAP);
            // The loaded flow sits in the JNDI-bound map under its name with the
            // SASDS_FLOW_ENGINE. prefix, and that entry is what the second engine reads.
            assertInstanceOf(FlowExecutionInterface.class, map.get("SASDS_FLOW_ENGINE.WebsphereEcho"));
            // The second engine never loaded WebsphereEcho, so a run that echoes the correlation
            // id shows that it took the flow from the shared map.
            assertEquals("call-1", run(second, "WebsphereEcho", "call-1").getHeader().getCorrelationId());
            // Set on the second engine and read on the first: the flag is held in the shared
            // cache, not in each engine.
            second.getRTDMObjectFactory().getCache().setStatisticsCollectionOn(true);
            assertEquals(Boolean.TRUE, first.getRTDMObjectFactory().getCache().isStatisticsCollectionOn());
        }
    }

    @Test
    void aNameThatIsNotBoundIsReported() throws Exception {
        WebsphereCacheFactory factory = new WebsphereCacheFactory("services/cache/none");
        // The constructor on the line above does not throw; the lookup happens in getCache, so the
        // failure is asserted there.
        RTDMException notBound = assertThrows(RTDMException.class, factory::getCache);
        assertEquals("Could not connect to Websphere cache using jndi: services/cache/none", notBound.getMessage());
        assertInstanceOf(NameNotFoundException.class, notBound.getCause());
    }
}
