/*
 * Tests JGroupsCacheFactory groups on loopback. Engines whose members share a token replicate
 * flows and flags, and a member joining later gets the existing state. A member with another token
 * cannot get a cache, and the protocol stack can be tuned by system properties or replaced by a
 * file. Each test instance gets a random group name and a free port. leave() closes the engines,
 * ends every member and clears both properties.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.engine;
import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.loadFlow;
import static com.ralnoro.rtdm.implementation.cache.provider.ProviderEngines.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.cache.Cache;

class JGroupsCacheFactoryTest {
    /**
     * The random suffix keeps the groups of separate test instances or runs apart.
     */
    private final String group = "JGroupsCacheFactoryTest-" + UUID.randomUUID();
    private final List<JGroupsCacheFactory> members = new ArrayList<>();
    private final List<Engine> engines = new ArrayList<>();
    /**
     * Probed once per test instance; member() explains how the group uses it.
     */
    private final int port = freePort();

    @AfterEach
    void leave() throws Exception {
        // Engines are closed before their members are terminated.
        for (Engine engine : engines) {
            engine.close();
        }
        members.forEach(JGroupsCacheFactory::term);
        System.clearProperty("sas.tap.cache.jgroups.FRAG2.frag_size");
        System.clearProperty("sas.rtdm.cache.jgroups.config.file");
    }

    /** The factory adds one to the port it is given; the members of the group take that port and the next ones. */
    private JGroupsCacheFactory member(String token) {
        // Passing port - 1 makes the first member bind the port freePort() found.
        JGroupsCacheFactory factory = new JGroupsCacheFactory("127.0.0.1", port - 1, token, group);
        members.add(factory);
        return factory;
    }

    private Engine engine(String token) {
        Engine engine = ProviderEngines.engine(member(token));
        engines.add(engine);
        return engine;
    }

    @Test
    void aFlowLoadedOnOneEngineRunsOnTheOtherAndFlagsAndStateReachEveryMember() throws Exception {
        // Both engines use the same token, so they join one group.
        Engine first = engine("secret");
        Engine second = engine("secret");
        Cache firstCache = first.getRTDMObjectFactory().getCache();
        Cache secondCache = second.getRTDMObjectFactory().getCache();

        loadFlow(first, "Echo");
        // Changes reach the other member asynchronously, so each cross-member check polls until it
        // holds.
        await(() -> secondCache.getFlowByEventName("Echo") != null);
        assertEquals("call-1", run(second, "Echo", "call-1").getHeader().getCorrelationId());

        firstCache.setUserLogOn(true);
        secondCache.setStatisticsCollectionOn(true);
        await(() -> Boolean.TRUE.equals(secondCache.isUserLogOn()) && Boolean.TRUE.equals(firstCache.isStatisticsCollectionOn()));
        secondCache.removeFlow("Echo");
        await(() -> firstCache.getFlowByEventName("Echo") == null);
        // Loaded before the late member exists, so that member can only receive it from the group
        // state when it joins.
        loadFlow(second, "Late");

        // A member joining later receives the whole state when it connects.
        Engine late = engine("secret");
        Cache lateCache = late.getRTDMObjectFactory().getCache();
        assertEquals(Boolean.TRUE, lateCache.isUserLogOn());
        assertEquals(Boolean.TRUE, lateCache.isStatisticsCollectionOn());
        // The flow removed earlier stays removed for the newcomer.
        assertEquals(null, lateCache.getFlowByEventName("Echo"));
        assertEquals("call-2", run(late, "Late", "call-2").getHeader().getCorrelationId());
    }

    @Test
    void aMemberWithAnotherTokenIsNotLetIn() {
        engine("secret");
        JGroupsCacheFactory other = member("other");
        // The token mismatch surfaces when the cache is asked for, not when the factory is built.
        RTDMException refused = assertThrows(RTDMException.class, other::getCache);
        assertEquals("Could not instantiate JGroups Cache", refused.getMessage());
        // asked again, it tries again instead of handing out the cache that never joined
        assertThrows(RTDMException.class, other::getCache);
    }

    @Test
    void systemPropertiesNamedInThePropertiesFileOverrideTheStack() {
        // The property name joins a prefix, the protocol FRAG2 and the attribute frag_size, and
        // its value replaces that attribute in the built stack.
        System.setProperty("sas.tap.cache.jgroups.FRAG2.frag_size", "30000");
        Element stack = member("secret").getConfiguration();
        assertEquals("30000", ((Element) stack.getElementsByTagName("FRAG2").item(0)).getAttribute("frag_size"));
        // TCP's bind address comes from the host given to the factory. The built stack includes
        // pbcast.STATE_TRANSFER, which a late joiner needs in order to receive the existing state.
        assertEquals("127.0.0.1", ((Element) stack.getElementsByTagName("TCP").item(0)).getAttribute("bind_addr"));
        assertEquals(1, stack.getElementsByTagName("pbcast.STATE_TRANSFER").getLength());
    }

    @Test
    void aStackFileNamedBySystemPropertyReplacesTheBuiltStack(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("stack.xml"), "<config><SHARED_LOOPBACK/><SHARED_LOOPBACK_PING/>"
            + "<pbcast.NAKACK2/><UNICAST3/><pbcast.STABLE/><pbcast.GMS/><pbcast.STATE_TRANSFER/></config>");
        // The file's stack has neither TCP nor FRAG2, so the built stack is not used at all.
        System.setProperty("sas.rtdm.cache.jgroups.config.file", file.toUri().toString());
        Element stack = member("secret").getConfiguration();
        assertEquals(0, stack.getElementsByTagName("TCP").getLength());
        assertEquals(0, stack.getElementsByTagName("FRAG2").getLength());

        // A URL naming a file that does not exist makes the constructor throw, with this message.
        System.setProperty("sas.rtdm.cache.jgroups.config.file", dir.resolve("missing.xml").toUri().toString());
        RTDMException missing = assertThrows(RTDMException.class, () -> member("secret"));
        assertEquals("Could not read SAS Decision Services JGroups Cache Configuration", missing.getMessage());
    }

    /**
     * Polls the condition every 20 ms and fails the test once 10 s pass without it holding.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "not seen within 10 s");
            Thread.sleep(20);
        }
    }

    private static int freePort() {
        // Binding port 0 on loopback gets a free port from the system. Closing the socket releases
        // the port for the group to bind.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
