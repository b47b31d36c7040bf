/*
 * Connects an engine's cache to its statistics manager. The on/off flag lives in the cache, and a
 * single-thread scheduler polls it at a fixed rate, passing the flag and the cache to the
 * manager's updateStatsMap. initialize seeds the flag from the startup setting only when the cache
 * holds none, then starts polling. Changing the interval restarts the scheduler, and shutdown
 * stops it.
 */
package com.ralnoro.rtdm.implementation.statistics;

import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.cache.Cache;
import com.ralnoro.tap.controller.monitor.SystemStatistics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatisticsFacade {

    private static final Logger _logger = LogManager.getLogger(StatisticsFacade.class);

    private final Engine _engine;

    private final Cache _cache;

    private final StatisticsManager _statsMgr;

    private ScheduledExecutorService _monitorCacheCheckScheduler = null;

    private long _monitorCacheCheckEveryMilliSeconds = 1_000;

    private boolean _enableOnStartup = false;

    /**
     * The engine's object factory and cache must already exist. The manager is taken from the
     * cache, so the facade and the cache share one.
     */
    public StatisticsFacade(Engine engine) {
        _engine = engine;
        _cache = _engine.getRTDMObjectFactory().getCache();
        _statsMgr = _cache.getStatisticsManager();
    }

    /**
     * A flag that was never set (null) reads as off.
     */
    public boolean isStatisticsCollectionOn() {
        Boolean retVal = _cache.isStatisticsCollectionOn();
        return retVal != null ? retVal : false;
    }

    public SystemStatistics getSystemStatistics(boolean queryCounts) {
        return _statsMgr.getSystemStatistics(queryCounts);
    }

    /**
     * Writes only when the value would change. The poller passes the new flag to the manager on
     * its next tick, at most one interval later.
     */
    public void enableStatisticsCollection() {
        if (!isStatisticsCollectionOn()) {
            _cache.setStatisticsCollectionOn(true);
        }
    }

    public void disableStatisticsCollection() {
        if (isStatisticsCollectionOn()) {
            _cache.setStatisticsCollectionOn(false);
        }
    }

    /**
     * setEnableOnStartup must be called before this to take effect, and a flag already present in
     * the cache wins over it.
     */
    public void initialize() {
        Boolean retVal = _cache.isStatisticsCollectionOn();
        if (retVal == null) {
            _cache.setStatisticsCollectionOn(_enableOnStartup);
        }

        restartScheduler();
    }

    /**
     * shutdown lets a poll that is already running finish but starts no new ones. When no
     * scheduler exists, the call does nothing.
     */
    public void shutdown() {
        // Shutdown the monitor cache check scheduler if present
        if (_monitorCacheCheckScheduler != null) {
            _logger.debug("Statistics Collection flag check scheduler shutting down.");
            _monitorCacheCheckScheduler.shutdown();
            _monitorCacheCheckScheduler = null;
            _logger.debug("Statistics Collection flag check scheduler shutdown complete.");
        }
    }

    protected void restartScheduler() {

        // Stop any previous scheduler before creating a new one; shutdown() keeps it
        // from running new tasks.
        shutdown();

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

        // The initial delay of 0 syncs once immediately. Catching Throwable keeps the task alive,
        // since scheduleAtFixedRate cancels all later runs after a run throws.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean flag = isStatisticsCollectionOn();
                    if (_logger.isTraceEnabled()) {
                        _logger.trace("Setting statisticCollection to " + flag);
                    }
                    _statsMgr.updateStatsMap(flag, _cache);
                } catch (Throwable t) {
                    _logger.error("Could not synchronize monitor status.", t);
                }
            }
        }, 0, _monitorCacheCheckEveryMilliSeconds, TimeUnit.MILLISECONDS);

        _monitorCacheCheckScheduler = scheduler;

        _logger.debug("Monitor cache check scheduled every " +
                _monitorCacheCheckEveryMilliSeconds + " milliseconds.");

    }

    public long getMonitorCacheCheckEveryMilliSeconds() {
        return _monitorCacheCheckEveryMilliSeconds;
    }

    /**
     * The interval must be positive; scheduleAtFixedRate rejects zero or negative periods with
     * IllegalArgumentException.
     */
    public void setMonitorCacheCheckEveryMilliSeconds(long monitorCacheCheckEveryMilliSeconds) {
        _monitorCacheCheckEveryMilliSeconds = monitorCacheCheckEveryMilliSeconds;
        restartScheduler();
    }

    public boolean isEnableOnStartup() {
        return _enableOnStartup;
    }

    /**
     * Only initialize reads this, so it affects nothing once initialize has run.
     */
    public void setEnableOnStartup(boolean enableOnStartup) {
        _enableOnStartup = enableOnStartup;
    }

}
