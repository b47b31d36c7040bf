package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodCallNodeType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToActivityMethodVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.List;

/**
 * A SchedulableNode implementation for invoking activities
 * 
 *
 */
public final class ActivityNode extends SchedulableNode<ActivityCallContext>
{
	private static final long serialVersionUID = 8948216219506249134L;

	// The name of the registered activity function
	private final String _activityName;

	private final String _activityMethodName;
	
	// if an exception occurs when invoking this activity should we continue on or
	// abort the entire flow execution
	private final boolean _ignoreExceptions;

	// The input parameter mappings defined in the flow
	private final List<ProcessVariableToActivityMethodVariableMapType> _inputMappings;

	// The output parameter mappings defined in the flow
	private final List<ProcessVariableToActivityMethodVariableMapType> _outputMappings;

	// Activity properties
	private final List<PropertyType> _properties;
	
	/**
	 * Constructor dealing with all of the initialization required for this
	 * ActivityNode.
	 * 
	 * @param ic
	 * @param parent
	 * @param metadata
	 */
	protected ActivityNode(FlowInitializationContext ic, Path parent, ActivityMethodCallNodeType metadata)
	{
	    super(ic,parent,metadata);
	    
		_activityName = metadata.getActivityName();
		_activityMethodName = metadata.getActivityMethodName();

		_inputMappings = metadata.getInputParameterMappings();
		_outputMappings = metadata.getOutputParameterMappings();

		_ignoreExceptions = metadata.isIgnoreExceptions();
		_properties = metadata.getProperties();
	}

	/**
	 * Invoke the activity associated with this activity node.
	 */
	@Override
	protected void _execute(FlowExecutionContext context, ActivityCallContext childContext)
	        throws RTDMException
	{
        context.getExecutor().execute(childContext);
	}

	@Override
	protected ActivityCallContext _setupContext(FlowExecutionContext context)
	        throws RTDMException
	{
	    // The node's own name is passed as the activity node name, so a context can be traced back
	    // to the node that started it.
	    ActivityCallContext acc = context.createActivityCallContext(getName(), _activityName,
	                                                                _activityMethodName,
	                                                                _ignoreExceptions, _inputMappings,
	                                                                _outputMappings,
	                                                                _properties);
        return acc;
	}

    @Override
    public void reapResults(FlowExecutionContext context, ActivityCallContext childContext)
            throws RTDMException
    {
        // Output mappings are applied after the activity runs, copying its outputs back into
        // process variables.
        context.setProcessVariablesValuesFromActivityOutput(childContext, _outputMappings);
    }
	
	@Override
	public String toString()
	{
		return super.toString() + ", type=activity, activityName: " + _activityName + ", activityMethod: " + _activityMethodName;
	}

	public String getActivityName()
	{
		return _activityName;
	}

	public String getMethodName()
	{
		return _activityMethodName;
	}
}
