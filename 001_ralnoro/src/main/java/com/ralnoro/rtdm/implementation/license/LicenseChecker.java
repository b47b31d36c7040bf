package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.analytics.ph.RTDMException;

/**
 * Whatever it takes to check that the SAS Decision Services license is valid.
 */
public interface LicenseChecker {

    /**
     * Do whatever bootstrapping is needed, including scheduling license checks if
     * configured.
     */
    void initialize() throws RTDMException;

    /**
     * Returns true or false, possibly not asking to avoid extra load due to
     * frequent spot checks.
     */
    boolean isLicenseValid();

    /**
     * Allow implementations to do various cleanup or persistence chores before
     * shutdown.
     */
    void shutdown();
}
