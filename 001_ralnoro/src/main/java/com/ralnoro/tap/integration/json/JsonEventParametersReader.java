/*
 * Reads the JSON object of event inputs into a list of DataType entries, one for each accepted
 * field. The request variables of the event definition are indexed by name once per reader. The
 * JsonObjectToListReader base calls readField for each field. readField looks up the field name,
 * skips names that are not declared, and dispatches on the declared type and array flag to a
 * matching typed reader. Tables and table arrays go through JsonTableReader, and for arrays it is
 * wrapped in an anonymous JsonArrayReader. When a typed reader returns null, the field yields null
 * and its partly built DataType is dropped.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.BooleanArray;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.analytics.ph.common.jaxb.DateTimeArray;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FloatArray;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.IntArray;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.StringArray;
import com.ralnoro.analytics.ph.common.jaxb.Table;
import com.ralnoro.analytics.ph.common.jaxb.TableArray;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.tap.integration.json.core.JsonArrayReader;
import com.ralnoro.tap.integration.json.core.JsonObjectToListReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonEventParametersReader extends JsonObjectToListReader<DataType>
{
    /**
     * Name-keyed index over the declared parameters. Because HashMap.put overwrites, a later
     * parameter with a duplicate name replaces the earlier one.
     */
    private static class ParameterMetadata
    {
        private final Map<String, ParameterDefinitionType> _map = new HashMap<String, ParameterDefinitionType>();

        public ParameterMetadata(List<ParameterDefinitionType> parameters)
        {
            for (ParameterDefinitionType p : parameters)
            {
                _map.put(p.getName(), p);
            }
        }

        /**
         * Returns null for any name the definition does not declare. readField treats that as a
         * field to skip.
         */
        public ParameterDefinitionType find(String name)
        {
            return _map.get(name);
        }
    }

    /**
     * Built in every constructor from getRequestMessage().getVariables(), so the definition must
     * carry a request message when the reader is created.
     */
    private final ParameterMetadata _metadata;
    private final ObjectFactory _objectFactory = new ObjectFactory();

    public JsonEventParametersReader(JsonParser jp, EventDefinition eventDefinition, String path, int leaf)
    {
        super(jp, path, leaf);
        _metadata = new ParameterMetadata(eventDefinition.getRequestMessage().getVariables());
    }

    public JsonEventParametersReader(JsonParser jp, EventDefinition eventDefinition, String path, String leaf)
    {
        super(jp, path, leaf);
        _metadata = new ParameterMetadata(eventDefinition.getRequestMessage().getVariables());
    }

    public JsonEventParametersReader(JsonParser jp, EventDefinition eventDefinition, String path)
    {
        super(jp, path);
        _metadata = new ParameterMetadata(eventDefinition.getRequestMessage().getVariables());
    }

    /**
     * Wraps whatever JsonTableReader returns, null included, so this method always returns a Table
     * object whose value may be null.
     */
    private Table readTableValue(String fieldName) throws JsonParseException, IOException
    {
        JsonTableReader reader = new JsonTableReader(_jp, _path, fieldName);
        Table retVal = _objectFactory.createTable();
        retVal.setVal(reader.readObject());
        return retVal;
    }

    /**
     * The Val holder is set only when the array reader produced a list. A null list gives an empty
     * TableArray rather than a null return.
     */
    private TableArray readTableArrayValue(String fieldName) throws JsonParseException, IOException
    {
        TableArray retVal = _objectFactory.createTableArray();
        // The anonymous subclass supplies readMember. Each element is read by its own
        // JsonTableReader, whose path leaf is the element index i.
        JsonArrayReader<TableType> reader = new JsonArrayReader<TableType>(_jp, _path, fieldName)
        {
            @Override
            protected TableType readMember(int i) throws JsonParseException, IOException
            {
                JsonTableReader reader = new JsonTableReader(_jp, _path, i);
                return reader.readObject();
            }

        };

        List<TableType> list = reader.readObject();

        if (list != null)
        {
            TableArray.Val val = _objectFactory.createTableArrayVal();
            val.getItem().addAll(list);
            retVal.setVal(val);
        }

        return retVal;
    }

    @Override
    protected DataType readField(String fieldName) throws JsonParseException, IOException
    {
        // The type comes from the event definition, not from the JSON token. Whichever reader is
        // chosen then checks the shape of the JSON value.
        ParameterDefinitionType param = _metadata.find(fieldName);

        if (param == null)
        {
            // skipField consumes the value so the parser stays aligned with the next field. The
            // inherited _ignore flag is then raised before null is returned.
            skipField(fieldName);
            _ignore = true;
            return null;
        }

        DataType dataType = _objectFactory.createDataType();
        // The JSON key becomes the entry name, which JsonEventParametersWriter writes back as the
        // key.
        dataType.setName(fieldName);

        // For array parameters, each case builds a typed array reader on the same parser, path and
        // field name, and copies its result into the matching setter.
        if (param.isArray())
        {
            switch (param.getType())
            {
            case BOOLEAN:
                JsonJAXBBooleanArrayReader br = new JsonJAXBBooleanArrayReader(_jp, _path, fieldName);
                BooleanArray ba = br.readObject();

                // A null from the typed reader drops the whole field: the DataType created above
                // is discarded and null is returned. The same pattern repeats in every case below.
                if (ba == null)
                {
                    return null;
                }

                dataType.setBooleanArray(ba);
                break;

            case DATETIME:
                JsonJAXBDateTimeArrayReader dr = new JsonJAXBDateTimeArrayReader(_jp, _path, fieldName);
                DateTimeArray da = dr.readObject();

                if (da == null)
                {
                    return null;
                }

                dataType.setDateTimeArray(da);
                break;

            case FLOAT:
                JsonJAXBFloatArrayReader fr = new JsonJAXBFloatArrayReader(_jp, _path, fieldName);
                FloatArray fa = fr.readObject();

                if (fa == null)
                {
                    return null;
                }

                dataType.setFloatArray(fa);
                break;

            case INT:
                JsonJAXBIntArrayReader ir = new JsonJAXBIntArrayReader(_jp, _path, fieldName);
                IntArray ia = ir.readObject();

                if (ia == null)
                {
                    return null;
                }

                dataType.setIntArray(ia);
                break;

            case STRING:
                JsonJAXBStringArrayReader sr = new JsonJAXBStringArrayReader(_jp, _path, fieldName);
                StringArray sa = sr.readObject();

                if (sa == null)
                {
                    return null;
                }

                dataType.setStringArray(sa);
                break;

            case TABLE:
                TableArray ta = readTableArrayValue(fieldName);

                if (ta == null)
                {
                    return null;
                }

                dataType.setTableArray(ta);
                break;

            // A type with no array reader here is reported as a RuntimeException, not a parse
            // exception, because the problem lies in the definition rather than in the input.
            default:
                throw new RuntimeException("Unsupported data type " + param.getType() + " array in event for field " + fieldName);
            }
        }
        else
        {
            switch (param.getType())
            {
            case BOOLEAN:
                JsonJAXBBooleanReader br = new JsonJAXBBooleanReader(_jp, _path, fieldName);
                // Fully qualified because the JAXB Boolean, Float and String types share their
                // simple names with java.lang classes.
                com.ralnoro.analytics.ph.common.jaxb.Boolean b = br.readObject();

                if (b == null)
                {
                    return null;
                }

                dataType.setBoolean(b);
                break;

            case DATETIME:
                JsonJAXBDateTimeReader dr = new JsonJAXBDateTimeReader(_jp, _path, fieldName);
                DateTime d = dr.readObject();

                if (d == null)
                {
                    return null;
                }

                dataType.setDateTime(d);
                break;

            case FLOAT:
                JsonJAXBFloatReader fr = new JsonJAXBFloatReader(_jp, _path, fieldName);
                com.ralnoro.analytics.ph.common.jaxb.Float f = fr.readObject();

                if (f == null)
                {
                    return null;
                }

                dataType.setFloat(f);
                break;

            case INT:
                JsonJAXBIntReader ir = new JsonJAXBIntReader(_jp, _path, fieldName);
                Int i = ir.readObject();

                if (i == null)
                {
                    return null;
                }

                dataType.setInt(i);
                break;

            case STRING:
                JsonJAXBStringReader sr = new JsonJAXBStringReader(_jp, _path, fieldName);
                com.ralnoro.analytics.ph.common.jaxb.String s = sr.readObject();

                if (s == null)
                {
                    return null;
                }

                dataType.setString(s);
                break;

            case TABLE:
                // readTableValue always returns a wrapper, so this null check does not stop a
                // table whose value read as null.
                Table t = readTableValue(fieldName);

                if (t == null)
                {
                    return null;
                }

                dataType.setTable(t);
                break;

            default:
                throw new RuntimeException("Unsupported data type " + param.getType() + " in event for field " + fieldName);
            }
        }

        // Exactly one value kind is set on the returned entry, picked by the declared type.
        return dataType;
    }
}
