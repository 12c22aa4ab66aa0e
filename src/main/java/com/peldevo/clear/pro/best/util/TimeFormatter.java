/*
 * Formats epoch milliseconds as month-day and 24-hour time in the default time zone, without a
 * year.
 */
package com.peldevo.clear.pro.best.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        return format.format(date);
    }
}
