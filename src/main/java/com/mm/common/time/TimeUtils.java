package com.mm.common.time;

import com.company.NetSDK.NET_TIME;

import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between the device SDK's NET_TIME (local time) and Java times.
 */
public class TimeUtils {

    public static NET_TIME toNetTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        NET_TIME time = new NET_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }

    /** Seconds since the epoch. */
    public static long toTimestamp(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set((int) time.dwYear, (int) time.dwMonth - 1, (int) time.dwDay, (int) time.dwHour,
                (int) time.dwMinute, (int) time.dwSecond);
        return calendar.getTimeInMillis() / 1000;
    }
}
