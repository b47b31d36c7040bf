/*
 * Turns SETINIT verifiers into a LicenseStatus for one product: subclasses choose among several
 * verifiers, and the shared helper reads one verifier's expiry, warning period and the named
 * product's own expiry.
 */
package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.util.setinit.LeasableProduct;
import com.ralnoro.util.setinit.ProductSetinitException;
import com.ralnoro.util.setinit.SetinitVerifierInterface;

import java.util.List;

public abstract class LicenseStatusBuilder {

    public abstract LicenseStatus createLicenseStatusFromVerifiers(List<SetinitVerifierInterface> list,
            String productName);

    protected LicenseStatus createLicenseStatusFromVerifier(SetinitVerifierInterface svi, String productName)
            throws ProductSetinitException

    {
        // The SETINIT-wide expiration date and warning period
        long expiryDateMillis = svi.getExpirationDate().getTime();
        int warningPeriod = svi.getWarningPeriod();
        LeasableProduct product = null;
        LeasableProduct[] licensedProducts = svi.getLicensedProducts();
        // Names are compared exactly and the first match wins; productName must not be null.
        for (LeasableProduct p : licensedProducts) {
            if (productName.equals(p.getProductName())) {
                product = p;
                break;
            }
        }
        // When no product matches, the status keeps the overall expiry as its product expiry.
        boolean productNotFound = (product == null);
        LicenseStatus retVal = new LicenseStatus(expiryDateMillis, warningPeriod, productNotFound);

        if (product != null) {
            retVal.setProductExpiryDateMillis(svi.getProductExpirationDate(product).getTime());
        }

        return retVal;

    }
}
