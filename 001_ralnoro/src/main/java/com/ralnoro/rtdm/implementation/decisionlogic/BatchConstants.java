/*
 * Column names shared by the decision logic code; the first three name the batch job, status and
 * correlation variables that DecisionLogicBuilder adds to every published object.
 */
package com.ralnoro.rtdm.implementation.decisionlogic;

public
class BatchConstants
{
   public final static String COL_BATCH_JOB_ID             = "batch_job_id";
   public final static String COL_STATUS_CODE              = "status_cd";
   public final static String COL_CORRELATION_ID           = "correlation_id";

   public final static String STATS_COL_FLOW_NODE_NAME     = "flow_node_nm";
   public final static String STATS_COL_HIT_COUNTS         = "hits_cnt";
   public final static String STATS_COL_TIMESTAMP          = "timestamp_dttm";
}
