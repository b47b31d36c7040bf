/*
 * Translates between the client domain model (events, responses, named Data values and tables) and
 * the JAXB schema classes, in both directions. The public methods convert a whole event or event
 * response, copy its header fields, and pass the body to the map/Body converters. Those convert
 * each named Data entry, and tables are converted cell by cell using their column types. All JAXB
 * objects are created through one ObjectFactory held by the instance. Scalar, array and table
 * values map to distinct JAXB choice elements, and a JAXB value with no choice set is rejected
 * with IllegalArgumentException.
 */
package com.ralnoro.tap.integration;

import com.ralnoro.analytics.ph.common.jaxb.Body;
import com.ralnoro.analytics.ph.common.jaxb.BooleanArray;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.analytics.ph.common.jaxb.DateTimeArray;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.FloatArray;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.IntArray;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.StringArray;
import com.ralnoro.analytics.ph.common.jaxb.TableArray;
import com.ralnoro.analytics.ph.common.jaxb.TableColumnType;
import com.ralnoro.analytics.ph.common.jaxb.TableDataType;
import com.ralnoro.analytics.ph.common.jaxb.TableRowType;
import com.ralnoro.analytics.ph.common.jaxb.TableType;
import com.ralnoro.tap.client.domain.Column;
import com.ralnoro.tap.client.domain.Data;
import com.ralnoro.tap.client.domain.DataType;
import com.ralnoro.tap.client.domain.EventData;
import com.ralnoro.tap.client.domain.EventResponseData;
import com.ralnoro.tap.client.domain.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class JaxbXlator {
	//
	// member variables
	//
	private final ObjectFactory _factory = new ObjectFactory();
	
	//
	// methods
	//
	
	private DataType fromJAXB(DataTypes dataTypes) {
		// Maps each schema type constant to the domain constant of the same name; the default
		// branch throws with the constant's text, and a null argument fails on the switch itself
		// with NullPointerException.
		switch(dataTypes) {
			case BOOLEAN:
				return DataType.BOOLEAN;
			case INT:
				return DataType.INT;
			case FLOAT:
				return DataType.FLOAT;
			case DATETIME:
				return DataType.DATETIME;
			case STRING:
				return DataType.STRING;
			case TABLE:
				return DataType.TABLE;
			default:
				throw new IllegalArgumentException(dataTypes.toString());
		}
	}
	
	/**
	 * Inverse of the mapping above; adding a constant to either enum needs a matching case in both
	 * switches, or the default throws.
	 */
	private DataTypes toJAXB(DataType dataType) {
		switch(dataType) {
			case BOOLEAN:
				return DataTypes.BOOLEAN;
			case INT:
				return DataTypes.INT;
			case FLOAT:
				return DataTypes.FLOAT;
			case DATETIME:
				return DataTypes.DATETIME;
			case STRING:
				return DataTypes.STRING;
			case TABLE:
				return DataTypes.TABLE;
			default:
				throw new IllegalArgumentException(dataType.toString());
		}
	}
		
	/**
	 * A null table converts to null, so optional table values pass through unchanged.
	 */
	private Table fromJAXB(TableType table) {
		if(null == table)
			return null;
		
		// Columns keep schema order, and each column type is translated by fromJAXB(DataTypes).
		List<Column> columns = new ArrayList<Column>(table.getColumn().size());
		for(TableColumnType columnType : table.getColumn())
			columns.add(new Column(columnType.getName(), fromJAXB(columnType.getType())));
			
		List<List<Object>> rows = new ArrayList<List<Object>>(table.getRow().size());
		for(TableRowType row: table.getRow()) {
			List<Object> rowVal = new ArrayList<Object>(row.getCol().size());
			// Each cell becomes a plain Java value in cell order. The first choice found set wins,
			// tested in the order boolean, int, float, datetime, string. A cell with none of these
			// set aborts the whole conversion.
			for(TableDataType dataType : row.getCol()) {
				if(dataType.isSetBoolean())
					rowVal.add(dataType.getBoolean().isVal());
				else if(dataType.isSetInt())
					rowVal.add(dataType.getInt().getVal());
				else if(dataType.isSetFloat())
					rowVal.add(dataType.getFloat().getVal());
				else if(dataType.isSetDateTime())
					rowVal.add(dataType.getDateTime().getVal());
				else if(dataType.isSetString())
					rowVal.add(dataType.getString().getVal());
				else
					throw new IllegalArgumentException("Type not set.");
			}
			rows.add(rowVal);
		}
		
		return new Table(columns, rows);
	}
	
	/**
	 * Builds all column definitions first, then the rows. Cell conversion relies on the column
	 * list to know how to cast each cell.
	 */
	private TableType toJAXB(Table table) {
		if(null == table)
			return null;
		
		TableType retVal = _factory.createTableType();
		for(Column column : table.getColumns()) {
			TableColumnType columnType = _factory.createTableColumnType();
			columnType.setName(column.getName());
			columnType.setType(toJAXB(column.getType()));
			retVal.getColumn().add(columnType);
		}
		for(List<Object> row : table.getRows()) {
			TableRowType rowType = _factory.createTableRowType();
			// The row iterator is advanced once per column, so cell i is cast by column i's type.
			// A row shorter than the column list throws NoSuchElementException, and cells beyond
			// the last column are never read.
			Iterator<Object> it = row.iterator();
			for(Column column : table.getColumns()) {
				Object cell = it.next();
				TableDataType dataType = _factory.createTableDataType();
				// The casts require Boolean, Long, Double, XMLGregorianCalendar or String cells.
				// For example, an Integer in an INT column throws ClassCastException.
				switch(column.getType()) {
					case BOOLEAN:
						com.ralnoro.analytics.ph.common.jaxb.Boolean boolVal = _factory.createBoolean();
						boolVal.setVal((java.lang.Boolean) cell);
						dataType.setBoolean(boolVal);
						break;
					case INT:
						Int intVal = _factory.createInt();
						intVal.setVal((Long) cell);
						dataType.setInt(intVal);
						break;
					case FLOAT:
						com.ralnoro.analytics.ph.common.jaxb.Float floatVal = _factory.createFloat();
						floatVal.setVal((java.lang.Double) cell);
						dataType.setFloat(floatVal);
						break;
					case DATETIME:
						DateTime dateTimeVal = _factory.createDateTime();
						dateTimeVal.setVal((XMLGregorianCalendar) cell);
						dataType.setDateTime(dateTimeVal);
						break;
					case STRING:
						com.ralnoro.analytics.ph.common.jaxb.String strVal = _factory.createString();
						strVal.setVal((java.lang.String) cell);
						dataType.setString(strVal);
						break;
					// A TABLE column, or any other unmatched type, still adds a cell with no
					// choice set. Read back by fromJAXB(TableType), that cell raises "Type not
					// set."
					default:
						break;
				}
				rowType.getCol().add(dataType);
			}
			retVal.getRow().add(rowType);
		}
		
		return retVal;
	}
	
	/**
	 * Dispatches on which choice element is set. Scalars produce Data with the array flag false.
	 * Arrays produce the flag true with the JAXB item list, or a null value when the array wrapper
	 * exists but its Val is unset. This keeps a null array distinct from an empty one.
	 */
	private Data fromJAXB(com.ralnoro.analytics.ph.common.jaxb.DataType dataType) {
		String name = dataType.getName();
		
		if(dataType.isSetBoolean()) {
			return new Data(name, DataType.BOOLEAN, false, dataType.getBoolean().isVal());
		} else if(dataType.isSetBooleanArray()) {
			if(dataType.getBooleanArray().isSetVal())
				return new Data(name, DataType.BOOLEAN, true, dataType.getBooleanArray().getVal().getItem());
			else
				return new Data(name, DataType.BOOLEAN, true, null);
		} else if(dataType.isSetInt()) {
			return new Data(name, DataType.INT, false, dataType.getInt().getVal());
		} else if(dataType.isSetIntArray()) {
			if(dataType.getIntArray().isSetVal())
			return new Data(name, DataType.INT, true, dataType.getIntArray().getVal().getItem());
			else
				return new Data(name, DataType.INT, true, null);
		} else if(dataType.isSetFloat()) {
			return new Data(name, DataType.FLOAT, false, dataType.getFloat().getVal());
		} else if(dataType.isSetFloatArray()) {
			if(dataType.getFloatArray().isSetVal())
				return new Data(name, DataType.FLOAT, true, dataType.getFloatArray().getVal().getItem());
			else
				return new Data(name, DataType.FLOAT, true, null);
		} else if(dataType.isSetDateTime()) {
			return new Data(name, DataType.DATETIME, false, dataType.getDateTime().getVal());
		} else if(dataType.isSetDateTimeArray()) {
			if(dataType.getDateTimeArray().isSetVal())
				return new Data(name, DataType.DATETIME, true, dataType.getDateTimeArray().getVal().getItem());
			else
				return new Data(name, DataType.DATETIME, true, null);
		} else if(dataType.isSetString()) {
			return new Data(name, DataType.STRING, false, dataType.getString().getVal());
		} else if(dataType.isSetStringArray()) {
			if(dataType.getStringArray().isSetVal())
				return new Data(name, DataType.STRING, true, dataType.getStringArray().getVal().getItem());
			else
				return new Data(name, DataType.STRING, true, null);
		} else if(dataType.isSetTable()) {
			// A single table is unwrapped from its holder and converted recursively; a null inner
			// TableType yields a null value.
			return new Data(name, DataType.TABLE, false, fromJAXB(dataType.getTable().getVal()));
		} else if(dataType.isSetTableArray()) {
			if(dataType.getTableArray().isSetVal()) {
				// Table arrays need per-item conversion because their items are JAXB TableType
				// objects, whereas primitive array item lists are handed to Data as returned by
				// getItem().
				List<Table> list = new ArrayList<Table>(dataType.getTableArray().getVal().getItem().size());
				for(TableType val : dataType.getTableArray().getVal().getItem())
					list.add(fromJAXB(val));
				return new Data(name, DataType.TABLE, true, list);
			} else
				return new Data(name, DataType.TABLE, true, null);
		} else {
			throw new IllegalArgumentException("Type not set.");
		}
	}
	
	/**
	 * The array flag selects between the array wrappers and the scalar wrappers. The element type
	 * then selects which choice is set on the result.
	 */
	private com.ralnoro.analytics.ph.common.jaxb.DataType toJAXB(Data data) {
		com.ralnoro.analytics.ph.common.jaxb.DataType retVal = _factory.createDataType();
		retVal.setName(data.getName());
		
		if(data.isArray()) {
			switch(data.getType()){
				case BOOLEAN:
					BooleanArray boolVal = _factory.createBooleanArray();
					BooleanArray.Val boolArr = _factory.createBooleanArrayVal();
					// A null list leaves Val unset, so fromJAXB(DataType) rebuilds a null value.
					// An empty list attaches a Val with no items and comes back as an empty list.
					// The Val created above is discarded in the null case.
					if (data.getValue() == null) {
						boolVal.setVal(null);
					} else {
						// The unchecked cast is only verified per element. A list holding a
						// non-Boolean fails with ClassCastException inside this loop.
						for(java.lang.Boolean item : (List<java.lang.Boolean>) data.getValue())
							boolArr.getItem().add(item);
						boolVal.setVal(boolArr);
					}
					retVal.setBooleanArray(boolVal);
					break;
				case INT:
					IntArray intVal = _factory.createIntArray();
					IntArray.Val intArr = _factory.createIntArrayVal();
					if (data.getValue() == null) {
						intVal.setVal(null);
					} else {
						// INT array items must be Long and FLOAT items Double, matching the scalar
						// and table-cell casts.
						for(java.lang.Long item : (List<java.lang.Long>) data.getValue())
							intArr.getItem().add(item);
						intVal.setVal(intArr);
					}
					retVal.setIntArray(intVal);
					break;
				case FLOAT:
					FloatArray floatVal = _factory.createFloatArray();
					FloatArray.Val floatArr = _factory.createFloatArrayVal();
					if (data.getValue() == null) {
						floatVal.setVal(null);
					} else {
						for(java.lang.Double item : (List<java.lang.Double>) data.getValue())
							floatArr.getItem().add(item);
						floatVal.setVal(floatArr);
					}
					retVal.setFloatArray(floatVal);
					break;
				case DATETIME:
					DateTimeArray dateTimeVal = _factory.createDateTimeArray();
					DateTimeArray.Val dateTimeArr = _factory.createDateTimeArrayVal();
					if (data.getValue() == null) {
						dateTimeVal.setVal(null);
					} else {
						for(XMLGregorianCalendar item : (List<XMLGregorianCalendar>) data.getValue())
							dateTimeArr.getItem().add(item);
						dateTimeVal.setVal(dateTimeArr);
					}
					retVal.setDateTimeArray(dateTimeVal);
					break;
				case STRING:
					StringArray strVal = _factory.createStringArray();
					StringArray.Val strArr = _factory.createStringArrayVal();
					if (data.getValue() == null) {
						strVal.setVal(null);
					} else {
						for(java.lang.String item : (List<java.lang.String>) data.getValue())
							strArr.getItem().add(item);
						strVal.setVal(strArr);
					}
					retVal.setStringArray(strVal);
					break;
				case TABLE:
					TableArray table = _factory.createTableArray();
					TableArray.Val tableArr = _factory.createTableArrayVal();
					if (data.getValue() == null) {
						table.setVal(null);
					} else {
						// Each table goes through toJAXB(Table), so a null element becomes a null
						// TableType item.
						for(Table item : (List<Table>) data.getValue())
							tableArr.getItem().add(toJAXB(item));
						table.setVal(tableArr);
					}
					retVal.setTableArray(table);
					break;
				// An unmatched type leaves no choice set on the result, which fromJAXB(DataType)
				// rejects with "Type not set."
				default:
					break;
			}
		} else {
			// Scalar values are cast directly. A null value still sets the wrapper, just with a
			// null Val.
			switch(data.getType()){
				case BOOLEAN:
					com.ralnoro.analytics.ph.common.jaxb.Boolean boolVal = _factory.createBoolean();
					boolVal.setVal((java.lang.Boolean) data.getValue());
					retVal.setBoolean(boolVal);
					break;
				case INT:
					Int intVal = _factory.createInt();
					intVal.setVal((java.lang.Long) data.getValue());
					retVal.setInt(intVal);
					break;
				case FLOAT:
					com.ralnoro.analytics.ph.common.jaxb.Float floatVal = _factory.createFloat();
					floatVal.setVal((java.lang.Double) data.getValue());
					retVal.setFloat(floatVal);
					break;
				case DATETIME:
					DateTime dateTimeVal = _factory.createDateTime();
					dateTimeVal.setVal((XMLGregorianCalendar) data.getValue());
					retVal.setDateTime(dateTimeVal);
					break;
				case STRING:
					com.ralnoro.analytics.ph.common.jaxb.String strVal = _factory.createString();
					strVal.setVal((java.lang.String) data.getValue());
					retVal.setString(strVal);
					break;
				case TABLE:
					com.ralnoro.analytics.ph.common.jaxb.Table table = _factory.createTable();
					// The nested table is converted first, then wrapped in the single-table
					// holder.
					table.setVal(toJAXB((Table) data.getValue()));
					retVal.setTable(table);
					break;
				default:
					break;
			}
		}
		
		return retVal;
	}
	
	private Map<String, Data> fromJAXB(Body body) {
		List<com.ralnoro.analytics.ph.common.jaxb.DataType> dataTypes = body.getData();
		// LinkedHashMap keyed by name preserves the order in which the data appear. If two entries
		// share a name, the later Data replaces the earlier one but keeps the first one's
		// position.
		Map<String, Data> retVal = new LinkedHashMap<String, Data>(dataTypes.size());
		for(com.ralnoro.analytics.ph.common.jaxb.DataType dataType : dataTypes) {
			retVal.put(dataType.getName(), fromJAXB(dataType));
		}
		
		return retVal;
	}
	
	/**
	 * Map keys are ignored; each Data supplies its own name, and entries are written in the map's
	 * iteration order.
	 */
	private Body toJAXB(Map<String, Data> body) {
		Body retVal = _factory.createBody();
		List<com.ralnoro.analytics.ph.common.jaxb.DataType> list = retVal.getData();
		for(Data data : body.values())
			list.add(toJAXB(data));
		return retVal;
	}
		
	public EventData fromJAXB(EventType event) {
		// With a simulation date present, the constructor that also takes the date and its time
		// zone is used. Otherwise only name, identity, client time zone and body are passed.
		if(event.getHeader().isSetSimulationDate()) {

			// event name, event id, client time zone id, body, simulation date, simulation time zone id
		return new EventData(event.getName(), event.getHeader().getIdentity(), event.getHeader().getClientTimeZoneID(), fromJAXB(event.getBody()), event.getHeader().getSimulationDate().getDate(), event.getHeader().getSimulationDate().getTimeZoneID());
		}
		
		// event name, event id, client time zone id, body
		return new EventData(event.getName(), event.getHeader().getIdentity(), event.getHeader().getClientTimeZoneID(), fromJAXB(event.getBody()));
	}
	
	/**
	 * A fresh header is always created. The simulation date element is added only when
	 * isSimulation() is true, which is what fromJAXB(EventType) tests with isSetSimulationDate.
	 */
	public EventType toJAXB(EventData event) {
		EventType retVal = _factory.createEventType();
		retVal.setName(event.getName());
		retVal.setHeader(_factory.createHeaderType());
		retVal.getHeader().setIdentity(event.getId());
		retVal.getHeader().setClientTimeZoneID(event.getClientTimeZoneId());
		
		if(event.isSimulation()) {
			HeaderType.SimulationDate simulDate = _factory.createHeaderTypeSimulationDate();
			simulDate.setDate(event.getSimulDate());
			simulDate.setTimeZoneID(event.getSimulTimeZoneId());
			retVal.getHeader().setSimulationDate(simulDate);
		}
		
		retVal.setBody(toJAXB(event.getBody()));
		
		return retVal;
	}
	
	/**
	 * The header's correlation id, start time and completion time map positionally to the domain
	 * constructor, followed by the converted body.
	 */
	public EventResponseData fromJAXB(EventResponseType response) {
		return new EventResponseData(response.getName(), response.getHeader().getCorrelationId(), response.getHeader().getStartTime(), response.getHeader().getCompletionTime(), fromJAXB(response.getBody()));
	}
	
	public EventResponseType toJAXB(EventResponseData response) {
		EventResponseType retVal = _factory.createEventResponseType();
		retVal.setName(response.getName());
		retVal.setHeader(_factory.createHeaderResponseType());
		// The domain id is written as the correlation id and the end time as the completion time,
		// mirroring fromJAXB(EventResponseType).
		retVal.getHeader().setCorrelationId(response.getId());
		retVal.getHeader().setStartTime(response.getStartTime());
		retVal.getHeader().setCompletionTime(response.getEndTime());
		retVal.setBody(toJAXB(response.getBody()));
		
		return retVal;
	}
}
