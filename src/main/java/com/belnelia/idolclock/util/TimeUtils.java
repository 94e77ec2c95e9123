/*
 * Wraps the system clock and parses fixed-pattern date strings into epoch milliseconds.
 */
package com.belnelia.idolclock.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentLongTime() {
        return System.currentTimeMillis();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒, 格式不对时返回 0
     */
    public static long stringDateToLong(String date) {
        try {
            // A new formatter is built on each call because SimpleDateFormat instances are not
            // thread-safe. The text is read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
