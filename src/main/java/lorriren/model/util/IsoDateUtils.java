/*
 * Parses and formats ISO-8601-style timestamps with numeric zone offsets. Each thread keeps its
 * own two SimpleDateFormat instances, since that class changes internal state while parsing. Both
 * instances use the default locale and time zone.
 */
package lorriren.model.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IsoDateUtils {

    private static final ThreadLocal<SimpleDateFormat> ISO_DATE_PARSER =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                }
            };

    private static final ThreadLocal<SimpleDateFormat> ISO_WITHOUT_MILLIS_DATE_PARSER =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                }
            };

    /**
     * Tries the pattern with fractions first (digits past milliseconds are dropped), then the one
     * without fractions. Returns 0 for null, empty or unparseable input.
     */
    public static long fromIsoDateFormat(String date) {
        long time;
        if (date != null && date.length() != 0) {
            try {
                // The regex cuts any fraction longer than three digits down to its first three, so
                // ".1234567+0800" becomes ".123+0800" and the millisecond pattern can parse it.
                time = ISO_DATE_PARSER.get()
                        .parse(date.replaceFirst("(\\.\\d{3})\\d+", "$1")).getTime();
            } catch (Exception e) {
                try {
                    // Retries the untouched input with the pattern that has no fraction. If this
                    // also fails, the result is 0.
                    time = ISO_WITHOUT_MILLIS_DATE_PARSER.get().parse(date).getTime();
                } catch (Exception e1) {
                    time = 0L;
                }
            }
        } else {
            time = 0L;
        }

        return time;
    }

    public static synchronized String toIsoDateFormat(long millis) {
        // The output always has three fraction digits and the default zone's offset, so
        // fromIsoDateFormat can read it back.
        return ISO_DATE_PARSER.get().format(new Date(millis));
    }

    private IsoDateUtils() { /* no instance */ }
}
