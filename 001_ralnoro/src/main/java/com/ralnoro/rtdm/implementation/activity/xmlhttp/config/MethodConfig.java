/*
 * Reads the HTTP settings of one activity method from the properties of its definition, and builds
 * the ParameterInfo lists for the request and the response. The constructor first reads the
 * method-level properties. It then converts each input parameter into a request entry and each
 * output parameter into a response entry through loadParameterInfo. loadParameterInfo in turn
 * parses embedded XML for table columns and long-to-date settings. Any RTDMException raised along
 * the way gets the parameter and method names added as context before it propagates.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MethodConfig extends XMLHttpConfig
{

    private static final long serialVersionUID = 8533167646469169456L;
    private static final Logger _logger = LogManager.getLogger(MethodConfig.class);

    /**
     * These are the property names looked up in the definitions; extractProperties returns their
     * values by position, in the order the names are passed.
     */
    private static final String PROP_METHOD_HTTP_METHOD = "$HttpMethod";
    private static final String PROP_METHOD_REQUEST_URI = "$RequestURI";
    private static final String PROP_METHOD_REQUEST_PROTOTYPE = "$RequestPrototype";
    private static final String PROP_HTTP_PARAMETER_TYPE = "$HttpParameterType";
    private static final String PROP_PARAMETER_LOCATION = "$Location";
    private static final String PROP_PARAMETER_COLUMN_INFO = "$TableColumns";
    private static final String PROP_PARAMETER_LONG_TO_DATETIME_INFO = "$LongToDateTime";

    private final ActivityMethodDefinitionType _metadata;
    private final String _httpMethod;
    private final String _requestUri;
    private final String _requestPrototypeString;
    private final List<ParameterInfo> _requestParameters;
    private final List<ParameterInfo> _responseParameters;

    public MethodConfig(XPathFactory xPathFactory,
	    ActivityMethodDefinitionType metadata)
    {
	_metadata = metadata;
	try
	{
	    // Index 0 is the HTTP method, 1 the request URI and 2 the request prototype, matching the
	    // order of the arguments.
	    String[] propVals = extractProperties(metadata.getProperties(),
		    PROP_METHOD_HTTP_METHOD, PROP_METHOD_REQUEST_URI,
		    PROP_METHOD_REQUEST_PROTOTYPE);
	    if (propVals[0] != null)
	    {
		_httpMethod = propVals[0];
	    } else
	    {
		// A missing $HttpMethod stops the whole method, and the exception then carries the method
		// name as context.
		throw new RTDMException("$HttpMethod property not found for activity method " + metadata.getName());
	    }
	    if (propVals[1] != null)
	    {
		_requestUri = propVals[1];
	    } else
	    {
		_requestUri = "";
	    }
	    // A prototype is required only when the method is POST or PUT, compared
	    // case-insensitively; any other method without one keeps null.
	    if (propVals[2] != null)
	    {
		_requestPrototypeString = propVals[2];
	    } else if (_httpMethod.equalsIgnoreCase("POST")
		    || _httpMethod.equalsIgnoreCase("PUT"))
	    {
		throw new RTDMException("$RequestPrototype property not found for activity method " + metadata.getName() + " of type " + _httpMethod);
	    } else
	    {
		_requestPrototypeString = null;
	    }

	    // Input parameters feed the request and output parameters feed the response, each kept in
	    // definition order.
	    _requestParameters = new ArrayList<ParameterInfo>(
		    metadata.getInputParameters().size());
	    for (ParameterDefinitionType parameter : metadata.getInputParameters())
	    {
		_requestParameters.add(loadParameterInfo(xPathFactory, parameter));
	    }
	    _responseParameters = new ArrayList<ParameterInfo>(
		    metadata.getOutputParameters().size());
	    for (ParameterDefinitionType parameter : metadata.getOutputParameters())
	    {
		_responseParameters.add(loadParameterInfo(xPathFactory, parameter));
	    }
	}
	catch(RTDMException e)
	{
	    e.addContext("Activity Method=" + metadata.getName());
	    throw e;
	}
    }

    public ActivityMethodDefinitionType getMetadata()
    {
	return _metadata;
    }

    public String getName()
    {
	return _metadata.getName();
    }

    public String getHttpMethod()
    {
	return _httpMethod;
    }

    public String getRequestUri()
    {
	return _requestUri;
    }

    public String getRequestPrototypeString()
    {
	return _requestPrototypeString;
    }

    public List<ParameterInfo> getRequestParameters()
    {
	return _requestParameters;
    }

    public List<ParameterInfo> getResponseParameters()

    {
	return _responseParameters;
    }

    private ParameterInfo loadParameterInfo(XPathFactory xPathFactory, ParameterDefinitionType metadata)
    {
        // The null check comes first because the catch block below calls metadata.getName().
        if(metadata == null)
        {
            throw new NullPointerException("ParameterDefinitionType is null!");
        }
        try
        {
	        String[] propVals = extractProperties(metadata.getProperties(),
	                PROP_HTTP_PARAMETER_TYPE, PROP_PARAMETER_LOCATION,
	                PROP_PARAMETER_COLUMN_INFO, PROP_PARAMETER_LONG_TO_DATETIME_INFO);
	        HttpParameterType httpParameterType;
	        if (propVals[0] != null)
	        {
	            // valueOf is case-sensitive and throws IllegalArgumentException for any name other
	            // than URI, HEADER or BODY. That exception is not an RTDMException, so it leaves
	            // without the parameter context.
	            httpParameterType = HttpParameterType.valueOf(propVals[0]);
	        } else
	        {
	            throw new RTDMException("$HttpParameterType property not found");
	        }
	        String location;
	        if (propVals[1] != null)
	        {
	            location = propVals[1];
	        } else
	        {
	            throw new RTDMException("$Location property not found");
	        }
	
	        List<VarInfo> tableColumns = null;
	        // Column definitions are read only for TABLE parameters, where they are mandatory; a
	        // $TableColumns value on any other type is ignored.
	        if (metadata.getType().equals(DataTypes.TABLE))
	        {
	            if (propVals[2] != null)
	            {
	                tableColumns = loadTableColumns(xPathFactory, propVals[2]);
	            } else
	            {
	                throw new RTDMException("$TableColumns property not found"
	                        + " for table type activity method parameter");
	            }
	        }
	        LongToDateInfo longToDateInfo = null;
	        // The long-to-date setting is optional and is used only for DATETIME parameters.
	        // loadLongToDateInfo can still return null when the embedded XML has no single
	        // complete entry.
	        if (metadata.getType().equals(DataTypes.DATETIME)
	                && (propVals[3] != null))
	        {
	            longToDateInfo = loadLongToDateInfo(xPathFactory, propVals[3]);
	        }
	        ParameterInfo retVal = new ParameterInfo(metadata.getName(),
	                metadata.getType(), location, longToDateInfo,
	                httpParameterType, metadata.isArray(), tableColumns);
	        if(_logger.isDebugEnabled())
	        {
	            _logger.debug("Created:" + retVal.toString() + " for method " + getName());
	        }
	        
	        return retVal;
        }
        catch(RTDMException e)
        {
            // Adds the parameter name; the constructor's catch then adds the method name to the
            // same exception.
            e.addContext("Activity Method Parameter=" + metadata.getName());
            throw e;
        }
    }

    /**
     * Parses the property value as an XML document and hands it to ColumnsConfig. Parse and I/O
     * failures become RTDMException, so the context chain still applies.
     */
    private List<VarInfo> loadTableColumns(XPathFactory xPathFactory,
	    String tableColumnsString)
    {
	try
	{
	    Document tableColumns = loadDocument(tableColumnsString);
	    ColumnsConfig cconfig = new ColumnsConfig(tableColumns);
	    if( _logger.isDebugEnabled() )
	    {
		_logger.debug("Created ColumnsConfig from " + tableColumnsString);
	    }
	    return cconfig.loadTableColumns(xPathFactory);
	} catch (SAXException e)
	{
	    throw new RTDMException("Cannot parse table columns string", e);
	} catch (IOException e)
	{
	    throw new RTDMException("Cannot parse table columns string", e);
	}
    }


    /**
     * Follows the same parse-then-read steps as loadTableColumns, but delegates to
     * LongToDateConfig, which returns null when no single complete setting is present.
     */
    private LongToDateInfo loadLongToDateInfo(XPathFactory xPathFactory, String longToDateInfoString )
    {
	try
	{
	    Document longToDateInfoDoc = loadDocument(longToDateInfoString);
	    LongToDateConfig ltdConfig = new LongToDateConfig(longToDateInfoDoc);
	    if( _logger.isDebugEnabled() )
	    {
		_logger.debug("Created LongToDateConfig from " + longToDateInfoDoc);
	    }
	    return ltdConfig.loadLongToDate(xPathFactory);
	} catch (SAXException e)
	{
	    throw new RTDMException("Cannot parse table columns string", e);
	} catch (IOException e)
	{
	    throw new RTDMException("Cannot parse table columns string", e);
	}
    }

    @Override
    public String toString()
    {
	return "MethodConfig [methodName()=" + getName() + ", _httpMethod=" + _httpMethod
		+ ", _requestUri=" + _requestUri
		+ ", _requestPrototypeString=" + _requestPrototypeString
		+ ", _requestParameters=" + _requestParameters
		+ ", _responseParameters=" + _responseParameters + "]";
    }

}
