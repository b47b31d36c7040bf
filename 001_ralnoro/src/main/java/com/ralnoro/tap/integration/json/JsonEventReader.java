/*
 * Parses a JSON event request into an EventType named after the given event definition. The
 * JsonObjectReader base creates the event through createObject and calls setFieldValue for each
 * field. setFieldValue routes the keys version, correlationId, clientTimeZone, simulationDateTime
 * and inputs to typed readers and skips any other key. Once the base has finished, readObject
 * checks the result. A version within bounds, a client time zone found by SASDSTimeZoneCache and
 * an inputs body are all required. The version is kept in an instance field that is reset at the
 * start of each read, so one instance holds state for a single read at a time.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;
import com.ralnoro.tap.integration.json.core.JsonDateTimeReader;
import com.ralnoro.tap.integration.json.core.JsonIntReader;
import com.ralnoro.tap.integration.json.core.JsonObjectReader;
import com.ralnoro.tap.integration.json.core.JsonStringReader;

import java.io.IOException;
import java.util.Collection;

public class JsonEventReader extends JsonObjectReader<EventType>
{
    private static final String VERSION = "version";
    private static final String CORRELATION_ID = "correlationId";
    private static final String CLIENT_TIME_ZONE = "clientTimeZone";
    private static final String SIMULATION_DATETIME = "simulationDateTime";
    /**
     * Keys inside the simulationDateTime object, not at the top level of the event.
     */
    private static final String SIM_DATETIME = "dateTime";
    private static final String SIM_TIME_ZONE = "timeZone";    
    private static final String INPUTS = "inputs";

    /**
     * Accepted range for the version field. Both bounds are 1, so only version 1 passes.
     */
    private static final int VERSION_MAX = 1;
    private static final int VERSION_MIN = 1;

    private final EventDefinition _eventDefinition;
    private final ObjectFactory _objectFactory = new ObjectFactory();
    /**
     * Carries the parsed version from setFieldValue to the checks in readObject. Null means the
     * field did not appear.
     */
    private Long _version;

    public JsonEventReader(JsonParser jp, EventDefinition eventDefinition)
    {
        // The event definition's name serves as the path used in error reports.
        super(jp, eventDefinition.getName());
        _eventDefinition = eventDefinition;
    }

    @Override
    protected EventType createObject()
    {
        EventType retVal = _objectFactory.createEventType();
        retVal.setName(_eventDefinition.getName());
        // The header is created up front so setFieldValue can call getHeader() for any field
        // without a null check.
        retVal.setHeader(_objectFactory.createHeaderType());

        return retVal;
    }

    @Override
    protected void setFieldValue(EventType object, String fieldName) throws JsonParseException, IOException
    {
        if (VERSION.equals(fieldName))
        {
            JsonIntReader reader = new JsonIntReader(_jp, _path, fieldName);
            Long version = reader.readObject();

            // Only stored here. The bounds check runs after the whole object has been read, and a
            // repeated version key leaves the last value.
            _version = version;
        }
        else if (CORRELATION_ID.equals(fieldName))
        {
            JsonStringReader reader = new JsonStringReader(_jp, _path, fieldName);
            // The correlation id is stored as the header identity.
            object.getHeader().setIdentity(reader.readObject());
        }
        else if (CLIENT_TIME_ZONE.equals(fieldName))
        {
            JsonStringReader reader = new JsonStringReader(_jp, _path, fieldName);
            String clientTimeZoneId = reader.readObject();

            // Not validated here. readObject checks the time zone only after every field has been
            // read.
            object.getHeader().setClientTimeZoneID(clientTimeZoneId);
        }
        else if (SIMULATION_DATETIME.equals(fieldName))
        {
            // this is an optional field but if present, all sub-fields must be set. in this case, if an exception is not thrown, it has been.
            JsonObjectReader<HeaderType.SimulationDate> reader = new JsonObjectReader<HeaderType.SimulationDate>(_jp, _path, fieldName)
            {
                @Override
                protected HeaderType.SimulationDate createObject()
                {
                    return _objectFactory.createHeaderTypeSimulationDate();
                };

                @Override
                protected void setFieldValue(HeaderType.SimulationDate simDate, String fieldName) throws JsonParseException, IOException
                {
                    if (SIM_DATETIME.equals(fieldName))
                    {
                        JsonDateTimeReader reader = new JsonDateTimeReader(_jp, _path, fieldName);
                        simDate.setDate(reader.readObject());
                    }
                    else if (SIM_TIME_ZONE.equals(fieldName))
                    {
                        JsonStringReader reader = new JsonStringReader(_jp, _path, fieldName);
                        simDate.setTimeZoneID(reader.readObject());
                    }
                    else
                    {
                        skipField(fieldName);
                    }
                }

                @Override
                public HeaderType.SimulationDate readObject() throws JsonParseException, IOException
                {
                    // The base may return null, in which case the checks are skipped and the
                    // header gets no simulation date from this field.
                    HeaderType.SimulationDate retVal = super.readObject();

                    if (retVal == null)
                    {
                        return null;
                    }

                    if (retVal.getDate() == null)
                    {
                        throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.SIM_DATETIME_EXPECTED, _path, null);
                    }

                    if (retVal.getTimeZoneID() == null)
                    {
                        throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.SIM_TIME_ZONE_EXPECTED, _path, null);
                    }

                    // A time zone id counts as valid only when SASDSTimeZoneCache.find returns
                    // non-null for it.
                    if (SASDSTimeZoneCache.find(retVal.getTimeZoneID()) == null)
                    {
                        throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.SIM_TIME_ZONE_INVALID, _path, retVal.getTimeZoneID());
                    }

                    return retVal;
                }
            };

            object.getHeader().setSimulationDate(reader.readObject());
        }
        else if (INPUTS.equals(fieldName))
        {
            // The body is set before the inputs are read, so even an empty inputs object marks the
            // body as set for the INPUTS_EXPECTED check.
            object.setBody(_objectFactory.createBody());

            JsonEventParametersReader reader = new JsonEventParametersReader(_jp, _eventDefinition, _path, fieldName);
            object.getBody().getData().addAll(reader.readObject());
        }
        else
        {
            skipField(fieldName);
        }
    }

    @Override
    public EventType readObject() throws JsonParseException, IOException
    {
        // Reset so that a version left over from an earlier call on this instance cannot satisfy
        // the check for this one.
        _version = null;

        EventType retVal = super.readObject();

        if (retVal == null)
        {
            return null;
        }

        if (_version == null)
        {
            throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.VERSION_EXPECTED, _path, null);
        }

        // For example, version 2 gives 2 > VERSION_MAX 1 and fails. The maximum is passed along
        // for the error text.
        if ((_version < VERSION_MIN) || (_version > VERSION_MAX))
        {
            throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.VERSION_OUT_OF_BOUNDS, _path, _version.toString(), Integer.toString(VERSION_MAX));
        }

        // Unlike simulationDateTime, the client time zone is mandatory, and it is checked both for
        // presence and against the cache.
        if (retVal.getHeader().getClientTimeZoneID() == null)
        {
            throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.CLIENT_TIME_ZONE_ID_EXPECTED, _path, null);
        }

        if (SASDSTimeZoneCache.find(retVal.getHeader().getClientTimeZoneID()) == null)
        {
            throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.CLIENT_TIME_ZONE_ID_INVALID, _path, retVal.getHeader().getClientTimeZoneID());
        }

        if (!retVal.isSetBody())
        {
            throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.INPUTS_EXPECTED, _path, null);
        }

        return retVal;
    }
}
