package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;

/**
 * A flow definition that can be run synchronously against a FlowExecutionContext.
 */
public interface FlowExecutionInterface {
	public FlowDefinition getFlowMetadata();
	public EventDefinition getEventMetadata();

	/**
	 * Execute a flow synchronously
	 * @param context the execution context
	 */
	public void execute(FlowExecutionContext context);

	public String getName();

	public String getEventName();

	/**
	 * true if a flow is DS2
	 */
	public boolean isDS2Flow();
}
