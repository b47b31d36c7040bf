package com.ralnoro.rtdm.implementation.activity.sasactivity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.SASDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the encoding of SDS Commands and the decoding of responses from SDS
 */
public class SDSEncoding {

	/**
	 * Delimiter character for the messages.
	 */
	private static final char DELIMETER = '^';	

	 /**
	 * Returns a String representing a command to write to a SDS socket
	 * 
	 * @param in Variable List of Input Variables
	 * @param out Variable List of Output Variables
	 * @return String Token String
	 */
	public static String encode(VariableList in,VariableList out){		
		// Every token, including the last, is followed by a '^', so the command always ends with a
		// delimiter.
		StringBuffer cmd = new StringBuffer();
		
		
		String 		 name = null;
		Variable	var  = null;
		
		
		// Add Input Variable Count
		cmd.append(in.size());
		// Layout: count^ then per input name^isArray^type^value-tokens, then count^ and per output
		// name^isArray^type^. An input scalar INT named A with value 5 gives "1^A^0^<type>^5^".
		cmd.append(DELIMETER);
		
		
		// Process Each Input Variable
		Iterator<String> var_it = in.keyIterator();		
		while (var_it.hasNext()){
			name = var_it.next();
			var  = in.findReference(name);
			
			// Add Variable name
			cmd.append(var.getName());
			cmd.append(DELIMETER);
			// The array flag is written as 1 or 0; decode treats only "1" as an array.
			cmd.append((var.isArray()) ? 1 : 0);
			cmd.append(DELIMETER);
			cmd.append(var.getType().value());
			cmd.append(DELIMETER);
			
			// Handle Missing Table
			if(var.getType() == DataTypes.TABLE && var.isMissing()){
				// .^.^
				cmd.append('.');
				cmd.append(DELIMETER);
				cmd.append('.');
				cmd.append(DELIMETER);
				
			} else if(var.getType() == DataTypes.TABLE) {
				// Add RTDM Table
				RTDMTable table = (RTDMTable) var.getValue();
				// Header is column count then row count; each column then carries name^type^
				// followed by exactly rowCount value tokens, so every column list must hold
				// rowCount entries or the reader loses its place.
				List<RTDMTable.Column> columns	= table.getColumns();
				
				// Add Header Information
				cmd.append(columns.size());
				cmd.append(DELIMETER);
				cmd.append(table.rowCount());
				cmd.append(DELIMETER);
				
				// Add Column Information
				Iterator<RTDMTable.Column> columnIt =  columns.iterator();
				while(columnIt.hasNext()){
					RTDMTable.Column curColumn = columnIt.next();
					
					// Add Column Header Information (Name and Type)
					cmd.append(curColumn.getName());
					cmd.append(DELIMETER);
					cmd.append(curColumn.getType().value());
					cmd.append(DELIMETER);
					
					// Add Column Data
					List<Object> colData = table.columnDataGetReference(curColumn.getName());
					
					Iterator<Object> colIt = colData.iterator();
					while(colIt.hasNext()){
						cmd.append(getObjectToken(curColumn.getName(),curColumn.getType(),colIt.next()));						
					}					
				}
			} else if(var.isArray()){
				// Handle the Array
				
				// Handle Missing Array: Zero Elements
				if(var.isMissing()){
					// A missing array is sent as a count of zero with no element tokens.
					cmd.append(0);
					cmd.append(DELIMETER);
				} else {
					List<Object> lstValue = (List<Object>) var.getValue();
					cmd.append(lstValue.size());
					cmd.append(DELIMETER);
									
					Iterator<Object> list_it = lstValue.iterator();
					while(list_it.hasNext()){
						cmd.append(getObjectToken(var.getName(), var.getType(), list_it.next()));
					}
				}
			} else {
				// A scalar emits exactly one token, with a missing value handled by
				// getObjectToken.
				cmd.append(getObjectToken(var.getName(),var.getType(),var.getValue()));
			}		
		}

		
		// Add Output Variable Count
		cmd.append(out.size());
		cmd.append(DELIMETER);
		
		
		// Process Each Output Variable
		Iterator<String> var_it1 = out.keyIterator();		
		while (var_it1.hasNext()){
			name = var_it1.next();
			var  = out.findReference(name);
			
			// Add Variable name
			cmd.append(var.getName());
			cmd.append(DELIMETER);
			cmd.append((var.isArray()) ? 1 : 0);
			cmd.append(DELIMETER);
			cmd.append(var.getType().value());
			cmd.append(DELIMETER);		 
		}
			
		return cmd.toString();
	}
	
	 
	/**
	 * Returns an Escaped Token for the Variable Name, Data Type, and Value
	 * 
	 * @param name Name of the Variable or Column
	 * @param type Data Type 
	 * @param value Object Value
	 * @return A Token (String)
	 */
	private static String getObjectToken(String name,DataTypes type,Object value){	
		
		StringBuffer token = new StringBuffer();

		// A null string is sent as a single blank rather than the missing token.
		if(value == null && type == DataTypes.STRING){
			// A Missing String is Sent as a Blank
			
			 token.append(" ");  
			 token.append(DELIMETER);
			
		} else if(value == null) {
			// Write a Missing Token: @. For SAS
			
			token.append("@.");
			token.append(DELIMETER);
			
		} else if(type == DataTypes.DATETIME){
			// Convert DateTime to SASDateTime
			try {
				// On an invalid calendar the exception only gains context and is not rethrown, so
				// just the delimiter is written and the token is empty.
				token.append(SASDateTime.convertCalendarTimeToSASTime((Calendar) value));
			} catch (RTDMException e){
				e.addContext("Invalid Value: DateTime Output variable \"" + name + ".");
			}
			token.append(DELIMETER);
			
		} else if(type == DataTypes.STRING){ 
			// Escape the Following Characters: @ & ^
			
			value = ((String) value).replaceAll("@", "@@");
			// The delimiter is escaped with a backslash because '^' is a regex anchor in
			// replaceAll.
			value = ((String) value).replaceAll("\\" + DELIMETER, "@" + DELIMETER);
			
			token.append(value);
			token.append(DELIMETER);
            
        } else if(type == DataTypes.BOOLEAN){ 
            // Convert Boolean to Integer
        	
            if((Boolean) value){
                // Booleans travel as 1 or 0.
                value = "1";
            } else {
                value = "0";
            }
            token.append(value);
			token.append(DELIMETER);
			
        } else {
			token.append(value);
			token.append(DELIMETER);
		}
		
		return token.toString();		
	}
	
		
	/**
	 * Decodes a Response From the SAS Server 
	 * 
	 * @param response Response String
	 * @param out Reference to Output VariableList to Fill in Response
	 */
	public static void decode(String response,VariableList out){
		
		// Tokenize the Response
		LinkedList<String> tokens = tokenize(response);
		
		// Read the Return Code & Message
		int    return_code = Integer.parseInt(tokens.removeFirst());
		String return_msg  = tokens.removeFirst();
		
		// Check for Errors From SAS Server
		if(return_code != 0){
			throw new RTDMException(return_msg);
		}
			
		// Read Output Variable Count
		int num_var = Integer.parseInt(tokens.removeFirst());
		
		
		// Read in Each Variable
		String 	 name 		= null;
		DataTypes	 type 		= null;
		boolean  isArray    = false;
		Object	 value 	    = null;
		
		for(int i = 0; i < num_var; i++){
			// Each output reads name, array flag, type, then its value tokens, mirroring the
			// encode layout.
			name = tokens.removeFirst();
						
			if(tokens.removeFirst().equalsIgnoreCase("1")){
				isArray = true;
			} else {
				isArray = false;
			}	
			
			type = getDataType(tokens.removeFirst());
						
			
			// Handle Table Variables
			if(type == DataTypes.TABLE){
			
				RTDMTable table = null;
				
				// Check to See if the Table is Missing
				String token = tokens.removeFirst();
				// A "." in place of the column count marks a missing table; value is then null and
				// the "." in place of the row count is consumed as well.
				if(token.equals(".")){
					tokens.removeFirst();
				} else {
				
					// Get the Table Information
					int total_columns = Integer.parseInt(token);
					int total_rows    = Integer.parseInt(tokens.removeFirst());
					
					// Create the Table
					table = new RTDMTable(); 
				
					// Read the Table Information
					for(int column = 0; column < total_columns; column++){
		
						// Get Column Name and Type
						String    col_name    = tokens.removeFirst();
						DataTypes column_type = getDataType(tokens.removeFirst());
					
						// Get Column Data
						List<Object> data = new ArrayList<Object>();
						// Column data is read column by column, total_rows tokens each, matching
						// the column-major order of encode.
						for(int row = 0; row < total_rows; row++){
							data.add(getJavaObject(tokens.removeFirst(),column_type));
						}
						
						// Add the Column to the Table
						table.columnAdd(col_name,column_type,data);
					}				
				}				
				value = table;
			} else if(isArray) {
				// Handle Arrays
				
				// Get Data
				List<Object> data = null;
				
				// Check to See if the Array is Missing
				String token = tokens.removeFirst();
				// A "." in place of the count marks a missing array, giving a null list.
				if(!token.equals(".")){
					
					// Get Array Count
					int total_entries = Integer.parseInt(token);
					
					// Get Data Into List
					data = new ArrayList<Object>();
					for(int index = 0; index < total_entries; index++){
						data.add(getJavaObject(tokens.removeFirst(),type));
					}
				}
				value = data;
					
			} else {
				// Read Scalar Value
				value = getJavaObject(tokens.removeFirst(),type);
			}
						
			// Set the Return Value
			out.getReference(name).setValueFromTypedObject(value);		
		}
	}
	

	/**
	 * Tokenizes & Unescapes the Response String
	 * 
	 * @param tokenizedString Serialized Response from Server
	 * @return List of Decoded Tokens
	 */
	private static LinkedList<String> tokenize(String tokenizedString){
		
		LinkedList<String> queueTokens   = new LinkedList<String>();
		StringBuffer  	   token = new StringBuffer();
		
		char   nextChar;		
		
		// Unescaping: "@^" gives '^', "@@" gives '@', and '@' before any other character is kept
		// with the '@', so "@." stays "@." for getJavaObject to read.
		while(tokenizedString.length() > 0){
			nextChar = tokenizedString.charAt(0);
			tokenizedString = tokenizedString.substring(1);
			
			if(nextChar == '@'){
				// A trailing lone '@' makes charAt fail with an exception.
				nextChar = tokenizedString.charAt(0);
				tokenizedString = tokenizedString.substring(1);
				
				if(nextChar == DELIMETER || nextChar == '@'){
					// Handle Escaped Characters: @^ & @@
					token.append(nextChar);
				} else {
					// Handle Special Escaped Case: @.
					token.append("@" + nextChar);
				}				
				
			} else if(nextChar == DELIMETER){
				// Add Token to List When We See an Unescaped DELIMETER
				queueTokens.add(token.toString());
				token = new StringBuffer();
				
			} else {
				// Text after the final unescaped delimiter is never added, so a response must end
				// with '^'.
				token.append(nextChar);
			}
		}

		return queueTokens;
	}	
	
	
	/**
	 * Returns a Java Object for SAS serialized Object
	 * @param token Datum Serialized from SAS Server
	 * @param type Data Type
	 * @return Java Object
	 */
	private static Object getJavaObject(String token,DataTypes type){
		Object returnVal = null;
	
		// "." is the missing value for every type, strings included; a literal "." string arrives
		// as "@.".
		if(token.equals(".")){
			returnVal = null;
		} else if(type == DataTypes.INT){
			returnVal = new Long(token);
			
		} else if(type == DataTypes.FLOAT){
			returnVal = new Double(token);
			
		} else if(type == DataTypes.BOOLEAN){
            // Any nonzero number, fractional included, reads as true.
            if(Double.parseDouble(token) == 0){
                returnVal = Boolean.FALSE;
            } else {
                returnVal = Boolean.TRUE;
            }
		} else if(type == DataTypes.DATETIME){
			// Convert To Calendar Time
			returnVal = SASDateTime.convertSASTimeToCalendarTime(new Double(token));
				
		} else if(type == DataTypes.STRING){
			// Special Case @. is Sent for a "." String
			if(token.equals("@.")){
				token = ".";
			}
			returnVal = token;
		} else {
			throw new RTDMException("Data type not supported by SDS Activity: " + type.toString());
		}		
		
		return returnVal;
	}
	
	
	/**
	 * Converts a Data Type From a String Value into DataType  
	 * @param type (String) Representation of a Data Type
	 * @return RTDM Data Type
	 */
	private static DataTypes getDataType(String type){
		DataTypes returnVal = null;
		
		// Type names match case-insensitively against the enum values; an unknown name throws.
		if(type.equalsIgnoreCase(DataTypes.INT.value())){
			returnVal = DataTypes.INT;
		} else if(type.equalsIgnoreCase(DataTypes.FLOAT.value())){
			returnVal = DataTypes.FLOAT;
		} else if(type.equalsIgnoreCase(DataTypes.BOOLEAN.value())){
			returnVal = DataTypes.BOOLEAN;
		} else if(type.equalsIgnoreCase(DataTypes.DATETIME.value())){
			returnVal = DataTypes.DATETIME;
		} else if(type.equalsIgnoreCase(DataTypes.STRING.value())){
			returnVal = DataTypes.STRING;
		} else if(type.equalsIgnoreCase(DataTypes.TABLE.value())){
			returnVal = DataTypes.TABLE;
		} else {
			throw new RTDMException("Data type not supported by SDS Activity: " + type);
		}
		
		return returnVal;
			
	}
}
