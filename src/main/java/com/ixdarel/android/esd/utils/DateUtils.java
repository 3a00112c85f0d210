package com.ixdarel.android.esd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the offer forms, written "y-M-d" without zero padding (e.g. "2017-3-5").
 */
public class DateUtils {
    private static final String PATTERN = "yyyy-M-d";

    public static String getCurrentDate() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /**
     * Milliseconds at the start of the given day; 0 when the text is no date.
     */
    public static long getStringToDate(String date) {
        try {
            // Uses the default time zone. Padded text like "2017-03-05" parses as well, and since
            // parsing is lenient an out-of-range month or day rolls over into a later date.
            return new SimpleDateFormat(PATTERN, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            LogUtils.e("DateUtils", "not a date: " + date);
            // 0 is also the epoch itself, so callers cannot tell a failed parse from that instant.
            return 0;
        }
    }
}
