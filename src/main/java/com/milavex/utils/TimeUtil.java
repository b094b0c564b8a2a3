package com.milavex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转换工具: server times come either as unix seconds or as "yyyy-MM-dd HH:mm:ss" text.
 */
public final class TimeUtil {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /**
     * 日期 (yyyy-MM-dd) of a time given in unix seconds.
     */
    public static String getTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static String getTime(int seconds) {
        return getTime((long) seconds);
    }

    /**
     * 日期 (yyyy-MM-dd) of a time given as unix seconds or as "yyyy-MM-dd HH:mm:ss" text;
     * null or empty gives "".
     */
    public static String getTime(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        if (time.matches("\\d+")) {
            return getTime(Long.parseLong(time));
        }
        int space = time.indexOf(' ');
        return space > 0 ? time.substring(0, space) : time;
    }

    /**
     * 时间戳(秒)转日期; a null or empty format means "yyyy-MM-dd HH:mm:ss". A null, empty or
     * "null" timestamp gives "".
     */
    public static String timeStamp2Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = DEFAULT_FORMAT;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /**
     * 日期转时间戳(秒); "" when the date does not match the format.
     */
    public static String date2TimeStamp(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return String.valueOf(sdf.parse(date).getTime() / 1000L);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 当前时间戳(秒).
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
