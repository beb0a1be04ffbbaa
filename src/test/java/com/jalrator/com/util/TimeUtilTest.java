/*
 * Checks the relative labels of TimeUtil.getTimeFormatText with dates a given span before now, one
 * second either side of each boundary, where a month is 30 days and 360 days make a year; a null
 * date gives an empty string.
 */
package com.jalrator.com.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class TimeUtilTest {
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * The date is taken just before the call reads the clock, so the span grows only by the call's
     * run time, far under the one-second margins.
     */
    private static String ago(long millis) {
        return TimeUtil.getTimeFormatText(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void eachRangeHasItsUnit() {
        assertEquals("刚刚", ago(59_000));
        assertEquals("1分钟前", ago(MINUTE + 1000));
        assertEquals("59分钟前", ago(HOUR - 1000));
        assertEquals("1小时前", ago(HOUR + 1000));
        assertEquals("23小时前", ago(DAY - 1000));
        assertEquals("1天前", ago(DAY + 1000));
        assertEquals("29天前", ago(30 * DAY - 1000));
        assertEquals("1个月前", ago(30 * DAY + 1000));
        assertEquals("11个月前", ago(360 * DAY - 1000));
        assertEquals("2年前", ago(2 * 360 * DAY + 1000));
        assertEquals("", TimeUtil.getTimeFormatText(null));
    }
}
