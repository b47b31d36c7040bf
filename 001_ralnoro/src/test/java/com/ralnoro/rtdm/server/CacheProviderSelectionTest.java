/*
 * Starts EngineServer instances on default settings with overrides for the port, repository,
 * artifact source and store folder, plus cache settings that choose the backing cache. `quote`
 * sends a Quote event with one int and returns the first int of the reply, so each test checks
 * that a flow ran with that cache. One test joins two servers in one group, and the other loops
 * over the provider factories.
 */
package com.ralnoro.rtdm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.rtdm.EngineAdmin;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.cache.provider.GemFireCacheFactory;
import com.ralnoro.rtdm.implementation.cache.provider.WebsphereCacheFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Engine servers started on settings that choose the backing cache (cache.provider). */
class CacheProviderSelectionTest {
	@TempDir
	Path dir;

	/**
	 * `loadSettings(null)` gives the defaults. The cache map is applied last, so it overrides any
	 * cache key set earlier. Servers in one test share the same store folder under `dir`.
	 */
	private EngineServer start(String repository, String artifacts, Map<String, String> cache) throws Exception {
		Properties settings = EngineServer.loadSettings(null);
		settings.setProperty("server.port", "0");
		settings.setProperty("engine.repository", repository);
		settings.setProperty("engine.artifacts", artifacts);
		settings.setProperty("platform.repository.folder", dir.resolve("store").toString());
		settings.putAll(cache);
		EngineServer server = new EngineServer(settings);
		server.start();
		return server;
	}

	/**
	 * Reads `getInt()` of the first reply item, so an empty reply or a non-int first value fails
	 * the test with an exception. The identity changes with the amount.
	 */
	private static long quote(EngineServer server, long amount) {
		ObjectFactory factory = new ObjectFactory();
		EventType event = factory.createEventType();
		event.setName("Quote");
		event.setHeader(factory.createHeaderType());
		event.getHeader().setIdentity("quote-" + amount);
		event.getHeader().setClientTimeZoneID("UTC");
		DataType value = factory.createDataType();
		value.setName("amount");
		value.setInt(factory.createInt());
		value.getInt().setVal(amount);
		event.setBody(factory.createBody());
		event.getBody().getData().add(value);
		return server.getContext().getBean("engine", Engine.class).execute(event).getBody().getData().get(0).getInt().getVal();
	}

	@Test
	void twoServersOnOneJGroupsGroupRunEachOthersFlowsAndShareTheUserLogSwitch() throws Exception {
		// A random group name keeps concurrent runs from joining each other's group. Both servers
		// use the same token.
		Map<String, String> cache = Map.of("cache.provider", "jgroups", "cache.jgroups.port", Integer.toString(freePort() - 1),
				"cache.jgroups.group", "CacheProviderSelectionTest-" + UUID.randomUUID(), "cache.jgroups.token", "shared");
		// The first server's repository holds only the activity resource: the flow reaches it through the group.
		Path bare = Files.createDirectories(dir.resolve("bare"));
		try (InputStream resource = getClass().getResourceAsStream("/sample-repository/ActivityResource.xml")) {
			Files.copy(resource, bare.resolve("ActivityResource.xml"));
		}
		EngineServer first = start("Bare", bare.toString(), cache);
		EngineServer second = null;
		try {
			second = start("Sample", "classpath:sample-repository", cache);
			// The first server's repository has no flows, so the 15 it returns for 10 must come
			// from a flow in the second server's Sample repository.
			assertEquals(15L, quote(first, 10));

			EngineAdmin firstAdmin = first.getContext().getBean("engineManager", EngineAdmin.class);
			EngineAdmin secondAdmin = second.getContext().getBean("engineManager", EngineAdmin.class);
			// The switch is set on the second server and polled on the first every 20 ms for up to
			// 10 s; the assertion after the loop fails if it never arrives.
			secondAdmin.setUserLogOn(true);
			long end = System.currentTimeMillis() + 10_000;
			while (!firstAdmin.isUserLogOn() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(firstAdmin.isUserLogOn());
		} finally {
			// `second` stays null if its start threw, and only the first server is stopped then.
			if (second != null) {
				second.stop();
			}
			first.stop();
		}
	}

	@Test
	void gemfireAndWebsphereAreChosenBySetting() throws Exception {
		// Each provider setting is the factory's simple name without the `CacheFactory` suffix,
		// lower-cased; the test checks that the `backingCacheFactory` bean has that type and that
		// a flow still runs.
		for (Class<?> type : new Class<?>[] {GemFireCacheFactory.class, WebsphereCacheFactory.class}) {
			String provider = type.getSimpleName().replace("CacheFactory", "").toLowerCase();
			EngineServer server = start("Sample", "classpath:sample-repository", Map.of("cache.provider", provider));
			try {
				assertInstanceOf(type, server.getContext().getBean("backingCacheFactory"));
				assertEquals(17L, quote(server, 12));
			} finally {
				server.stop();
				// Clears the JNDI initial-context factory system property, so a value left there
				// does not carry into the next provider or later tests.
				System.clearProperty("java.naming.factory.initial");
			}
		}
	}

	/**
	 * The port is bound on loopback and released at once, so it is only known to be free at that
	 * moment.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
