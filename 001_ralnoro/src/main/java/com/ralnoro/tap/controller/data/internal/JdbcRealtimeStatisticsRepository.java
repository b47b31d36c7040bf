/*
 * Persists and queries timed statistics samples across four tables: event counts, node counts and
 * flow responses, all recorded per engine, plus activity names, recorded per sample time. Writes
 * go one row per map entry through a single JdbcTemplate update each, and newSystemStatistics fans
 * one SystemStatistics snapshot out to all four writers. Reads choose one of three statement
 * variants depending on which time bounds are non-null, then fold the result rows into a map keyed
 * by the trimmed name in column 1. Pruning deletes rows before a cut-off time, either given
 * directly or derived from a number of days, and clearAllData empties all four tables.
 */
package com.ralnoro.tap.controller.data.internal;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.data.RealtimeStatisticsRepository;
import com.ralnoro.tap.controller.monitor.SystemStatistics;
import com.ralnoro.tap.controller.monitor.SystemStatistics.ActivityDetails;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JdbcRealtimeStatisticsRepository extends JdbcRepositoryBase implements RealtimeStatisticsRepository
{
    private static final Logger _logger = LogManager.getLogger(JdbcRealtimeStatisticsRepository.class);

    /**
     * Statement keys resolved by getSQLString against a TABLE key; the single
     * SQL_INSERT_STAT_SAMPLE and SQL_DELETE_ALL keys are reused across several tables, while each
     * read and each dated delete has its own key.
     */
    private enum SQL_STRINGS {
        SQL_INSERT_STAT_SAMPLE,
        SQL_GET_AGGREGATED_EVENT_COUNT, SQL_GET_AGGREGATED_EVENT_COUNT_SINCE, SQL_GET_AGGREGATED_EVENT_COUNT_BETWEEN,
        SQL_INSERT_ACTIVITY_NAME_SAMPLE,
        SQL_GET_AGGREGATED_ACTIVITY, SQL_GET_AGGREGATED_ACTIVITY_SINCE, SQL_GET_AGGREGATED_ACTIVITY_BETWEEN,
        SQL_GET_AGGREGATED_NODE_COUNT, SQL_GET_AGGREGATED_NODE_COUNT_SINCE, SQL_GET_AGGREGATED_NODE_COUNT_BETWEEN,
        SQL_GET_AGGREGATED_RESPONSE, SQL_GET_AGGREGATED_RESPONSE_SINCE, SQL_GET_AGGREGATED_RESPONSE_BETWEEN,
        SQL_DELETE_EVENT_COUNT_BEFORE, SQL_DELETE_ACTIVITY_BEFORE, SQL_DELETE_NODE_COUNT_BEFORE, SQL_DELETE_RESPONSE_BEFORE,
        SQL_DELETE_ALL
 }
    /**
     * One key per sample table; every method pairs its statement key with exactly one of these.
     */
    private enum TABLE { TABLE_SAMPLEEVENTCOUNT, TABLE_SAMPLEACTIVITYNAME, TABLE_SAMPLENODECOUNT, TABLE_SAMPLEFLOWRESPONSE }

    public JdbcRealtimeStatisticsRepository(DataSource dataSource, String schemaName) throws DatatypeConfigurationException
    {
        super(JdbcRealtimeStatisticsRepository.class, dataSource, schemaName);
    }

    @Override
    public void newEventCount(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, String name, long count)
    {
        // Binds address, port, start, end, name and count in that order, so the insert statement
        // for this table must expect six parameters in this sequence.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_INSERT_STAT_SAMPLE, TABLE.TABLE_SAMPLEEVENTCOUNT),
                                 engineInfo.getAddress(), engineInfo.getPort(), toTimestamp(startTime), toTimestamp(endTime), name, count);
    }

    @Override
    public void newEventCounts(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Long> eventCounts)
    {
        // Each entry is a separate update with no batching; an empty map writes nothing, and if
        // one insert throws, the rows already written by this loop stay in place.
        for (Map.Entry<String, Long> entry : eventCounts.entrySet())
        {
            newEventCount(engineInfo, startTime, endTime, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Map<String, Long> getEventCounts(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime)
    {
        if (_logger.isTraceEnabled()) _logger.trace("Getting EventCounts: " + startTime + " " + endTime);

        SQL_STRINGS sqlString;
        Object[] parameters;

        // The statement variant depends on which bounds are set: no start time aggregates over
        // every row with no parameters; a start time without an end time uses the SINCE form with
        // one timestamp; and both bounds use the BETWEEN form with two timestamps, start first. A
        // null start time ignores any end time.
        if (startTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_EVENT_COUNT;
            parameters = new Object[0];
        }
        else if (endTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_EVENT_COUNT_SINCE;
            parameters = new Object[] { toTimestamp(startTime) };

        }
        else
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_EVENT_COUNT_BETWEEN;
            parameters = new Object[] { toTimestamp(startTime), toTimestamp(endTime) };
        }

        if (_logger.isTraceEnabled()) _logger.trace("Parameters: " + parameters);

        return getJdbcTemplate().query
        (
            getSQLString(sqlString, TABLE.TABLE_SAMPLEEVENTCOUNT), parameters,
            new ResultSetExtractor<Map<String, Long>>()
            {
                @Override
                public Map<String, Long> extractData(ResultSet resultSet) throws SQLException, DataAccessException
                {
                    // Rows are folded into a HashMap keyed by the trimmed name, so if two rows
                    // share a name, the later row's value replaces the earlier one; no rows gives
                    // an empty map.
                    Map<String, Long> retVal = new HashMap<>();

                    while (resultSet.next())
                    {
                        if (_logger.isTraceEnabled()) _logger.trace("Retrieved " + resultSet.getString(1) + " " + resultSet.getLong(2));

                        retVal.put(trimString(resultSet.getString(1)), resultSet.getLong(2));
                    }

                    return retVal;
                }
            }
        );
    }

    @Override
    public void newNodeCount(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, String name, long count)
    {
        // The same insert key as event counts, but resolved against the node count table, with the
        // identical six-parameter order.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_INSERT_STAT_SAMPLE, TABLE.TABLE_SAMPLENODECOUNT),
                                 engineInfo.getAddress(), engineInfo.getPort(), toTimestamp(startTime), toTimestamp(endTime), name, count);
    }

    @Override
    public void newNodeCounts(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Long> nodeCounts)
    {
        // One update per entry, as with event counts; nothing is written for an empty map.
        for (Map.Entry<String, Long> entry : nodeCounts.entrySet())
        {
            newNodeCount(engineInfo, startTime, endTime, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Map<String, Long> getNodeCounts(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime)
    {
        if (_logger.isTraceEnabled()) _logger.trace("Getting NodeCounts: " + startTime + " " + endTime);

        SQL_STRINGS sqlString;
        Object[] parameters;

        // The bounds select the variant in the same way as getEventCounts: all rows, SINCE with
        // the start time, or BETWEEN with start and end.
        if (startTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_NODE_COUNT;
            parameters = new Object[0];
        }
        else if (endTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_NODE_COUNT_SINCE;
            parameters = new Object[] { toTimestamp(startTime) };

        }
        else
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_NODE_COUNT_BETWEEN;
            parameters = new Object[] { toTimestamp(startTime), toTimestamp(endTime) };
        }

        if (_logger.isTraceEnabled()) _logger.trace("Parameters: " + parameters);

        return getJdbcTemplate().query
        (
            getSQLString(sqlString, TABLE.TABLE_SAMPLENODECOUNT), parameters,
            new ResultSetExtractor<Map<String, Long>>()
            {
                @Override
                public Map<String, Long> extractData(ResultSet resultSet) throws SQLException, DataAccessException
                {
                    Map<String, Long> retVal = new HashMap<>();

                    while (resultSet.next())
                    {
                        if (_logger.isTraceEnabled()) _logger.trace("Retrieved " + resultSet.getString(1) + " " + resultSet.getLong(2));

                        // Column 1 is the trimmed node name and column 2 the count; a repeated
                        // name keeps the value from the last row read.
                        retVal.put(trimString(resultSet.getString(1)), resultSet.getLong(2));
                    }

                    return retVal;
                }
            }
        );
    }

    @Override
    public void newFlowResponse(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, String name, double response)
    {
        // The last bound value is a double here rather than a long; otherwise the parameter order
        // matches the other sample inserts.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_INSERT_STAT_SAMPLE, TABLE.TABLE_SAMPLEFLOWRESPONSE),
                                 engineInfo.getAddress(), engineInfo.getPort(), toTimestamp(startTime), toTimestamp(endTime), name, response);
    }

    @Override
    public void newFlowResponses(EngineInfo engineInfo, XMLGregorianCalendar startTime, XMLGregorianCalendar endTime, Map<String, Double> flowResponses)
    {
        // Each average response time is written as its own row, in map iteration order.
        for (Map.Entry<String, Double> entry : flowResponses.entrySet())
        {
            newFlowResponse(engineInfo, startTime, endTime, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Map<String, Double> getFlowResponses(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime)
    {
        if (_logger.isTraceEnabled()) _logger.trace("Getting FlowResponses: " + startTime + " " + endTime);

        SQL_STRINGS sqlString;
        Object[] parameters;

        // The same three-way choice of statement as the other readers, driven by whether the start
        // and end times are null.
        if (startTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_RESPONSE;
            parameters = new Object[0];
        }
        else if (endTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_RESPONSE_SINCE;
            parameters = new Object[] { toTimestamp(startTime) };

        }
        else
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_RESPONSE_BETWEEN;
            parameters = new Object[] { toTimestamp(startTime), toTimestamp(endTime) };
        }

        if (_logger.isTraceEnabled()) _logger.trace("Parameters: " + parameters);

        return getJdbcTemplate().query
        (
            getSQLString(sqlString, TABLE.TABLE_SAMPLEFLOWRESPONSE), parameters,
            new ResultSetExtractor<Map<String, Double>>()
            {
                @Override
                public Map<String, Double> extractData(ResultSet resultSet) throws SQLException, DataAccessException
                {
                    Map<String, Double> retVal = new HashMap<>();

                    while (resultSet.next())
                    {
                        if (_logger.isTraceEnabled()) _logger.trace("Retrieved " + resultSet.getString(1) + " " + resultSet.getLong(2));

                        // Column 2 is read as a double, so the map holds the aggregated response
                        // values without rounding to a whole number.
                        retVal.put(trimString(resultSet.getString(1)), resultSet.getDouble(2));
                    }

                    return retVal;
                }
            }
        );
    }

    @Override
    public void newActivityName(XMLGregorianCalendar sampleTime, String nodeName, String activityName, String activityMethodName)
    {
        // Binds the sample time, node name, activity name and method name, in that order. The
        // method name goes through truncateString with a limit of 256 before it is stored; the
        // other strings are stored as given.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_INSERT_ACTIVITY_NAME_SAMPLE, TABLE.TABLE_SAMPLEACTIVITYNAME),
                                 toTimestamp(sampleTime), nodeName, activityName, truncateString(activityMethodName, 256));
    }

    @Override
    public void newActivityNames(XMLGregorianCalendar sampleTime, Map<String, ActivityDetails> activityNames)
    {
        // The map key is the node name, and the ActivityDetails value supplies the activity and
        // method names for each row.
        for (Map.Entry<String, ActivityDetails> entry : activityNames.entrySet())
        {
            newActivityName(sampleTime, entry.getKey(), entry.getValue().getActivityName(), entry.getValue().getActivityMethodName());
        }
    }

    @Override
    public Map<String, ActivityDetails> getActivityNames(XMLGregorianCalendar startTime, XMLGregorianCalendar endTime)
    {
        if (_logger.isTraceEnabled()) _logger.trace("Getting ActivityNames: " + startTime + " " + endTime);

        SQL_STRINGS sqlString;
        Object[] parameters;

        // Activity reads follow the same null-driven choice between the all, SINCE and BETWEEN
        // statements.
        if (startTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_ACTIVITY;
            parameters = new Object[0];
        }
        else if (endTime == null)
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_ACTIVITY_SINCE;
            parameters = new Object[] { toTimestamp(startTime) };

        }
        else
        {
            sqlString = SQL_STRINGS.SQL_GET_AGGREGATED_ACTIVITY_BETWEEN;
            parameters = new Object[] { toTimestamp(startTime), toTimestamp(endTime) };
        }

        if (_logger.isTraceEnabled()) _logger.trace("Parameters: " + parameters);

        return getJdbcTemplate().query
        (
            getSQLString(sqlString, TABLE.TABLE_SAMPLEACTIVITYNAME), parameters,
            new ResultSetExtractor<Map<String, ActivityDetails>>()
            {
                @Override
                public Map<String, ActivityDetails> extractData(ResultSet resultSet) throws SQLException, DataAccessException
                {
                    Map<String, ActivityDetails> retVal = new HashMap<>();

                    while (resultSet.next())
                    {
                        if (_logger.isTraceEnabled()) _logger.trace("Retrieved " + resultSet.getString(1) + " " +
                                                                    resultSet.getString(2) + " " + resultSet.getString(3) + " " + resultSet.getTimestamp(4));

                        trimString(resultSet.getString(1));

                        // Each row is keyed by the trimmed node name in column 1, and its value
                        // holds the trimmed activity name from column 2 and the trimmed method
                        // name from column 3; column 4 is only logged. A node that appears in
                        // several rows keeps the details from the last row.
                        retVal.put(trimString(resultSet.getString(1)), new ActivityDetails(trimString(resultSet.getString(2)), trimString(resultSet.getString(3))));
                    }

                    return retVal;
                }
            }
        );
    }

    @Override
    public void newSystemStatistics(EngineInfo engineInfo, SystemStatistics systemStatistics)
    {
        // The snapshot's start and end times are read once and shared by all four writes, so the
        // rows written from one snapshot carry the same interval.
        XMLGregorianCalendar startTime = systemStatistics.getStartTime();
        XMLGregorianCalendar endTime = systemStatistics.getEndTime();

        newEventCounts(engineInfo, startTime, endTime, systemStatistics.getEventCounts());
        newNodeCounts(engineInfo, startTime, endTime, systemStatistics.getNodeCounts());
        // Activity names carry no interval or engine, so they are stamped with the snapshot's end
        // time as their sample time.
        newActivityNames(endTime, systemStatistics.getActivityNameMap());
        newFlowResponses(engineInfo, startTime, endTime, systemStatistics.getAverageFlowResponseTimeInMilliseconds());
    }

    @Override
    public void deleteEventCountsBefore(XMLGregorianCalendar endTime)
    {
        // Removes event count rows dated before the given time, using the statement that
        // getSQLString returns for this key and table.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_EVENT_COUNT_BEFORE, TABLE.TABLE_SAMPLEEVENTCOUNT),
                                 toTimestamp(endTime));
    }

    @Override
    public void deleteNodeCountsBefore(XMLGregorianCalendar endTime)
    {
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_NODE_COUNT_BEFORE, TABLE.TABLE_SAMPLENODECOUNT),
                                 toTimestamp(endTime));
    }

    @Override
    public void deleteFlowResponsesBefore(XMLGregorianCalendar endTime)
    {
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_RESPONSE_BEFORE, TABLE.TABLE_SAMPLEFLOWRESPONSE),
                                 toTimestamp(endTime));
    }

    @Override
    public void deleteActivityNamesBefore(XMLGregorianCalendar sampleTime)
    {
        // Activity name rows have only a sample time, so the cut-off is bound against that single
        // value.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_ACTIVITY_BEFORE, TABLE.TABLE_SAMPLEACTIVITYNAME),
                                 toTimestamp(sampleTime));
    }

    @Override
    public void deleteRecordsBefore(XMLGregorianCalendar cutOff)
    {
        // Runs four independent deletes in this order; if one throws, the tables already pruned
        // stay pruned and the remaining tables are not touched.
        deleteEventCountsBefore(cutOff);
        deleteActivityNamesBefore(cutOff);
        deleteNodeCountsBefore(cutOff);
        deleteFlowResponsesBefore(cutOff);
    }

    @Override
    public void clearRecordsOlderThan(int days)
    {
        // The cut-off comes from getTimestampOlderThan(days) and is then applied to all four
        // tables through deleteRecordsBefore.
        XMLGregorianCalendar cutOff = getTimestampOlderThan(days);

        if (_logger.isTraceEnabled()) _logger.trace("Cut off date time is: " + cutOff.toXMLFormat());

        deleteRecordsBefore(cutOff);
    }

    private void clearAllEventCounts()
    {
        // The shared SQL_DELETE_ALL key deletes every row, resolved here against the event count
        // table.
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_ALL, TABLE.TABLE_SAMPLEEVENTCOUNT));
    }

    private void clearAllActivityNames()
    {
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_ALL, TABLE.TABLE_SAMPLEACTIVITYNAME));
    }

    private void clearAllNodeCounts()
    {
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_ALL, TABLE.TABLE_SAMPLENODECOUNT));
    }

    private void clearAllFlowResponses()
    {
        getJdbcTemplate().update(getSQLString(SQL_STRINGS.SQL_DELETE_ALL, TABLE.TABLE_SAMPLEFLOWRESPONSE));
    }

    @Override
    public void clearAllData()
    {
        // Empties the tables one after another in this order; a failure partway leaves the tables
        // that were already cleared empty.
        clearAllEventCounts();
        clearAllActivityNames();
        clearAllNodeCounts();
        clearAllFlowResponses();
    }
}
