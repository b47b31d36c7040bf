/*
 * Reads one JSON string that names a data type and turns it into a DataTypes value by way of
 * RESTTypes.fromString and getRtdmType. A null token, any token that is not a string, and a name
 * RESTTypes cannot resolve all end in SASDSDataJsonParseException. Reaching the end of the
 * enclosing array or object gives null instead. Each instance carries two flags that decide
 * whether table and array types are rejected, and both are on unless a five-argument constructor
 * is used.
 */
package com.ralnoro.tap.integration.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.dcsv.rest.constants.RESTTypes;
import com.ralnoro.tap.integration.json.core.JsonReader;

import java.io.IOException;

public class JsonDataTypesReader extends JsonReader<DataTypes>
{
    /**
     * Read only in readObject. The three constructors without flag arguments set both fields to
     * true, so table and array type names fail unless a caller passes false.
     */
    private final boolean _disallowArray;
    private final boolean _disallowTable;
    
    public JsonDataTypesReader(JsonParser jp, String path, int leaf)
    {
        super(jp, path, leaf);
        _disallowArray = true;
        _disallowTable = true;
    }
    
    public JsonDataTypesReader(JsonParser jp, String path, String leaf)
    {
        super(jp, path, leaf);
        _disallowArray = true;
        _disallowTable = true;
    }
    
    public JsonDataTypesReader(JsonParser jp, String path)
    {
        super(jp, path);
        _disallowArray = true;
        _disallowTable = true;
    }
    
    public JsonDataTypesReader(JsonParser jp, String path, boolean disallowArray, boolean disallowTable, String leaf)
    {
        super(jp, path, leaf);
        _disallowArray = disallowArray;
        _disallowTable = disallowTable;
    }
    
    public JsonDataTypesReader(JsonParser jp, String path, boolean disallowArray, boolean disallowTable, int leaf)
    {
        super(jp, path, leaf);
        _disallowArray = disallowArray;
        _disallowTable = disallowTable;
    }

    @Override
    public DataTypes readObject() throws JsonParseException, IOException
    {
        JsonToken token = advance(null);
        
        // The close of the enclosing container means there is no value left to read, which is
        // reported as null rather than as an error.
        if (isEndArray() || isEndObject())
        {
            return null;
        }
        
        if (JsonToken.VALUE_NULL.equals(token))
        {
            throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.NULL_VALUE_NOT_ALLOWED, _path, _jp.getText());
        }
        
        if (JsonToken.VALUE_STRING.equals(token))
        {
            try
            {
                // An unknown name is expected to surface as IllegalArgumentException. The catch
                // below turns it into DATA_TYPE_EXPECTED and keeps the original as the cause.
                RESTTypes type = RESTTypes.fromString(_jp.getText());
                
                // The table check comes before the array check. When both flags are on, a table
                // name fails with NON_TABLE_DATA_TYPE_EXPECTED whether or not that type also
                // counts as an array.
                if (_disallowTable && RESTTypes.rTable == type)
                {
                    throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.NON_TABLE_DATA_TYPE_EXPECTED, _path, _jp.getText());
                }
                
                if (_disallowArray && type.isArray())
                {
                    throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.NON_ARRAY_DATA_TYPE_EXPECTED, _path, _jp.getText());
                }
                
                return type.getRtdmType();
            }
            catch (IllegalArgumentException e)
            {
                throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.DATA_TYPE_EXPECTED, _path, _jp.getText(), null, e);
            }
        }

        // Numbers, booleans and the start of an object or array all fall through to here.
        throw new SASDSDataJsonParseException(_jp, SASDSDataJsonParseException.ErrorCode.DATA_TYPE_EXPECTED, _path, _jp.getText());
    }
}
