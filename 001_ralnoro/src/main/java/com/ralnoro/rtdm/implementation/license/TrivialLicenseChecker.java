package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.analytics.ph.RTDMException;

/**
 * A trivial implementation that reports a fixed license validity and performs
 * no actual license checking. Exercise caution when using this implementation.
 */
public class TrivialLicenseChecker implements LicenseChecker {
    /**
     * Whether the tested asset's license is valid.
     */
    private final boolean _isValid;

    /**
     * Constructs a new trivial license checker object with a pre-specified
     * validity.
     * 
     * @param isValid
     *            True if the asset license is valid, false otherwise.
     */
    public TrivialLicenseChecker(boolean isValid) {
        // The validity is fixed for this object's lifetime. initialize and shutdown never change
        // it.
        this._isValid = isValid;
    }

    /**
     * Does nothing.
     */
    @Override
    public void initialize() throws RTDMException {

        // do nothing.
    }

    /**
     * Returns the pre-specified validity.
     */
    @Override
    public boolean isLicenseValid() {

        return _isValid;
    }

    /**
     * Does nothing.
     */
    @Override
    public void shutdown() {

        // do nothing
    }
}
