/*
 * Writes a DataTypes value as the JSON string name that RESTTypes gives for it, mapping through
 * fromDataTypes and getRestName. This is the reverse of JsonDataTypesReader.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.dcsv.rest.constants.RESTTypes;
import com.ralnoro.tap.integration.json.core.JsonWriter;

import java.io.IOException;

public class JsonDataTypesWriter extends JsonWriter<DataTypes>
{
    public JsonDataTypesWriter(JsonGenerator g)
    {
        super(g);
    }

    @Override
    public void writeObject(DataTypes t) throws JsonGenerationException, IOException
    {
        // checkNull is inherited from the base writer. When it reports true, no type name is
        // written.
        if (checkNull(t))
        {
            return;
        }
        
        _g.writeString(RESTTypes.fromDataTypes(t, false).getRestName());
    }
}
