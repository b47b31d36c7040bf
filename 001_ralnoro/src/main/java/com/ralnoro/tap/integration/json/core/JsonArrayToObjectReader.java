/*
 * Reads a JSON array whose positions hold one object's fields: createObject makes the target,
 * getFieldValue reads position i, and setFieldValue stores it, until the array closes.
 */
package com.ralnoro.tap.integration.json.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public abstract class JsonArrayToObjectReader<T, U> extends JsonReader<T>
{

	public JsonArrayToObjectReader( JsonParser jp, String path, int leaf )
	{
		super(jp, path, leaf);
	}

	public JsonArrayToObjectReader( JsonParser jp, String path, String leaf )
	{
		super(jp, path, leaf);
	}

	public JsonArrayToObjectReader( JsonParser jp, String path )
	{
		super(jp, path);
	}

	protected abstract T createObject();

	protected abstract U getFieldValue( int i ) throws JsonParseException, IOException;

	protected abstract void setFieldValue( T retVal, int i, U u ) throws JsonParseException, IOException;

	@Override
	public T readObject() throws JsonParseException, IOException
	{
		if (startArray() == null)
			return null;
		T retVal= createObject();
		// Unlike JsonArrayReader, the index advances only after a value is stored, so both calls
		// see the same i. A null that is not at the array end is still passed to setFieldValue.
		for (int i= 0;;)
		{
			U u= getFieldValue(i);
			if (u == null && isEndArray())
				break;
			setFieldValue(retVal, i++, u);
		}
		return retVal;
	}

}
