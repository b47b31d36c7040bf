package com.ralnoro.rtdm.implementation.event;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.RTDMTable.Column;
import com.ralnoro.analytics.ph.common.RTDMTable.Row;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.jaxb.Body;
import com.ralnoro.analytics.ph.common.jaxb.BooleanArray;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.analytics.ph.common.jaxb.DateTimeArray;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.FaultException;
import com.ralnoro.analytics.ph.common.jaxb.FloatArray;
import com.ralnoro.analytics.ph.common.jaxb.HandledFaultDetails;
import com.ralnoro.analytics.ph.common.jaxb.HeaderResponseType;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.IntArray;
import com.ralnoro.analytics.ph.common.jaxb.NamedObjectMapType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ProcessVariableToEventVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.StringArray;
import com.ralnoro.analytics.ph.common.jaxb.Table;
import com.ralnoro.analytics.ph.common.jaxb.TableArray;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableDataType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.analytics.ph.common.jaxb.TestInput;
import com.ralnoro.analytics.ph.common.jaxb.TestOutput;
import com.ralnoro.analytics.ph.common.jaxb.TraceItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This class is responsible for converting data from an RTDM Event (an JAXB element) to a form useful by other
 * modules in the Implementation Layer, and for moving data from one XML dialect to another.
 */
public class XMLContext
{
   private static final ObjectFactory _factory;
   private static DatatypeFactory _dataTypeFactory;
   static
   {
      _factory = new ObjectFactory();
      try 
      {
         _dataTypeFactory = DatatypeFactory.newInstance();
      } 
      catch (DatatypeConfigurationException e) 
      {
         throw new RDMAssertionException("Internal error: Could not configure JAXB", e);
      }
   }

   protected ObjectFactory getFactory()
   {
      return _factory;
   }

   /**
    * Gets the current time
    * @return current time
    */
   public XMLGregorianCalendar getCurrentTime()
   {
      return _dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar());
   }



   /**
    * Converts a Calendar to an XMLGregorianCalendar
    * @param calendar Calendar to convert
    * @return Converted XMLCalendar
    */
   public XMLGregorianCalendar v2e(Calendar calendar)
   {
      if (calendar == null)
         return null;

      return _dataTypeFactory.newXMLGregorianCalendar((GregorianCalendar)calendar);
   }

   /**
    * Converts XMLGregorian Calendar to a Calendar
    * @param xmlCalendar Calendar to convert
    * @return Converted Calendar
    */
   public Calendar e2v(XMLGregorianCalendar xmlCalendar)
   {
      if (xmlCalendar == null)
         return null;

      return xmlCalendar.toGregorianCalendar();
   }

   /**
    * Converts a List of Calendars to a List of XMLGregorianCalendars
    * @param clist List of Calendars to convert
    * @return Converted List of XMLCalendars
    */
   public List<XMLGregorianCalendar> v2e(List<Calendar> clist)
   {
      List<XMLGregorianCalendar> retVal = new ArrayList<XMLGregorianCalendar>();
      for (Calendar calendar : clist)
         retVal.add(v2e(calendar));
      return retVal;
   }

   /**
    * Converts a List of XMLGregorianCalendars to a List of Calendars
    * @param clist List of XMLCalendars to convert
    * @return Converted List of Calendars
    */
   public List<Calendar> e2v(List<XMLGregorianCalendar> clist)
   {
      List<Calendar> retVal = new ArrayList<Calendar>();
      for (XMLGregorianCalendar xmlCalendar : clist)
         retVal.add(e2v(xmlCalendar));
      return retVal;
   }

   /**
    * Converts an RTDM TableType to a TableVariable
    * @param table TableType to convert
    * @return Converted TableVariable
    */
   private RTDMTable dataType2Variable(TableType table)
   {
      if (table == null)
         return null;

      RTDMTable retVal = new RTDMTable();

      // Load up the columns first
      for (TableColumnType column : table.getColumn())
         retVal.columnAdd(column.getName(), column.getType());

      List<Column> columns = retVal.getColumns();

      // Process the rows
      int i = 0;
      for (TableRowType row : table.getRow())
      {
         List<TableDataType> dataList = row.getCol();
         // Each row must have exactly one cell per declared column, in column order; a row of 3
         // cells against 4 columns fails here rather than shifting values into the wrong columns.
         if (columns.size() != dataList.size())
            throw new RTDMException("Malformed Event: Extra column in table row: "+i+". Expected: "+columns.size()+" but got "+dataList.size());

         List<Object> retRow = new ArrayList<Object>();
         Iterator<TableDataType> dataIt = dataList.iterator();

         // process the columns
         for (Column col : columns)
         {
            // Unreachable while the size check above holds, since both lists have the same length;
            // it only guards the iterator if that check changes.
            if (!dataIt.hasNext())
               throw new RTDMException("Malformed Event: Missing column in table: " + col.getName()+" of type: "+col.getType().toString()+" at row: "+i);

            TableDataType data = dataIt.next();
            if (col.getType() == DataTypes.BOOLEAN)
            {
               // A cell must carry the holder matching its column type; a STRING holder in a
               // BOOLEAN column is rejected instead of being coerced.
               if (!data.isSetBoolean())
                  throw new RTDMException("Malformed Event: Table data type mismatch: No column found at row: "+i+" column: "+col.getOrdinal()+" of type: "+col.getType().toString());

               // A holder that is present but has no value becomes a null cell, so a missing value
               // and a wrong type stay distinct.
               if (data.getBoolean().isSetVal())
                  retRow.add(data.getBoolean().isVal());
               else
                  retRow.add(null);
            }
            else if (col.getType() == DataTypes.DATETIME)
            {
               if (!data.isSetDateTime())
                  throw new RTDMException("Malformed Event: Table data type mismatch: No column found at row: "+i+" column: "+col.getOrdinal()+" of type: "+col.getType().toString());

               if (data.getDateTime().isSetVal())
                  retRow.add(e2v(data.getDateTime().getVal()));
               else
                  retRow.add(null);
            }
            else if (col.getType() == DataTypes.FLOAT)
            {
               if (!data.isSetFloat())
                  throw new RTDMException("Malformed Event: Table data type mismatch: No column found at row: "+i+" column: "+col.getOrdinal()+" of type: "+col.getType().toString());

               if (data.getFloat().isSetVal())
                  retRow.add(data.getFloat().getVal());
               else
                  retRow.add(null);
            }
            else if (col.getType() == DataTypes.INT)
            {
               if (!data.isSetInt())
                  throw new RTDMException("Malformed Event: Table data type mismatch: No column found at row: "+i+" column: "+col.getOrdinal()+" of type: "+col.getType().toString());

               if (data.getInt().isSetVal())
                  retRow.add(data.getInt().getVal());
               else
                  retRow.add(null);
            }
            else if (col.getType() == DataTypes.STRING)
            {
               if (!data.isSetString())
                  throw new RTDMException("Malformed Event: Table data type mismatch: No column found at row: "+i+" column: "+col.getOrdinal()+" of type: "+col.getType().toString());

               if (data.getString().isSetVal())
                  retRow.add(data.getString().getVal());
               else
                  retRow.add(null);
            }
            else
               throw new RTDMException("Unsupported Table sub-type: " + col.getType().toString());
         }
         // Row index i counts only rows already accepted, so the row numbers in the error messages
         // above are zero-based.
         retVal.rowAdd(retRow);
         i++;
      }
      return retVal;
   }

   /**
    * Converts a TableVariable to an RTDM TableType
    * @param table TableVariable to convert
    * @return Converted TableType
    */
   private TableType variable2DataType(RTDMTable table)
   {
      if (table == null)
         return null;

      TableType retVal = _factory.createTableType();

      // Load up the columns first
      for (Column col : table.getColumns())
      {
         TableColumnType retCol = _factory.createTableColumnType();

         retCol.setName(col.getName());
         retCol.setType(col.getType());
         retVal.getColumn().add(retCol);
      }

      // Process the rows
      for (Row row : table)
      {
         TableRowType retRow = _factory.createTableRowType();

         // process the columns
         for (Column col : table.getColumns())
         {
            // Cells are read by column name, so the output column order always follows
            // getColumns() and not the order stored in the row.
            Object data = row.columnDataGet(col.getName());

            TableDataType retData = _factory.createTableDataType();
            if (col.getType() == DataTypes.BOOLEAN)
            {
               com.ralnoro.analytics.ph.common.jaxb.Boolean holder = _factory.createBoolean();
               // The cast requires BOOLEAN cells to hold java.lang.Boolean; any other class throws
               // ClassCastException. A null cell is written as a holder with no value, which the
               // reverse conversion reads back as null.
               holder.setVal((java.lang.Boolean)data);
               retData.setBoolean(holder);
            }
            else if (col.getType() == DataTypes.DATETIME)
            {
               DateTime holder = _factory.createDateTime();
               holder.setVal(v2e((Calendar)data));
               retData.setDateTime(holder);
            }
            else if (col.getType() == DataTypes.FLOAT)
            {
               com.ralnoro.analytics.ph.common.jaxb.Float holder = _factory.createFloat();
               // FLOAT cells must hold Double and INT cells (below) must hold Long, matching the
               // types the reverse conversion reads out of the holders.
               holder.setVal((java.lang.Double)data);
               retData.setFloat(holder);
            }
            else if (col.getType() == DataTypes.INT)
            {
               Int holder = _factory.createInt();
               holder.setVal((java.lang.Long)data);
               retData.setInt(holder);
            }
            else if (col.getType() == DataTypes.STRING)
            {
               com.ralnoro.analytics.ph.common.jaxb.String holder = _factory.createString();
               holder.setVal((java.lang.String)data);
               retData.setString(holder);
            }
            else
               throw new RTDMException("Unsupported Table sub-type: " + col.getType().toString());

            retRow.getCol().add(retData);
         }
         retVal.getRow().add(retRow);
      }
      return retVal;
   }

   /**
    * Converts a List of TableTypes to a List of TableVariables
    * @param list List of TableTypes to convert
    * @return Converted List of TableVariables
    */
   private List<RTDMTable> dataType2Variable(List<TableType> list)
   {
      if (list == null)
         return null;
      List<RTDMTable> retVal = new ArrayList<RTDMTable>();
      for (TableType table : list)
         retVal.add(dataType2Variable(table));
      return retVal;
   }

   /**
    * Converts a List of TableVariables to a List of TableTypes
    * @param list List of TableVariables to convert
    * @return Converted List of TableTypes
    */
   private List<TableType> variable2DataType(List<RTDMTable> list)
   {
      if (list == null)
         return null;
      List<TableType> retVal = new ArrayList<TableType>();
      for (RTDMTable table : list)
         retVal.add(variable2DataType(table));
      return retVal;
   }

   /**
    * Copies a value from a RTDM DataType to a Variable
    * @param variable Variable to copy to
    * @param dataType DataType to copy from
    */
   public void copyValueDataType2Variable(Variable variable, DataType dataType)
   {
      if (variable == null)
         throw new NullPointerException("XMLContext: variable cannot be null");
      if (dataType == null)
         throw new NullPointerException("XMLContext: dataType cannot be null");

      // The variable's declared type and array flag, not what the event carries, decide which
      // holder is read; an event that sends the wrong holder fails with a type mismatch.
      if (variable.getType() == DataTypes.BOOLEAN)
      {
         if (variable.isArray())
         {
            if (dataType.getBooleanArray() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: array of "+variable.getType().toString());

            // An array holder without a value list sets the variable to null, while an empty list
            // sets it to an empty list.
            if (dataType.getBooleanArray().getVal() != null)
               variable.setValueFromTypedObject(dataType.getBooleanArray().getVal().getItem());
            else
               variable.setValueFromTypedObject(null);
         }
         else
         {
            if (dataType.getBoolean() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: "+variable.getType().toString());

            // For scalars the holder's value is passed as is, so a holder that is present but
            // empty yields a null value.
            variable.setValueFromTypedObject(dataType.getBoolean().isVal());
         }
      }

      else if (variable.getType() == DataTypes.DATETIME)
      {
         if (variable.isArray())
         {
            if (dataType.getDateTimeArray() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: array of "+variable.getType().toString());

            // Each DateTime item is converted on its own; null items stay null inside the list.
            if (dataType.getDateTimeArray().getVal() != null)
               variable.setValueFromTypedObject(e2v(dataType.getDateTimeArray().getVal().getItem()));
            else
               variable.setValueFromTypedObject(null);
         }
         else
         {
            if (dataType.getDateTime() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: "+variable.getType().toString());

            variable.setValueFromTypedObject(e2v(dataType.getDateTime().getVal()));
         }
      }

      else if (variable.getType() == DataTypes.FLOAT)
      {
         if (variable.isArray())
         {
            if (dataType.getFloatArray() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: array of "+variable.getType().toString());

            if (dataType.getFloatArray().getVal() != null)
               variable.setValueFromTypedObject(dataType.getFloatArray().getVal().getItem());
            else
               variable.setValueFromTypedObject(null);
         }
         else
         {
            if (dataType.getFloat() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: "+variable.getType().toString());

            variable.setValueFromTypedObject(dataType.getFloat().getVal());
         }
      }

      else if (variable.getType() == DataTypes.INT)
      {
         if (variable.isArray())
         {
            if (dataType.getIntArray() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: array of "+variable.getType().toString());

            if (dataType.getIntArray().getVal() != null)
               variable.setValueFromTypedObject(dataType.getIntArray().getVal().getItem());
            else
               variable.setValueFromTypedObject(null);
         }
         else
         {
            if (dataType.getInt() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: "+variable.getType().toString());

            variable.setValueFromTypedObject(dataType.getInt().getVal());
         }
      }

      else if (variable.getType() == DataTypes.STRING)
      {
         if (variable.isArray())
         {
            if (dataType.getStringArray() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: array of "+variable.getType().toString());

            if (dataType.getStringArray().getVal() != null)
               variable.setValueFromTypedObject(dataType.getStringArray().getVal().getItem());
            else
               variable.setValueFromTypedObject(null);
         }
         else
         {
            if (dataType.getString() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: "+variable.getType().toString());

            variable.setValueFromTypedObject(dataType.getString().getVal());
         }
      }

      else if (variable.getType() == DataTypes.TABLE)
      {
         if (variable.isArray())
         {
            if (dataType.getTableArray() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: array of "+variable.getType().toString());

            if (dataType.getTableArray().getVal() != null)
               variable.setValueFromTypedObject(dataType2Variable(dataType.getTableArray().getVal().getItem()));
            else
               variable.setValueFromTypedObject(null);
         }
         else
         {
            if (dataType.getTable() == null)
               throw new RTDMException("Malformed Event: Type mismatch: No data in event variable "+dataType.getName()+" of type: "+variable.getType().toString());

            variable.setValueFromTypedObject(dataType2Variable(dataType.getTable().getVal()));
         }
      }

      else
         throw new RTDMException("Unknown variable type: " + variable.getType().toString());
   }

   /**
    * Copies the value of a Variable into an RTDM DataType whose holders are already in place
    * @param dataType DataType to copy to
    * @param variable Variable to copy from
    */
   public void copyValueVariable2DataType(DataType dataType, Variable variable)
   {
      // Precondition: the holder for the variable's type and array flag already exists, as created
      // by populateDataTypeMetadata; otherwise this throws NullPointerException. No type check is
      // made here.
      if (variable.getType() == DataTypes.BOOLEAN)
      {
         // Array values are appended, not replaced, so this must run once on a freshly populated
         // DataType or items will be duplicated. A null array value makes addAll throw
         // NullPointerException.
         if (variable.isArray())
            dataType.getBooleanArray().getVal().getItem().addAll((List<java.lang.Boolean>)variable.getValue());
         else
            dataType.getBoolean().setVal((java.lang.Boolean)variable.getValue());
      }
      
      else if (variable.getType() == DataTypes.DATETIME)
      {
         if (variable.isArray())
            dataType.getDateTimeArray().getVal().getItem().addAll(v2e((List<Calendar>)variable.getValue()));
         else
            dataType.getDateTime().setVal(v2e((Calendar)variable.getValue()));
      }

      else if (variable.getType() == DataTypes.FLOAT)
      {
         if (variable.isArray())
            dataType.getFloatArray().getVal().getItem().addAll((List<java.lang.Double>)variable.getValue());
         else
            dataType.getFloat().setVal((java.lang.Double)variable.getValue());
      }
      
      else if (variable.getType() == DataTypes.INT)
      {
         if (variable.isArray())
            dataType.getIntArray().getVal().getItem().addAll((List<java.lang.Long>)variable.getValue());
         else
            dataType.getInt().setVal((java.lang.Long)variable.getValue());
      }
      
      else if (variable.getType() == DataTypes.STRING)
      {
         if (variable.isArray())
            dataType.getStringArray().getVal().getItem().addAll((List<java.lang.String>)variable.getValue());
         else
            dataType.getString().setVal((java.lang.String)variable.getValue());
      }
      
      else if (variable.getType() == DataTypes.TABLE)
      {
         if (variable.isArray())
            dataType.getTableArray().getVal().getItem().addAll(variable2DataType((List<RTDMTable>)variable.getValue()));
         else
            dataType.getTable().setVal(variable2DataType((RTDMTable)variable.getValue()));
      }
      
      else
         throw new RTDMException("Unknown variable type: " + variable.getType().toString());
   }

   /**
    * Copies values between the RTDM and Implementation Layer.
    * 
    * @param variableList Variables to copy to or from
    * @param dataTypeList Event parameters to copy from or to
    * @param mappings Implementation Layer Mappings
    * @param isCallerEvent Is this a caller event
    * @param isVariableDest Is the variable the destination
    * @param createIfNeeded Can missing event parameters be added to the dataTypeList
    */
   public void copyValues(VariableList variableList, List<DataType> dataTypeList, List<? extends NamedObjectMapType> mappings, boolean isCallerEvent, boolean isVariableDest, boolean createIfNeeded)
   {
      // Building the map first rejects duplicate parameter names before any value is copied.
      Map<String, DataType> eventMap = buildEventParameterMap(dataTypeList);
      for (NamedObjectMapType mapping : mappings)
      {
         String variableName;
         String eventParameterName;
         // A caller event reads variable names from the callee side and parameter names from the
         // caller side; otherwise the roles are swapped.
         if (isCallerEvent)
         {
            variableName = mapping.getCallee();
            eventParameterName =  mapping.getCaller();
         }
         else
         {
            variableName = mapping.getCaller();
            eventParameterName = mapping.getCallee();
         }

         Variable variable = variableList.findReference(variableName);
         if (variable == null)
            throw new RDMAssertionException("Unknown variable referenced in mapping:" + variableName);

         DataType dataType= eventMap.get(eventParameterName);

         // When copying into variables, every mapped parameter must be present in the event.
         if (isVariableDest)
         {
            if (dataType == null)
               throw new RTDMException("Malformed Event: Mapped Event parameter not found:" + eventParameterName);
         }
         else
         {
            if (dataType == null)
            {
               // Without createIfNeeded, a mapping to a parameter that is not in the list is
               // treated as an internal inconsistency, not as a malformed event.
               if (!createIfNeeded)
                  throw new RDMAssertionException("Unknown event parameter referenced in mapping:" + eventParameterName);

               dataType = _factory.createDataType();
               // A new parameter takes its type and array flag from the variable, so
               // copyValueVariable2DataType finds its holder in place.
               populateDataTypeMetadata(dataType, eventParameterName, variable.getType(), variable.isArray());
               dataTypeList.add(dataType);
               // Registering the new parameter lets a later mapping with the same parameter name
               // reuse it instead of adding a duplicate; for arrays this means appending to the
               // same list.
               eventMap.put(dataType.getName(), dataType);
            }            
         }

         if (isVariableDest)
            copyValueDataType2Variable(variable, dataType);
         else
            copyValueVariable2DataType(dataType, variable);
      }
   }

   /**
    * Copies values between the RTDM and Implementation Layer
    * 
    * @param variableList Variables to copy to or from
    * @param dataTypeList Event parameters to copy from or to
    * @param copyToVariableList Copy to the variableList (if false, do the reverse direction)
    */
   public void copyValues(VariableList variableList, List<DataType> dataTypeList, boolean copyToVariableList)
   {
      Map<String, DataType> eventMap = buildEventParameterMap(dataTypeList);

      Iterator<String> it = variableList.keyIterator();
      while (it.hasNext())
      {
         String variableName = it.next();
         Variable variable = variableList.findReference(variableName);
         // Variables are matched to parameters by identical name, and parameters with no matching
         // variable are ignored.
         DataType dataType = eventMap.get(variableName);
         if (copyToVariableList == true)
         {
            // A variable with no matching parameter is cleared to null rather than keeping its old
            // value.
            if (dataType == null)
               variable.setValueFromTypedObject(null);
            else
               copyValueDataType2Variable(variable, dataType);
         }
         else if (dataType != null)
            copyValueVariable2DataType(dataType, variable);         
      }
   }

   /**
    * Internal convenience method for building event maps
    * 
    * @param dataTypeList List of DataTypes to place in the map
    * @return Map representation of the List of DataTypes
    */
   private Map<String, DataType> buildEventParameterMap(List<DataType> dataTypeList)
   {
      Map<String, DataType> retVal = new HashMap<String, DataType>();
      for (DataType dataType : dataTypeList)
      {
         String key = dataType.getName();
         // Names are unique keys, so two parameters with the same name (including two null names)
         // make the event malformed.
         if (retVal.containsKey(key))
            throw new RTDMException("Malformed Event: Duplicate event parameters found:" + key);
         retVal.put(key, dataType);
      }
      return retVal;
   }

   /**
    * Creates an EventResponseType for an EventType
    * 
    * @param event EventType to create the response for
    * @return EventResponseType
    */
   public EventResponseType createEventResponse(EventType event)
   {
      EventResponseType retVal = _factory.createEventResponseType();
      populateEventResponse(retVal, event);
      return retVal;
   }
   
   /**
    * Version of createEventResponse meant to be a hook for Test Plans
    * 
    * @param eventResponse EventResponseType to populate
    * @param event EventType to create response for
    */
   protected void populateEventResponse(EventResponseType eventResponse, EventType event)
   {
      HeaderResponseType header = _factory.createHeaderResponseType();
      eventResponse.setHeader(header);
      Body body = _factory.createBody();
      eventResponse.setBody(body);
      // Correlate back to the Identity that came in; a missing header is refused by EventInfo
      header.setCorrelationId(event.getHeader() == null ? null : event.getHeader().getIdentity());
   }
   
   /**
    * Sets the name of an EventResponseType and adds empty data entries for each variable of the reply message
    * in the EventDefinition.
    * 
    * @param eventResponse EventResponseType that is being modified
    * @param eventMetadata EventDefinition that the EventType implements
    */
   public void populateEventResponseMetadata(EventResponseType eventResponse, EventDefinition eventMetadata)
   {
      eventResponse.setName(eventMetadata.getName());
      List<DataType> dataTypes = eventResponse.getBody().getData();
      // One empty parameter is added per reply variable, with its holders in place, ready for
      // copyValueVariable2DataType.
      for (ParameterDefinitionType parameter : eventMetadata.getReplyMessage().getVariables())
      {
         DataType dataType = _factory.createDataType();
         populateDataTypeMetadata(dataType, parameter.getName(), parameter.getType(), parameter.isArray());
         dataTypes.add(dataType);
      }
   }

   /**
    * Internal helper method for copying metadata to RTDM data from the variable list
    * 
    * @param dataType Data type of the variable
    * @param name Name of the type
    * @param type Type of the variable
    * @param isArray Is the variable an array
    */
   private void populateDataTypeMetadata(DataType dataType, String name, DataTypes type, boolean isArray)
   {
      dataType.setName(name);

      if (type == DataTypes.BOOLEAN)
      {
         if (isArray)
         {
            BooleanArray holder = _factory.createBooleanArray();
            // Array holders also get an empty value list, because copyValueVariable2DataType
            // appends to getVal().getItem() without creating it. Scalar holders need no such list.
            holder.setVal(_factory.createBooleanArrayVal());
            dataType.setBooleanArray(holder);
         }
         else
         {
            com.ralnoro.analytics.ph.common.jaxb.Boolean holder = _factory.createBoolean();
            dataType.setBoolean(holder);
         }
      }
      
      else if (type == DataTypes.DATETIME)
      {
         if (isArray)
         {
            DateTimeArray holder = _factory.createDateTimeArray();
            holder.setVal(_factory.createDateTimeArrayVal());
            dataType.setDateTimeArray(holder);
         }
         else
         {
            DateTime holder = _factory.createDateTime();
            dataType.setDateTime(holder);
         }
      }

      else if (type == DataTypes.FLOAT)
      {
         if (isArray)
         {
            FloatArray holder = _factory.createFloatArray();
            holder.setVal(_factory.createFloatArrayVal());
            dataType.setFloatArray(holder);
         }
         else
         {
            com.ralnoro.analytics.ph.common.jaxb.Float holder = _factory.createFloat();
            dataType.setFloat(holder);
         }
      }
      
      else if (type == DataTypes.INT)
      {
         if (isArray)
         {
            IntArray holder = _factory.createIntArray();
            holder.setVal(_factory.createIntArrayVal());
            dataType.setIntArray(holder);
         }
         else
         {
            Int holder = _factory.createInt();
            dataType.setInt(holder);
         }
      }
      
      else if (type == DataTypes.STRING)
      {
         if (isArray)
         {
            StringArray holder = _factory.createStringArray();
            holder.setVal(_factory.createStringArrayVal());
            dataType.setStringArray(holder);
         }
         else
         {
            com.ralnoro.analytics.ph.common.jaxb.String holder = _factory.createString();
            dataType.setString(holder);
         }
      }
      
      else if (type == DataTypes.TABLE)
      {
         if (isArray)
         {
            TableArray holder = _factory.createTableArray();
            holder.setVal(_factory.createTableArrayVal());
            dataType.setTableArray(holder);
         }
         else
         {
            Table holder = _factory.createTable();
            dataType.setTable(holder);
         }
      }
      
      else
         throw new RTDMException("Unknown variable type: " + type.toString());
   }

   /**
    * Creates a new Event instance (EventType) from a starting Event, copying the header identity, time zone and simulation date
    * and filling the body from the mapped process variables. The new Event's name may differ from the starting one.
    * 
    * @param event Starting Event
    * @param newEventName Name of the new EventType
    * @param requestMappings Mapping of process variables to events
    * @param processVariables Actual process variable instances
    * @return New event instance
    * @throws RTDMException 
    */
   public EventType createEvent(EventType event, String newEventName,
         List<ProcessVariableToEventVariableMapType> requestMappings, VariableList processVariables) throws RTDMException
   {
      EventType retVal = _factory.createEventType();
      populateEvent(retVal, event, newEventName, requestMappings, processVariables);
      return retVal;
   }
   
   /**
    * 
    * Version of createEvent meant to be a hook for Test Plans
    * 
    * @param newEvent EventType Event being modified
    * @param event EventType Event instance to copy attributes from
    * @param newEventName Name of the new EventType
    * @param requestMappings Mapping of process variables to events
    * @param processVariables Actual process variable instances
    * @throws RTDMException
    */
   protected void populateEvent(EventType newEvent, EventType event, String newEventName,
         List<ProcessVariableToEventVariableMapType> requestMappings, VariableList processVariables) throws RTDMException
   {
      newEvent.setName(newEventName);
      HeaderType header = _factory.createHeaderType();
      newEvent.setHeader(header);
      Body body = _factory.createBody();
      newEvent.setBody(body);

      // Just copy the top level identity property from the existing event
      header.setIdentity(event.getHeader().getIdentity());

      // Also copy the TZ and simulation date properties from the source header
      header.setClientTimeZoneID(event.getHeader().getClientTimeZoneID());
      header.setSimulationDate(event.getHeader().getSimulationDate());

      // The flags mean: not a caller event, variables are the source, and missing parameters are
      // created. The body starts empty, so every mapped parameter is added here in mapping order.
      copyValues(processVariables, newEvent.getBody().getData(), requestMappings, false, false, true);
   }
   
   /**
    * Converts a single variable to a DataType
    * @param variable Variable to convert
    * @return Converted DataType
    */
   public DataType variable2DataType(Variable variable)
   {
      DataType retVal = _factory.createDataType();
      // Holders are created first, so the copy below always finds the holder it writes into.
      populateDataTypeMetadata(retVal, variable.getName(), variable.getType(), variable.isArray());
      copyValueVariable2DataType(retVal, variable);
      return retVal;
   }

   /**
    * Creates a TestOutput response for a TestInput
    * @param testInput TestInput to create the response for
    * @return TestOutput
    */
   public TestOutput createTestOutput(TestInput testInput)
   {
      TestOutput retVal = getFactory().createTestOutput();
      // Passing a TestInput works because populateEventResponse accepts the event type it is built
      // on.
      populateEventResponse(retVal, testInput);
      return retVal;
   }
   
   /** Creates a tracing entry for a step executed in the execution plan, stamped with the current time.
    * @param nodeName Name of the executed node
    * @return TraceItem
    */
   public TraceItem createTraceItem(String nodeName)
   {
         TraceItem retVal = getFactory().createTraceItem();
         retVal.setNodeName(nodeName);
         retVal.setStartTime(getCurrentTime());
         return retVal;
   }


   /**
    * Creates a new TestInput from a starting TestInput
    * @param testInput Starting TestInput
    * @param newEventName Name of the new TestInput
    * @param requestMappings Mapping of process variables to events
    * @param processVariables Actual process variable instances
    * @return New TestInput instance
    * @throws RTDMException
    */
   public TestInput createTestInput(TestInput testInput, String newEventName,
         List<ProcessVariableToEventVariableMapType> requestMappings, VariableList processVariables) throws RTDMException
   {
      TestInput retVal = getFactory().createTestInput();
      populateEvent(retVal, testInput, newEventName, requestMappings, processVariables);
     
      return retVal;
   }
   
   /**
    * Adds the non-empty messages of an exception and all its causes to the exception messages of a fault.
    * 
    * @param fault - FaultException or a HandledFaultDetails
    * @param t - Original exception
    */
   private void populateExceptionMessages(FaultException fault, Throwable t)
   {
      // Walks the whole cause chain from outermost to innermost, so messages are added in that
      // order; null or empty messages are skipped. A null t adds nothing.
      while (t != null)
      {
         if (t.getMessage() != null && t.getMessage().length() > 0)
            fault.getExceptionMessages().add( t.getMessage());
         
         t = t.getCause();
      }
   }
   
   /**
    * Creates a FaultException element to be returned to the client caller.
    * @param t - The exception object that caused RTDM to have to abort.
    * @return The FaultException element carrying the exception messages.
    */
   public FaultException createFaultException(Throwable t)
   {
      FaultException retVal = getFactory().createFaultException();
      populateExceptionMessages(retVal, t);
      return retVal;
   }
   
   /**
    * Creates an instance of the HandledFaultDetail element
    * @param faultPathName - Name of the fault path where the fault occurred.
    * @param t - Exception that caused the problem.
    * @return The HandledFaultDetails element carrying the exception messages.
    */
   public HandledFaultDetails createHandledFaultDetail(String faultPathName, Throwable t)
   {
      HandledFaultDetails retVal = getFactory().createHandledFaultDetails();
      retVal.setFaultPathName(faultPathName);
      populateExceptionMessages(retVal, t);
      return retVal;
   }
}
