/*
 * Static helpers that turn strings into dates using a given pattern and time zone, and test
 * whether the current moment lies between a start and an end time. Each helper builds its own
 * formatter on every call.
 */
package com.selravan.game.sdk.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static final String SERVER_UTC_TIME_ZONE = "UTC";
    private static final String DEFAULT_SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats now to whole seconds in UTC and parses it back, so the result is the current instant
     * with milliseconds dropped; for example 12:00:00.750 becomes 12:00:00.000.
     */
    public static Date getCurrentDateTimeUtc() {
        Date date = new Date();
        SimpleDateFormat utcFormatter =
                new SimpleDateFormat(DEFAULT_SERVER_DATE_TIME_FORMAT);
        utcFormatter.setTimeZone(TimeZone.getTimeZone(SERVER_UTC_TIME_ZONE));
        String stringDate = utcFormatter.format(date);
        try {
            return utcFormatter.parse(stringDate);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Returns null for empty input, as defined by SelravanUtil.isEmpty, and for any parse failure.
     */
    public static Date getDate(String inputText, String dateFormat, String timeZone) {
        if (SelravanUtil.isEmpty(inputText)) {
            return null;
        }

        DateFormat formatter = new SimpleDateFormat(dateFormat);
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return formatter.parse(inputText);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date getDateTimeUtc(String inputText) {
        return getDate(inputText, DEFAULT_SERVER_DATE_TIME_FORMAT, SERVER_UTC_TIME_ZONE);
    }

    public static boolean matchTimeOfToday(Date startTime, Date endTime) {
        if (startTime == null || endTime == null) {
            return false;
        }
        Date todayUTC = getCurrentDateTimeUtc();
        // Both bounds are inclusive, so a start or end exactly equal to now still matches.
        return startTime.getTime() <= todayUTC.getTime()
                && endTime.getTime() >= todayUTC.getTime();
    }

}
