-- Table of the user log (UserLogSender) on PostgreSQL: one row per logged event, its correlation id and its trace
-- (TestOutput XML). Run it in the userlog.schema of the database of the engine's userlog.resource ("User Log").
CREATE TABLE IF NOT EXISTS ds_user_log (
  correlation_id VARCHAR(256),
  log_msg TEXT);
