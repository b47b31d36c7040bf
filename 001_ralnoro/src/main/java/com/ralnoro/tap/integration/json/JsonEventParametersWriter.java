/*
 * Writes a list of DataType entries as one JSON object keyed by each entry's name, the reverse of
 * JsonEventParametersReader. The JsonObjectFromListWriter base takes the key from getFieldName and
 * then calls writeField for the value. writeField tests the value kinds in a fixed order and hands
 * the first one that is set to its typed writer. Table arrays have no dedicated writer and are
 * unwrapped and written here through an anonymous JsonArrayWriter.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.TableArray;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.tap.integration.json.core.JsonArrayWriter;
import com.ralnoro.tap.integration.json.core.JsonObjectFromListWriter;

import java.io.IOException;
import java.util.List;

public class JsonEventParametersWriter extends JsonObjectFromListWriter<DataType>
{

    public JsonEventParametersWriter(JsonGenerator g)
    {
        super(g);
    }

    @Override
    protected String getFieldName(DataType t)
    {
        // The stored name is used as the key unchanged, matching how the reader takes names from
        // JSON keys.
        return t.getName();
    }

    @Override
    protected void writeField(DataType t) throws JsonGenerationException, IOException
    {
        // Only the first set kind in this order is written. If an entry had several kinds set, the
        // later ones would not appear in the output.
        if (t.isSetBoolean())
        {
            JsonJAXBBooleanWriter writer = new JsonJAXBBooleanWriter(_g);
            writer.writeObject(t.getBoolean());
        }
        else if (t.isSetDateTime())
        {
            JsonJAXBDateTimeWriter writer = new JsonJAXBDateTimeWriter(_g);
            writer.writeObject(t.getDateTime());
        }
        else if (t.isSetFloat())
        {
            JsonJAXBFloatWriter writer = new JsonJAXBFloatWriter(_g);
            writer.writeObject(t.getFloat());
        }
        else if (t.isSetInt())
        {
            JsonJAXBIntWriter writer = new JsonJAXBIntWriter(_g);
            writer.writeObject(t.getInt());
        }
        else if (t.isSetString())
        {
            JsonJAXBStringWriter writer = new JsonJAXBStringWriter(_g);
            writer.writeObject(t.getString());
        }
        else if (t.isSetTable())
        {
            JsonTableWriter writer = new JsonTableWriter(_g);
            // Only the inner value of the Table wrapper is passed on, mirroring readTableValue,
            // which wraps the reader's result.
            writer.writeObject(t.getTable().getVal());
        }
        else if (t.isSetBooleanArray())
        {
            JsonJAXBBooleanArrayWriter writer = new JsonJAXBBooleanArrayWriter(_g);
            writer.writeObject(t.getBooleanArray());
        }
        else if (t.isSetDateTimeArray())
        {
            JsonJAXBDateTimeArrayWriter writer = new JsonJAXBDateTimeArrayWriter(_g);
            writer.writeObject(t.getDateTimeArray());
        }
        else if (t.isSetFloatArray())
        {
            JsonJAXBFloatArrayWriter writer = new JsonJAXBFloatArrayWriter(_g);
            writer.writeObject(t.getFloatArray());
        }
        else if (t.isSetIntArray())
        {
            JsonJAXBIntArrayWriter writer = new JsonJAXBIntArrayWriter(_g);
            writer.writeObject(t.getIntArray());
        }
        else if (t.isSetStringArray())
        {
            JsonJAXBStringArrayWriter writer = new JsonJAXBStringArrayWriter(_g);
            writer.writeObject(t.getStringArray());
        }
        else if (t.isSetTableArray())
        {
            // The Val holder and then its item list are each checked with the inherited checkNull.
            // When either check reports true, nothing more is written for this field.
            TableArray.Val val = t.getTableArray().getVal();

            if (checkNull(val))
            {
                return;
            }

            List<TableType> list = val.getItem();

            if (checkNull(list))
            {
                return;
            }

            JsonArrayWriter<TableType> arrayWriter =
            new JsonArrayWriter<TableType>(_g)
            {
                @Override
                protected void writeMember(TableType t, int i) throws JsonGenerationException, IOException
                {
                    // Each element gets its own JsonTableWriter. The index i is not needed because
                    // the base writer handles array framing.
                    JsonTableWriter writer = new JsonTableWriter(_g);
                    writer.writeObject(t);
                }
            };

            arrayWriter.writeObject(list);
        }
        else
        {
            // Reached when an entry has none of the twelve value kinds set.
            throw new RuntimeException("Unsupported data type in event. Only Boolean, DateTime, Float, Int, String Table and their arrays are supported.");
        }
    }
}
