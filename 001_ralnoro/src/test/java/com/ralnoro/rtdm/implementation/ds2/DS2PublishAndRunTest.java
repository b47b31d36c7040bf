package com.ralnoro.rtdm.implementation.ds2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.session.PFSHelper;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.iom.SAS.LanguageService;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.EventExecutorFactory;
import com.ralnoro.rtdm.implementation.TableAccessManager;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.cache.SynchronizingCacheLoader;
import com.ralnoro.rtdm.implementation.cache.provider.SimpleBackingCacheFactory;
import com.ralnoro.rtdm.implementation.cache.provider.SingletonBackingCacheFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutorFactory;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.implementation.thread.ThreadPoolExecutorFactory;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The engine's cache load with DS2 on publishes flows, globals and activities to the workspace stand-in; the engine
 * then runs DS2 flows and DS2 activities as calls on the federation server stand-in (which runs no DS2: IN_OUT
 * parameters come back as sent, and the engine sends the replies as nulls).
 */
class DS2PublishAndRunTest {
	/**
	 * The logical server name used by the platform settings, the loaders and the publishers here
	 * and in DecisionLogicPublisherTest.
	 */
	static final String WORKSPACE = "DS2 Workspace";

	/**
	 * Every engine built by load, including those whose load threw, kept so that release() can
	 * free them.
	 */
	private final List<Engine> engines = new ArrayList<>();

	/** The platform services the engine's PFSHelper hands out, without the Spring context: one local user. */
	static PFSHelper platform() {
		// The metadata key is built from WORKSPACE, so the described logical server always has the
		// name the loaders and publishers use.
		Properties settings = new Properties();
		settings.setProperty("platform.user", "sasdemo");
		settings.setProperty("platform.folders", "/Shared Data/Decisions");
		settings.setProperty("platform.metadata.LogicalServer." + WORKSPACE + ".Desc", "workspace server");
		LocalUserContext user = new LocalUserContext(settings);
		// Each call to platform() creates a new user context. getOMIRepository ignores its
		// argument, returns that context's first repository, and wraps any failure in
		// RTDMException.
		return new PFSHelper() {
			@Override
			public OMIRepositoryInterface getOMIRepository(UserContextInterface u) {
				try {
					return (OMIRepositoryInterface) user.getRepositories().get(0);
				} catch (Exception e) {
					throw new RTDMException(e);
				}
			}

			@Override
			public UserContextInterface getPrivilegedUser() {
				return user;
			}

			@Override
			public SessionContextInterface getSession() {
				return user.getSessionContext();
			}
		};
	}

	/** An engine over its own cache, loaded by the synchronizing loader as synchronizeCache does. */
	private Engine load(WorkingSet ws, boolean ds2Flows) {
		// A new cache factory for each engine, so engines in the same test do not share loaded
		// flows.
		CacheFactory cacheFactory = new CacheFactory(new SingletonBackingCacheFactory(new SimpleBackingCacheFactory()),
				new ResourceFactory(), new ActivityFactory());
		Cache cache = cacheFactory.getCache();
		try {
			new SynchronizingCacheLoader(platform(), WORKSPACE, ds2Flows).load(cache, ws);
		} finally {
			// The engine is created in finally so it exists even when load throws. The exception
			// still propagates, but only after the engine has been added, and the failure tests
			// then read it as the last element.
			Engine engine = new Engine(new EventExecutorFactory(cacheFactory,
					new RTDMConcurrentExecutorFactory(new ThreadPoolExecutorFactory("ds2"), 10000),
					new TableAccessManager(cacheFactory, "UTC")).getExecutor());
			engines.add(engine);
		}
		// Reached only when the load succeeded; the last element is the engine just added.
		return engines.get(engines.size() - 1);
	}

	@AfterEach
	void release() {
		engines.forEach(Engine::release);
	}

	/**
	 * Builds one data item for each name/value pair. A String becomes string data, a Double
	 * becomes float data, and anything else is cast to Long as int data, so passing 4 instead of
	 * 4L fails with ClassCastException. For example, event("Price", "amount", 2.5, "units", 4L)
	 * gives a float amount, an int units value and the identity Price-1.
	 */
	private static EventType event(String name, Object... namesAndValues) {
		ObjectFactory f = new ObjectFactory();
		EventType event = f.createEventType();
		event.setName(name);
		event.setHeader(f.createHeaderType());
		event.getHeader().setIdentity(name + "-1");
		event.getHeader().setClientTimeZoneID("UTC");
		event.setBody(f.createBody());
		for (int i = 0; i < namesAndValues.length; i += 2) {
			DataType data = f.createDataType();
			data.setName((String) namesAndValues[i]);
			Object value = namesAndValues[i + 1];
			if (value instanceof String) {
				data.setString(f.createString());
				data.getString().setVal((String) value);
			} else if (value instanceof Double) {
				data.setFloat(f.createFloat());
				data.getFloat().setVal((Double) value);
			} else {
				data.setInt(f.createInt());
				data.getInt().setVal((Long) value);
			}
			event.getBody().getData().add(data);
		}
		return event;
	}

	private static Map<String, String> published(int port) {
		return LanguageService.getPublishedPackages("127.0.0.1:" + port);
	}

	@Test
	void publishedFlowsRunAsCallsOnTheFederationServer() {
		WorkingSet ws = DS2Artifacts.workingSet(9101, "Quote", "Audit", "QuoteFlow", "AuditFlow", "Rates", "Threshold", "Lib",
				"FedServer", "Pricing");
		Engine engine = load(ws, true);

		// The expected list is compared with the map's key order, so that order has to match
		// exactly.
		assertEquals(List.of("Audit", "Pricing", "Quote", "Rates", "tap_globals"), new ArrayList<>(published(9101).keySet()));
		assertTrue(published(9101).get("Quote").contains("METHOD onMidtierEvent("));
		assertTrue(engine.getRTDMObjectFactory().getCache().getFlowByEventName("Quote").isDS2Flow());

		EventResponseType reply = engine.execute(event("Quote", "customerId", "c-7", "amount", 60.0));
		assertEquals(List.of("offer", "approved", "score"), reply.getBody().getData().stream().map(DataType::getName).toList());
		assertNull(reply.getBody().getData().get(0).getString().getVal());
		assertNull(reply.getBody().getData().get(1).getBoolean().isVal());

		// a package dropped from the federation server can no longer be called
		JDBCConnectionResource fed = (JDBCConnectionResource) ws.findSystemResourceByName("$SAS_Activity_Resource").iterator().next();
		DS2Publisher publisher = new DS2Publisher(platform().getOMIRepository(null), platform().getSession(), WORKSPACE);
		// The first drop succeeds, and the engine's next call then fails with a cause naming the
		// package and the host:port.
		assertTrue(!publisher.dropPackage("Quote", fed).error());
		RTDMException e = assertThrows(RTDMException.class, () -> engine.execute(event("Quote", "customerId", "c-8", "amount", 1.0)));
		assertTrue(String.valueOf(e.getCause()).contains("Package Quote does not exist on 127.0.0.1:9101"), String.valueOf(e.getCause()));
		// Dropping a second time returns an error result carrying the log text, instead of
		// throwing.
		ExecutionResults again = publisher.dropPackage("Quote", fed);
		assertTrue(again.error());
		assertTrue(again.getLog().contains("ERROR: Package Quote does not exist."), again.getLog());
	}

	@Test
	void aMidTierFlowCallsItsDS2ActivityOnTheFederationServer() {
		Engine engine = load(DS2Artifacts.workingSet(9102, "Price", "PriceFlow", "Pricing", "FedServer"), false);

		assertTrue(published(9102).get("Pricing").contains("BIGINT \"_wire__request_units\""));
		assertTrue(!engine.getRTDMObjectFactory().getCache().getFlowByEventName("Price").isDS2Flow());
		EventResponseType reply = engine.execute(event("Price", "amount", 2.5, "units", 4L));
		assertEquals(List.of("total", "band"), reply.getBody().getData().stream().map(DataType::getName).toList());
		assertNull(reply.getBody().getData().get(0).getFloat().getVal());
	}

	@Test
	void aFlowThatNowHandlesAnotherEventIsReloadedUnderIt() {
		Engine engine = load(DS2Artifacts.workingSet("Audit", "AuditFlow"), false);

		// the flow now handles another event, and the old one is gone
		WorkingSet moved = DS2Artifacts.workingSet();
		// Fresh copies read from file, so renaming them does not change the objects in the cache
		// loaded above.
		EventDefinition audited = DS2Artifacts.workingSet("Audit").getEvents().iterator().next();
		audited.setName("Audited");
		FlowDefinition flow = DS2Artifacts.workingSet("AuditFlow").getFlows().iterator().next();
		flow.setEventName("Audited");
		moved.addEvent(audited);
		moved.addFlow(flow);
		// Loading the same cache again, with a set holding only the renamed event and the flow,
		// moves the flow to Audited and removes the mapping for Audit.
		new SynchronizingCacheLoader(platform(), WORKSPACE, false).load(engine.getRTDMObjectFactory().getCache(), moved);
		assertEquals("logged", engine.execute(event("Audited", "customerId", "c-1")).getBody().getData().get(0).getName());
		assertNull(engine.getRTDMObjectFactory().getCache().getFlowByEventName("Audit"));
	}

	@Test
	void withoutTheFederationResourceTheFlowsRunOnTheMidTier() {
		// ds2Flows is true here, but the set has no JDBC resource, so the flow is not marked as
		// DS2 and runs on the mid-tier.
		Engine engine = load(DS2Artifacts.workingSet("Audit", "AuditFlow"), true);
		assertTrue(!engine.getRTDMObjectFactory().getCache().getFlowByEventName("Audit").isDS2Flow());
		assertEquals("logged", engine.execute(event("Audit", "customerId", "c-1")).getBody().getData().get(0).getName());
	}

	@Test
	void aPackageThatCannotBePublishedFailsTheLoadAndMarksItsActivity() {
		// The first load publishes Legacy on port 9103.
		load(DS2Artifacts.workingSet(9103, "Legacy", "FedServer"), false);
		assertTrue(published(9103).containsKey("Legacy"));

		// another engine publishing the same package: Legacy has no /overwrite=yes
		WorkingSet again = DS2Artifacts.workingSet(9103, "Legacy", "FedServer");
		// The second load targets the same port, where Legacy already exists. The load throws, but
		// its engine is still recorded.
		RTDMException e = assertThrows(RTDMException.class, () -> load(again, false));
		assertTrue(e.getMessage().contains("DS2 publishing to Federation Server failed"), e.getMessage());
		Cache cache = engines.get(engines.size() - 1).getRTDMObjectFactory().getCache();
		// The activity that failed stays in the cache, with ActivityPublishingStatus=Failed as its
		// first metadata property.
		List<PropertyType> properties = cache.getExecutableActivity("Legacy").getMetadata().getProperties();
		assertEquals("ActivityPublishingStatus=Failed", properties.get(0).getName() + "=" + properties.get(0).getValue());
	}

	@Test
	void anActivityWithBlankCodeFailsAloneAndTheFlowsStillLoad() {
		WorkingSet ws = DS2Artifacts.workingSet(9104, "Price", "PriceFlow", "Pricing", "FedServer");
		// Blank is a copy of Pricing whose code is only whitespace; it is added next to the real
		// Pricing activity.
		ActivityDefinition blank = DS2Artifacts.workingSet("Pricing").getActivities().iterator().next();
		blank.setName("Blank");
		blank.setCode(" ");
		ws.addActivity(blank);
		RTDMException e = assertThrows(RTDMException.class, () -> load(ws, false));
		assertTrue(e.getMessage().contains("DS2 publishing to Federation Server failed"), e.getMessage());
		Engine engine = engines.get(engines.size() - 1);
		assertEquals("Failed", engine.getRTDMObjectFactory().getCache().getExecutableActivity("Blank").getMetadata().getProperties().get(0).getValue());
		// The load failed as a whole, yet Price still runs on the engine recorded before the
		// exception was thrown.
		assertEquals("total", engine.execute(event("Price", "amount", 2.5, "units", 4L)).getBody().getData().get(0).getName());
	}
}
