/*
 * Stores and reads batch jobs, each engine's run status for a job, and the statistics gathered for
 * it, using Spring's JdbcTemplate over the given DataSource. Each method fetches its statement
 * through the inherited getSQLString, passing an SQL_STRINGS key and the TABLE constants it
 * touches, then binds positional parameters in the order that statement expects. A job row comes
 * from newJob. Each engine that runs the job gets a status row from markStarted, which later
 * receives counts and is marked complete or errored. Event counts, node counts and flow responses
 * are kept per job and engine, while activity names are kept per job only. Reads and deletes come
 * in two forms, one keyed by job id plus engine address and port and one covering every engine of
 * the job.
 */
package com.ralnoro.tap.controller.data.internal;

import com.ralnoro.tap.controller.batch.EngineInfo;
import com.ralnoro.tap.controller.batch.Job;
import com.ralnoro.tap.controller.batch.JobStatistics;
import com.ralnoro.tap.controller.batch.JobStatus;
import com.ralnoro.tap.controller.data.JobRepository;
import com.ralnoro.tap.controller.monitor.SystemStatistics.ActivityDetails;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * JdbcTemplate implementation of JobRepository interface
 */
public class JdbcJobRepository extends JdbcRepositoryBase implements JobRepository {

    /**
     * Keys for every statement this repository runs. getSQLString pairs a key with TABLE constants
     * to produce the statement text, so the order in which each caller binds its parameters must
     * match that text.
     */
    private static enum SQL_STRINGS {
        SQL_MAX_JOBID,
        SQL_INSERT_JOB,
        SQL_SELECT_JOB_BY_ID,
        SQL_INSERT_JOBSTATUS_STARTED,
        SQL_SELECT_JOBSTATUS_BY_ID,
        SQL_SELECT_JOBS_LEFTJOIN_JOBSTATUS_NOT_STARTED,
        SQL_UPDATE_JOBSTATUS_COMPLETE,
        SQL_UPDATE_JOBSTATUS_ERROR_COMPLETE,
        SQL_SELECT_JOBSTATUS_NOT_COMPLETE,
        SQL_UPDATE_JOBSTATUS_COUNTS,
        SQL_SELECT_JOBSTATUS_BY_ID_ENGINE,
        SQL_SELECT_AGGREGATED_JOBSTATUS_BY_ID,
        SQL_INSERT_EVENTCOUNT,
        SQL_INSERT_ACTIVITYNAME,
        SQL_INSERT_NODECOUNT,
        SQL_INSERT_FLOWRESPONSE,
        SQL_SELECT_EVENTCOUNT_BY_ID_ENGINE,
        SQL_SELECT_EVENTCOUNT_BY_ID,
        SQL_SELECT_ACTIVITYNAME_BY_ID,
        SQL_SELECT_NODECOUNT_BY_ID_ENGINE,
        SQL_SELECT_NODECOUNT_BY_ID,
        SQL_SELECT_FLOWRESPONSE_BY_ID_ENGINE,
        SQL_SELECT_FLOWRESPONSE_BY_ID,
        SQL_DELETE_EVENTCOUNT_BY_ID_ENGINE,
        SQL_DELETE_EVENTCOUNT_BY_ID,
        SQL_DELETE_ACTIVITYNAME_BY_ID,
        SQL_DELETE_NODECOUNT_BY_ID_ENGINE,
        SQL_DELETE_NODECOUNT_BY_ID,
        SQL_DELETE_FLOWRESPONSE_BY_ID_ENGINE,
        SQL_DELETE_FLOWRESPONSE_BY_ID,
        SQL_DELETE_JOBSTATUS_BY_ID_ENGINE,
        SQL_DELETE_JOBSTATUS_BY_ID,
        SQL_DELETE_JOB_BY_ID
    }

    /**
     * Logical tables handed to getSQLString next to a statement key. A statement over two tables
     * is given both, as in getQueuedJobs.
     */
    private static enum TABLE {
        TABLE_JOB,
        TABLE_JOBSTATUS,
        TABLE_JOBEVENTCOUNT,
        TABLE_JOBACTIVITYNAME,
        TABLE_JOBNODECOUNT,
        TABLE_JOBFLOWRESPONSE
    }


    /**
     * The class object, data source and schema name all go to the base class, which supplies
     * getJdbcTemplate and the statement lookup used by every method below.
     */
    public JdbcJobRepository(DataSource dataSource, String schemaName) throws DatatypeConfigurationException {
        super(JdbcJobRepository.class, dataSource, schemaName);
    }

    /**
     * Reads the largest stored job id and adds one, so a stored maximum of 41 gives 42. The query
     * result is read as an Integer and widened to long on return.
     */
    public long getNextJobId() {
        int maxId = getJdbcTemplate().queryForObject(
                getSQLString(SQL_STRINGS.SQL_MAX_JOBID, TABLE.TABLE_JOB), Integer.class);
        ++maxId;
        return maxId;
    }

    @Override
    public long newJob(String eventName,
                       String inLibraryName, String inTableName,
                       String outLibraryName, String outTableName,
                       String statsLibraryName, String statsTableName,
                       boolean overwriteOutput, boolean isMultithreaded, Job.TimeZoneOverride tzOverride, String tzGlobal) {
        // The id is computed by a separate query before the insert, and that same value is both
        // bound into the new row and returned to the caller.
        long id = getNextJobId();
        // Both flags are stored as 1 or 0 and the time-zone override as its toString text. getJob
        // reads them back with getBoolean and TimeZoneOverride.valueOf, so the stored text must be
        // the name of an enum constant or the read will throw.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_INSERT_JOB, TABLE.TABLE_JOB),
                new Object[] {
                        id,
                        eventName,
                        inLibraryName, inTableName,
                        outLibraryName, outTableName,
                        statsLibraryName, statsTableName,
                        overwriteOutput?1:0, isMultithreaded?1:0, tzOverride.toString(), tzGlobal });
        return id;
    }

    @Override
    public Job getJob(long id) {
        List<Job> list = getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_JOB_BY_ID, TABLE.TABLE_JOB),
                new Object[]{id},
                new RowMapper<Job>() {
                    public Job mapRow(ResultSet rs, int rowNum) throws SQLException {
                        // Columns are read by position 1 to 13 and must follow the select list of
                        // SQL_SELECT_JOB_BY_ID: id, event name, the input, output and statistics
                        // library/table pairs, the two flags, the override, the global zone and
                        // the creation timestamp. Every string passes through trimString.
                        Job o = new Job(rs.getLong(1),
                                trimString(rs.getString(2)),
                                trimString(rs.getString(3)), trimString(rs.getString(4)),
                                trimString(rs.getString(5)), trimString(rs.getString(6)),
                                trimString(rs.getString(7)), trimString(rs.getString(8)),
                                rs.getBoolean(9), rs.getBoolean(10), Job.TimeZoneOverride.valueOf(trimString(rs.getString(11))), trimString(rs.getString(12)),
                                fromTimestamp(rs.getTimestamp(13)));
                        return o;
                    }
                });

        // A missing row yields null rather than an exception, and both public getJobStatus methods
        // use that null to reject an unknown id. If several rows match, only the first is used.
        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public void markStarted(long id, EngineInfo engineInfo) {
        // Inserts this job's status row for one engine, keyed by id, engine address and port. The
        // per-engine updates, reads and deletes below locate the row by those same three values.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_INSERT_JOBSTATUS_STARTED, TABLE.TABLE_JOBSTATUS),
                new Object[] {id, engineInfo.getAddress(), engineInfo.getPort(), 0});
    }

    @Override
    public List<EngineInfo> getEngineInfoForJob(long id) {
        // Returns one EngineInfo per status row of the job, built from address and port, which
        // amounts to each engine recorded by markStarted. The list is empty when the job has not
        // started anywhere.
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_JOBSTATUS_BY_ID, TABLE.TABLE_JOBSTATUS),
                new Object[]{id},
                new RowMapper<EngineInfo>() {
                    public EngineInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return new EngineInfo(trimString(rs.getString(1)), rs.getInt(2));
                    }
                });
    }

    @Override
    public long[] getQueuedJobs() {
        // The statement reads the job and status tables together. Only the first column of each
        // row is kept as a job id, and tolongArray turns the list into a primitive array.
        List<Long> ids = getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_JOBS_LEFTJOIN_JOBSTATUS_NOT_STARTED, TABLE.TABLE_JOB, TABLE.TABLE_JOBSTATUS),
                new RowMapper<Long>() {
                    public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return rs.getLong(1);
                    }
                });
        return tolongArray(ids);
    }

    @Override
    public void markCompleted(long id, EngineInfo engineInfo) {
        // Binds id, address and port, so only this engine's status row is marked complete. Rows
        // for other engines running the same job are left unchanged.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_UPDATE_JOBSTATUS_COMPLETE, TABLE.TABLE_JOBSTATUS),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    @Override
    public void markError(long id, EngineInfo engineInfo) {
        // The literal 1 is bound ahead of the key. SQL_UPDATE_JOBSTATUS_ERROR_COMPLETE therefore
        // takes that value first and the id, address and port after it.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_UPDATE_JOBSTATUS_ERROR_COMPLETE, TABLE.TABLE_JOBSTATUS),
                new Object[]{1, id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    @Override
    public long[] getActiveJobs() {
        // Runs the same statement as getActiveJobsDispatchInfo but keeps only the first column of
        // each row.
        List<Long> ids = getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_JOBSTATUS_NOT_COMPLETE, TABLE.TABLE_JOBSTATUS),
                new RowMapper<Long>() {
                    public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return rs.getLong(1);
                    }
                });
        return tolongArray(ids);
    }

    @Override
    public Map<Long, List<EngineInfo>> getActiveJobsDispatchInfo() {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_JOBSTATUS_NOT_COMPLETE, TABLE.TABLE_JOBSTATUS),
                new ResultSetExtractor<Map<Long, List<EngineInfo>>>() {
                    public Map<Long, List<EngineInfo>> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        // Groups rows by job id. For example, rows (7, a, 1000), (7, b, 1001) and
                        // (9, a, 1000) give a map in which 7 holds two engines and 9 holds one. A
                        // job with no incomplete row is simply absent, and an empty result gives
                        // an empty map.
                        Map<Long, List<EngineInfo>> retVal = new HashMap<Long, List<EngineInfo>>();
                        while (rs.next()) {
                            long id = rs.getLong(1);
                            // A list is created the first time an id appears, and later rows for
                            // that id append to it.
                            if (!retVal.containsKey(id)) {
                                retVal.put(id, new ArrayList<EngineInfo>());
                            }
                            retVal.get(id).add(new EngineInfo(trimString(rs.getString(2)), rs.getLong(3)));
                        }
                        return retVal;
                    }
                });
    }

    @Override
    public void updateTransactionCounts(long id, EngineInfo engineInfo,
                                        long totalTransactions,
                                        long completedTransactions,
                                        long errorTransactions) {
        // The three totals are bound before id, address and port. They replace the values held in
        // this one engine's status row rather than adding to them.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_UPDATE_JOBSTATUS_COUNTS, TABLE.TABLE_JOBSTATUS),
                new Object[]{totalTransactions, completedTransactions, errorTransactions,
                        id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    /**
     * Per-engine lookup. The creation time is passed in from the job row because the status row is
     * not read for it. The id comes from column 1, columns 4 and 5 become the two timestamps, 6 to
     * 8 the three counts and 9 the flag. Columns 2 and 3 are not read.
     */
    private JobStatus getJobStatus(long id, EngineInfo engineInfo, final XMLGregorianCalendar created) {
        List<JobStatus> list = getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_JOBSTATUS_BY_ID_ENGINE, TABLE.TABLE_JOBSTATUS),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()},
                new RowMapper<JobStatus>() {
                    public JobStatus mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return new JobStatus(rs.getLong(1), created, fromTimestamp(rs.getTimestamp(4)), fromTimestamp(rs.getTimestamp(5)),
                                rs.getLong(6), rs.getLong(7), rs.getLong(8), rs.getBoolean(9));
                    }
                });

        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public JobStatus getJobStatus(long id, EngineInfo engineInfo) {
        // The job row is read first to supply the creation time and to return null for an unknown
        // id. A known job with no status row for this engine also returns null, via the private
        // overload.
        Job job = getJob(id);

        if (job == null) {
            return null;
        }

        return getJobStatus(id, engineInfo, job.getCreated());
    }

    /**
     * Reads one aggregated row covering every engine of the job. The id comes from the argument,
     * not the result set. Columns 1 and 2 are the timestamps, 3 to 5 the counts and 6 the flag.
     */
    private JobStatus getJobStatus(final long id, final XMLGregorianCalendar created) {
        List<JobStatus> list = getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_AGGREGATED_JOBSTATUS_BY_ID, TABLE.TABLE_JOBSTATUS),
                new Object[]{id},
                new RowMapper<JobStatus>() {
                    public JobStatus mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return new JobStatus(id, created, fromTimestamp(rs.getTimestamp(1)), fromTimestamp(rs.getTimestamp(2)),
                                rs.getLong(3), rs.getLong(4), rs.getLong(5), rs.getBoolean(6));
                    }
                });

        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public JobStatus getJobStatus(long id) {
        Job job = getJob(id);

        if (job == null) {
            return null;
        }

        JobStatus status = getJobStatus(id, job.getCreated());

        // Unlike the per-engine form, a stored job with no aggregated row still gets a status
        // built from its id and creation time alone. As a result, getJobStatistics(id) returns
        // null only when the job row itself is missing.
        if (status == null) {
            return new JobStatus(id, job.getCreated());
        }

        return status;
    }

    @Override
    public void newEventCount(long id, EngineInfo engineInfo, String name, long count) {
        // Adds one named event count for the job on one engine. getEventCounts later keys its map
        // by this name after trimming.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_INSERT_EVENTCOUNT, TABLE.TABLE_JOBEVENTCOUNT),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort(), name, count});
    }

    @Override
    public void newActivityName(long id, String name, String activityName, String activityMethodName) {
        // Activity names carry no engine key, so they belong to the job as a whole. The method
        // name passes through truncateString with a limit of 256 before binding.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_INSERT_ACTIVITYNAME, TABLE.TABLE_JOBACTIVITYNAME),
                new Object[]{id, name, activityName, truncateString(activityMethodName, 256)});
    }

    @Override
    public void newNodeCount(long id, EngineInfo engineInfo, String name, long count) {
        // Same shape as newEventCount, but writes to the node-count table.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_INSERT_NODECOUNT, TABLE.TABLE_JOBNODECOUNT),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort(), name, count});
    }

    @Override
    public void newFlowResponse(long id, EngineInfo engineInfo, String name, double response) {
        // The response is bound as a double. The flow-response readers get it back with getDouble.
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_INSERT_FLOWRESPONSE, TABLE.TABLE_JOBFLOWRESPONSE),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort(), name, response});
    }

    /**
     * Builds a name-to-count map from columns 1 and 2 of this engine's rows. If two rows share a
     * trimmed name, HashMap.put keeps the later value.
     */
    private Map<String, Long> getEventCounts(long id, EngineInfo engineInfo) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_EVENTCOUNT_BY_ID_ENGINE, TABLE.TABLE_JOBEVENTCOUNT),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()},
                new ResultSetExtractor<Map<String, Long>>() {
                    public Map<String, Long> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, Long> retVal = new HashMap<String, Long>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), rs.getLong(2));
                        }
                        return retVal;
                    }
                });
    }

    /**
     * Rows for every engine of the job land in one map. If the statement returns the same name
     * more than once, the later value replaces the earlier one instead of being added to it.
     */
    private Map<String, Long> getEventCounts(long id) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_EVENTCOUNT_BY_ID, TABLE.TABLE_JOBEVENTCOUNT),
                new Object[]{id},
                new ResultSetExtractor<Map<String, Long>>() {
                    public Map<String, Long> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, Long> retVal = new HashMap<String, Long>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), rs.getLong(2));
                        }
                        return retVal;
                    }
                });
    }

    /**
     * Maps each trimmed name in column 1 to an ActivityDetails built from columns 2 and 3,
     * mirroring the three values written by newActivityName.
     */
    private Map<String, ActivityDetails> getActivityDetails(long id) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_ACTIVITYNAME_BY_ID, TABLE.TABLE_JOBACTIVITYNAME),
                new Object[]{id},
                new ResultSetExtractor<Map<String, ActivityDetails>>() {
                    public Map<String, ActivityDetails> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, ActivityDetails> retVal = new HashMap<String, ActivityDetails>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), new ActivityDetails(trimString(rs.getString(2)), trimString(rs.getString(3))));
                        }
                        return retVal;
                    }
                });
    }


    /**
     * Per-engine node counts, read the same way as getEventCounts(id, engineInfo).
     */
    private Map<String, Long> getNodeCounts(long id, EngineInfo engineInfo) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_NODECOUNT_BY_ID_ENGINE, TABLE.TABLE_JOBNODECOUNT),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()},
                new ResultSetExtractor<Map<String, Long>>() {
                    public Map<String, Long> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, Long> retVal = new HashMap<String, Long>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), rs.getLong(2));
                        }
                        return retVal;
                    }
                });
    }

    /**
     * Job-wide node counts, with the same last-value-wins rule for repeated names.
     */
    private Map<String, Long> getNodeCounts(long id) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_NODECOUNT_BY_ID, TABLE.TABLE_JOBNODECOUNT),
                new Object[]{id},
                new ResultSetExtractor<Map<String, Long>>() {
                    public Map<String, Long> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, Long> retVal = new HashMap<String, Long>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), rs.getLong(2));
                        }
                        return retVal;
                    }
                });
    }

    /**
     * Per-engine flow responses, keeping the double value from column 2 for each trimmed name.
     */
    private Map<String, Double> getFlowResponses(long id, EngineInfo engineInfo) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_FLOWRESPONSE_BY_ID_ENGINE, TABLE.TABLE_JOBFLOWRESPONSE),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()},
                new ResultSetExtractor<Map<String, Double>>() {
                    public Map<String, Double> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, Double> retVal = new HashMap<String, Double>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), rs.getDouble(2));
                        }
                        return retVal;
                    }
                });
    }

    /**
     * Job-wide flow responses. A name repeated across rows keeps only its last value.
     */
    private Map<String, Double> getFlowResponses(long id) {
        return getJdbcTemplate().query(
                getSQLString(SQL_STRINGS.SQL_SELECT_FLOWRESPONSE_BY_ID, TABLE.TABLE_JOBFLOWRESPONSE),
                new Object[]{id},
                new ResultSetExtractor<Map<String, Double>>() {
                    public Map<String, Double> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, Double> retVal = new HashMap<String, Double>();
                        while (rs.next()) {
                            retVal.put(trimString(rs.getString(1)), rs.getDouble(2));
                        }
                        return retVal;
                    }
                });
    }

    /**
     * Start and end times come from this engine's status row. Event counts, node counts and flow
     * responses are filtered to this engine, but activity details cover the whole job because they
     * have no engine key. Returns null when the job or this engine's status row is missing.
     */
    @Override
    public JobStatistics getJobStatistics(long id, EngineInfo engineInfo) {
        JobStatus status = getJobStatus(id, engineInfo);

        if (status == null) {
            return null;
        }

        return new JobStatistics(status.getStartTime(), status.getEndTime(),
                getEventCounts(id, engineInfo), getActivityDetails(id),
                getNodeCounts(id, engineInfo), getFlowResponses(id, engineInfo),
                id);
    }

    @Override
    public JobStatistics getJobStatistics(long id) {
        // Uses the aggregated times, or the bare fallback status with only id and creation time.
        // Each of the four maps is then read by its own separate query.
        JobStatus status = getJobStatus(id);

        if (status == null) {
            return null;
        }

        return new JobStatistics(status.getStartTime(), status.getEndTime(),
                getEventCounts(id), getActivityDetails(id),
                getNodeCounts(id), getFlowResponses(id),
                id);
    }

    /**
     * Removes only this engine's event-count rows. The job-wide overloads further down delete the
     * same kind of data for every engine.
     */
    private void deleteEventCounts(long id, EngineInfo engineInfo) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_EVENTCOUNT_BY_ID_ENGINE, TABLE.TABLE_JOBEVENTCOUNT),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    private void deleteNodeCounts(long id, EngineInfo engineInfo) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_NODECOUNT_BY_ID_ENGINE, TABLE.TABLE_JOBNODECOUNT),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    private void deleteFlowResponse(long id, EngineInfo engineInfo) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_FLOWRESPONSE_BY_ID_ENGINE, TABLE.TABLE_JOBFLOWRESPONSE),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    private void deleteEventCounts(long id) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_EVENTCOUNT_BY_ID, TABLE.TABLE_JOBEVENTCOUNT),
                new Object[]{id});
    }

    private void deleteActivityNames(long id) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_ACTIVITYNAME_BY_ID, TABLE.TABLE_JOBACTIVITYNAME),
                new Object[]{id});
    }

    private void deleteNodeCounts(long id) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_NODECOUNT_BY_ID, TABLE.TABLE_JOBNODECOUNT),
                new Object[]{id});
    }

    private void deleteFlowResponse(long id) {
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_FLOWRESPONSE_BY_ID, TABLE.TABLE_JOBFLOWRESPONSE),
                new Object[]{id});
    }

    /**
     * Activity names are left in place because they are stored per job, not per engine. Only
     * deleteJobStatistics(id) removes them.
     */
    @Override
    public void deleteJobStatistics(long id, EngineInfo engineInfo) {
        deleteEventCounts(id, engineInfo);
        deleteNodeCounts(id, engineInfo);
        deleteFlowResponse(id, engineInfo);
    }

    @Override
    public void deleteJobStatistics(long id) {
        // Clears all four statistics tables for the job across every engine, including the
        // activity names that the per-engine form keeps.
        deleteEventCounts(id);
        deleteActivityNames(id);
        deleteNodeCounts(id);
        deleteFlowResponse(id);
    }

    @Override
    public void deleteJobStatus(long id, EngineInfo engineInfo) {
        // This engine's statistics rows are removed before its status row. The job row and other
        // engines' rows stay.
        deleteJobStatistics(id, engineInfo);
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_JOBSTATUS_BY_ID_ENGINE, TABLE.TABLE_JOBSTATUS),
                new Object[]{id, engineInfo.getAddress(), engineInfo.getPort()});
    }

    @Override
    public void deleteJobStatus(long id) {
        // Every statistics row of the job goes first, then all of its status rows.
        deleteJobStatistics(id);
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_JOBSTATUS_BY_ID, TABLE.TABLE_JOBSTATUS),
                new Object[]{id});
    }

    @Override
    public void deleteJob(long id) {
        // Deletes from child to parent: statistics, then status rows, then the job row. An
        // exception in an earlier step propagates before the job row is removed, so the job can
        // still be found and deleted again.
        deleteJobStatus(id);
        getJdbcTemplate().update(
                getSQLString(SQL_STRINGS.SQL_DELETE_JOB_BY_ID, TABLE.TABLE_JOB),
                new Object[]{id});
    }
}
