/*
 * Converts Variable arrays and RTDMTable values to and from a single-string ds2 format, and builds
 * or reads the context strings exchanged with a DS2 flow run. Every encoded string starts with a
 * one-letter kind, the two-character version and one or two flag digits. The body is a run of
 * tokens, each ended by '|', in which '@' escapes the next character and '@n' marks a null. The
 * encoders write tokens through get_as_token and getDS2OrdinalType. The decoders split the body
 * with tokenize, consume that queue strictly in order, and turn each token back into a Java value
 * with get_java_object and getDataType, so the two ordinal mappings must stay inverse for a round
 * trip to work.
 */
package com.ralnoro.rtdm.implementation.activity.sasactivity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.SASDateTime;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * All members are static, and RTDMException is thrown from methods that have no throws clause, so
 * it is unchecked and reaches callers whether or not they declare it.
 */
public class DS2ObjectEncoding
{
    protected final static char _delimiter = '|'; // do not change - the ds2 encoding depends on the delimiter
    /**
     * The escape makes the next character literal, so an escaped '|' or '@' stays inside the token
     * instead of ending it or starting another escape.
     */
    protected final static char _escape = '@';
    protected final static char _null = 'n';
    /**
     * Decoders compare exactly the characters at index 1 and 2 against this value, so it must stay
     * two characters long.
     */
    protected final static String _version = "56";

    private final static String _typeArray = "a";
    private final static String _typeTable = "t";
    private final static String _typeContext = "c";

    /**
     * A header is kind letter plus version, for example "a56"; each decoder checks both parts
     * before it reads anything else.
     */
    private final static String _headerArray = _typeArray + _version;
    private final static String _headerTable = _typeTable + _version;
    private final static String _headerContext = _typeContext + _version;


    public static String encodeArrayStr(Variable param) throws RTDMException
    {
        StringBuilder encoded_array = new StringBuilder(_headerArray);

        DataTypes type = param.getType();
        encoded_array.append(getDS2OrdinalType(type));

        if(param.isMissing()){
            encoded_array.append(1);
        }
        else{
            encoded_array.append(0);
            // A non-missing array Variable must hold a List; the element type comes from the
            // Variable's declared type, not from the elements themselves.
            @SuppressWarnings("unchecked")
            List<Object> values = (List<Object>)param.getValue();
            // The size follows the flag with no delimiter in between; the decoder still finds it
            // because it starts tokenizing at index 5.
            encoded_array.append(values.size());
            encoded_array.append(_delimiter);

            for(Object curVal : values){
                encoded_array.append(get_as_token(type, curVal));
                encoded_array.append(_delimiter);
            }
        }

        return encoded_array.toString();
    }

    /**
     * After "t56" and the missing flag come column count|row count|, then name|ordinal| for each
     * column, then every row's cells in column order. Example: one STRING column "name" with the
     * single row value "a|b" gives "t5601|1|name|1|a@|b|".
     */
    public static String encodeTableStr(Variable param) throws RTDMException{
        StringBuilder encoded_table = new StringBuilder(_headerTable);

        if(param.isMissing()){
            encoded_table.append(1);
        }
        else{
            encoded_table.append(0);
            RTDMTable table = (RTDMTable)param.getValue();

            // output the column data
            List<RTDMTable.Column> columns = table.getColumns();
            encoded_table.append(columns.size()).append(_delimiter).append(table.rowCount()).append(_delimiter);

            for(RTDMTable.Column cur_col : columns){
                encoded_table.append(cur_col.getName()).append(_delimiter);

                DataTypes dt = cur_col.getType();
                int ordinal_type = getDS2OrdinalType(dt);
                encoded_table.append(ordinal_type).append(_delimiter);
            }

            // output the rows
            RTDMTable.Cursor cur = table.cursor();
            while(cur.next()){
                RTDMTable.Row cur_row = cur.current();
                for(RTDMTable.Column cur_col : columns) {
                    encoded_table.append(get_as_token(cur_col.getType(),cur_row.columnDataGet(cur_col.getName()))).append(_delimiter);
                }
            }
        }

        return encoded_table.toString();
    }

    /**
     * Decodes and returns an Array Object from the ds2 encoded String. The type is determined by
     * the type in the Array Encoding.
     */
    public static ArrayList<Object> decodeArrayStr(String encodedData) throws RTDMException{
        // _decodeArrayStr pulls tokens with removeFirst, which throws NoSuchElementException when
        // the string declares more elements than it carries; that exception is rethrown here as
        // RTDMException with the full input attached.
        try{
            return _decodeArrayStr(encodedData);
        }
        catch(NoSuchElementException ex){
            throw new RTDMException(ex, "Not enough tokens. Encoded data: \"" + encodedData + "\"");
        }
    }

    /**
     * Reads the fixed five-character header by position, then tokenizes the rest. It returns null,
     * not an empty list, when the missing flag is set, and any tokens beyond the declared size are
     * left unread.
     */
    private static ArrayList<Object> _decodeArrayStr(String encodedData) throws RTDMException{

        // Five characters are the minimum: the kind, two version characters, the ordinal and the
        // missing flag, as in "a5641".
        if(encodedData.length() < 5){
            throw new RTDMException("Encoded String does not represent an Array. Encoded data: \"" + encodedData + "\"");
        }

        //Check Type
        String type = encodedData.substring(0, 1);
        checkType(type, _typeArray, encodedData);
        //Check Version
        String version = encodedData.substring(1, 3);
        checkVersion(version, encodedData);


        //Get Type
        DataTypes arrayType = null;
        try{
            // Only one character is read for the ordinal, so ordinals must stay single digits; a
            // digit with no mapping throws from getDataType.
            int type_int = Integer.parseInt(encodedData.substring(3, 4));
            arrayType = getDataType(type_int);
        }
        catch(NumberFormatException e){
            throw new RTDMException("Invalid Encoding for Array String. Fourth character must be an integer representing the type of the array but was \"" + encodedData.substring(3, 4) + "\". Full encoded string is: " + encodedData);
        }

        //Check if Null
        boolean is_missing = true;
        try{
            int is_missing_int = Integer.parseInt(encodedData.substring(4, 5));
            // Any non-zero digit counts as missing, though the encoder only ever writes 1.
            is_missing = is_missing_int != 0;

        }
        catch(NumberFormatException e){
            throw new RTDMException("Invalid Encoding for Array String. Fifth character must be an integer representing the null value of the array (0 or 1) but was \"" + encodedData.substring(4, 5) + "\". Full encoded string is: " + encodedData);
        }

        ArrayList<Object> myList = null;
        if(!is_missing){

            // Example: "a56402|3|@n|" tokenizes its tail "2|3|@n|" into "2", "3" and null, which
            // gives a size of 2 and the list [3L, null].
            LinkedList<String> tokens = tokenize(encodedData.substring(5));

            // Get the size of the arrays
            String token = tokens.removeFirst();
            int size = 0;

            try{
                size = Integer.parseInt(token);
            }
            catch(NumberFormatException e){
                throw new RTDMException("Invalid Encoding for Array String. Size token must represent an integer but was \"" + token + "\". Full encoded string is: " + encodedData);
            }

            //Build the list
            myList = new ArrayList<Object>();
            // A negative or zero size skips the loop and yields an empty list.
            for(int i = 0; i < size; i++){
                token = tokens.removeFirst();
                myList.add(get_java_object(token, arrayType));
            }
        }

        return myList;
    }

    /**
     * Decodes and returns a Table Object from the ds2 encoded String.
     */
    public static RTDMTable decodeTableStr(String encodedData) throws RTDMException{
        // As in decodeArrayStr, a column or row that runs out of tokens surfaces as RTDMException
        // instead of NoSuchElementException.
        try{
            return _decodeTableStr(encodedData);
        }
        catch(NoSuchElementException ex){
            throw new RTDMException(ex, "Not enough tokens. Encoded data: \"" + encodedData + "\"");
        }
    }

    /**
     * The header is only four characters because there is no type digit; each column carries its
     * own ordinal instead. A set missing flag returns null.
     */
    private static RTDMTable _decodeTableStr(String encodedData) throws RTDMException{

        // The minimum is "t56" plus the flag, as in "t561".
        if(encodedData.length() < 4){
            throw new RTDMException("Encoded String does not represent a Table. Encoded data: \"" + encodedData + "\"");
        }

        //Check Type
        String type = encodedData.substring(0, 1);
        checkType(type, _typeTable, encodedData);
        //Check Version
        String version = encodedData.substring(1, 3);
        checkVersion(version, encodedData);

        int is_missing_int = 0;
        boolean is_missing = true;
        try{
            is_missing_int = Integer.parseInt(encodedData.substring(3, 4));
            is_missing = is_missing_int != 0;
        }
        catch(NumberFormatException e){
            throw new RTDMException("Invalid Encoding for Table String. Fourth character must be an integer representing the null value of the array (0 or 1) but was \"" + encodedData.substring(3, 4) + "\". Full encoded string is: " + encodedData);
        }


        RTDMTable table = null;
        if(!is_missing){

            table = new RTDMTable();
            // The body starts right after the flag; "t5601|1|name|1|a@|b|" yields the tokens "1",
            // "1", "name", "1" and "a|b".
            LinkedList<String> tokens = tokenize(encodedData.substring(4));


            // Get the Number of Columns
            String token = tokens.removeFirst();
            int num_columns = 0;
            try{
                num_columns = Integer.parseInt(token);
            }
            catch(NumberFormatException e){
                throw new RTDMException("Invalid Encoding for Table String. Number of Columns must be an integer but was \"" + token + "\". Full encoded string is: " + encodedData);
            }

            // Get the Number of Rows
            token = tokens.removeFirst();
            int num_rows = 0;
            try{
                num_rows = Integer.parseInt(token);
            }
            catch(NumberFormatException e){
                throw new RTDMException("Invalid Encoding for Table String. Number of Rows must be an integer but was \"" + token + "\". Full encoded string is: " + encodedData);
            }

            //Create the columns
            for(int column = 0; column < num_columns; column++){
                //Column Name
                String col_name = tokens.removeFirst();

                //Column Type
                DataTypes column_type = null;
                token = tokens.removeFirst();
                try{
                    column_type = getDataType(Integer.parseInt(token));
                }
                catch(NumberFormatException e){
                    throw new RTDMException("Invalid Encoding for Table String. Type for column \"" + col_name + "\" must be an integer representing the ds2 ordinal type of the column but was \"" + token + "\". Full encoded string is: " + encodedData);
                }

                // Columns are added in stream order, and the row loop below reads them back
                // through getColumns, so cell tokens are matched to columns by position.
                table.columnAdd(col_name, column_type);
            }

            //Add the rows
            for(int row = 0; row < num_rows; row++){
                List<Object> data = new ArrayList<Object>();
                // Each row takes exactly one token per column, and a null token becomes a null
                // cell.
                for(RTDMTable.Column cur_col : table.getColumns()){
                    token = tokens.removeFirst();
                    data.add(get_java_object(token, cur_col.getType()));
                }
                table.rowAdd(data);
            }
        }

        return table;
    }


    /**
     * A kind mismatch is rejected before any token is read, so an array string passed to the table
     * decoder fails here.
     */
    private static void checkType(String actualType, String expectedType, String encodedData){
        if(!actualType.equals(expectedType)){
            throw new RTDMException("Invalid type \"" + actualType + "\". Expected \"" + expectedType + "\"." + "Encoded data: \"" + encodedData + "\"");
        }
    }

    private static void checkVersion(String version, String encodedData){
        if(!version.equals(_version)){
            throw new RTDMException("Invalid version \"" + version + "\". Expected \"" + _version + "\"." + "Encoded data: \"" + encodedData + "\"");
        }
    }

    private static Object get_java_object(String token, DataTypes type){
        Object returnVal = null;

        if(token != null){
            if(type == DataTypes.INT){// INT values are returned as Long
                try{
                    returnVal = new Long(token);
                }
                catch(NumberFormatException e){
                    throw new RTDMException("Invalid value for Encoded String. Expected an Integer but got: \"" + token + "\"");
                }
            }
            else if(type == DataTypes.FLOAT){
                try{
                    returnVal = new Double(token);
                }
                catch(NumberFormatException e){
                    throw new RTDMException("Invalid value for Encoded String. Expected a Double but got: \"" + token + "\"");
                }
            }
            else if(type == DataTypes.BOOLEAN){
                if(token.equals("0")){
                    returnVal = Boolean.FALSE;
                }
                else{
                    returnVal = Boolean.TRUE;
                }
            }
            else if(type == DataTypes.DATETIME){
                try{
                    returnVal = SASDateTime.convertSASTimeToCalendarTime(new Double(token));
                }
                catch(NumberFormatException e){
                    throw new RTDMException("Invalid value for Encoded String. Expected a Double representing a DateTime but got: \"" + token + "\"");
                }
            }
            else if(type == DataTypes.STRING)
                returnVal = token;
            else{
                throw new RTDMException("Data type not supported: " + type.toString());
            }
        }

        return returnVal;
    }

    private static LinkedList<String> tokenize(String encoded_string){
        LinkedList<String> queueTokens = new LinkedList<String>();

        StringBuilder token = new StringBuilder();
        char nextChar;
        for(int cur_index = 0; cur_index < encoded_string.length(); cur_index++){
            nextChar = encoded_string.charAt(cur_index);

            if(nextChar == _escape){
                // move to next char
                cur_index++;
                nextChar = encoded_string.charAt(cur_index);

                // if it's a null, otherwise just add the char
                if(nextChar == _null){

                    // go to the next character, it should be the delimitor
                    cur_index++;
                    nextChar = encoded_string.charAt(cur_index);
                    // The '|' after '@n' is consumed here, so no extra empty string is queued.
                    // Requiring an empty token means text such as "x@n|" is rejected instead of
                    // being read as null.
                    if(nextChar == _delimiter && token.length() == 0){
                        queueTokens.add(null); // add null object
                    }
                    else
                        throw new RTDMException("Invalid Encoding: index- " + cur_index + " encoded string- " + encoded_string);
                }
                else{
                    token.append(nextChar);
                }
            }
            else if(nextChar == _delimiter){
                // end of token
                queueTokens.add(token.toString());
                token = new StringBuilder();
            }
            else{
                token.append(nextChar);
            }
        }

        return queueTokens;
    }

    // returns the value as an escaped ds2 token string
    private static String get_as_token(DataTypes type, Object value){

        String token = null;

        if(value == null)
            token = _escape + "" + _null;
        else if(type == DataTypes.DATETIME){
            // SAS date/time: number of seconds since 1960
            try{
                token = "" + SASDateTime.convertCalendarTimeToSASTime((Calendar)value);
            }
            catch(RTDMException e){
                e.addContext("Invalid DateTime Output variable.");
            }
        }
        else if(type == DataTypes.STRING){
            token = ((String)value).replaceAll(_escape + "", _escape + "" + _escape);
            token = token.replaceAll("\\" + _delimiter, _escape + "" + _delimiter);// have to escape the delimiter because |
                                                                                   // is part of regular expressions
        }
        else if(type == DataTypes.BOOLEAN){
            if(((Boolean)value) == true){
                token = "1";
            }
            else
                token = "0";
        }
        else{
            token = value.toString();
        }

        return token.toString();
    }

    /**
     * This is the inverse of getDS2OrdinalType: 1 STRING, 2 BOOLEAN, 3 FLOAT, 4 INT, 5 DATETIME.
     * Any other value, including 0, throws.
     */
    private static DataTypes getDataType(int type){
        DataTypes returnVal = null;

        if(type == 1){
            returnVal = DataTypes.STRING;
        }
        else if(type == 2){
            returnVal = DataTypes.BOOLEAN;
        }
        else if(type == 3){
            returnVal = DataTypes.FLOAT;
        }
        else if(type == 4){
            returnVal = DataTypes.INT;
        }
        else if(type == 5){
            returnVal = DataTypes.DATETIME;
        }
        else{
            throw new RTDMException("Invalid DS2 Ordinal Type: " + type);
        }

        return returnVal;
    }
    /**
     * Changing a number here without the same change in getDataType breaks the decoding of strings
     * this class produced.
     */
    private static int getDS2OrdinalType(DataTypes type){
        int returnVal = 0;

        if(type == DataTypes.STRING){
            returnVal = 1;
        }
        else if(type == DataTypes.BOOLEAN){
            returnVal = 2;
        }
        else if(type == DataTypes.FLOAT){
            returnVal = 3;
        }
        else if(type == DataTypes.INT){
            returnVal = 4;
        }
        else if(type == DataTypes.DATETIME){
            returnVal = 5;
        }
        else{
            throw new RTDMException("Unsupported DataType for encoding: " + type);
        }

        return returnVal;
    }

    /**
     * Writes "c56" and the hit-counter flag digit. It then writes the client time zone id, the
     * simulation date as SAS seconds, that date's own time zone id and the event identity, each
     * ended by '|'. None of these values pass through get_as_token, so they are not escaped.
     */
    public static String encodeContext(FlowExecutionContext.DS2Inputs contextSettings)
    {
        StringBuilder encoded_context = new StringBuilder(_headerContext);

        int hitCounters = contextSettings.hitCountersOn() ? 1 : 0;
        encoded_context.append(hitCounters);
        // The flag digit gets no delimiter, so the client time zone id starts right after it.
        encoded_context.append(contextSettings.getClientTimeZoneId() + _delimiter);

        // convert simulation date to a SAS date/time
        Calendar simulationDate = contextSettings.getSimulationDate();
        double secondsSince1960 = SASDateTime.convertCalendarTimeToSASTime(simulationDate);

        // Appending a double uses Double.toString, which switches to E notation for magnitudes of
        // 10^7 and above.
        encoded_context.append(secondsSince1960);
        encoded_context.append(_delimiter);
        encoded_context.append(simulationDate.getTimeZone().getID() + _delimiter);
        encoded_context.append(contextSettings.getEventIdentity() + _delimiter);

        return encoded_context.toString();
    }



    /**
     * Decodes the provided context String into a POJO
     * 
     * @param encodedData The ds2/dqstep encoded String
     * @return Returns the decoded DS2Outputs holding the hit count table
     */
    public static FlowExecutionContext.DS2Outputs decodeContext(String encodedData){

        // The reply differs from what encodeContext writes: after "c56" it holds a complete table
        // encoding, so "c56t561" decodes to a null hit-count table. The string "c56" alone passes
        // this check and then fails in decodeTableStr, whose minimum is four characters.
        if(encodedData.length() < 3){
            throw new RTDMException("Encoded String does not represent a Context. Encoded data: \"" + encodedData + "\"");
        }

        // Check Type
        String type = encodedData.substring(0, 1);
        checkType(type, _typeContext, encodedData);
        // Check Version
        String version = encodedData.substring(1, 3);
        checkVersion(version, encodedData);

        // pull hitcount table out of string and return in DS2Outputs object
        RTDMTable hitCounts = decodeTableStr( encodedData.substring(3));

        return new FlowExecutionContext.DS2Outputs(hitCounts);
    }


    /**
     * Records the hit counts of the decoded DS2Outputs with the statistics manager
     * 
     * @param ds2Outputs The decoded DS2 outputs
     * @param context The flow execution context used to reach the statistics manager
     */
    public static void decodeContext(FlowExecutionContext.DS2Outputs ds2Outputs, FlowExecutionContext context){

        // context is only used to reach the statistics manager
        context.getRTDMObjectFactory().getCache().getStatisticsManager().recordHitCountsFromDS2FlowExecution(ds2Outputs.getHitCounts());
    }
}
