/*
 * Scans the verifiers in order, returning as soon as one yields a valid status outside its warning
 * period; verifiers that throw are logged and skipped, and null is returned when none produce a
 * status.
 */
package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.util.setinit.ProductSetinitException;
import com.ralnoro.util.setinit.SetinitVerifierInterface;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the license status from the first valid SETINIT that is not in its
 * warning period, otherwise from the best of the remaining ones.
 */
public class SelectFirstValidLicenseStatusBuilder extends LicenseStatusBuilder {


    private static final Logger _logger = LogManager.getLogger(SelectFirstValidLicenseStatusBuilder.class);

    @Override
    public LicenseStatus createLicenseStatusFromVerifiers(List<SetinitVerifierInterface> list, String productName) {

        LicenseStatus status = null;
        LicenseStatus savedStatus = null;
        for (SetinitVerifierInterface svi : list) {
            try {
                status = createLicenseStatusFromVerifier(svi, productName);
                if (status.isValid() && status.isInWarning() == false) {
                    return status;
                } else {
                    // Fallback ranking: a status with the product found beats one without; among
                    // found ones the later product expiry wins, among not-found ones the later
                    // overall expiry wins, and ties keep the earlier status. For example, a
                    // not-found status seen first is replaced by a later found one expiring in ten
                    // days.
                    if (savedStatus == null) {
                        savedStatus = status;
                    } else {
                        if (!status.isProductNotFound()) {
                            if (savedStatus.isProductNotFound()) {
                                savedStatus = status;
                            } else if (status.getProductExpiryDateMillis() > savedStatus.getProductExpiryDateMillis()) {
                                savedStatus = status;
                            }
                        } else if (savedStatus.isProductNotFound()) {
                            if (status.getExpiryDateMillis() > savedStatus.getExpiryDateMillis()) {
                                savedStatus = status;
                            }
                        }
                    }
                }
            } catch (ProductSetinitException pse) {
                _logger.error("Error retrieving SETINIT", pse);
            }
        }

        // Null if the list was empty or every verifier threw.
        return savedStatus;
    }
}
