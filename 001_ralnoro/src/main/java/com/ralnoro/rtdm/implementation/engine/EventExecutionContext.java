/*
 * Holds the per-event state that each flow run for an event reads. This state is the logger, XML
 * context, executor, user-defined function table, event, event response, start time and a derived
 * EventInfo. A top-level context is built from explicit parts and stamps its own start time. A
 * nested context is built from a parent FlowExecutionContext: it inherits the parent's function
 * table, start time, XML context and executor, and renames the parent's EventInfo. The shorter
 * constructors create the event response from the XML context. createFlowExecutionContext then
 * hands this context to each flow run.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.rtdm.implementation.RTDMExecutor;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;
import com.ralnoro.rtdm.implementation.event.XMLContext;

import java.util.Map;

import org.apache.logging.log4j.Logger;

public class EventExecutionContext extends ChildContext {
	private final FunctionTable _userDefinedFunctionTable;
	private final long _startTime;
	private final XMLContext _xmlContext;
	private final RTDMExecutor _executor;
	private final EventType _event;
	private final EventResponseType _eventResponse;
	private final EventInfo _eventInfo;
	
	/**
	 * Top-level form: executor, event, response and function table must be non-null. xmlContext is
	 * not checked here, but the public convenience constructor calls it to create the response.
	 */
	protected EventExecutionContext(Logger logger,  XMLContext xmlContext, RTDMExecutor executor, FunctionTable userDefinedFunctionTable, EventType event, EventResponseType eventResponse) {
		super(logger);
		
		if (executor == null) throw new NullPointerException("EventExecutionContext: executor is null");
		if (event == null) throw new NullPointerException("EventExecutionContext: event is null");
		if (eventResponse == null) throw new NullPointerException("EventExecutionContext: eventResponse is null");
		if (userDefinedFunctionTable == null) throw new NullPointerException("EventExecutionContext: user-defined function table is null");
		
		// Captured before EventInfo is built; it becomes the simulation date when the event header
		// gives none.
		_startTime = System.currentTimeMillis();
		_xmlContext = xmlContext;
		_executor = executor;
		_event = event;
		_eventResponse = eventResponse;
		_userDefinedFunctionTable = userDefinedFunctionTable;
		_eventInfo = new EventInfo(_event, _startTime);
	}

	protected EventExecutionContext(
			FlowExecutionContext parentContext,
			EventType event,
			EventResponseType eventResponse
	) {
		// Nested form: the parent supplies the logger and becomes this context's parent.
		super(parentContext.getLogger(), parentContext);
		
		if (event == null) throw new NullPointerException("EventExecutionContext: event is null");
		if (eventResponse == null) throw new NullPointerException("EventExecutionContext: eventResponse is null");
		
		_userDefinedFunctionTable = parentContext.getUserDefinedFunctionTable();
		// Shares the parent's start time, so nested events report the same start as the outer one.
		_startTime = parentContext.getStartTime();
		_xmlContext = parentContext.getXmlContext();
		_executor = parentContext.getExecutor();
		_event = event;
		_eventResponse = eventResponse;
		// Keeps the parent's identity, time zones and simulation date, changing only the event
		// name.
		_eventInfo = new EventInfo(event.getName(), parentContext.getEventInfo());
	}
	
	public EventExecutionContext(Logger logger,  XMLContext xmlContext, RTDMExecutor executor, FunctionTable userDefinedFunctionTable, EventType event) {
		this(logger, xmlContext, executor, userDefinedFunctionTable, event, xmlContext.createEventResponse(event));
	}
	
	protected EventExecutionContext(
			FlowExecutionContext parentContext,
			EventType event
	) {
		this(parentContext, event, parentContext.getXmlContext().createEventResponse(event));
	}
	
	public FlowExecutionContext createFlowExecutionContext(FlowExecutionInterface flow, Map<String, GlobalVariable> globalVariables, RTDMConcurrentExecutor rtdmConcurrentExecutor, RTDMObjectFactory rtdmObjectFactory) {
		// Passes this context as parent and reuses the same function table.
		return new FlowExecutionContext(this, flow, globalVariables, rtdmConcurrentExecutor, rtdmObjectFactory, _userDefinedFunctionTable);
	}

	/**
	 * @return Returns the function table of user-defined functions.
	 */
	public FunctionTable getUserDefinedFunctionTable() {
		return _userDefinedFunctionTable;
	}
	
	public long getStartTime() {
		return _startTime;
	}

	protected XMLContext getXmlContext() {
		return _xmlContext;
	}

	public RTDMExecutor getExecutor() {
		return _executor;
	}

	public EventType getEvent() {
		return _event;
	}

	public EventResponseType getEventResponse() {
		return _eventResponse;
	}

	public EventInfo getEventInfo() {
		return _eventInfo;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(_eventInfo.toString());
		sb.append(", Start time: " + _startTime);
		return(sb.toString());
	}
}
