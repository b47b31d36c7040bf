package com.ralnoro.rtdm.implementation.ds2;

import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.GlobalVariableDefinition;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.util.InMemoryCaseInsensitiveWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.rtdm.implementation.WorkingSetFactory;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collection;

/** The DS2 test artifacts (src/test/resources/ds2) as a working set, as a design client would hand them over. */
final class DS2Artifacts {
	private DS2Artifacts() {
	}

	/** The artifacts named; the federation server resource, when named, reaches the data source 127.0.0.1:port. */
	static WorkingSet workingSet(int port, String... names) {
		WorkingSet ws = workingSet(names);
		// Every JDBCConnectionResource in the set is redirected, whatever its name; other system
		// resources stay as read from file.
		for (SystemResourceDefinitionType resource : ws.getSystemResources()) {
			if (resource instanceof JDBCConnectionResource) {
				((JDBCConnectionResource) resource).getDetails().setServerURL("jdbc:fedstub://127.0.0.1:" + port);
			}
		}
		return ws;
	}

	/** A repository of the working set's events and flows, the only items code generation asks a repository for. */
	static RDMRepositoryInterface repository(WorkingSet ws) {
		// The handler looks up getEvent and getFlow by their first argument, and throws
		// UnsupportedOperationException with the method name for any other method or when a lookup
		// gives null. With several matches it returns the first one from the iterator.
		return (RDMRepositoryInterface) Proxy.newProxyInstance(DS2Artifacts.class.getClassLoader(),
				new Class<?>[] { RDMRepositoryInterface.class }, (p, m, a) -> {
					Collection<?> found = m.getName().equals("getEvent") ? ws.findEventByName((String) a[0])
							: m.getName().equals("getFlow") ? ws.findFlowByName((String) a[0]) : null;
					if (found == null) {
						throw new UnsupportedOperationException(m.getName());
					}
					// An empty result becomes null, so getFlow("QuoteFlow") on a set without that
					// flow returns null instead of throwing.
					return found.isEmpty() ? null : found.iterator().next();
				});
	}

	static WorkingSetFactory factory(WorkingSet ws) {
		// The anonymous subclass returns the same ws on each call, so changes made to ws after
		// this point are seen through the factory.
		return new WorkingSetFactory("DS2 test") {
			@Override
			public WorkingSet getWorkingSet() {
				return ws;
			}
		};
	}

	static WorkingSet workingSet(String... names) {
		RTDMUnmarshaller unmarshaller = new RTDMJaxbContext().getUnmarshaller();
		WorkingSet ws = new InMemoryCaseInsensitiveWorkingSet("DS2 test");
		for (String name : names) {
			// The path is relative to the working directory: the name "Quote" reads
			// src/test/resources/ds2/Quote.xml under the directory the tests run from.
			Object item = unmarshaller.unmarshal(new File("src/test/resources/ds2/" + name + ".xml"));
			if (item instanceof EventDefinition) {
				ws.addEvent((EventDefinition) item);
			} else if (item instanceof FlowDefinition) {
				ws.addFlow((FlowDefinition) item);
			} else if (item instanceof ActivityDefinition) {
				ws.addActivity((ActivityDefinition) item);
			} else if (item instanceof GlobalVariableDefinition) {
				ws.addGlobalVariable((GlobalVariableDefinition) item);
			} else {
				// Anything that is not an event, flow, activity or global variable is cast to a
				// system resource, and an item of any other type fails here with
				// ClassCastException.
				ws.addSystemResource((SystemResourceDefinitionType) item);
			}
		}
		return ws;
	}
}
