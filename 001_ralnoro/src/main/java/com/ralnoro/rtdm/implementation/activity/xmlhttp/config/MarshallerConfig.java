/*
 * Builds and holds the configuration of one activity. It creates a MethodConfig for each method in
 * the definition and indexes them by method name. All loading happens in the constructor; after
 * that the map is only read.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarshallerConfig extends XMLHttpConfig
{

    private static final long serialVersionUID = -3856814369024743810L;
    private static final Logger _logger = LogManager.getLogger(MethodConfig.class);
    private final ActivityDefinition _metadata;

    private final Map<String, MethodConfig> _methodInfo = new HashMap<String, MethodConfig>();

    public MarshallerConfig(XPathFactory xPathFactory,
	    final ActivityDefinition metadata)
    {
	if (metadata == null)
	{
	    // A null definition fails at once with NullPointerException, before any method is loaded.
	    throw new NullPointerException("metadata cannot be null");
	}
	_metadata = metadata;
	try
	{
	    for (ActivityMethodDefinitionType method : _metadata.getMethods())
	    {
		MethodConfig methodConfig = loadMethodConfig(xPathFactory, method);
		// Methods that share a name overwrite each other, so the last one in the definition wins
		// and size counts distinct names.
		_methodInfo.put(methodConfig.getName(), methodConfig);
	    }
	}
	catch(RTDMException e)
	{
	    // Errors from any method gain the activity name as context, so one message names the
	    // activity, the method and the parameter.
	    e.addContext("Activity = " + _metadata.getName());
	    throw e;
	}
    }

    protected MethodConfig loadMethodConfig(XPathFactory xPathFactory, final ActivityMethodDefinitionType metadata)
    {
	MethodConfig retVal = new MethodConfig(xPathFactory, metadata);
	if (_logger.isDebugEnabled())
	{
	    _logger.debug("Created:" + retVal.toString());
	}
	return retVal;
    }
    
    public String getName()
    {
	return _metadata.getName();
    }

    /**
     * Returns null for a method name that was not in the definition.
     */
    public MethodConfig getMethodConfig(String name)
    {
	return _methodInfo.get(name);
    }
    public int size()
    {
	return _methodInfo.size();
    }
    
    @Override
    public String toString()
    {
	return "MarshallerConfig [getName()=" + getName() + ", _methodInfo="
		+ _methodInfo + "]";
    }

}
