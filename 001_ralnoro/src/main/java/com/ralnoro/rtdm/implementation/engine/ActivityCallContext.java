package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Context for a call to an {@link com.ralnoro.rtdm.spi.ActivityMethod}
 * 
 *
 */
public class ActivityCallContext extends ChildContext
{
    private FunctionTable _userDefinedFunctionTable;
    
    // Name of the node in the Flow that initiated the call
    private final String _activityNodeName;
    // Name of the activity being called (registered XPATH).
    private final String _activityName;
    // Name of the method to call
    private final String _activityMethodName;
    // If there is an exception should we terminate the flow or continue?
    private final boolean _ignoreExceptions;
    // Input parameters for the activity
    private final VariableList _inputParameters;
    // Output parameters for the activity
    private final VariableList _outputParameters;
    // Activity properties
    private final List<PropertyType> _properties;
    // Event Info
    private final EventInfo _eventInfo;

    /**
     * Constructor
     * 
     * @param parentContext
     * @param activityNodeName
     * @param activityName
     * @param activityMethodName
     * @param ignoreExceptions
     * @param inputParameters
     * @param outputParameters
     * @param properties
     */
    public ActivityCallContext(FlowExecutionContext parentContext, String activityNodeName, String activityName, String activityMethodName,
            boolean ignoreExceptions, VariableList inputParameters, VariableList outputParameters,
            List<PropertyType> properties)
    {
        // Shares the parent's logger, and the parent must not be null (ChildContext checks this).
        super(parentContext.getLogger(), parentContext);
        
        // The function table is shared with the parent flow, not copied.
        _userDefinedFunctionTable = parentContext.getUserDefinedFunctionTable();
        _activityNodeName = activityNodeName;
        _activityName = activityName;
        _activityMethodName = activityMethodName;
        _ignoreExceptions = ignoreExceptions;
        _inputParameters = inputParameters;
        _outputParameters = outputParameters;
        _properties = properties;
        _eventInfo = parentContext.getEventInfo();
    }

    /**
     * Constructor for when this is the root context.
     * 
     * @param logger
     * @param eventInfo
     * @param activityNodeName
     * @param activityName
     * @param activityMethodName
     * @param ignoreExceptions
     * @param inputParameters
     * @param outputParameters
     * @param properties
     */
    public ActivityCallContext(Logger logger, EventInfo eventInfo, String activityNodeName, String activityName, String activityMethodName,
                               boolean ignoreExceptions, VariableList inputParameters, VariableList outputParameters,
                               List<PropertyType> properties)
    {
        // Root form: there is no parent, so a fresh empty function table and the given event info
        // are used.
        super(logger);
        
        _userDefinedFunctionTable = new FunctionTable();
        
        _activityNodeName = activityNodeName;
        _activityName = activityName;
        _activityMethodName = activityMethodName;
        _ignoreExceptions = ignoreExceptions;
        _inputParameters = inputParameters;
        _outputParameters = outputParameters;
        _properties = properties;
        _eventInfo = eventInfo;
    }
    
    public FunctionTable getUserDefinedFunctionTable()
    {
        return _userDefinedFunctionTable;
    }
    
    public EventInfo getEventInfo()
    {
        return _eventInfo;
    }

    public String getActivityNodeName()
    {
        return _activityNodeName;
    }
    
	public String getActivityName()
	{
		return _activityName;
	}

	public String getActivityMethodName() {
		return _activityMethodName;
	}

	public VariableList getInputParameters()
	{
		return _inputParameters;
	}
	
	public VariableList getOutputParameters()
	{
		return _outputParameters;
	}

	public List<PropertyType> getProperties()
	{
		return _properties;
	}

	public boolean getIgnoreExceptions()
	{
		return _ignoreExceptions;
	}

	/**
	 * Output a string representation of this object useful for debugging
	 * purposes.
	 */
	@Override
	public String toString()
	{
	    StringBuilder sb = new StringBuilder();
        sb.append("Activity: " + _activityName);
        sb.append(", Method: " + _activityMethodName);
	    // Throws if either parameter list is null.
	    sb.append(", Input parameters: " + _inputParameters.toString());
        sb.append(", Output parameters: " + _outputParameters.toString());          
        return sb.toString();
	}
}
