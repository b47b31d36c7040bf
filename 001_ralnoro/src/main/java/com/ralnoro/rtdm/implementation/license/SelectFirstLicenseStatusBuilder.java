/*
 * Builds the status from only the first verifier in the list, ignoring any others.
 */
package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.util.setinit.ProductSetinitException;
import com.ralnoro.util.setinit.SetinitVerifierInterface;

import java.util.List;

/**
 * Builds the license status from the first SETINIT found.
 */
public class SelectFirstLicenseStatusBuilder extends LicenseStatusBuilder {


    @Override
    public LicenseStatus createLicenseStatusFromVerifiers(List<SetinitVerifierInterface> list, String productName) {

        // An empty list is an error rather than a null result.
        if (list.size() == 0) {
            throw new RTDMException("No SETINIT found.");
        }

        try {
            return createLicenseStatusFromVerifier(list.get(0), productName);
        } catch (ProductSetinitException pse) {
            // The checked ProductSetinitException from the verifier is rethrown wrapped in
            // RTDMException.
            throw new RTDMException("Exception retrieving SETINIT information. SETINIT may be tampered.", pse);
        }

    }
}
