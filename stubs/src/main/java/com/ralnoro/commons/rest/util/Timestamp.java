// Stand-in for the maker's REST commons timestamp helper: HTTP header dates (RFC 1123, GMT).
package com.ralnoro.commons.rest.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class Timestamp {
    private static final DateTimeFormatter HTTP_DATE =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private Timestamp() {
    }

    /** e.g. "Sun, 06 Nov 1994 08:49:37 GMT". */
    public static String headerTimestamp(long millis) {
        return HTTP_DATE.format(Instant.ofEpochMilli(millis));
    }
}
