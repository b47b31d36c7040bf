/*
 * Runs a flow by calling one stored procedure through JDBC rather than walking nodes. The call
 * string is built once in the constructor. It has one placeholder for each request variable and
 * each reply variable, plus two more that carry an encoded context in and out. execute acquires a
 * connection handle and starts at a random pool from its list. It binds inputs, registers outputs,
 * runs the call and copies the reply into the execution context. On connection-type failures it
 * moves round the pool list until every pool has been tried once.
 */
package com.ralnoro.rtdm.implementation.engine;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.VariableListLoader;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.rtdm.implementation.RTDMToSQLTypeMappings;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2Activity;
import com.ralnoro.rtdm.implementation.activity.sasactivity.DS2ObjectEncoding;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionHandle;
import com.ralnoro.rtdm.implementation.resource.JDBCConnectionPool;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Random;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class DS2Flow implements FlowExecutionInterface, Serializable {
	private static final long serialVersionUID = 8409004322350698993L;
	/**
	 * Resource name looked up through the object factory in execute; whatever is returned under it
	 * is cast to JDBCConnectionHandle.
	 */
	public static final String DS2FLOWRESOURCENAME = "$SAS_Activity_Resource";
	/**
	 * Static and shared by every instance, so it is not part of the serialized state.
	 */
	private static final RTDMToSQLTypeMappings mappings = new RTDMToSQLTypeMappings();

	private final FlowDefinition _flowMetadata;
	private final EventDefinition _eventMetadata;
	private final String _name;
	/**
	 * Fixed call text such as "{call E.onMidtierEvent(?,?,?)}", where E is the event name; only
	 * the placeholder count depends on the metadata.
	 */
	private final String _sql;

	/**
	 * Constructor
	 * 
	 * @param ic
	 *            FlowInitializationContext
	 * @param flowMetadata
	 *            {@link FlowDefinition}
	 * @param eventMetadata
	 *            {@link EventDefinition}
	 */
	public DS2Flow(FlowInitializationContext ic, FlowDefinition flowMetadata, EventDefinition eventMetadata) {
		_flowMetadata = flowMetadata;
		_eventMetadata = eventMetadata;
		_name = flowMetadata.getName();
		// With 3 request and 2 reply variables the count is 3+2+2=7, giving seven placeholders:
		// 1-3 inputs, 4-5 outputs, 6 context in, 7 context out.
		_sql = "{call " +
				_eventMetadata.getName() +
				"."+"onMidtierEvent" +
				hooks((eventMetadata.getRequestMessage().getVariables().size() + eventMetadata.getReplyMessage().getVariables().size() + 2)) +
				"}";
	}

	// Return a string with a ? for the parameter count, comma delimited
	private String hooks(int nParms) {
		// A count of zero or less yields an empty parameter list "()".
		if (nParms <= 0)
			return("()");
		String result = new String("(?");
		// The first "?" is already written, so the loop adds nParms-1 more; for 3 this gives
		// "(?,?,?)".
		for (int i = 1; i < nParms; i++) {
			result = result + ",?";
		}
		return(result.concat(")"));
	}

	/**
	 * @see FlowExecutionInterface#getName()
	 */
	@Override
	public final String getName() {
		return _name;
	}

	/**
	 * @see FlowExecutionInterface#getFlowMetadata()
	 */
	@Override
	public FlowDefinition getFlowMetadata() {
		return _flowMetadata;
	}

	/**
	 * @see FlowExecutionInterface#getEventMetadata()
	 */
	@Override
	public EventDefinition getEventMetadata() {
		return _eventMetadata;
	}

	/**
	 * @see FlowExecutionInterface#getEventName()
	 */
	@Override
	public String getEventName() {
		return _flowMetadata.getEventName();
	}

	@Override
	public String toString() {
		return "Flow: " + getName();
	}

	/**
	 * @see FlowExecutionInterface#execute(FlowExecutionContext)
	 */
	@Override
	public void execute(FlowExecutionContext context) {
		JDBCConnectionPool.PoolData connection_pool;
		JDBCConnectionHandle connHandle = (JDBCConnectionHandle) context.getRTDMObjectFactory().resourceAcquire(DS2FLOWRESOURCENAME);

		if (connHandle == null) {
			throw new RTDMException("Missing required resource \"" + DS2FLOWRESOURCENAME + "\" used for executing DS@ Flows");
		}
		boolean retry = true;
		Exception ex = null;
		List<JDBCConnectionPool.PoolData> resourceList = connHandle.getConnectionPools();
		int resource_index = 0;
		if (resourceList.size() > 0) {
			// A random starting pool spreads calls across the pools.
			resource_index = new Random().nextInt(resourceList.size());
		}
		// Remembered so the loop can tell when it has wrapped round to the pool it began with.
		int start_resource_index = resource_index;
		connection_pool = null;
		while (retry) {
			connection_pool = resourceList.get(resource_index); // use the resource index
			try (Connection conn = connection_pool.getDataSource().getConnection()) {
				try(CallableStatement cs = conn.prepareCall(_sql)) {
					DS2Activity.setInputVariables(
							cs, context.getEventVariableList(), _eventMetadata.getRequestMessage().getVariables());
					DS2Activity.registerOutputVariables(
							_eventMetadata.getRequestMessage().getVariables().size(),
							cs, _eventMetadata.getReplyMessage().getVariables()
					);
					// One past the last reply variable; with 3 request and 2 reply variables this
					// is 6, and the post-increment leaves 7 for the returned context.
					int contextIndex = (_eventMetadata.getRequestMessage().getVariables().size() + _eventMetadata.getReplyMessage().getVariables().size() + 1);
					mappings.setData(cs, DataTypes.STRING, DS2ObjectEncoding.encodeContext(context.getDS2Settings()), contextIndex++, false);
					// The last placeholder gets no input value; it is read back with getString at
					// the same index when data collection is on.
					mappings.setData(cs, DataTypes.STRING, null, contextIndex, true);
					cs.execute();
					// Cleared right after the call runs, so a failure while reading outputs is
					// rethrown below instead of being retried on another pool.
					retry = false;
					VariableList reply = VariableListLoader.createVariableList(_eventMetadata.getReplyMessage().getVariables());
					DS2Activity.getOutputValues(
							_eventMetadata.getRequestMessage().getVariables().size(),
							cs, reply, _eventMetadata.getReplyMessage().getVariables()
					);
					if (context.isDataCollectionEnabled()) {
						FlowExecutionContext.DS2Outputs ds2Outputs = DS2ObjectEncoding.decodeContext(cs.getString(contextIndex));
						DS2ObjectEncoding.decodeContext(ds2Outputs, context);
					}
					context.setEventResponseValuesFromVariableList(reply);
				}
			} catch (SQLException e) {
				ex = e;
			} catch (COMM_FAILURE e) {
				ex = e;
			} catch (OBJECT_NOT_EXIST e) {
				ex = e;
			} catch (IllegalStateException e) {
				// Only a closed pool is recovered; any other IllegalStateException propagates
				// unchanged.
				if (!e.getMessage().contains("Pool not open")) {
					throw e;
				} else {
					// the pool is closed, so reload the pool list and start over from a new pool
					resourceList = connHandle.getConnectionPools();
					resource_index = new Random().nextInt(resourceList.size());
					start_resource_index = resource_index;
				}
			}
			// Reached only for the three caught connection and SQL exception types. A closed-pool
			// restart leaves ex null and simply loops again.
			if (ex != null) { // We got an exception so reset the lost pool
				if (!retry) throw new RTDMException(ex); // failed after execute, so no pool switch
				connHandle.resetConnectionPool(connection_pool);
				// With 3 pools and a start of 1, failures try 1, then 2, then 0; wrapping back to
				// 1 gives up with the last exception.
				resource_index = (resource_index + 1) % resourceList.size();
				if (resource_index == start_resource_index) {
					throw new RTDMException(ex);
				} else {
					// The stack trace of the failure is logged only at debug level; otherwise just
					// the URLs are logged.
					if (context.getLogger().isDebugEnabled()) {
						context.getLogger().warn("Warning executing Activity " + getName()
								+ " using JDBC Connection resource " + connHandle.getResourceName()
								+ " using Server URL " + connection_pool.getServerURL()
								+ " trying " + resourceList.get(resource_index).getServerURL(), ex);
					} else {
						context.getLogger().warn("Warning executing Activity " + getName()
								+ " using JDBC Connection resource " + connHandle.getResourceName()
								+ " using Server URL " + connection_pool.getServerURL()
								+ " trying " + resourceList.get(resource_index).getServerURL());
					}
					ex = null;
				}
			}
		}
	}
	@Override
	public boolean isDS2Flow() {
		return true;
	}
}
