/*
 * Formats, parses and compares dates and durations for display. Public methods take java.util.Date
 * or epoch milliseconds and convert them to java.time values through the private helpers at the
 * end. They do the work in java.time and convert back. Pattern strings map to DateTimeFormatter
 * instances kept in a shared concurrent cache. Many methods return "", null or false for a null
 * Date, but dayDiff, isSameDay and isSameMonth dereference their arguments and need non-null
 * dates.
 */
package com.obreren.ai.app.util;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uses java.time types, with Date.from and Date.toInstant bridging to java.util.Date. All
 * conversions use the system default zone.
 */
public class DateUtils {
    public final static String MM_DD_YYYY_HH_MM = "MM-dd-yyyy HH:mm";
    public final static String HH_MM_SS = "HH:mm:ss";
    public final static String YYYY_MM_DD = "yyyy-MM-dd";
    public final static String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public final static String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public final static String YYYY_MM_DD_E = "yyyy-MM-dd E";

    /**
     * Cache of formatters by pattern. Each formatter keeps the locale that was default when it was
     * first built.
     */
    private static final Map<String, DateTimeFormatter> FORMATTERS = new ConcurrentHashMap<>();

    protected DateUtils() {
    }

    /**
     * 获取格式化器
     */
    public static DateTimeFormatter getFormatter(String pattern) {
        // computeIfAbsent builds a formatter once per pattern. After the default locale changes,
        // clearCachedFormatters must run for new formatters to use it.
        return FORMATTERS.computeIfAbsent(pattern, p -> DateTimeFormatter.ofPattern(p, Locale.getDefault()));
    }

    /**
     * 清理缓存的格式化器
     */
    public static void clearCachedFormatters() {
        FORMATTERS.clear();
    }

    /**
     * 将 Date 转换 yyyy-MM-dd 格式字符串
     */
    public static String dateToStr(Date date) {

        return dateToStr(date, YYYY_MM_DD);
    }

    /**
     * 转换日期为指定格式字符串
     */
    public static String dateToStr(Date date, String pattern) {
        // A null date gives an empty string rather than an exception.
        if (date == null) return "";

        LocalDateTime localDateTime = dateToLocalDateTime(date);
        return getFormatter(pattern).format(localDateTime);
    }

    /**
     * 转换日期为指定格式字符串
     */
    public static String dateToStr(long date, String pattern) {

        LocalDateTime localDateTime = dateToLocalDateTime(date);
        return getFormatter(pattern).format(localDateTime);
    }

    /**
     * 字符转换 yyyy-MM-dd 日期
     */
    public static Date strToDate(String str) {

        return strToDate(str, YYYY_MM_DD);
    }

    /**
     * 字符转换指定格式日期
     */
    public static Date strToDate(String str, String pattern) {
        if (str == null || str.isEmpty()) {
            return null;
        }

        try {
            // The parse type comes from the pattern: any H, h or s means a full date-time, as with
            // "yyyy-MM-dd HH:mm". Any other pattern parses a date only, which is placed at the
            // zone's start of day.
            if (pattern.contains("H") || pattern.contains("h") || pattern.contains("s")) {
                // 包含时分秒的模式
                LocalDateTime localDateTime = LocalDateTime.parse(str, getFormatter(pattern));
                return localDateTimeToDate(localDateTime);
            } else {
                // 仅包含日期的模式
                LocalDate localDate = LocalDate.parse(str, getFormatter(pattern));
                return localDateToDate(localDate);
            }
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * 将字符串进行格式转换
     */
    public static String reformat(String str, String srcPattern, String dstPattern) {
        // Empty or unparsable text becomes null from strToDate and then "" from dateToStr.
        return dateToStr(strToDate(str, srcPattern), dstPattern);
    }

    /**
     * src 在 dst 之前
     */
    public static boolean isBefore(Date src, Date dst) {
        // Either argument being null yields false here and in isAfter, so both can be false for
        // the same pair.
        if (src == null || dst == null) {
            return false;
        }

        // isBefore：“src是否在dst之前”
        return src.before(dst);
    }

    /**
     * src 在 dst 之后
     */
    public static boolean isAfter(Date src, Date dst) {
        if (src == null || dst == null) {
            return false;
        }

        // isAfter：“src是否在dst之后”
        return src.after(dst);
    }

    /**
     * 日期相差天数 secondDate - firstDate
     */
    public static int dayDiff(Date firstDate, Date secondDate) {
        // Counts calendar days between local dates, not elapsed 24-hour periods. 23:00 to 01:00
        // the next day gives 1, and an earlier secondDate gives a negative count.
        LocalDate startDate = dateToLocalDateTime(firstDate).toLocalDate();
        LocalDate endDate = dateToLocalDateTime(secondDate).toLocalDate();

        return (int) ChronoUnit.DAYS.between(startDate, endDate);
    }

    /**
     * 判断日期是否相同（同一天）
     */
    public static boolean isSameDay(Date firstDate, Date secondDate) {
        LocalDateTime dt1 = dateToLocalDateTime(firstDate);
        LocalDateTime dt2 = dateToLocalDateTime(secondDate);
        return dt1.toLocalDate().isEqual(dt2.toLocalDate());
    }

    /**
     * 判断日期是否相同（同一个月）
     */
    public static boolean isSameMonth(Date firstDate, Date secondDate) {

        LocalDate startDate = dateToLocalDateTime(firstDate).toLocalDate();
        LocalDate endDate = dateToLocalDateTime(secondDate).toLocalDate();

        // Year and month must both match, so the same month in different years is false.
        return startDate.getYear() == endDate.getYear() &&
                startDate.getMonth() == endDate.getMonth();
    }

    /**
     * 计算两个时间差
     */
    public static String formatPeriodBetween(Date begin, Date end) {
        if (begin == null || end == null) {
            return "";
        }

        // The absolute gap is split into whole days, hours, minutes and seconds, and milliseconds
        // are dropped. 90061 s gives "1天1小时1分1秒", 3600 s gives "1小时", and equal dates give "".
        Instant beginInstant = begin.toInstant();
        Instant endInstant = end.toInstant();
        Duration duration = Duration.between(beginInstant, endInstant);
        if (duration.isNegative()) {
            duration = duration.negated();
        }

        long totalDays = duration.toDays();
        Duration remainingHours = duration.minusDays(totalDays);

        long totalHours = remainingHours.toHours();
        Duration remainingMinutes = remainingHours.minusHours(totalHours);

        long totalMinutes = remainingMinutes.toMinutes();
        Duration remainingSeconds = remainingMinutes.minusMinutes(totalMinutes);

        long totalSeconds = remainingSeconds.getSeconds();

        return (totalDays == 0 ? "" : totalDays + "天") +
                (totalHours == 0 ? "" : totalHours + "小时") +
                (totalMinutes == 0 ? "" : totalMinutes + "分") +
                (totalSeconds == 0 ? "" : totalSeconds + "秒");
    }

    /**
     * 获取当前时区今天零点的日期
     */
    public static Date today() {
        // Midnight today in the system zone, as a Date.
        return localDateToDate(LocalDate.now());
    }

    /**
     * 返回“星期几”
     */
    public static String getWeekDay(Date date) {
        if (date == null) return "";

        LocalDateTime localDateTime = dateToLocalDateTime(date);

        // EEEE prints the full weekday name in the cached formatter's locale.
        return getFormatter("EEEE").format(localDateTime);
    }

    /**
     * 获取月份中的第一天
     */
    public static Date getFirstDayOfMonth(Date date) {
        if (date == null) return null;

        LocalDate localDate = dateToLocalDateTime(date).toLocalDate();
        // The time of day is discarded, so the result is midnight on the first day.
        localDate = localDate.with(TemporalAdjusters.firstDayOfMonth());

        return localDateToDate(localDate);
    }

    /**
     * 获取月份中的最后一天
     */
    public static Date getLastDayOfMonth(Date date) {
        if (date == null) return null;

        LocalDate localDate = dateToLocalDateTime(date).toLocalDate();
        // The last day follows month length and leap years, and the time is reset to midnight.
        localDate = localDate.with(TemporalAdjusters.lastDayOfMonth());

        return localDateToDate(localDate);
    }

    /**
     * 指定日期前后月份的日期
     */
    public static Date addMonths(Date src, int num) {
        if (src == null) return null;

        LocalDateTime localDateTime = dateToLocalDateTime(src);
        // plusMonths clamps to the last valid day, so the 31st plus one month lands on the 30th,
        // 29th or 28th. The time of day is kept.
        localDateTime = localDateTime.plusMonths(num);

        return localDateTimeToDate(localDateTime);
    }

    /**
     * 指定日期前后天的日期
     */
    public static Date addDays(Date src, int num) {
        if (src == null) return null;

        LocalDateTime localDateTime = dateToLocalDateTime(src);
        // Days are added in local time, so the wall-clock time is kept across a daylight-saving
        // change.
        localDateTime = localDateTime.plusDays(num);

        return localDateTimeToDate(localDateTime);
    }

    /**
     * 判断年月日合法性
     */
    public static boolean isValid(int year, int month, int day) {
        try {
            // LocalDate.of throws for an out-of-range field, e.g. month 13 or February 29 in a
            // non-leap year, and that maps to false.
            LocalDate.of(year, month, day);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 秒 --> 01:30:30（时:分:秒）
     */
    public static String formatDuration(long second) {
        // Negative input is clamped, so it prints as "00:00".
        if (second < 0) {
            second = 0;
        }
        // 时分秒
        long hour = second / 3600;
        long minute = (second % 3600) / 60;
        long sec = second % 60;

        // 5430 s splits into hour 1, minute 30 and sec 30, giving "01:30:30". 90 s has no hours
        // and gives "01:30". %02d pads but doesn't truncate, so 100 hours prints as "100".
        if (hour > 0L) {
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return formatter.format("%02d:%02d:%02d", hour, minute, sec).toString();
        } else {
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return formatter.format("%02d:%02d", minute, sec).toString();
        }
    }

    /**
     * 秒 --> 01h 30m 30s
     */
    public static String formatDuration2(long second) {
        if (second < 0) {
            second = 0;
        }
        // 时分秒
        long hour = second / 3600;
        long minute = (second % 3600) / 60;
        long sec = second % 60;

        // Uses the same split as formatDuration with unit letters: 5430 s gives "01h 30m 30s" and
        // 90 s gives "01m 30s".
        if (hour > 0L) {
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return formatter.format("%02dh %02dm %02ds", hour, minute, sec).toString();
        } else {
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return formatter.format("%02dm %02ds", minute, sec).toString();
        }
    }

    /**
     * 秒 --> 01:30:30（时:分:秒）
     */
    public static String formatDuration3(long second) {
        if (second < 0) {
            second = 0;
        }
        // 时分秒
        long hour = second / 3600;
        long minute = (second % 3600) / 60;
        long sec = second % 60;

        // Hours are always shown, so 90 s gives "00:01:30".
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        return formatter.format("%02d:%02d:%02d", hour, minute, sec).toString();
    }

    // 私有辅助方法
    private static LocalDateTime dateToLocalDateTime(long date) {
        // Epoch milliseconds are read as an instant and turned into wall-clock time in the system
        // zone.
        return Instant.ofEpochMilli(date)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    private static LocalDateTime dateToLocalDateTime(Date date) {
        return Instant.ofEpochMilli(date.getTime())
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    private static Date localDateTimeToDate(LocalDateTime localDateTime) {
        // For wall-clock times skipped or repeated by a daylight-saving change, atZone moves
        // forward past the gap or takes the earlier offset.
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Date localDateToDate(LocalDate localDate) {
        // atStartOfDay gives the first valid instant of the day, which is usually midnight.
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
