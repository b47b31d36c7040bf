/*
 * Flow emitter whose name-based translate looks up the event and translates it with a null first
 * argument without the metadata transform, while the EventDefinition overload forwards to the
 * inherited translate(null, eventDef).
 */
package com.ralnoro.rtdm.implementation.ds2codegenerator;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

// Flow emitter that translates an event without applying the metadata transform.
@SuppressWarnings("nls")
public class DS2FlowStubEmitter extends DS2FlowEmitter {

	public DS2FlowStubEmitter(StringBuilder out, WorkingSet input) {
		super(out, input);
	}
	
	@Override
	public void translate(String eventName) {
		EventDefinition eventDef = _metadata.getEvent(eventName);
		translateWithoutMetadataTransform(null, eventDef);
	}
	
	public void translate(EventDefinition eventDef) {
		translate(null, eventDef);
	}
}
