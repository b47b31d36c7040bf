package com.ralnoro.analytics.ph.common;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders strings regardless of case; the comparator of CaseInsensitiveMap and CaseInsensitiveSet
 * (Serializable, so the collections that hold it stay Serializable).
 */
public class CaseInsensitiveComparator implements Comparator<String>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(String lhs, String rhs) {
        // A null argument throws NullPointerException. Strings that differ only in case compare as
        // 0, so a map or set keeps just one of them.
        return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
    }
}
