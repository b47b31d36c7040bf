/*
 * Snapshot of a license taken at construction time: an overall expiry, a warning period in days,
 * whether the product was found, and a product expiry that defaults to the overall expiry.
 * Validity, warning and staleness are computed against the current time, which is truncated to the
 * start of the UTC day unless the static USE_MILLIS flag is set.
 */
package com.ralnoro.rtdm.implementation.license;

import java.io.Serializable;
import java.util.Date;

public class LicenseStatus implements Serializable {

    private static final long serialVersionUID = 7719151434583291097L;
    private static final long MILLIS_IN_A_DAY = 1000L * 3600 * 24;

    /**
     * Set to the creation time and used only for staleness.
     */
    private final long _asOfDateMillis;
    private final long _expiryDateMillis;
    private final int _warningPeriod;
    private final boolean _productNotFound;
    /**
     * Shared by every instance; when false, all time comparisons use whole days.
     */
    public static boolean USE_MILLIS = false;
    // The product expiry date may not be present if the product was not found
    private long _productExpiryDateMillis;

    public LicenseStatus(long expiryDateMillis, int warningPeriod, boolean productNotFound) {

        this._asOfDateMillis = System.currentTimeMillis();
        this._expiryDateMillis = expiryDateMillis;
        this._warningPeriod = warningPeriod;
        this._productNotFound = productNotFound;
        this._productExpiryDateMillis = _expiryDateMillis;
    }

    public void setProductExpiryDateMillis(long productExpiryDateMillis) {

        this._productExpiryDateMillis = productExpiryDateMillis;
    }

    private long getCurrentTimeMillis() {

        long realMillis = System.currentTimeMillis();
        if (USE_MILLIS) {
            return realMillis;
        } else {
            // Example: 1,000,000,000,000 ms / 86,400,000 = 11574 days, giving 999,993,600,000 ms,
            // the preceding UTC midnight.
            long days = realMillis / MILLIS_IN_A_DAY;
            return days * MILLIS_IN_A_DAY;
        }
    }

    public boolean isValid() {

        final long currentMillis = getCurrentTimeMillis();

        // Because now is truncated to midnight, a license whose expiry falls later today still
        // counts as valid for the whole day.
        if (_expiryDateMillis < currentMillis) {
            return false;
        } else if (_productNotFound) {
            return false;
        } else if (_productExpiryDateMillis < currentMillis) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isInWarning() {

        long current = getCurrentTimeMillis();
        if (isValid()) {
            // True when either expiry lies within the warning period; with a 30-day period and a
            // product expiry at day 100, times after day 70 are in warning.
            return (current > (_productExpiryDateMillis - (_warningPeriod * MILLIS_IN_A_DAY))
                    || current > (_expiryDateMillis - (_warningPeriod * MILLIS_IN_A_DAY)));
        }
        return false;
    }

    public boolean isStale(long licenseCheckAgeThresholdMillis) {

        // Compares truncated now with the exact creation time plus the threshold: a status created
        // at 10:00 on day D with a one-day threshold becomes stale only at the midnight starting
        // day D+2.
        return getCurrentTimeMillis() > (_asOfDateMillis + licenseCheckAgeThresholdMillis);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("LicenseStatus(");
        sb.append("asOfDateMillis=");
        sb.append(_asOfDateMillis);
        sb.append("(");
        sb.append(new Date(_asOfDateMillis));
        sb.append(")");
        sb.append(", expiryDateMillis=");
        sb.append(_expiryDateMillis);
        sb.append("(");
        sb.append(new Date(_expiryDateMillis));
        sb.append(")");
        sb.append(", warningPeriod=");
        sb.append(_warningPeriod);
        sb.append(", productNotFound=");
        sb.append(_productNotFound);
        // The product expiry is omitted when the product was not found, since it then only mirrors
        // the overall expiry.
        if (!_productNotFound) {
            sb.append(", productExpiryDateMillis=");
            sb.append(_productExpiryDateMillis);
            sb.append("(");
            sb.append(new Date(_productExpiryDateMillis));
            sb.append(")");
        }
        sb.append(")");
        return sb.toString();
    }

    public long getAsOfDateMillis() {

        return _asOfDateMillis;
    }

    public long getExpiryDateMillis() {

        return _expiryDateMillis;
    }

    public int getWarningPeriod() {

        return _warningPeriod;
    }

    public boolean isProductNotFound() {

        return _productNotFound;
    }

    public long getProductExpiryDateMillis() {

        return _productExpiryDateMillis;
    }
}
