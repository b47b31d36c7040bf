package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Join use of multiple {@link XML2StringConverter} implementations. First is always used during marshalling, others
 * are tried during unmarshalling.
 */
public class FallbackXML2StringConverter extends XML2StringConverter
{
    private static Logger _logger = LogManager.getLogger(FallbackXML2StringConverter.class);

    /**
     * Used during unmarshalling to convert fallback xml strings
     */
    private final XML2StringConverter[] _delegates;

    /**
     * @param delegates first given are always used during marshall and all given delegates are used during unmarshall
     */
    public FallbackXML2StringConverter(XML2StringConverter... delegates)
    {
        // Passes null marshaller and unmarshaller to the base class because every conversion is
        // handed to a delegate.
        super(null, null);
        _delegates = delegates;
    }

    @Override
    public ManagedObjectType convertFromString(String text) throws RTDMException
    {
        Exception last = null;
        // Delegates are tried in the order given, and the first one that succeeds wins. With an
        // empty array this loop never runs, so the method throws with a null cause.
        for (XML2StringConverter converter : _delegates)
        {
            try
            {
                return converter.convertFromString(text);
            }
            catch (Exception e)
            {
                last = e;
                _logger.trace("Could not convert " + text + " with " + converter.getClass().getCanonicalName() + ". Trying next...", e);
            }
        }
        // Only the last delegate's failure is kept as the cause. Earlier failures appear only in
        // the trace log.
        throw new RTDMException("Could not convert " + text, last);
    }

    @Override
    public String convertToString(ManagedObjectType object) throws RTDMException
    {
        // Marshalling always uses the first delegate, so an empty delegate array fails here with
        // an index error.
        return _delegates[0].convertToString(object);
    }
}
