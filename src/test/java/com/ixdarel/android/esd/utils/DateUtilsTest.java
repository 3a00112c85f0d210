/*
 * Checks that DateUtils.getStringToDate turns the unpadded "y-M-d" text built from a date picker
 * into values that order by calendar day and that equal the value of today's text from
 * getCurrentDate.
 */
package com.ixdarel.android.esd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {

    /** The text the offer forms build from a DatePicker: "y-M-d", not zero padded. */
    private static String picked(Calendar c) {
        // Calendar months start at zero, hence the +1, so 5 March 2017 gives "2017-3-5".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void pickedDatesCompareWithTodayByDay() {
        long today = DateUtils.getStringToDate(DateUtils.getCurrentDate());
        Calendar c = Calendar.getInstance();
        assertEquals(today, DateUtils.getStringToDate(picked(c)));
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(DateUtils.getStringToDate(picked(c)) < today);
        c.add(Calendar.DAY_OF_MONTH, 2);
        assertTrue(DateUtils.getStringToDate(picked(c)) > today);
    }

    @Test
    public void unpaddedDatesCompareAsDates() {
        // Compared as plain strings, both pairs would order the wrong way ("2017-3-5" sorts after
        // "2017-3-15" and "2017-9-30" after "2017-12-1"), so passing shows the text is parsed as a
        // date.
        assertTrue(DateUtils.getStringToDate("2017-3-5") < DateUtils.getStringToDate("2017-3-15"));
        assertTrue(DateUtils.getStringToDate("2017-9-30") < DateUtils.getStringToDate("2017-12-1"));
        assertEquals(DateUtils.getStringToDate("2017-03-05"), DateUtils.getStringToDate("2017-3-5"));
    }
}
