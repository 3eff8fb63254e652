/*
 * createNetTime fills the SDK struct field by field. toDate and toNetTime convert through a
 * Calendar in the default time zone, shifting between NET_TIME's 1-based months and Calendar's
 * 0-based ones. toTimestamp goes through toDate.
 */
package com.mm.common.time;

import com.company.NetSDK.NET_TIME;

import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between the device SDK's NET_TIME (local time) and dates; seconds are since the
 * epoch, on the basis of Date.getTime() / 1000.
 */
public class TimeUtils {

    public static NET_TIME createNetTime(int year, int month, int day, int hour, int minute, int second) {
        NET_TIME time = new NET_TIME();
        time.dwYear = year;
        time.dwMonth = month;
        time.dwDay = day;
        time.dwHour = hour;
        time.dwMinute = minute;
        time.dwSecond = second;
        return time;
    }

    public static Date toDate(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds, which set() below leaves alone;
        // without it the current milliseconds would leak into the Date.
        calendar.clear();
        // NET_TIME month 3 (March) becomes Calendar month 2.
        calendar.set((int) time.dwYear, (int) time.dwMonth - 1, (int) time.dwDay, (int) time.dwHour,
                (int) time.dwMinute, (int) time.dwSecond);
        return calendar.getTime();
    }

    public static NET_TIME toNetTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar month 2 goes back to NET_TIME month 3.
        return createNetTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    public static long toTimestamp(NET_TIME time) {
        // Integer division drops the milliseconds: 1500 ms gives 1.
        return toDate(time).getTime() / 1000L;
    }
}
