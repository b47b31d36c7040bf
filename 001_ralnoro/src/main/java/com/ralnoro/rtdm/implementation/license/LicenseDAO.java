package com.ralnoro.rtdm.implementation.license;

/**
 * Returns details of the SAS Decision Services license.
 */
public interface LicenseDAO {

    /**
     * Reads the SETINIT information and returns the result.
     * 
     * @return the LicenseStatus of the SAS Decision Services.
     */
    public LicenseStatus getLicenseStatus();
}
