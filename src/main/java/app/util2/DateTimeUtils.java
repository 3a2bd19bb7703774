/*
 * Formats and parses date-time strings and epoch milliseconds, finds the local start of a day,
 * reads the device time-zone offset and checks whether the current time lies in a weekly service
 * window. Several SimpleDateFormat instances are shared as static fields. Since SimpleDateFormat
 * is not thread-safe, every shown use of dateTimeFormat locks on that instance. Most other methods
 * build a fresh formatter per call and share no state. Failure handling differs by method: some
 * return 0, some the current time and some the input unchanged, so callers must know which one
 * they call.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/***
 * 时间格式化，和自定义一些关于时间的展示方式。
 * 1.将字符转换为需要的时间格式。
 */
public class DateTimeUtils {


    /**
     * Used by the static formatters only; the per-call formatters use Locale.getDefault() instead.
     */
    public static final Locale locale = Locale.CHINA;

    private DateTimeUtils() {
    }

    /**
     * HH:mm
     */
    public static final SimpleDateFormat timeFormat;
    /**
     * M-d HH:mm
     */
    public static final SimpleDateFormat shortDateTimeFormat;
    /**
     * MM-dd HH:mm E
     */
    public static final SimpleDateFormat dateTimeWeekFormat;

    static {
        timeFormat = new SimpleDateFormat("HH:mm", locale);
        shortDateTimeFormat = new SimpleDateFormat("M-d HH:mm", locale);
        dateTimeWeekFormat = new SimpleDateFormat("MM-dd HH:mm E", locale);
    }


    /**
     * 解析时间并换算为对应的时间单位.
     *
     * @param pattern     时间格式
     * @param timeInMills 时间单位（毫秒）
     * @return 单位受支持时返回换算后的值，否则返回毫秒数
     */
    public static long timeDiffInUnit(String timestamp, String pattern, long timeInMills) {
        // The value divided is the parsed epoch time itself, or 0 if parsing fails. Division
        // happens only when timeInMills is exactly a second, minute, hour, day, week, 30-day month
        // or 365-day year. For example, a parse result of 120000 with unit 60000 gives 2, while a
        // unit of 5000 returns the raw 120000.
        long time = DateTimeUtils.parseTimeMillis(timestamp, pattern);
        if (timeInMills == 1000 || timeInMills == 60 * 1000 || timeInMills == 3600 * 1000
                || timeInMills == 24 * 3600 * 1000 || timeInMills == 7 * 24 * 3600 * 1000
                || timeInMills == 30 * 24 * 3600 * 1000L
                || timeInMills == 365 * 24 * 3600 * 1000L) {
            return time / timeInMills;
        } else {
            return time;
        }
    }

    public static String formatWithPattern(long time, String pattern) {
        synchronized (DateTimeUtils.class) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.format(new Date(time));
        }
    }


    /**
     * Returns time1 minus time2 in whole minutes, truncated toward zero: a difference of 330000 ms
     * gives 5 and -90000 ms gives -1. Any parse failure, including a null argument, leaves the
     * result at 0.
     */
    public static long minutesBetween(String time1, String time2) {
        long betweenM = 0;
        try {
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = myFmt.parse(time1);
            Date date2 = myFmt.parse(time2);
            long between = date1.getTime() - date2.getTime();
            betweenM = between / (60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return betweenM;
    }


    /**
     * 解析时间
     *
     * @param time    时间字符串
     * @param pattern 时间格式
     * @return 解析后的时间戳，失败时返回0
     */
    public static long parseTimeMillis(String time, String pattern) {
        // A failed parse returns 0, which cannot be told apart from the epoch itself.
        long result = 0L;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            result = format.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String formatNow(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date());
    }


    /**
     * Returns {hours, minutes}, both negative west of UTC, with {8, 0} as the result when nothing
     * can be parsed.
     */
    public static int[] getTimeZoneOffset() {
        int[] timezoneOffset = new int[]{8, 0};
        try {
            Locale locale = Locale.getDefault();

            // The formatter's own zone is never set, so the "Z" text reflects the device default
            // zone; the GMT calendar only supplies the current instant.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), locale);
            Date currentTime = cal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("Z", locale);
            String timezoneDesc = formatter.format(currentTime);

            if (!TextUtils.isEmpty(timezoneDesc)) {
                timezoneDesc = timezoneDesc.toLowerCase(locale);
                int start = 0;
                int idx = timezoneDesc.indexOf("+");
                // For "+0530" the digits after the sign are "0530": hours come from the first two
                // characters (5) and, with no colon, minutes from characters 2 to 4 (30), giving
                // {5, 30}.
                if (idx >= 0) {
                    start = idx + 1;
                    String desc = timezoneDesc.substring(start);
                    if (desc.length() >= 2) {
                        timezoneOffset[0] = Integer.parseInt(desc.substring(0, 2));
                    }

                    if (desc.length() >= 4) {
                        int pos = desc.indexOf(":");
                        if (pos >= 0) {
                            timezoneOffset[1] = Integer.parseInt(desc.substring(pos + 1, 5));
                        } else {
                            timezoneOffset[1] = Integer.parseInt(desc.substring(2, 4));
                        }
                    }
                } else {
                    // For "-0330" both parts are negated, giving {-3, -30}.
                    idx = timezoneDesc.indexOf("-");
                    if (idx >= 0) {
                        start = idx + 1;
                        String desc = timezoneDesc.substring(start);
                        if (desc.length() >= 2) {
                            timezoneOffset[0] = -1 * Integer.parseInt(desc.substring(0, 2));
                        }
                        if (desc.length() >= 4) {
                            timezoneOffset[1] = -1 * Integer.parseInt(desc.substring(2, 4));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timezoneOffset;
    }

    /**
     * Calendar numbers Sunday as 1, so days 2 to 6 are Monday to Friday, and the window runs from
     * 9:30 to 15:00, both ends included.
     */
    public static boolean isInServiceWindow() {
        return isWithinWindows(new Pair<>(2, 6), new Pair<>(9, 30), new Pair<>(15, 0));
    }


    /**
     * yyyy-M-d H:m:s
     */
    public static final SimpleDateFormat dateTimeFormat;

    /**
     * yyyy-MM-dd
     */
    public static final SimpleDateFormat dateFormat;
    /**
     * yyyyMMdd
     */
    public static final SimpleDateFormat compactDateFormat;
    /**
     * MM-dd
     */
    public static final SimpleDateFormat monthDayFormat;


    static {
        new SimpleDateFormat("yyyyMMddHHmmss", locale);
        new SimpleDateFormat("yyyyMMddHHmmssSSS", locale);
        // The unpadded pattern formats hour 9, minute 5, second 0 as "9:5:0" and also parses
        // padded input.
        dateTimeFormat = new SimpleDateFormat("yyyy-M-d H:m:s", locale);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        compactDateFormat = new SimpleDateFormat("yyyyMMdd", locale);
        monthDayFormat = new SimpleDateFormat("MM-dd", locale);
    }


    public static String formatDateTime(long datetimeMillis) {
        // Locks on the shared formatter, as every shown use of dateTimeFormat does, because
        // SimpleDateFormat keeps mutable state while formatting or parsing.
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(new Date(datetimeMillis));
        }
    }

    public static String formatCompactDateNow() {
        return compactDateFormat.format(new Date());
    }

    /**
     * 解析yyyy-M-d H:m:s格式的时间
     *
     * @param time yyyy-M-d H:m:s格式的时间
     * @return 毫秒数，解析失败时返回当前时间
     */
    public static long parseDateTime(String time) {
        // A bad or null string is logged and replaced by the current time, so callers see "now"
        // rather than an error.
        try {
            synchronized (dateTimeFormat) {
                return dateTimeFormat.parse(time).getTime();
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.logException("DateTimeUtils", "time>>" + time, e);
            return nowMillis();
        }
    }

    /**
     * 获取当前的yyyy-M-d H:m:s格式时间
     *
     * @return yyyy-M-d H:m:s 格式时间
     */
    public static String getNowDateTime() {
        try {
            synchronized (dateTimeFormat) {
                return dateTimeFormat.format(new Date());
            }
        } catch (Exception e) {
            // An empty string is the only failure signal here.
            return "";
        }
    }

    /**
     * 解析yyyy-M-d H:m:s格式的时间并加上偏移量（毫秒）
     */
    public static long parseDateTimeOffset(String time, long offset) {
        try {
            synchronized (dateTimeFormat) {
                // The offset is added only on success; on failure the plain current time is
                // returned without it.
                return dateTimeFormat.parse(time).getTime() + offset;
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.logError("DateTimeUtils", "time>>" + time);
            e.printStackTrace();
            return nowMillis();
        }

    }

    /**
     * 解析yyyy-M-d H:m:s格式的时间
     *
     * @param time yyyy-M-d H:m:s格式的时间
     * @return date类型，解析失败时返回当前时间
     */
    public static Date parseDateTimeToDate(String time) {
        try {
            synchronized (dateTimeFormat) {
                return dateTimeFormat.parse(time);
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.logException("DateTimeUtils", "time>>" + time, e);
            return new Date();
        }
    }


    /**
     * 获取当前的年月日
     */
    public static String getTodayDate() {
        return dateFormat.format(new Date());
    }

    public static String normalizeServerTime(String serverTime) {
        String result = serverTime;
        try {
            // Keeps the text before the first space and appends " 0:0:0", i.e. midnight in the
            // yyyy-M-d H:m:s form. With no space, indexOf gives -1, substring throws, and the
            // input is returned unchanged; a null input is likewise returned as null.
            int index = result.indexOf(" ");
            return result.substring(0, index) + " 0:0:0";
        } catch (Exception e) {
            PrintUtils.debugLogger.logError("DateTimeUtils", "serverTime>>"
                    + serverTime);
            e.printStackTrace();
        }

        return result;
    }

    public static String getNowDateTimeString() {
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return timeFormat.format(new Date());
    }


    public static long nowMillis() {
        return new Date().getTime();
    }

    /**
     * Formats the date to its day in the default zone and parses that day at 00:00:00, giving
     * local midnight in millis; failures give 0.
     */
    public static long dayStartMillis(Date date) {
        long millis = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String day = dateFormat.format(date);
            millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(day + " 00:00:00").getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * The same as dayStartMillis, under the name that some callers use.
     */
    public static long getDayStart(Date date) {
        return dayStartMillis(date);
    }

    /**
     * Same as dayStartMillis but takes millis and drops failures silently, still returning 0.
     */
    public static long dayStartMillisOf(long millis) {
        long result = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = new Date(millis);
            String day = dateFormat.format(date);
            result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(day + " 00:00:00").getTime();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A failed parse is logged and the current time is returned.
     */
    public static long parseMillisOrNow(String day, String format) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            return simpleDateFormat.parse(day).getTime();
        } catch (Exception e) {
            PrintUtils.debugLogger.logError("DateTimeUtils", "day>>" + day);
            return nowMillis();
        }
    }

    /**
     * Uses the shared yyyy-MM-dd formatter and falls back to the current time on failure.
     */
    public static long parseDayMillis(String day) {
        try {
            return dateFormat.parse(day).getTime();
        } catch (Exception e) {
            PrintUtils.debugLogger.logError("DateTimeUtils", "day>>" + day);
            return nowMillis();
        }
    }

    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(millis));
    }

    /**
     * Only ParseException is caught, so other exceptions, such as IllegalArgumentException from an
     * invalid pattern, reach the caller.
     */
    public static long parseMillisOrCurrent(String day, String pattern) {
        long result = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            result = format.parse(day).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Any failure, including a null string, yields the current time.
     */
    public static Date parseWithFormat(SimpleDateFormat format, String time) {
        try {
            return format.parse(time);
        } catch (Exception e) {
        }
        return new Date();
    }

    /**
     * On a ParseException the input string is returned unchanged rather than null.
     */
    public static String reformat(String time, String fromFormat, String toFormat) {
        String result = time;
        try {
            SimpleDateFormat format = new SimpleDateFormat(fromFormat, Locale.getDefault());
            SimpleDateFormat targetFormat = new SimpleDateFormat(toFormat, Locale.getDefault());
            result = targetFormat.format(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断服务时间
     *
     * @param serviceDay     服务日
     * @param serviceBegin   服务开始时间
     * @param serviceEndTime 服务结束时间
     */
    public static boolean isWithinWindows(Pair<Integer, Integer> serviceDay, Pair<Integer, Integer> serviceBegin, Pair<Integer, Integer> serviceEndTime) {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // beginWindow is false only before the start: at 9:29 it is false, at 9:30 and 10:00 true.
        // endWindow is false only after the end: 15:00 passes, 15:01 and 16:00 fail. Seconds are
        // ignored, so 15:00:59 still counts as inside.
        boolean dayWindow = day >= serviceDay.first && day <= serviceDay.second;
        boolean beginWindow = !(hour < serviceBegin.first + 1 && (hour != serviceBegin.first || minute < serviceBegin.second));
        boolean endWindow = !(hour >= serviceEndTime.first && (hour != serviceEndTime.first || minute > serviceEndTime.second));
        return dayWindow && beginWindow && endWindow;
    }

    /**
     * month is zero-based as in Calendar.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Day 0 of the following month rolls back to the last day of the requested month. For
        // month 1 this sets day 0 of March, which resolves to February 28, or 29 in a leap year.
        calendar.set(year, month + 1, 0);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
