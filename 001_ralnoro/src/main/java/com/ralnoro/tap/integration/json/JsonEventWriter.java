/*
 * Writes an EventResponseType as the JSON response object. The JsonObjectWriter base calls
 * writeFields, which writes, in this order, a fixed version number, the correlation id when
 * present, the start and end timestamps from the header, and the outputs through
 * JsonEventParametersWriter.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.tap.integration.json.core.JsonDateTimeWriter;
import com.ralnoro.tap.integration.json.core.JsonObjectWriter;
import com.ralnoro.tap.integration.json.core.JsonStringWriter;

import java.io.IOException;

public class JsonEventWriter extends JsonObjectWriter<EventResponseType>
{
    private static final String VERSION = "version";
    private static final String CORRELATION_ID = "correlationId";
    private static final String START_TIMESTAMP = "startTimestamp";
    private static final String END_TIMESTAMP = "endTimestamp";
    private static final String OUTPUTS = "outputs";

    private static final int VERSION_MAX = 1;
    private static final int VERSION_MIN = 1;

    public JsonEventWriter(JsonGenerator g)
    {
        super(g);
    }

    @Override
    protected void writeFields(EventResponseType t) throws JsonGenerationException, IOException
    {
        writeFieldName(VERSION);
        // Always writes VERSION_MAX, that is 1, whatever the request carried.
        _g.writeNumber(VERSION_MAX);

        String identity = t.getHeader().getCorrelationId();

        // The correlation id is left out when null, whereas both timestamps and outputs are always
        // written.
        if (identity != null)
        {
            writeFieldName(CORRELATION_ID);
            JsonStringWriter writer = new JsonStringWriter(_g);
            writer.writeObject(identity);
        }

        writeFieldName(START_TIMESTAMP);
        // One JsonDateTimeWriter is reused for both timestamps, since it writes to the same
        // generator.
        JsonDateTimeWriter writer = new JsonDateTimeWriter(_g);
        writer.writeObject(t.getHeader().getStartTime());

        writeFieldName(END_TIMESTAMP);
        writer.writeObject(t.getHeader().getCompletionTime());

        writeFieldName(OUTPUTS);
        JsonEventParametersWriter outputWriter = new JsonEventParametersWriter(_g);
        outputWriter.writeObject(t.getBody().getData());
    }
}
