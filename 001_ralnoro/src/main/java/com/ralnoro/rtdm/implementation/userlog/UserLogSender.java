package com.ralnoro.rtdm.implementation.userlog;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.RTDMObjectFactory;
import com.ralnoro.rtdm.implementation.TableAccessManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * UserLogSender is responsible for writing user log messages to the user log table
 * through the resource associated with this UserLogSender instance.
 */
public class UserLogSender 
{
	/** User Log table name */
	private static final String TABLE_NAME = "ds_user_log";

	/** User Log column - the actual message to store */
	private static final String COL_LOG_MSG = "log_msg";

	/** User Log column - correlationId of the message that is being logged */
	private static final String COL_CORRELATION_ID = "correlation_id";

	/** Logger instance for UserLogSender. */
	private final static Logger _logger = LogManager.getLogger(UserLogSender.class);

	/** RTDMObjectFactory instance */
    private final RTDMObjectFactory _rtdmObjectFactory;

    /** Table access manager instance. */
    private final TableAccessManager _table_mgr;

	/** name of the resource for user logging */
	private final String _userLogResourceName;
	
	/** database schema to use for writing to the user log*/
	private final String _schema;
	
	/**
	 * Constructor
	 * 
	 * @param userLogResourceName Name of the resource for user logging
	 * @param rtdmObjectFactory of the RTDM instance
	 * @param schema to use for writing to the user log
	 */	
	public UserLogSender(String userLogResourceName, RTDMObjectFactory rtdmObjectFactory, String schema)
	{
    	_rtdmObjectFactory = rtdmObjectFactory;
    	_userLogResourceName = userLogResourceName;
	    _table_mgr = new TableAccessManager(_rtdmObjectFactory.getCache());
		// A blank or whitespace-only schema becomes null, which the insert is given as "no
		// schema".
		if ((schema == null) || (schema.trim().equals("")))
		{
			_schema = null;
		}
		else
		{
			_schema = schema.trim();
		}
	}

	/**
	 * Constructor
	 * 
	 * @param userLogResourceName Name of the resource for user logging
	 * @param schema to use for writing to the user log
	 * @param engine the user log will be used with
	 */
	public UserLogSender(String userLogResourceName, String schema, Engine engine)
	{
		this(userLogResourceName, engine.getRTDMObjectFactory(), schema);
	}
		
	/**
	 * Insert a user log message record into the user log table
	 * 
	 * @param correlation_id The correlationId of the message being logged
	 * @param message The message to be logged as XML
	 * @throws RTDMException If an error occurs trying to insert the user log message
	 */
	public void send(String correlation_id, String message) throws RTDMException
	{	
		//build RTDMTable to hold user log message
		RTDMTable table = new RTDMTable();
		// Column order must match the order of values added to the row below.
		table.columnAdd(COL_CORRELATION_ID, DataTypes.STRING);
		table.columnAdd(COL_LOG_MSG, DataTypes.STRING);
		List<Object> inData = new ArrayList<Object>();
		inData.add(correlation_id);
		inData.add(message);
		table.rowAdd(inData);
        
		//insert through table access manager
		_table_mgr.insert(_rtdmObjectFactory, _userLogResourceName, _schema, TABLE_NAME, table);
        
		if (_logger.isDebugEnabled())
		{
			// Logs "null ." as the prefix when no schema is set.
			_logger.debug("Sending User Log data to " + _schema + " ." + TABLE_NAME);
		}
        
		if (_logger.isTraceEnabled())
		{
			// Trace logs the full XML message, which may be large.
			_logger.trace("Sending User Log message: " + message);
		}
	}
}
