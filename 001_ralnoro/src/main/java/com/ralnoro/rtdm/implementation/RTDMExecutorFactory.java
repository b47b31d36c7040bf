package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;

/**
 * Produces executors; each executor is AutoCloseable and owns resources the caller must release.
 */
public interface RTDMExecutorFactory 
{
    /**
     * Get an executor for the RTDM core engine.
     */
    public RTDMExecutor getExecutor() throws RTDMException;    
}
