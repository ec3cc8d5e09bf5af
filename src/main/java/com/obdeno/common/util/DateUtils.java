package com.obdeno.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as the server writes them ("yyyy-MM-dd", a time may follow). */
public class DateUtils {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** Milliseconds of the day the text names, or 0 when it names none. */
    public static long getTime(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(UrlUtil.nullToEmpty(date)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isToday(String date) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        return UrlUtil.nullToEmpty(date).startsWith(today);
    }
}
