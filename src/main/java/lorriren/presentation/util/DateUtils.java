/*
 * Turns epoch-millisecond timestamps into display strings, mostly relative labels such as just
 * now, today, yesterday or a weekday, falling back to month-day or full dates, plus fixed-pattern
 * formatters and same-day and same-year checks. init must run first: it builds every
 * SimpleDateFormat, stores the application context read by the methods that take no Context, and
 * records the raw zone offset used for day bucketing. Most relative formatters share one scratch
 * Time for the target, one for the current moment and one Date fed to the formatters, so each call
 * overwrites common state, and most of them assert they run on the main thread. Day and week
 * comparisons use DateHelper's Julian-day and weeks-since-epoch numbers rather than raw
 * millisecond differences.
 */
package lorriren.presentation.util;

import android.content.Context;
import android.text.format.Time;

import lorriren.model.util.DateHelper;
import lorriren.presentation.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import solid.util.Preconditions;

public final class DateUtils {
    /**
     * Unit lengths in milliseconds; MILLIS_MINUTE is the just-now window and MILLIS_DAY the bucket
     * size for local-day arithmetic in isTheSameDay and formatAlbumDate.
     */
    public static final long MILLIS_MINUTE = 60 * 1000;
    public static final long MILLIS_HOUR = 60 * 60 * 1000;
    public static final long MILLIS_DAY = 24 * 60 * 60 * 1000;
    public static final long MILLIS_WEEK = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Assigned only in init; until then each is null, so any format call made before init fails on
     * a null formatter.
     */
    private static SimpleDateFormat sYearMonthDayFormat;
    private static SimpleDateFormat sYearMonthDayFormat2;
    private static SimpleDateFormat sSimpleYearMonthDayFormat;
    private static SimpleDateFormat sMonthDayFormat;
    private static SimpleDateFormat sYearFormat;
    private static SimpleDateFormat sMonthFormat;
    private static SimpleDateFormat sDayFormat;
    private static SimpleDateFormat sTimeFormat;
    private static SimpleDateFormat sFullTimeFormat;

    /**
     * Application context read by formatDate, formatDateWithoutWeek and formatStreamUpdateDate,
     * which take no Context argument.
     */
    private static Context sContext;

    /**
     * Scratch objects reused on every call instead of allocating: sTime holds the target moment,
     * sNow the current moment, sTmpDate the value handed to a SimpleDateFormat; because calls
     * overwrite them, the methods using sTime and sNow check they are on the main thread.
     */
    private static Time sTime = new Time();
    private static Time sNow = new Time();
    private static Date sTmpDate = new Date();
    /**
     * Raw zone offset in ms, captured once at init and excluding daylight saving; added to UTC
     * millis before dividing by MILLIS_DAY to get a local day index.
     */
    private static int timeZoneOffset;

    private DateUtils() {
    }

    /**
     * Must run before any other method here; keeping the application context stops this static
     * field from pinning a shorter-lived context, and the month and day formatters get the default
     * locale implicitly through the one-argument constructor.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sYearMonthDayFormat = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        sYearMonthDayFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sSimpleYearMonthDayFormat = new SimpleDateFormat("yyyy.M.d", Locale.getDefault());
        sMonthDayFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
        sTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sFullTimeFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault());
        sYearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        timeZoneOffset = TimeZone.getDefault().getRawOffset();
        sMonthFormat = new SimpleDateFormat("M");
        sDayFormat = new SimpleDateFormat("d");
    }

    /**
     * Feed items get the same label as slides: just now, or a relative day or date followed by
     * HH:mm.
     */
    public static String formatFeedTime(Context context, long ms) {
        return formatSlideTime(context, ms);
    }

    /**
     * Takes the first matching case: within a minute either way gives just now, the same Julian
     * day today plus HH:mm, the previous day yesterday without a time, the same DateHelper week
     * the weekday name, the same year month and day, anything else the full date. Example: three
     * days ago in an earlier week of this year yields only month and day.
     */
    public static String formatUpdateTime(Context context, long ms) {
        Preconditions.checkOnMainThread();

        Time time = sTime;
        time.set(ms);
        Time now = sNow;
        now.setToNow();

        // toMillis(true) ignores the isDst flag while turning both Time values back into
        // local-zone millis for the day numbers.
        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        int julianDay1 = DateHelper.getJulianDay(time1);
        int julianDay2 = DateHelper.getJulianDay(time2);
        int weeksSinceEpochFromJulianDay1 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay1);
        int weeksSinceEpochFromJulianDay2 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay2);

        String str;
        // Math.abs lets a moment up to a minute in the future count as just now; later future
        // moments have a negative day difference and fall through to the week and year tests.
        if (Math.abs(time2 - time1) < MILLIS_MINUTE) {
            str = context.getString(R.string.just_now);
        } else if (julianDay1 == julianDay2) { // today
            sTmpDate.setTime(ms);
            str = context.getString(R.string.today) + " " + sTimeFormat.format(sTmpDate);
        } else if (julianDay2 - julianDay1 == 1) { // yesterday
            str = context.getString(R.string.yesterday);
        } else if (weeksSinceEpochFromJulianDay1 == weeksSinceEpochFromJulianDay2) { // In a week
            // time aliases sTime, so this weekDay belongs to the target moment;
            // android.text.format.Time counts it from 0 for Sunday, and it indexes the group_weeks
            // array.
            str = context.getResources().getStringArray(R.array.group_weeks)[sTime.weekDay];
        } else if (time.year == now.year) { // Current year
            sTmpDate.setTime(ms);
            str = sMonthDayFormat.format(sTmpDate);
        } else { // Different year
            sTmpDate.setTime(ms);
            str = sYearMonthDayFormat.format(sTmpDate);
        }
        return str;
    }

    /**
     * Fixed yyyy-MM-dd pattern, whatever the age of the moment.
     */
    public static String formatYearMonthDay2(long ms) {
        sTmpDate.setTime(ms);
        return sYearMonthDayFormat2.format(sTmpDate);
    }

    /**
     * Same case order as formatUpdateTime, but every label after just now, yesterday and the
     * weekday included, is followed by a space and HH:mm; sTmpDate is set once up front since
     * every such branch formats it.
     */
    public static String formatStreamTime(Context context, long ms) {
        Preconditions.checkOnMainThread();

        Time time = sTime;
        time.set(ms);
        Time now = sNow;
        now.setToNow();

        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        int julianDay1 = DateHelper.getJulianDay(time1);
        int julianDay2 = DateHelper.getJulianDay(time2);
        int weeksSinceEpochFromJulianDay1 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay1);
        int weeksSinceEpochFromJulianDay2 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay2);

        sTmpDate.setTime(ms);
        String str;
        if (Math.abs(time2 - time1) < MILLIS_MINUTE) {
            str = context.getString(R.string.just_now);
        } else {
            String s;
            if (julianDay1 == julianDay2) { // today
                s = context.getString(R.string.today);
            } else if (julianDay2 - julianDay1 == 1) { // yesterday
                s = context.getString(R.string.yesterday);
            } else if (weeksSinceEpochFromJulianDay1 == weeksSinceEpochFromJulianDay2) { // In a week
                s = context.getResources().getStringArray(R.array.group_weeks)[sTime.weekDay];
            } else if (time.year == now.year) { // Current year
                s = sMonthDayFormat.format(sTmpDate);
            } else { // Different year
                s = sYearMonthDayFormat.format(sTmpDate);
            }
            str = s + " " + sTimeFormat.format(sTmpDate);
        }
        return str;
    }

    /**
     * Checks the one-minute window before computing any day numbers, then builds label, space,
     * HH:mm. Example: yesterday at 09:05 yields the yesterday string followed by 09:05.
     */
    public static String formatSlideTime(Context context, long ms) {
        Preconditions.checkOnMainThread();

        Time time = sTime;
        time.set(ms);
        Time now = sNow;
        now.setToNow();

        String str;
        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        if (Math.abs(time2 - time1) < MILLIS_MINUTE) {
            str = context.getString(R.string.just_now);
        } else {
            int julianDay1 = DateHelper.getJulianDay(time1);
            int julianDay2 = DateHelper.getJulianDay(time2);
            int weeksSinceEpochFromJulianDay1 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay1);
            int weeksSinceEpochFromJulianDay2 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay2);

            StringBuilder sb = new StringBuilder();
            if (julianDay1 == julianDay2) { // today
                sb.append(context.getString(R.string.today));
            } else if (julianDay2 - julianDay1 == 1) { // yesterday
                sb.append(context.getString(R.string.yesterday));
            } else if (weeksSinceEpochFromJulianDay1 == weeksSinceEpochFromJulianDay2) { // In a week
                sb.append(context.getResources().getStringArray(R.array.group_weeks)[sTime.weekDay]);
            } else if (time.year == now.year) { // Current year
                sTmpDate.setTime(ms);
                sb.append(sMonthDayFormat.format(sTmpDate));
            } else { // Different year
                sTmpDate.setTime(ms);
                sb.append(sYearMonthDayFormat.format(sTmpDate));
            }
            // Set again because the today, yesterday and weekday branches never wrote sTmpDate.
            sTmpDate.setTime(ms);
            sb.append(" ").append(sTimeFormat.format(sTmpDate));
            str = sb.toString();
        }
        return str;
    }

    /**
     * formatGetYear, formatGetMonth and formatGetDay each return one calendar field as text, month
     * and day without leading zeros.
     */
    public static String formatGetYear(long ms) {
        sTmpDate.setTime(ms);
        return sYearFormat.format(sTmpDate);
    }

    public static String formatGetMonth(long ms) {
        sTmpDate.setTime(ms);
        return sMonthFormat.format(sTmpDate);
    }

    public static String formatGetDay(long ms) {
        sTmpDate.setTime(ms);
        return sDayFormat.format(sTmpDate);
    }

    /**
     * Has no just-now case, so a moment seconds ago still reads today plus HH:mm; otherwise the
     * same as formatSlideTime.
     */
    public static String formatPublishTime(Context context, long ms) {
        Preconditions.checkOnMainThread();

        Time time = sTime;
        time.set(ms);
        Time now = sNow;
        now.setToNow();

        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        int julianDay1 = DateHelper.getJulianDay(time1);
        int julianDay2 = DateHelper.getJulianDay(time2);
        int weeksSinceEpochFromJulianDay1 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay1);
        int weeksSinceEpochFromJulianDay2 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay2);

        StringBuilder sb = new StringBuilder();
        if (julianDay1 == julianDay2) { // today
            sb.append(context.getString(R.string.today));
        } else if (julianDay2 - julianDay1 == 1) { // yesterday
            sb.append(context.getString(R.string.yesterday));
        } else if (weeksSinceEpochFromJulianDay1 == weeksSinceEpochFromJulianDay2) { // In a week
            sb.append(context.getResources().getStringArray(R.array.group_weeks)[sTime.weekDay]);
        } else if (time.year == now.year) { // Current year
            sTmpDate.setTime(ms);
            sb.append(sMonthDayFormat.format(sTmpDate));
        } else { // Different year
            sTmpDate.setTime(ms);
            sb.append(sYearMonthDayFormat.format(sTmpDate));
        }
        sTmpDate.setTime(ms);
        sb.append(" ").append(sTimeFormat.format(sTmpDate));
        return sb.toString();
    }

    /**
     * Takes both Time objects from the caller, so sTime and sNow are untouched and no main-thread
     * check is made; it still writes sTmpDate and reads sContext, so init must have run. The
     * same-week case shows month-day, two spaces, then the weekday, and no branch appends a time.
     */
    public static String formatDate(long millis, Time time, Time now) {
        // Both arguments are overwritten: time becomes the target moment and now the current
        // moment.
        time.set(millis);
        now.setToNow();

        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        int julianDay1 = DateHelper.getJulianDay(time1);
        int julianDay2 = DateHelper.getJulianDay(time2);
        int weeksSinceEpochFromJulianDay1 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay1);
        int weeksSinceEpochFromJulianDay2 = DateHelper.getWeeksSinceEpochFromJulianDay(julianDay2);

        String str;
        if (julianDay1 == julianDay2) { // today
            str = sContext.getString(R.string.today);
        } else if (julianDay2 - julianDay1 == 1) { // yesterday
            str = sContext.getString(R.string.yesterday);
        } else if (weeksSinceEpochFromJulianDay1 == weeksSinceEpochFromJulianDay2) { // In a week
            sTmpDate.setTime(millis);
            str = sMonthDayFormat.format(sTmpDate) + "  " + sContext.getResources().getStringArray(R.array.group_weeks)[time.weekDay];
        } else if (time.year == now.year) { // Current year
            sTmpDate.setTime(millis);
            str = sMonthDayFormat.format(sTmpDate);
        } else { // Different year
            sTmpDate.setTime(millis);
            str = sYearMonthDayFormat.format(sTmpDate);
        }
        return str;
    }

    /**
     * Only today, yesterday, month-day for this year, or the full date; with no week tier, a day
     * earlier this week shows as month and day.
     */
    public static String formatDateWithoutWeek(long ms) {
        Preconditions.checkOnMainThread();

        Time time = sTime;
        time.set(ms);
        Time now = sNow;
        now.setToNow();

        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        int julianDay1 = DateHelper.getJulianDay(time1);
        int julianDay2 = DateHelper.getJulianDay(time2);

        String str;
        if (julianDay1 == julianDay2) { // today
            str = sContext.getString(R.string.today);
        } else if (julianDay2 - julianDay1 == 1) { // yesterday
            str = sContext.getString(R.string.yesterday);
        } else if (time.year == now.year) { // Current year
            sTmpDate.setTime(ms);
            str = sMonthDayFormat.format(sTmpDate);
        } else { // Different year
            sTmpDate.setTime(ms);
            str = sYearMonthDayFormat.format(sTmpDate);
        }
        return str;
    }

    public static String formatYearMonthDay(long milliseconds) {
        sTmpDate.setTime(milliseconds);
        return sYearMonthDayFormat.format(sTmpDate);
    }

    /**
     * Renders a range: the start as month-day when it falls in the current year, else with the
     * year; the end follows " - " only when it lies on another local day, dropping the year when
     * it shares the start's year. Example: 3 March to 5 March this year gives 3月3日 - 3月5日; two
     * moments on one day give just the start.
     */
    public static String formatAlbumDate(long fromTime, long toTime) {
        sTmpDate.setTime(fromTime);
        String fromTimeYear = sYearFormat.format(sTmpDate);
        String result;
        sNow.setToNow();
        // Compares the yyyy text of the start with the current Time year turned into a string.
        if (fromTimeYear.equals(String.valueOf(sNow.year))) {
            result = sMonthDayFormat.format(sTmpDate);
        } else {
            result = sYearMonthDayFormat.format(sTmpDate);
        }

        // Local day indexes via the raw offset: with +8 h (28,800,000 ms), 16:30 UTC becomes 00:30
        // of the next day, so moments on either side of that local midnight land in different
        // buckets.
        long fromDay = (timeZoneOffset + fromTime) / MILLIS_DAY;
        long toDay = (timeZoneOffset + toTime) / MILLIS_DAY;
        if (fromDay != toDay) {
            Date toDate = new Date(toTime);
            String toTimeYear = sYearFormat.format(toDate);
            String end;
            if (fromTimeYear.equals(toTimeYear)) {
                end = sMonthDayFormat.format(toDate);
            } else {
                end = sYearMonthDayFormat.format(toDate);
            }
            result = String.format("%s - %s", result, end);
        }
        return result;
    }

    /**
     * Counts whole Julian days back from today: 0 gives today, 1 yesterday, 2 the day before
     * yesterday, up to 29 the day count, up to 364 the count divided by 30, beyond that divided by
     * 365. Example: 75 days ago passes 2 to month_before, 800 days ago passes 2 to year_before.
     */
    public static String formatStreamUpdateDate(long ms) {
        Preconditions.checkOnMainThread();

        Time time = sTime;
        time.set(ms);
        Time now = sNow;
        now.setToNow();

        long time1 = time.toMillis(true);
        long time2 = now.toMillis(true);
        int julianDay1 = DateHelper.getJulianDay(time1);
        int julianDay2 = DateHelper.getJulianDay(time2);

        String str;
        if (julianDay1 == julianDay2) { // today
            str = sContext.getString(R.string.today);
        } else if (julianDay2 - julianDay1 == 1) { // yesterday
            str = sContext.getString(R.string.yesterday);
        } else if (julianDay2 - julianDay1 == 2) { // before yesterday
            str = sContext.getString(R.string.day_before_yesterday);
        } else if (julianDay2 - julianDay1 < 30) {
            str = sContext.getString(R.string.day_before, julianDay2 - julianDay1);
        } else if (julianDay2 - julianDay1 < 365) {
            str = sContext.getString(R.string.month_before, (julianDay2 - julianDay1) / 30);
        } else {
            str = sContext.getString(R.string.year_before, (julianDay2 - julianDay1) / 365);
        }
        return str;
    }

    /**
     * Full date followed by a 24-hour time, whatever the age of the moment.
     */
    public static String formatFullTime(Context context, long ms) {
        sTmpDate.setTime(ms);
        return sFullTimeFormat.format(sTmpDate);
    }

    /**
     * Integer division truncates toward zero, so this is true for any difference strictly between
     * -60,000 and 60,000 ms in either order: 59,999 gives true, 60,000 false.
     */
    public static boolean isWithinOneMinute(long ms1, long ms2) {
        return (ms1 - ms2) / MILLIS_MINUTE == 0;
    }

    /**
     * Shifts both instants by the raw offset and compares local day indexes; formatAlbumDate
     * traces the same arithmetic with numbers.
     */
    public static boolean isTheSameDay(long ms1, long ms2) {
        long day1 = (timeZoneOffset + ms1) / MILLIS_DAY;
        long day2 = (timeZoneOffset + ms2) / MILLIS_DAY;
        return day1 - day2 == 0;
    }

    /**
     * Calendar uses the default zone with daylight saving applied, unlike the raw-offset day
     * checks above.
     */
    public static boolean isTheSameYear(long ms1, long ms2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(ms1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(ms2);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }
}
