package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.TableAccessManager;
import com.ralnoro.rtdm.implementation.engine.ActivityCallContext;
import com.ralnoro.rtdm.implementation.engine.EventInfo;

import org.apache.logging.log4j.Logger;

/**
 * Context for activity execution.
 */
public class ActivityExecutionContext {
	private ActivityCallContext _parentContext;
	private final TableAccessManager _tableCacheManager;
	private final RTDMObjectFactory _rtdmObjectFactory;
	private String _requestString;
	private String _responseString;
	
	/**
	 * The parent context is required at construction, but setParentContext can later replace it
	 * without a null check.
	 */
	public ActivityExecutionContext(ActivityCallContext parentContext, TableAccessManager tableAccessManager,
		RTDMObjectFactory rtdmObjectFactory)
	{
		if (parentContext == null) {
			throw new NullPointerException("parentContext is null!");
		}
		_parentContext = parentContext;
		_tableCacheManager = tableAccessManager;
		_rtdmObjectFactory = rtdmObjectFactory;
	}
	/**
	 * Most accessors below delegate to the current parent context, so they reflect whatever parent
	 * context was set most recently.
	 */
	public FunctionTable getUserDefinedFunctionTable() { return _parentContext.getUserDefinedFunctionTable(); }

	public RTDMObjectFactory getRTDMObjectFactory() { return _rtdmObjectFactory; }
	public ActivityCallContext getParentContext() { return _parentContext; }
	public void setParentContext(ActivityCallContext parentContext) { _parentContext = parentContext; }
	public TableAccessManager getTableCacheManager() { return _tableCacheManager;}
	public String getRequestString() { return _requestString;}
	public void setRequestString(String requestString) { _requestString = requestString; }
	public String getResponseString() { return _responseString;}
	public void setResponseString(String responseString) { _responseString = responseString; }
	public Logger getLogger() { return getParentContext().getLogger(); }
	public EventInfo getEventInfo() { return getParentContext().getEventInfo(); }
	public String getActivityNodeName() { return getParentContext().getActivityNodeName(); }
	public String getActivityName() {return getParentContext().getActivityName(); }
	public String getActivityMethodName() { return getParentContext().getActivityMethodName(); }
	public VariableList getInputParameters() { return getParentContext().getInputParameters(); }
	public VariableList getOutputParameters() { return getParentContext().getOutputParameters(); }

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// If only the response is set, the output begins with ", ".
		if (null != _requestString) sb.append("Request String: " + _requestString);
		if (null != _responseString) sb.append(", Response String: " + _responseString);
		return sb.toString();
	}
	
	/**
	 * Convenience method to access and validate method input parameters.
	 * @param name the name of the parameter
	 * @param type the type of the parameter
	 * @param isArray true if the parameter is an array; false otherwise
	 * @return the value of the parameter with the given name and type
	 * @throws RTDMException when input parameter is not found or does not match type or array-ness
	 */
	public Object getInputParameterValue(String name, DataTypes type, boolean isArray) throws RTDMException {
		// A name, type or array mismatch all throw the same "Missing" message, so the text does
		// not tell which check failed.
		Variable retVal = getInputParameters().findReference(name);
		// For example, "[] " makes the message read "... of type STRING[] ".
		String array = isArray ? "[] " : "";
		if (retVal == null) {
			throw new RTDMException("Missing input parameter " + name + " of type " + type.toString() + array);
		}
		if (type != retVal.getType()) {
			throw new RTDMException("Missing input parameter " + name + " of type " + type.toString() + array);
		}
		if (isArray != retVal.isArray()) {
			throw new RTDMException("Missing input parameter " + name + " of type " + type.toString() + array);
		}
		// The value is returned uncast; callers cast it according to the type they asked for.
		return retVal.getValue();
	}
	
	/**
	 * Convenience method to access and validate method output parameters.
	 * @param name the name of the parameter
	 * @param type the type of the parameter
	 * @param isArray true if the parameter is an array; false otherwise
	 * @return the value of the parameter with the given name and type
	 * @throws RTDMException when ouput parameter is not found or does not match type or array-ness
	 */
	public Object getOutputParameterValue(String name, DataTypes type, boolean isArray) throws RTDMException {
		Variable retVal = getOutputParameters().findReference(name);
		String array = isArray ? "[] " : "";
		// This applies the same three checks as for input, against the output parameters.
		if (retVal == null) {
			throw new RTDMException("Missing output parameter " + name + " of type " + type.toString() + array);
		}
		if (type != retVal.getType()) {
			throw new RTDMException("Missing output parameter " + name + " of type " + type.toString() + array);
		}
		if (isArray != retVal.isArray()) {
			throw new RTDMException("Missing output parameter " + name + " of type " + type.toString() + array);
		}
		return retVal.getValue();
	}

}
