package com.ss.android.bling.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IsoDateUtils {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_PARSER =
            new ThreadLocal<SimpleDateFormat>() {
                @Override protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                }
            };

    private static final ThreadLocal<SimpleDateFormat> ISO_WITHOUT_MILLIS_DATE_PARSER =
            new ThreadLocal<SimpleDateFormat>() {
                @Override protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                }
            };

    /**
     * Parses {@code dateString}, with or without fractional seconds; returns 0 if it can't be parsed.
     */
    public static long fromIsoDateFormat(String dateString) {
        if (dateString == null || dateString.length() == 0) {
            return 0;
        }

        long timestamp;
        try {
            // The fraction is tried first, cut to milliseconds; if parsing fails the pattern
            // without fractional seconds is tried, then 0 is returned.
            timestamp = ISO_DATE_PARSER.get()
                    .parse(dateString.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime();
        } catch (Exception e) {
            try {
                timestamp = ISO_WITHOUT_MILLIS_DATE_PARSER.get().parse(dateString).getTime();
            } catch (Exception ee) {
                timestamp = 0;
            }
        }
        return timestamp;
    }

    /**
     * Formats {@code timestampLong}.
     */
    public static synchronized String toIsoDateFormat(long timestampLong) {
        // Output has three fraction digits, e.g. "2016-03-01T09:05:07.123+0800".
        return ISO_DATE_PARSER.get().format(new Date(timestampLong));
    }

    private IsoDateUtils() {
    }
}
