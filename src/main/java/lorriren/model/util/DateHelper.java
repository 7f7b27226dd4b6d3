/*
 * Converts epoch milliseconds to Julian day numbers using the default zone's raw offset, which is
 * read once at class load and ignores daylight saving time. Julian days are then counted as whole
 * weeks from refDay.
 */
package lorriren.model.util;

import android.text.format.Time;

import java.util.TimeZone;

public final class DateHelper {

    private static int timeZoneOffset = TimeZone.getDefault().getRawOffset();

    public static int getJulianDay(long ms) {
        return Time.getJulianDay(ms, timeZoneOffset / 1000);
    }

    public static int getWeeksSinceEpochFromJulianDay(int julianDay) {
        final int refDay = 2440583;
        // Integer division truncates toward zero, so 2440590 gives 1, and days up to six before
        // refDay also give 0.
        return (julianDay - refDay) / 7;
    }
}
