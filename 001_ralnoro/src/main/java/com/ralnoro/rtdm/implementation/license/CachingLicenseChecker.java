/*
 * Keeps a boolean license verdict current by combining a shared cache of LicenseStatus with a
 * LicenseDAO that fetches a fresh status. initialize() runs one check synchronously and then
 * starts a single-thread scheduler that repeats the same check every interval. isLicenseValid()
 * only reads the last verdict and never triggers a check. Each check reuses the cached status
 * unless it is missing, invalid or older than the age threshold, in which case the DAO result
 * replaces it in the cache.
 */
package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.cache.Cache;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Obtains the license state using a LicenseDAO and stores the result in the
 * cache. On subsequent invocations it compares the age of the cache entry
 * against the licenseCheckAgeThresholdSeconds, and if the entry is older it
 * performs another check. Otherwise it just uses the cached value. It
 * automatically caches the initial check.
 */
public class CachingLicenseChecker implements LicenseChecker {

    /**
     * A logger.
     */
    private static final Logger _logger = LogManager.getLogger(CachingLicenseChecker.class);

    private final Cache _cache;
    private final LicenseDAO _dao;
    /**
     * Period between scheduled checks, also used as the initial delay; scheduleAtFixedRate rejects
     * a value of zero or less.
     */
    private final long _licenseCheckIntervalSeconds;
    /**
     * Defaults to one day; isActualCheckNeeded converts it to milliseconds before passing it to
     * LicenseStatus.isStale.
     */
    private long _licenseCheckAgeThresholdSeconds = 3600L * 24;

    private ScheduledExecutorService _licenseCheckScheduler = null;

    /**
     * Initially false, so isLicenseValid() reports an invalid license until a check finds a valid
     * status.
     */
    private boolean _isValid = false;

    public CachingLicenseChecker(Cache cache, LicenseDAO dao, long licenseCheckIntervalSeconds) {

        _cache = cache;
        _dao = dao;
        _licenseCheckIntervalSeconds = licenseCheckIntervalSeconds;
    }

    /**
     * Uses the cache held by the engine's object factory.
     */
    public CachingLicenseChecker(Engine engine, LicenseDAO dao, long licenseCheckIntervalSeconds) {

        this(engine.getRTDMObjectFactory().getCache(), dao, licenseCheckIntervalSeconds);
    }

    /**
     * Catches every Throwable, because an exception escaping one run under scheduleAtFixedRate
     * would stop all later runs.
     */
    private void updateStatus() {

        try {
            // Start out with the cached status.
            if (_logger.isTraceEnabled()) {
                _logger.trace("License Check: Checking cached SAS Decision Services license status.");
            }

            LicenseStatus status = _cache.getLicenseStatus();

            if (isActualCheckNeeded(status)) {
                try {
                    LicenseStatus newStatus = _dao.getLicenseStatus();
                    if (_logger.isTraceEnabled()) {
                        _logger.trace("License Check: New status retrieved " + newStatus.toString());
                    }
                    // A failed cache write is only logged; the fresh status is still used for this
                    // verdict.
                    try {
                        _cache.putLicenseStatus(newStatus);
                    } catch (Exception e) {
                        _logger.trace("Cache not updated. Retrying.", e);
                    }
                    
                    status = newStatus;

                } catch (Throwable t) {
                    // If the DAO fails, the verdict falls back to the cached status, which may be
                    // stale, invalid or null.
                    _logger.error("Unable to load SETINIT", t);
                }
            }

            // Null occurs when the cache was empty and the DAO failed; _isValid then keeps its
            // previous value.
            if (status != null) {
                _isValid = status.isValid();
                if (status.isInWarning()) {
                    _logger.warn("License will expire on:" + new Date(status.getProductExpiryDateMillis()));
                }
            }

        } catch (Throwable t) {
            _logger.error("License check failure.", t);
        }

    }

    // Return true if license check should be done
    private boolean isActualCheckNeeded(LicenseStatus priorStatus) {
        if (null == priorStatus) {
            _logger.trace("License status not found in cache - actual check required.");
            return true;
        }
        if (!priorStatus.isValid()) {
            _logger.trace("Cached license status not valid - actual check required.");
            return true;
        }
        // Example: with the default threshold of 86400 s the limit is 86,400,000 ms past the
        // status's creation time.
        if (priorStatus.isStale(1000L * _licenseCheckAgeThresholdSeconds)) {
            if (_logger.isTraceEnabled()) {
                _logger.trace("License status age greater than " + _licenseCheckAgeThresholdSeconds + 
                        "s - actual check required.");
            }
            return true;
        }
        if (_logger.isTraceEnabled()) {
            _logger.trace("License status age not greater than " + _licenseCheckAgeThresholdSeconds + 
                    "s - skipping actual check.");
        }
        return false;
    }

    public long getLicenseCheckAgeThresholdSeconds() {

        return _licenseCheckAgeThresholdSeconds;
    }

    public void setLicenseCheckAgeThresholdSeconds(long licenseCheckAgeThresholdSeconds) {

        this._licenseCheckAgeThresholdSeconds = licenseCheckAgeThresholdSeconds;
    }

    @Override
    public void initialize() throws RTDMException {

        updateStatus();
        // The first check runs in the caller's thread, so the verdict is ready when initialize()
        // returns; scheduled runs start one interval later.
        scheduleLicenseCheck();
    }

    private void scheduleLicenseCheck() throws RTDMException {

        Runnable licenseChecker = new Runnable() {

            @Override
            public void run() {

                updateStatus();
            }
        };

        _licenseCheckScheduler = Executors.newSingleThreadScheduledExecutor();
        _licenseCheckScheduler.scheduleAtFixedRate(licenseChecker, _licenseCheckIntervalSeconds,
                _licenseCheckIntervalSeconds, TimeUnit.SECONDS);

        _logger.info("License check scheduled to run every " + _licenseCheckIntervalSeconds + " seconds.");
    }

    @Override
    public boolean isLicenseValid() {

        return _isValid;
    }

    @Override
    public void shutdown() {

        _logger.info("License Check Scheduler shutting down.");
        if (_licenseCheckScheduler != null) {
            // shutdown() lets a check already running finish but starts no new ones; clearing the
            // field makes repeated calls harmless.
            _licenseCheckScheduler.shutdown();
            _licenseCheckScheduler = null;
        }
        _logger.info("License Check Scheduler shutdown complete.");

    }

    public LicenseStatus getCachedStatus() {

        // Reads the cache directly without deciding whether a fresh check is due.
        return _cache.getLicenseStatus();
    }

}
