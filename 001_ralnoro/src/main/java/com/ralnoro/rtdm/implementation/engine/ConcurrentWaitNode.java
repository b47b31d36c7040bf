/*
 * A forwarding node that blocks until the flow context's concurrent executor returns the results
 * of its scheduled tasks. It then lets each result copy its values back into the flow context.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ForwardingNodeType;
import com.ralnoro.rtdm.implementation.engine.concurrent.RTDMConcurrentExecutor;
import com.ralnoro.rtdm.implementation.engine.concurrent.ScheduledTaskResult;

import java.util.List;

/** An implementation of the Forwarding node used to wait for all of the active concurrent
 *  threads to return.
 */
public class ConcurrentWaitNode extends ForwardingNode
{
    private static final long serialVersionUID = 5834101429401193999L;

    public ConcurrentWaitNode(FlowInitializationContext ic, Path parent, ForwardingNodeType metadata)
    {
        super(ic, parent, metadata);
    }

    @Override
    public void execute(FlowExecutionContext context) throws RTDMException
    {        
        RTDMConcurrentExecutor executor = context.getRtdmConcurrentExecutor();
        
        // Results are reaped only after awaitCompletion returns, in the order of the returned
        // list. An exception from any reapResult stops the loop and leaves the later results
        // unreaped.
        List<ScheduledTaskResult> results = executor.awaitCompletion(context);
        for (ScheduledTaskResult result : results)
        {
            result.reapResult(context);
        }
    }
}
