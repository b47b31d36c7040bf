/*
 * Runs one batch job: it reads rows from an input database table, turns each row into an event
 * request for the flow registered under the event name, executes it on the engine, and can write
 * each reply and the collected statistics into output tables. batchRun resolves library names to
 * JDBC connection resources and schemas through the cache and opens one connection per library. It
 * checks table metadata and builds a single reusable EventType whose data slots are refilled for
 * every row. Job progress is kept in instance fields (counts, times, error text, statistics) that
 * getBatchStatus reads, so a driver reports only its most recent job. The finally block stamps the
 * end time, optionally releases the engine, notifies a monitor URL and closes the connections.
 */
package com.ralnoro.rtdm.implementation.batch;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.BatchJobStateType;
import com.ralnoro.analytics.ph.common.jaxb.BatchRecordingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchThreadingType;
import com.ralnoro.analytics.ph.common.jaxb.BatchTimeZoneOverride;
import com.ralnoro.analytics.ph.common.jaxb.DataType;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.DateTime;
import com.ralnoro.analytics.ph.common.jaxb.EventResponseType;
import com.ralnoro.analytics.ph.common.jaxb.EventType;
import com.ralnoro.analytics.ph.common.jaxb.EventVariableToProcessVariableMapType;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.HeaderType;
import com.ralnoro.analytics.ph.common.jaxb.HitCounterTypes;
import com.ralnoro.analytics.ph.common.jaxb.Int;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionDetailsType;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;
import com.ralnoro.analytics.ph.common.jaxb.VariableDefinitionType;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;
import com.ralnoro.rtdm.batch.BatchExecutor;
import com.ralnoro.rtdm.batch.BatchStatus;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;
import com.ralnoro.rtdm.implementation.resource.Resource;
import com.ralnoro.rtdm.implementation.statistics.StatisticsManager;
import com.ralnoro.tap.controller.batch.BatchCompletionNotifierFactory;
import com.ralnoro.tap.controller.monitor.SystemStatistics;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the state of one job at a time; each batchRun call resets and then overwrites the fields
 * that getBatchStatus reports.
 */
public class EngineBatchDriver implements BatchExecutor {

	private static final Logger _logger = LogManager.getLogger(EngineBatchDriver.class);
	/**
	 * When true, the finally block of batchRun calls _engine.release() after every run, including
	 * runs that ended in an error.
	 */
	private boolean _releaseEngineOnCompletion = false;
	/**
	 * Decides whether enableCounters clears and turns on the statistics counters before the row
	 * loop, and is passed to getSystemStatistics when statistics are collected.
	 */
	private boolean _useNodeCounts = true;
	/**
	 * Must be non-zero for a run to start; getBatchStatus answers only for this id, and it is
	 * written as a string into every batch_job_id column.
	 */
	private long _jobId;
	private Timestamp _startTime;
	private Timestamp _endTime;
	private String _monitorURL;
	private Engine _engine = null;
	private ObjectFactory _jaxbFactory = null;
	/**
	 * Seconds between _startTime and _endTime, set in the finally block; while a job runs,
	 * getBatchStatus computes its own figure from the current time.
	 */
	private double _elapsedSeconds = 0;
	/**
	 * Row count from SELECT COUNT(*) taken before processing; getBatchStatus treats zero during a
	 * run as still initializing.
	 */
	private int _totalCount = 0;
	/**
	 * Incremented once per input row whether or not it succeeded, so with 10 rows of which 2 fail
	 * this ends at 10 and _errorCount at 2.
	 */
	private int _completedCount = 0;
	private int _errorCount = 0;
	/**
	 * Set only after the row loop finishes; it stays null when a run fails earlier, and
	 * getBatchStatus then takes the fatal branch instead of reading it.
	 */
	private SystemStatistics _systemStatistics = null;
	/**
	 * Set by the outer catch of batchRun and by the library lookup helpers; when true,
	 * getBatchStatus builds the error form of the status from _errorMessage.
	 */
	private boolean _fatalError = false;
	private String _errorMessage = null;
	/**
	 * Cleared when the output library or table name is missing; replies are still computed but no
	 * results connection, statement or inserts are made.
	 */
	private boolean _writeResults = true;
	/**
	 * Cleared when the statistics library or table name is missing; statistics are still gathered
	 * but never inserted.
	 */
	private boolean _writeStats = true;
	
	/**
	 * A job id of 0 marks "no job yet", for which getBatchStatus returns the not-loaded status.
	 */
	public EngineBatchDriver(Engine engine) { 
		_engine = engine;
		_jobId = 0;
		_startTime = null;
		_endTime = null;
		_monitorURL = null;
		// One JAXB factory per driver, used to build the event, header and typed data objects for
		// each run.
		_jaxbFactory = new ObjectFactory();
	}

	/**
	 * @return the _releaseEngineOnCompletion
	 */
	public boolean isReleaseEngineOnCompletion() {
		return _releaseEngineOnCompletion;
	}

	/**
	 * @param releaseEngineOnCompletion the _releaseEngineOnCompletion to set
	 */
	public void setReleaseEngineOnCompletion(boolean releaseEngineOnCompletion) {
		this._releaseEngineOnCompletion = releaseEngineOnCompletion;
	}

	@Override
	public boolean isUseNodeCounts() {
		return _useNodeCounts;
	}

	@Override
	public void setUseNodeCounts(boolean useNodeCounts) {
		this._useNodeCounts = useNodeCounts;
	}

	/**
	 * Only eventName, inLibrary and inTable are required. Any exception raised inside the main try
	 * is caught below and recorded in _fatalError and _errorMessage rather than rethrown, so
	 * callers learn of a failure through getBatchStatus.
	 */
	@Override
	public void batchRun(long jobId, 
			String monitorURL, 
			String eventName, 
			String inLibrary, 
			String inTable, 
			String outLibrary, 
			String outTable, 
			String statsLibrary, 
			String statsTable,
			BatchRecordingType recordingOptions,
			BatchThreadingType threadingOptions,
			BatchTimeZoneOverride timeZoneOptions,
			String timeZoneColumnOrId) throws RTDMException {

		// The parameter dump is built only when trace logging is on, so no string work is done
		// otherwise.
		if (_logger.isTraceEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Job:").append(jobId).append('\n');
			sb.append("Event name:").append(eventName).append('\n');
			sb.append("InLibrary:").append(inLibrary).append('\n');
			sb.append("InTable:").append(inTable).append('\n');
			sb.append("OutLibrary:").append(outLibrary).append('\n');
			sb.append("OutTable:").append(outTable).append('\n');
			sb.append("StatsLibrary:").append(statsLibrary).append('\n');
			sb.append("StatsTable:").append(statsTable).append('\n');
			sb.append("Recording Options:").append(recordingOptions).append('\n');
			sb.append("TimeZone Options:").append(timeZoneOptions).append('\n');
			sb.append("TimeZone Column or Id:").append(timeZoneColumnOrId).append('\n');
			_logger.trace("Executing batch " + sb.toString());
		}
		
		// Declared outside the try block so the finally block can close them
		String message;
		String resultsResource = null, resultsSchema = null;
		String statsResource = null, statsSchema = null;
		Connection transConnection = null;
		PreparedStatement transStmt = null;
		Connection resultsConnection = null;
		PreparedStatement resultsStmt = null;
		Connection statsConnection = null;
		String columnsClause = null;
		String tzId = null, tzColumnName = null;
		ResultSet rs = null;
		// Per-job state is reset here so that getBatchStatus never mixes figures from a previous
		// run with this one.
		_jobId = jobId;
		_monitorURL = monitorURL;
		_fatalError = false;
		_errorMessage = null;
		_totalCount = 0;
		_completedCount = 0;
		_errorCount = 0;
		_elapsedSeconds = 0;
		_systemStatistics = null;
		_writeResults = true;
		_writeStats = true;
		
		try {
			
			// Validate inputs
			_startTime = new Timestamp(System.currentTimeMillis()); // Batch job started
			if (_logger.isTraceEnabled()) {
				_logger.trace("Batch job " + _jobId + " started for event " + eventName + " at " + _startTime.toString());
			}
			_endTime = null;
			boolean terminate = false;
			// All missing required arguments are gathered into one message instead of stopping at
			// the first one.
			message = "\nThe following required arguments are missing: ";
			if (eventName == null || eventName.isEmpty()) {
				message += "eventName; ";
				terminate = true;
			}
			if (inLibrary == null || inLibrary.isEmpty()) {
				message += "inLibrary; ";
				terminate = true;
			}
			if (inTable == null || inTable.isEmpty()) {
				message += "inTable; ";
				terminate = true;
			}
			// Output locations are optional; if either the library or the table of a pair is
			// missing, that output is turned off.
			if (outLibrary == null || outLibrary.isEmpty()) {
				_writeResults = false;
			}
			if (outTable == null || outTable.isEmpty()) {
				_writeResults = false;
			}
			if (statsLibrary == null || statsLibrary.isEmpty()) {
				_writeStats = false;
			}
			if (statsTable == null || statsTable.isEmpty()) {
				_writeStats = false;
			}
			
			if (terminate) {
				_errorMessage = message + "\nTerminating batch job ";
				if (eventName != null && !eventName.isEmpty()) {
					_errorMessage += "for event: " + eventName;
				}
				else {
					_errorMessage += "for missing event.";
				}
				_logger.error(_errorMessage);
				throw new RTDMException(_errorMessage);
			}
			// Zero is rejected because getBatchStatus treats job id 0 as no job loaded.
			if (_jobId == 0) {
				_errorMessage = "A unique non-zero job ID must be set before each batch run. ";
				_errorMessage += "Terminating batch job for event: " + eventName;
				_logger.error(_errorMessage);
				throw new RTDMException(_errorMessage);
			}
			if (!_writeResults) {
				_logger.info("Results LIBRARY.TABLE not specified.  Results will be generated but not persisted.");
			}
			if (!_writeStats) {
				_logger.info("Statistics LIBRARY.TABLE not specified.  Statistics will be collected but not persisted.");
			}
			if (_logger.isTraceEnabled()) {
				_logger.trace("All required arguments are present.");
			}
			
			// Check LIBREFs and look-up schemas
			RTDMObjectFactory factory = _engine.getRTDMObjectFactory();
			String transactionResource, transactionSchema;
			try {
				transactionResource = getDefaultResourceName(factory, inLibrary);
				transactionSchema = getDBSchemaName(factory, inLibrary);
				if (_writeResults) {
					resultsResource = getDefaultResourceName(factory, outLibrary);
					resultsSchema = getDBSchemaName(factory, outLibrary);
				}
				if (_writeStats) {
					statsResource = getDefaultResourceName(factory, statsLibrary);
					statsSchema = getDBSchemaName(factory, statsLibrary);
				}
			}
			catch (RTDMException e) {
				// The helpers have already logged and set _fatalError; the message is rethrown
				// here with the event name appended.
				_errorMessage = e.getMessage();
				_errorMessage += "Terminating batch job for event: " + eventName;
				_logger.error(_errorMessage);
				throw new RTDMException(_errorMessage);
			}
			
			// Connect to the databases
			try {			
				transConnection = getJDBCConnectionForResource(factory, transactionResource);
				if (_logger.isTraceEnabled()) {
					_logger.trace("JDBC connection for input table successfully established.");
				}
			}
			catch (SQLException e) {
				_errorMessage = "Error creating JDBC connection for input table.";
				_logger.error(_errorMessage, e);
				throw new RTDMException(_errorMessage, e);
			}
			if (_writeResults) {
				try {
					resultsConnection = getJDBCConnectionForResource(factory, resultsResource);
					if (_logger.isTraceEnabled()) {
						_logger.trace("JDBC connection for results table successfully established.");
					}
				} catch (SQLException e) {
					_errorMessage = "Error creating JDBC connection for results table.";
					_logger.error(_errorMessage, e);
					throw new RTDMException(_errorMessage, e);
				}
			}
			if (_writeStats) {
				try {
					statsConnection = getJDBCConnectionForResource(factory, statsResource);
					if (_logger.isTraceEnabled()) {
						_logger.trace("JDBC connection for statistics table successfully established.");
					}
				}
				catch (SQLException e) {
					_errorMessage = "Error creating JDBC connection for statistics table.";
					_logger.error(_errorMessage, e);
					throw new RTDMException(_errorMessage, e);
				}
			}
			
			// For the overwrite option, delete records from the output tables before the run
			try {
				if (recordingOptions != null && recordingOptions == BatchRecordingType.OVERWRITE) {
					if (_writeResults) {
						requireExistingTable(resultsConnection, resultsSchema, outTable);
						String SQL = "DELETE FROM " + resultsSchema + "." + outTable;
						if (_logger.isDebugEnabled()) {
							_logger.debug("Executing SQL to delete results:" + SQL);
						}
						try (Statement clearStmt = resultsConnection.createStatement()) {
							int rowsDeleted = clearStmt.executeUpdate(SQL);
							if (_logger.isTraceEnabled()) {
								_logger.trace("Deleted " + rowsDeleted + " records from " + resultsSchema + "." + outTable + " due to OVERWRITE option.");
							}
						}
					}
					if (_writeStats) {
						requireExistingTable(statsConnection, statsSchema, statsTable);
						String SQL = "DELETE FROM " + statsSchema + "." + statsTable;
						if (_logger.isDebugEnabled()) {
							_logger.debug("Executing SQL to delete statistics:" + SQL);
						}
						try (Statement clearStmt = statsConnection.createStatement()) {
							int rowsDeleted = clearStmt.executeUpdate(SQL);
							if (_logger.isTraceEnabled()) {
								_logger.trace("Deleted " + rowsDeleted + " records from " + statsSchema + "." + statsTable + " due to OVERWRITE option.");
							}
						}
					}
				}
			}
			catch (SQLException e) {
				_logger.warn("Errors encountered while deleting records from output tables prior to batch run. Continuing...", e);
			}
			
			// Check time zone override variable
			if (timeZoneOptions != null && timeZoneOptions == BatchTimeZoneOverride.GLOBAL) {
				tzId = timeZoneColumnOrId;
				if (tzId == null) {
					_errorMessage = "Global time zone override specified with missing time zone identifier.";
					_logger.error(_errorMessage);
					throw new RTDMException(_errorMessage);
				}
				else if (_logger.isTraceEnabled()) {
					message = "Global client time zone override set with time zone identifier: " + tzId;
					_logger.trace(message);
				}
			}
			// COLUMN treats the argument as a column name whose value supplies each row's client
			// time zone; it is checked against the input table below.
			if (timeZoneOptions != null && timeZoneOptions == BatchTimeZoneOverride.COLUMN) {
				tzColumnName = timeZoneColumnOrId;
				if (tzColumnName == null) {
					_errorMessage = "Time zone column override specified with missing column name.";
					_logger.error(_errorMessage);
					throw new RTDMException(_errorMessage);
				}
				else if (_logger.isTraceEnabled()) {
					message = "Client time zone override set with time zone column name: " + tzColumnName;
					_logger.trace(message);
				}
			}
			
			// Get the column names and their data types in the input table
			boolean	tableExists = false;
			HashMap<String, Integer> ColumnNamesTypes = new HashMap<>();
			try {
				DatabaseMetaData meta = transConnection.getMetaData();
				ResultSet columns = meta.getColumns(null, transactionSchema, inTable, null);
				while (columns.next()) {
					if (!inTable.equalsIgnoreCase(columns.getString("TABLE_NAME"))) {
						continue;
					}
					ColumnNamesTypes.put(columns.getString("COLUMN_NAME").toUpperCase(), columns.getInt("DATA_TYPE"));
					tableExists = true;
				}
				columns.close();
			}
			catch (SQLException e) {
				_errorMessage = "Error reading input transactions table metadata.";
				_logger.error(_errorMessage, e);
				throw new RTDMException(_errorMessage, e);
			}
			// tableExists is true only when at least one column belonged to the named table, so an
			// empty result means the schema or table name did not match.
			if (!tableExists) {
				_errorMessage = transactionSchema + "." + inTable + " does not exist.  Please check spelling and case of schema and table name parameters (some databases are case sensitive).";
				_logger.error(_errorMessage);
				throw new RTDMException(_errorMessage);
			}
			// The time zone column is checked against the same upper-cased keys, so its case in
			// the argument does not matter.
			if (tzColumnName != null && !ColumnNamesTypes.containsKey(tzColumnName.toUpperCase())) {
				_errorMessage = "Time zone column " + tzColumnName + " does not exist in " + transactionSchema + "." + inTable + ".";
				_logger.error(_errorMessage);
				throw new RTDMException(_errorMessage);
			}
			
			// Get the column names and their data types for the results table
			tableExists = false;
			HashMap<String, Integer> outColumnNamesTypes = new HashMap<>();
			if (_writeResults) {
				try {
					DatabaseMetaData meta = resultsConnection.getMetaData();
					ResultSet columns = meta.getColumns(null, resultsSchema, outTable, null);
					while (columns.next()) {
						if (!outTable.equalsIgnoreCase(columns.getString("TABLE_NAME"))) {
							continue;
						}
						outColumnNamesTypes.put(columns.getString("COLUMN_NAME").toUpperCase(), columns.getInt("DATA_TYPE"));
						tableExists = true;
					}
					columns.close();
				}
				catch (SQLException e) {
					_errorMessage = "Error reading results table metadata.";
					_logger.error(_errorMessage, e);
					throw new RTDMException(_errorMessage, e);
				}
				if (!tableExists) {
					_errorMessage = resultsSchema + "." + outTable + " does not exist.  Please check spelling and case of schema and table name parameters (some databases are case sensitive).";
					_logger.error(_errorMessage);
					throw new RTDMException(_errorMessage);
				}
			}
			
			// Get the flow and confirm it is active
			FlowExecutionInterface iFlow = factory.getFlowByEventName(eventName);
			if (iFlow == null) {
				_errorMessage = "No active flow exists for event name: " + eventName;
				_logger.error(_errorMessage);
				throw new RTDMException(_errorMessage);
			}
			
			// Create the request data objects
			EventType event = null;
			List<Integer> usedColumnTypes = new ArrayList<Integer>();			
			List<DataType> requestData;
			try {
				event = _jaxbFactory.createEventType();
				HeaderType header = _jaxbFactory.createHeaderType();
				header.setIdentity("Batch Execution");
				// GMT is the starting zone; each row replaces it with its own zone or GMT again.
				header.setClientTimeZoneID("GMT");
				event.setHeader(header);
				event.setName(eventName);
				event.setBody(_jaxbFactory.createBody());
				FlowDefinition flow = iFlow.getFlowMetadata();
				if (flow == null) {
					_errorMessage = "No active flow exists for event name: " + eventName;
					_logger.error(_errorMessage);
					throw new RTDMException(_errorMessage);
				}
				// Maps process variable names to their definitions so each request mapping can
				// find the type of the slot to create.
				HashMap<String, VariableDefinitionType> ProcessVarNamesTypes = new HashMap<>();
				List<VariableDefinitionType> processVariables = flow.getProcessVariables();
				
				for (VariableDefinitionType varEntry : processVariables) {
					ProcessVarNamesTypes.put(varEntry.getName(), varEntry);
				}
				
				// The select list always starts with correlation_id, then the time zone column if
				// any, then each mapped event variable found in the input table. For mappings
				// amount and region with only AMOUNT in the table, the clause becomes "
				// correlation_id, amount".
				columnsClause = " correlation_id";
				if (tzColumnName != null) {
					columnsClause += ", " + tzColumnName;
				}
				requestData = event.getBody().getData();
				List<EventVariableToProcessVariableMapType> map = flow.getRequestMappings();
				for (EventVariableToProcessVariableMapType mapEntry : map) {
					String eventVarName = mapEntry.getCaller();
					String processVarName = mapEntry.getCallee();
					DataType data = _jaxbFactory.createDataType();
					data.setName(eventVarName);
					// Event variables missing from the input table still get a DataType entry; the
					// row loop sets their values to null for every row.
					if (ColumnNamesTypes.containsKey(eventVarName.toUpperCase())) {
						columnsClause += ", " + eventVarName;
					}
					else if (_logger.isTraceEnabled()) {
						message = "Missing transaction table column for event variable " + eventVarName;
						_logger.trace(message);
					}
					VariableDefinitionType var = ProcessVarNamesTypes.get(processVarName);
					// The typed value object attached here decides which isSet branch the row loop
					// takes; a type outside these five gets no value object and is neither read
					// nor reset per row.
					if (var.getType() == DataTypes.BOOLEAN) {
						com.ralnoro.analytics.ph.common.jaxb.Boolean val = _jaxbFactory.createBoolean();
						data.setBoolean(val);
					}
					else if (var.getType() == DataTypes.DATETIME) {
						DateTime val = _jaxbFactory.createDateTime();
						data.setDateTime(val);
					}
					else if (var.getType() == DataTypes.FLOAT) {
						com.ralnoro.analytics.ph.common.jaxb.Float val = _jaxbFactory.createFloat();
						data.setFloat(val);
					}
					else if (var.getType() == DataTypes.INT) {
						Int val = _jaxbFactory.createInt();
						data.setInt(val);
					}
					else if (var.getType() == DataTypes.STRING) {
						com.ralnoro.analytics.ph.common.jaxb.String val = _jaxbFactory.createString();
						data.setString(val);
					}
					requestData.add(data);
				}
			}
			catch (RTDMException e) {
				_errorMessage = "Error received while configuring event object: ";
				_errorMessage += e.getMessage();
				_errorMessage += "Terminating batch job " + _jobId + " for event: '" + eventName + "'";
				_logger.error(_errorMessage, e);
				throw new RTDMException(_errorMessage, e);
			}
			
			if (_writeResults) {
				// Prepare the insert statement based on number of reply variables and matches with column names
				List<ParameterDefinitionType> replyVars = iFlow.getEventMetadata().getReplyMessage().getVariables();
				boolean noMatches = true;
				int nHooks = 0;
				String SQL = "INSERT INTO " + resultsSchema + "." + outTable + " (batch_job_id, correlation_id, status_cd, ";
				boolean firstVar = true;
				for (ParameterDefinitionType replyData : replyVars) {
					if (outColumnNamesTypes.containsKey(replyData.getName().toUpperCase())) {	
						usedColumnTypes.add(outColumnNamesTypes.get(replyData.getName().toUpperCase()));
						noMatches = false;
						++nHooks;
						if (firstVar) {
							SQL += replyData.getName();
							firstVar = false;
						}
						else {
							SQL += ", " + replyData.getName();
						}
					}
				}
				// At least one reply variable must match a results column; the outer catch logs
				// this message and marks the job fatal.
				if (noMatches) {
					_errorMessage = "Results table has no columns that match the output data";
					throw new RTDMException(_errorMessage);
				}
				// The first match emits four markers (three fixed columns plus itself) and each
				// later match one more. With nHooks = 2 this yields " ?, ?, ?, ?, ?", five markers
				// for five columns.
				SQL += ") VALUES (";
				firstVar = true;
				for (int i = 0; i < nHooks; ++i) {
					if (firstVar) {
						SQL += " ?, ?, ?, ?";
						firstVar = false;
					}
					else {
						SQL += ", ?";
					}
				}
				SQL += ")";
				if (_logger.isDebugEnabled()) {
					_logger.debug("Preparing statement for inserting results: " + SQL);
				}
				resultsStmt = resultsConnection.prepareStatement(SQL);
			}
			
			// Get the input transactions table
			try {
				// The total is read before processing so getBatchStatus can report progress
				// against it.
				String SQL = "SELECT COUNT(*) FROM " + transactionSchema + "." + inTable;
				if (_logger.isDebugEnabled()) {
					_logger.debug("Preparing statement for reading input transaction count: " + SQL);
				}
				try (	PreparedStatement countStmt = transConnection.prepareStatement(SQL);
						ResultSet rsTransmit = countStmt.executeQuery()) {
					rsTransmit.next();
					_totalCount = rsTransmit.getInt(1);
				}
				// Only the columns gathered in columnsClause are selected; the row loop reads them
				// back by name.
				SQL = "SELECT" + columnsClause + " FROM " + transactionSchema + "." + inTable;
				if (_logger.isDebugEnabled()) {
					_logger.debug("Preparing statement for reading input transactions: " + SQL);
				}
				transStmt = transConnection.prepareStatement(SQL);
				rs = transStmt.executeQuery();
			}
			catch (SQLException e) {
				_errorMessage = "SQLException received while reading input transactions table: ";
				_errorMessage += e.getMessage();
				_errorMessage += "Make sure transaction table column 1 is of type string and named 'correlation_id' "
						+ "and that the remaining column names and types match the event request variables.\n";
				_errorMessage += "Terminating batch job " + _jobId + " for event: '" + eventName + "'";
				_logger.error(_errorMessage, e);
				throw new RTDMException(_errorMessage, e);
			}
			
			// Initialize the counters if node counts are to be captured
			try {
				// A failure while setting up counters is only a warning; the job runs with
				// whatever counters are in place.
				enableCounters();
			} catch (RTDMException e) {
				_logger.warn("Errors encountered while enabling hit counts and performance data prior to job execution. Continuing...", e);
			}
			
			// Process each transaction
			try {
				EventResponseType response = null;
				String correlation_id = null;
				// For each row the reused request entries are refilled, the event is executed, and
				// a result row is written when results are enabled.
				while (rs.next()) {
					if (_logger.isTraceEnabled()) {
						message = "REQUEST:";
					}
					// correlation_id becomes the event header identity and the second value of the
					// result row.
					correlation_id = rs.getString("correlation_id");
					// With COLUMN the zone is read per row; with GLOBAL tzId stays fixed; with
					// neither it stays null and the header falls back to GMT, as it also does when
					// the column holds NULL.
					if (tzColumnName != null) {
						tzId = rs.getString(tzColumnName);
					}
					for (DataType currData : requestData) {
						if (ColumnNamesTypes.containsKey(currData.getName().toUpperCase())) {
							if (currData.isSetBoolean()) {
								// getBoolean, getDouble and getLong return false or 0 for SQL
								// NULL, so wasNull is checked right after each read to pass a null
								// value instead.
								boolean val = rs.getBoolean(currData.getName());
								if (rs.wasNull()) {
									currData.getBoolean().setVal(null);
								}
								else {
									currData.getBoolean().setVal(val);
								}
								if (_logger.isTraceEnabled()) {
									message += currData.getName() + ": " + currData.getBoolean().isVal()+ "; ";
								}
							}
							else if (currData.isSetFloat()) {
								double val = rs.getDouble(currData.getName());
								if (rs.wasNull()) {
									currData.getFloat().setVal(null);
								}
								else {
									currData.getFloat().setVal(val);
								}
								if (_logger.isTraceEnabled()) {
									message += currData.getName() + ": " + currData.getFloat().getVal() + "; ";
								}
							}
							else if (currData.isSetString()) {
								currData.getString().setVal(rs.getString(currData.getName()));
								if (_logger.isTraceEnabled()) {
									message += currData.getName() + ": " + currData.getString().getVal() + "; ";
								}
							}
							else if (currData.isSetInt()) {
								long val = rs.getLong(currData.getName());
								if (rs.wasNull()) {
									currData.getInt().setVal(null);
								}
								else {
									currData.getInt().setVal(val);
								}
								if (_logger.isTraceEnabled()) {
									message += currData.getName() + ": " + currData.getInt().getVal() + "; ";
								}
							}
							else if (currData.isSetDateTime()) {
								// The timestamp is read with a calendar built from utcClone(), so
								// the driver interprets the stored value in that zone before it is
								// converted to the event's date-time type.
								GregorianCalendar cal = new GregorianCalendar(SASDSTimeZoneCache.utcClone());
								java.sql.Timestamp ts = rs.getTimestamp(currData.getName(), cal);
								if (null != ts){
									currData.getDateTime().setVal(TimeUtilities.fromTimestamp(ts));
									if (_logger.isTraceEnabled()) {
										message += currData.getName() + ": " + currData.getDateTime().getVal() + "; ";
									}
								}
								else {
									// The row number is 1-based because _completedCount has not
									// yet been incremented for this row; on the third row it is 2
									// + 1 = 3.
									int row = _completedCount + 1;
									if(_logger.isTraceEnabled()){
										_logger.trace("Null timestamp encountered in the input data for transaction at row " + row + " of " + transactionSchema + "." + inTable);
									}
									currData.getDateTime().setVal(null);
								}
							}
						}
						else {
							// Entries with no input column are set to null on every row, so the
							// engine always sees null for them.
							if (currData.isSetBoolean()) {
								currData.getBoolean().setVal(null);
							}
							else if (currData.isSetFloat()) {
								currData.getFloat().setVal(null);
							}
							else if (currData.isSetString()) {
								currData.getString().setVal(null);
							}
							else if (currData.isSetInt()) {
								currData.getInt().setVal(null);
							}
							else if (currData.isSetDateTime()) {
								currData.getDateTime().setVal(null);
							}
							if (_logger.isTraceEnabled()) {
								message += currData.getName() + ": Missing from transaction table, set to null; ";
							}
						}
					}
					if (_logger.isTraceEnabled()) {
						_logger.trace(message);
					}
					
					// Execute the transaction
					try {
						// The response is cleared first so a failed execution is never written
						// with the previous row's reply.
						response=null;
						event.getHeader().setIdentity(correlation_id);
						// Either the per-row or global zone is sent, or GMT when none is known.
						event.getHeader().setClientTimeZoneID(tzId != null ? tzId : "GMT");
						response = _engine.execute(event);
						// A null response and a thrown RTDMException both count as errors; the
						// finally below increments _completedCount in both cases, so it counts
						// attempted rows.
						if (response == null) {
							int row = _completedCount + 1;
							_errorCount++;
							_logger.warn("Encountered error executing transaction at row " + row + " of " + transactionSchema + "." + inTable);
							_logger.warn("Engine returned null response but did not throw an exception");
						}
					}
					catch (RTDMException ex) {
						int row = _completedCount + 1;
						_errorCount++;
						_logger.warn("Encountered error executing transaction at row " + row + " of " + transactionSchema + "." + inTable, ex);
					}
					finally {
						++_completedCount;
					}
				
					// Successful rows are written with status OK and their matching reply values;
					// failed rows are written with status ERROR and nulls.
					if (_writeResults) {
						if (response != null) {
							List<DataType> responseData = response.getBody().getData();
							if (_logger.isTraceEnabled()) {
								message = "RESPONSE:";
							}
							// Placeholders 1 to 3 are the fixed columns. The remaining values are
							// bound in the order of the response body, filtered by results
							// columns, and must follow the order of the reply metadata used to
							// build the column list.
							int ndx = 1;
							resultsStmt.clearParameters();
							resultsStmt.setString(ndx++, String.valueOf(_jobId));
							resultsStmt.setString(ndx++, correlation_id);
							resultsStmt.setString(ndx++, "OK");
							for (DataType currData : responseData) {
								if (outColumnNamesTypes.containsKey(currData.getName().toUpperCase())) {
									if (currData.isSetBoolean()) {
										// Null reply values are bound with setNull and a matching
										// SQL type, because the primitive setters cannot take
										// null.
										Boolean val = currData.getBoolean().isVal();
										if(val != null){
											resultsStmt.setBoolean(ndx++, val);
										}
										else{
											resultsStmt.setNull(ndx++, java.sql.Types.BOOLEAN);
										}
										if (_logger.isTraceEnabled()) {
											message += currData.getName() + ": " + val + "; ";
										}
									}
									else if (currData.isSetFloat()) {
										Double val = currData.getFloat().getVal();
										if(val != null){
											resultsStmt.setDouble(ndx++, val);
										}
										else{
											resultsStmt.setNull(ndx++, java.sql.Types.DOUBLE);
										}
										if (_logger.isTraceEnabled()) {
											message += currData.getName() + ": " + val + "; ";
										}
									}
									else if (currData.isSetString()) {
										String val = currData.getString().getVal();
										if(val != null){
											resultsStmt.setString(ndx++, val);
										}
										else{
											resultsStmt.setNull(ndx++, java.sql.Types.VARCHAR);
										}
										if (_logger.isTraceEnabled()) {
											message += currData.getName() + ": " + val + "; ";
										}
									}
									else if (currData.isSetInt()) {
										Long val = currData.getInt().getVal();
										if(val != null){
											resultsStmt.setLong(ndx++, val);
										}
										else{
											resultsStmt.setNull(ndx++, java.sql.Types.BIGINT);
										}
										if (_logger.isTraceEnabled()) {
											message += currData.getName() + ": " + val + "; ";
										}
									}
									else if(currData.isSetDateTime()) {
										XMLGregorianCalendar val = currData.getDateTime().getVal();
										if (val != null){
											// The value is converted to a calendar in the
											// utcClone() zone, and that calendar is passed to
											// setTimestamp so the driver stores it in that zone.
											GregorianCalendar cal = val.toGregorianCalendar(SASDSTimeZoneCache.utcClone(), null, null);
											resultsStmt.setTimestamp(ndx++, TimeUtilities.toTimestamp(val), cal);
										}
										else {
											resultsStmt.setNull(ndx++, java.sql.Types.TIMESTAMP);
										}
										if (_logger.isTraceEnabled()) {
											message += currData.getName() + ": " + val + "; ";
										}
									}
									else{
										_errorMessage = "SASDS Array and Table data types are not supported for batch processing. Terminating batch job for event " + eventName;
										_logger.error(_errorMessage);
										throw new RTDMException(_errorMessage);
									}
								}
							}
							if (_logger.isInfoEnabled()) {
								_logger.trace(message);
							}
							resultsStmt.executeUpdate();
						}						
						else {
							// ERROR rows bind setNull with each column's JDBC type recorded from
							// the results metadata, in INSERT order.
							int ndx = 1;
							resultsStmt.clearParameters();
							resultsStmt.setString(ndx++, String.valueOf(_jobId));
							resultsStmt.setString(ndx++, correlation_id);
							resultsStmt.setString(ndx++, "ERROR");
							for (int type : usedColumnTypes) {
								resultsStmt.setNull(ndx++, type);
							}
							resultsStmt.executeUpdate();
						}
					}
				}
			}
			catch (SQLException e) {
				_errorMessage = "SQLException received while writing to results table: ";
				_errorMessage += e.getMessage();
				_errorMessage += "\nVerify first column is of type string and named 'batch_job_id,' "
						+ "second column is of type string and named 'correlation_id,' "
						+ "and third column is of type string and named 'status_cd.' \nRemaining columns must match event reply variable names and types.";
				_errorMessage += "\nTerminating batch job " + _jobId + " for event: '" + eventName + "'";
				_logger.error(_errorMessage, e);
				throw new RTDMException(_errorMessage, e);
			}

			// Output node counts and averages to database if desired
			try {
				// Statistics are fetched even when they are not persisted so getBatchStatus can
				// return them; an SQLException while writing them is only a warning.
				_systemStatistics = getStatistics();
				if (_logger.isTraceEnabled()) {
					logStats(_logger, _systemStatistics);
				}
				if (_writeStats) {
					// The table check runs again here because it ran earlier only with the
					// OVERWRITE option.
					requireExistingTable(statsConnection, statsSchema, statsTable);
					// The eight placeholders match the eight values persistStats binds for each
					// statistics row.
					String SQL = "INSERT INTO " + statsSchema + "." + statsTable + 
							" (batch_job_id, flow_node_nm, activity_nm, method_nm, entity_type_nm, hits_cnt, average_latency_ms_value, timestamp_dttm) " +
							"VALUES (?,?,?,?,?,?,?,?)";
					if (_logger.isDebugEnabled()) {
						_logger.debug("Preparing SQL to update statistics:" + SQL);
					}
					try (PreparedStatement statsStmt = statsConnection.prepareStatement(SQL)) {
						persistStats(statsStmt, _systemStatistics);
					}
				}
			}
			catch (SQLException ex) {
				message="SQLException while writing statistics,";
				_logger.warn(message, ex);
			}

		}
		catch (Exception e) {
			// Any failure marks the job fatal. A specific _errorMessage set earlier is kept,
			// otherwise a generic one is used; the exception is logged and not rethrown.
			_fatalError = true;
			if (_errorMessage == null) {
				_errorMessage = "Fatal error";
			}
			_logger.error(_errorMessage, e);
		}
		finally {
			// The end time is set before the status is posted so getBatchStatus builds the
			// finished form, either COMPLETE or the error status.
			_endTime = new Timestamp(System.currentTimeMillis());
			// Milliseconds are divided by 1000.0 to keep fractions, so 2500 ms gives 2.5 seconds.
			_elapsedSeconds = (_endTime.getTime() - _startTime.getTime()) / 1000.0;
			if (_releaseEngineOnCompletion) {
				try {
					_engine.release();
				}
				catch (Exception e) {
					_logger.warn("Unable to release engine at end of batch.", e);
				}
			}
			if (_logger.isTraceEnabled()) {
				_logger.trace("Batch job for event " + eventName + " completed normally");
				_logger.trace("Elapsed time: " + _elapsedSeconds + " seconds");
				_logger.trace("Transactions read: " + _totalCount);
				_logger.trace("Transactions completed: " + _completedCount);
				_logger.trace("Transaction errors: " + _errorCount);
			}
			try {
				// The status is computed here but the notifier receives only the job id; a failure
				// to notify is only a warning.
				postJobCompletion(_monitorURL,getBatchStatus(_jobId));
			}
			catch (Exception e) {
				message = "Error received while posting job completion to client.";
				_logger.warn(message,e);
			}
			try {
				// Only objects that were opened are closed; null ones were never created because
				// the run stopped before them.
				if (transStmt != null) {
					transStmt.close();
				}
				if (transConnection != null) {
					transConnection.close();
				}
				if (resultsStmt != null) {
					resultsStmt.close();
				}
				if (resultsConnection != null) {
					resultsConnection.close();
				}
				if (statsConnection != null) {
					statsConnection.close();
				}
				_logger.trace("All connections and statements have been successfully closed.");
			}
			catch (SQLException ex) {
				message = "SQLException received while closing connections and statements at end of batch run.";
				_logger.warn(message, ex);
			}
		}
	}

	/*
	 * Posts to the provided URL that this job has completed.
	 */
	private void postJobCompletion(String monitorURL, BatchStatus status) throws IOException { 

		// No monitor URL means no notification is sent; otherwise a notifier is built for that URL
		// and told the job id.
		if(monitorURL != null){
			_logger.debug("Posting completion to url " + monitorURL);

			BatchCompletionNotifierFactory factory = new BatchCompletionNotifierFactory(monitorURL);
			factory.getObject().notifyComplete(_jobId);

			_logger.info("Job "+_jobId+" is complete. Posted notification to monitor at "+monitorURL);
		}
	}
	
	/**
	 * Returns not-loaded for an unknown id or before any job, the error form when _fatalError is
	 * set, COMPLETE with statistics once _endTime is set, initializing while the total is not yet
	 * known, and otherwise progress with elapsed time measured from now.
	 */
	@Override
	public BatchStatus getBatchStatus(long jobId) {
		
		BatchStatus status;

		// Check to see if the current job exists
		if (_jobId > 0 && jobId == _jobId) {
			if (_fatalError) {
				status = new BatchStatus(
						TimeUtilities.fromTimestamp(_startTime),
						_errorMessage,
						_completedCount,
						_errorCount,
						_totalCount);
			}
			else if(_startTime != null) {
				if (_endTime != null) {
					status = new BatchStatus(
							TimeUtilities.fromTimestamp(_startTime),   
							TimeUtilities.fromTimestamp(_endTime),
							_systemStatistics.getEventCounts(),
							_systemStatistics.getActivityNameMap(),
							_systemStatistics.getNodeCounts(),
							_systemStatistics.getAverageFlowResponseTimeInMilliseconds(), 
							BatchJobStateType.COMPLETE,
							null,
							_completedCount, 
							_errorCount, 
							_totalCount, 
							_elapsedSeconds);
				}
				else {
					// A zero total during a run means the count query has not finished yet, or the
					// input table is empty.
					if (_totalCount == 0){
						status = BatchStatus.createInitializing();
					} else{
						// Live elapsed time comes from the current clock: 4000 ms after the start
						// it reports 4.0 seconds.
						double elapsedSeconds = (System.currentTimeMillis() - _startTime.getTime())/1000.0;
						status = new BatchStatus(TimeUtilities.fromTimestamp(_startTime), _completedCount, _errorCount, _totalCount, elapsedSeconds);
					}
				}
			}
			else{
				status = BatchStatus.createInitializing();
			}
		}
		else{
			status = BatchStatus.createNotLoaded();
		}
		return status;
	}

	/**
	 * getTables also treats its argument as a pattern, so names are compared ignoring case, and a
	 * miss is thrown as SQLException so each caller's SQL handler decides whether it is fatal or
	 * only a warning.
	 */
	private void requireExistingTable(Connection conn, String schema, String table) throws SQLException {
		try (ResultSet tables = conn.getMetaData().getTables(null, schema, table, null)) {
			while (tables.next()) {
				if (table.equalsIgnoreCase(tables.getString("TABLE_NAME"))) {
					return;
				}
			}
		}
		throw new SQLException(schema + "." + table + " does not exist.");
	}

	/**
	 * The library resource's library name is used as the database schema. This is always called
	 * after getDefaultResourceName for the same library, which has already turned a missing or
	 * wrong-typed resource into an RTDMException.
	 */
	private String getDBSchemaName(RTDMObjectFactory factory, String libName) {
		try {
			com.ralnoro.rtdm.implementation.cache.Cache cache = factory.getCache();
			JDBCLibraryResource lr = (JDBCLibraryResource) cache.getResource(libName).getMetadata();
			return lr.getLibraryName();
		}
		catch (RTDMException e) {
			String msg = "Library resource '" + libName + "' is missing library name metadata.";
			_logger.error(msg, e);
			_fatalError = true;
			throw new RTDMException(msg, e);
		}
	}
	
	/**
	 * Catches any exception, including a missing resource or metadata that is not a JDBC library,
	 * and reports it as a missing library or connection resource.
	 */
	private String getDefaultResourceName(RTDMObjectFactory factory, String libName) {
		try {
			com.ralnoro.rtdm.implementation.cache.Cache cache = factory.getCache();
			JDBCLibraryResource lr = (JDBCLibraryResource) cache.getResource(libName).getMetadata();
			return lr.getJDBCConnectionResourceName();
		}
		catch (Exception e) {
			String msg = "Missing library or connection system resource for libname '" + libName + "'";
			_logger.error(msg, e);
			_fatalError = true;
			throw new RTDMException(msg, e);
		}
	}

	// Enables and resets the node counters
	private void enableCounters() {
		// Does nothing when node counts are off. Otherwise it sets the sample rate to 1 and clears
		// the counters so the collected statistics cover only this job.
		if (_useNodeCounts) {
			Cache cache = _engine.getRTDMObjectFactory().getCache();
			StatisticsManager statsMgr = cache.getStatisticsManager();
			statsMgr.setSampleRate(1);
			statsMgr.clearCounters();
			statsMgr.updateStatsMap(true, cache);
		}
	}
	
	// Returns the collected system statistics
	private SystemStatistics getStatistics()
	{
		// Reads the statistics manager from the engine's cache; _useNodeCounts is passed so the
		// manager knows whether node counts were enabled.
		Cache cache = _engine.getRTDMObjectFactory().getCache();
		StatisticsManager statsMgr = cache.getStatisticsManager();
		return statsMgr.getSystemStatistics(_useNodeCounts);
	}
	
	// Writes the statistics to the trace log
	private void logStats(Logger logger, SystemStatistics systemStatistics) {

		// Logs event counts, flow node counts and average flow latency in that order, each line
		// tagged with the job id.
		for(Map.Entry<String, Long> entry : systemStatistics.getEventCounts().entrySet()) {
			_logger.trace("Job ID: " + _jobId + " Name: " + entry.getKey() + " Type: " + HitCounterTypes.EVENT.toString() + " Count: " + entry.getValue());
		}

		for(Map.Entry<String, Long> entry : systemStatistics.getNodeCounts().entrySet()) {
			_logger.trace("Job ID: " + _jobId + " Name: " + entry.getKey() + " Type: " + HitCounterTypes.FLOW.toString() + " Count: " + entry.getValue());
		}

		for(Map.Entry<String, Double> entry : systemStatistics.getAverageFlowResponseTimeInMilliseconds().entrySet()) {
			_logger.trace("Job ID: " + _jobId + " Name: " + entry.getKey() + " Avg: " + entry.getValue());
		}
	}
	
	private void persistStats(PreparedStatement stmt, SystemStatistics systemStatistics) throws SQLException {
		
		// Writes one row per entry using the same statement; all eight parameters are set for
		// every row so no value carries over. Event rows use N/A for activity and method, and 0.0
		// for latency.
		for(Map.Entry<String, Long> entry : systemStatistics.getEventCounts().entrySet()) {
			int ndx = 1;
			stmt.setString(ndx++, String.valueOf(_jobId));
			stmt.setString(ndx++, entry.getKey());
			stmt.setString(ndx++, "N/A");
			stmt.setString(ndx++, "N/A");
			stmt.setString(ndx++, HitCounterTypes.EVENT.toString());
			stmt.setLong(ndx++, entry.getValue());
			stmt.setDouble(ndx++, 0.0);
			stmt.setTimestamp(ndx++, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		}
		
		// Flow node rows take the activity and method names from the activity map when the node is
		// listed there, otherwise N/A.
		Map<String, SystemStatistics.ActivityDetails> activityMap = systemStatistics.getActivityNameMap();
		for(Map.Entry<String, Long> entry : systemStatistics.getNodeCounts().entrySet()) {
			int ndx = 1;
			stmt.setString(ndx++, String.valueOf(_jobId));
			stmt.setString(ndx++, entry.getKey());
			if (activityMap.containsKey(entry.getKey())) {
				SystemStatistics.ActivityDetails detail = activityMap.get(entry.getKey());
				stmt.setString(ndx++, detail.getActivityName());
				stmt.setString(ndx++, detail.getActivityMethodName());
			}
			else {
				stmt.setString(ndx++, "N/A");
				stmt.setString(ndx++, "N/A");
			}
			stmt.setString(ndx++, HitCounterTypes.FLOW.toString());
			stmt.setLong(ndx++, entry.getValue());
			stmt.setDouble(ndx++, 0.0);
			stmt.setTimestamp(ndx++, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		}

		// Latency rows carry a hit count of 0 and the average in milliseconds in the latency
		// column, under a fixed type label.
		for (Map.Entry<String, Double> entry : systemStatistics.getAverageFlowResponseTimeInMilliseconds().entrySet()) {
			int ndx = 1;
			stmt.setString(ndx++, String.valueOf(_jobId));
			stmt.setString(ndx++, entry.getKey());
			stmt.setString(ndx++, "N/A");
			stmt.setString(ndx++, "N/A");
			stmt.setString(ndx++, "FLOW LATENCY (ms)");
			stmt.setLong(ndx++, 0);
			stmt.setDouble(ndx++, entry.getValue());
			stmt.setTimestamp(ndx++, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		}
	}

	private Connection getJDBCConnectionForResource(RTDMObjectFactory rtdmObjectFactory, String resourceName) throws SQLException {
		
		// The returned resource's details supply the driver class, server URL, connection options
		// and credentials.
		JDBCConnectionResource connectionResource = getConnectionResourceMetadata(rtdmObjectFactory.getCache(), resourceName);
		JDBCConnectionDetailsType connInfo = connectionResource.getDetails();
		String driver = connInfo.getDriverClassName();
		String url = connInfo.getServerURL();
		String connectStr = connInfo.getConOpts();
		String user = connInfo.getUser();
		String password = connInfo.getPassword();
		Properties props = new Properties();
		// The password is decrypted and sent only when a user is set; with no user, neither
		// credential goes into the properties.
		if (user != null) {
			props.put("user", user);
			if (password != null) {
				try {
					password = RDMCipher.decrypt(password);
				}
				catch (SasPasswordEncodingException e) {
					throw new RTDMException(e);
				}
				props.put("password", password);
			}
		}
		// Connection options are passed to the driver under the "constring" property.
		if (connectStr != null) {
			props.put("constring", connectStr);
		}

		return getJDBCConnection(driver, url, props);
	}

	private Connection getJDBCConnection(String driver, String url, Properties props) throws SQLException {
		
		try {
			// Loading the driver class registers it with DriverManager for drivers that register
			// themselves when loaded; a missing class becomes an RTDMException and sets
			// _errorMessage.
			Class.forName(driver);
			return DriverManager.getConnection(url, props);
		} catch (ClassNotFoundException ex) {
			_errorMessage = "JDBC driver \"" + driver + "\" not found.";
			_logger.error(_errorMessage, ex);
			throw new RTDMException(_errorMessage, ex);
		}
	}

	private JDBCConnectionResource getConnectionResourceMetadata(Cache distributedCache, String connectionResourceName) {
		
		// Returns null when the name is not in the cache or when its metadata is not a JDBC
		// connection resource.
		Resource resource = distributedCache.getResource(connectionResourceName);
		if (null == resource) {
			if (_logger.isTraceEnabled()) {
				_logger.trace("JDBC Library Resource \"" + connectionResourceName + "\" not found");
			}
			return null;
		}

		SystemResourceDefinitionType resourceXML = resource.getMetadata();

		if (resourceXML.getType() == SystemResourceTypes.JDBC_CONNECTION_RESOURCE) {
			return (JDBCConnectionResource) resourceXML;
		}
		else {
			if (_logger.isTraceEnabled()) {
				_logger.trace("JDBC Connection Resource \"" + connectionResourceName + "\" not found");
			}
			return null;
		}
	}
}
