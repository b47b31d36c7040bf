/*
 * Helpers for the cache-provider tests. engine() wires a CacheFactory over the given backing cache
 * into an event executor wrapped in an Engine. loadFlow() puts a minimal flow and event into that
 * engine's cache, and run() sends an event whose identity the tests read back as the response's
 * correlation id. Engines built over one shared backing store see each other's flows.
 */
package com.ralnoro.rtdm.implementation.cache.provider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.jaxb.Body;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.EventExecutorFactory;
import com.ralnoro.rtdm.implementation.TableAccessManager;
import com.ralnoro.rtdm.implementation.activity.ActivityFactory;
import com.ralnoro.rtdm.implementation.cache.CacheFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutorFactory;
import com.ralnoro.rtdm.implementation.resource.ResourceFactory;
import com.ralnoro.rtdm.implementation.thread.ThreadPoolExecutorFactory;

/** Builds engines as the start does over a given backing cache, and one flow that replies at once. */
final class ProviderEngines {
    /**
     * One JAXB context serves every unmarshal call.
     */
    private static final RTDMJaxbContext JAXB = new RTDMJaxbContext();
    /**
     * Inserted into each root element as the default namespace, so the XML binds to the JAXB
     * types.
     */
    private static final String NS = "xmlns=\"urn:ralnoro:ph:rttypes\"";

    private ProviderEngines() {
    }

    static Engine engine(BackingCacheFactory backing) {
        // Table access runs in UTC, and the executor's thread pool is named Engine.
        CacheFactory cacheFactory = new CacheFactory(backing, new ResourceFactory(), new ActivityFactory());
        RTDMConcurrentExecutorFactory concurrent =
            new RTDMConcurrentExecutorFactory(new ThreadPoolExecutorFactory("Engine"), 30_000);
        return new Engine(new EventExecutorFactory(cacheFactory, concurrent,
            new TableAccessManager(cacheFactory, "UTC")).getExecutor());
    }

    /** Puts the flow for the event through the engine's cache, as a cache loader does. */
    static void loadFlow(Engine engine, String eventName) {
        // The flow is named after the event plus "Flow". The start node's only transition has rule
        // 1 = 1 and leads straight to an empty reply node, so a run replies without calling any
        // activity. Timeouts are disabled on both the flow and the event.
        FlowDefinition flow = (FlowDefinition) unmarshal("<FlowDefinition " + NS + " name=\"" + eventName
            + "Flow\" eventName=\"" + eventName + "\" timeoutEnabled=\"false\"><startNode name=\"Start\"><transitions name=\"t\""
            + " destinationNodeName=\"Reply\"><rule>1 = 1</rule></transitions></startNode><replyNodes name=\"Reply\"/></FlowDefinition>");
        EventDefinition event = (EventDefinition) unmarshal("<EventDefinition " + NS + " name=\"" + eventName + "\" timeoutEnabled=\"false\">"
            + "<requestMessage/><replyMessage/></EventDefinition>");
        // The flow goes through the engine's cache rather than the backing store, as a cache
        // loader's would.
        engine.getRTDMObjectFactory().getCache().putFlow(flow, event);
    }

    static EventResponseType run(Engine engine, String eventName, String identity) {
        EventType event = new EventType();
        event.setName(eventName);
        event.setHeader(new HeaderType());
        // The identity set here is read back by the tests as the response's correlation id.
        event.getHeader().setIdentity(identity);
        // The client time zone is UTC, and the body stays empty, matching the event's empty
        // request message.
        event.getHeader().setClientTimeZoneID("UTC");
        event.setBody(new Body());
        return engine.execute(event);
    }

    private static Object unmarshal(String xml) {
        // The string is encoded as UTF-8, the encoding an XML parser assumes when there is no
        // declaration.
        return JAXB.getUnmarshaller().unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
