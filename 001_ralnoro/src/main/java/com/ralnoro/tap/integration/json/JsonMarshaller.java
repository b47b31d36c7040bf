/*
 * Converts between JSON streams and the event types: read parses an input stream into an EventType
 * according to an EventDefinition, and write renders an EventResponseType onto an output stream.
 * Each call gets its own parser or generator from the one shared factory, so no parse state
 * carries over between calls.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonMarshaller {
	
	private static final Logger _logger = LogManager.getLogger(JsonMarshaller.class);
	
	private final JsonFactory _jsonFactory = new JsonFactory();
	
	public EventType read(final EventDefinition eventDefinition, InputStream in) throws JsonParseException, IOException {
		JsonParser jp = _jsonFactory.createJsonParser(in);
		JsonEventReader reader = new JsonEventReader(jp, eventDefinition);
		return reader.readObject();
	}
	
	public void write(EventResponseType eventResponse, OutputStream out) throws IOException {
		// The try block closes the generator, which flushes its output; under Jackson's default
		// settings, closing the generator also closes out.
		try (JsonGenerator g = _jsonFactory.createJsonGenerator(out)) {
			if (_logger.isTraceEnabled()) {
				g.useDefaultPrettyPrinter();
			}
			JsonEventWriter writer = new JsonEventWriter(g);
			writer.writeObject(eventResponse);
		}
	}
}
