package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.engine.ActivityCallContext;
import com.ralnoro.rtdm.implementation.engine.EventExecutionContext;
import com.ralnoro.rtdm.implementation.engine.FaultPath;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;
import com.ralnoro.rtdm.implementation.engine.Node;
import com.ralnoro.rtdm.implementation.engine.Transition;
import com.ralnoro.rtdm.implementation.event.XMLContext;

/**
 * Provides methods to execute entities, such as Flows, Activities,
 * Transitions, and Events.
 *
 */
public interface RTDMExecutor extends AutoCloseable {
    /**
     * Return the RTDM Object Factory associated with this executor.
     */
    public RTDMObjectFactory getRTDMObjectFactory();

    /**
     * Create an XMLContext to be used when executing entities.
     */
    public XMLContext createXmlContext();

    /**
     * Execute an Event.
     */
    public void execute(EventExecutionContext eventContext) throws RTDMException;

    /**
     * Execute a Flow
     */
    public void execute(FlowExecutionContext flowContext) throws RTDMException;

    /**
     * Execute a flow from a fault node, using the supplied exception
     */
    public void execute(FlowExecutionContext flowContext, FaultPath faultPath, Exception exception) throws RTDMException;

    /**
     * Execute a flow from the specified node.
     */
    public void execute(FlowExecutionContext flowContext, Node node) throws RTDMException;

    /**
     * Execute a transition.
     */
    public boolean execute(FlowExecutionContext flowContext, Transition transition) throws RTDMException;

    /**
     * Execute an activity.
     */
    public void execute(ActivityCallContext activityContext) throws RTDMException;

    /**
     * Release the resources allocated by the executor.
     */
    public void release();
}
