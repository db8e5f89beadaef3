/*
 * Converts Unix timestamps in seconds, passed as strings or longs, into formatted date text, and
 * parses date text back into 10-digit second strings. It also splits a minute count into hours and
 * minutes and compares two timestamps. Formatting and parsing use the device's default time zone.
 * Bad input makes data and dataOne return null, while the other methods throw
 * NumberFormatException.
 */
package com.renlarix.tools.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ModifyTime {

    /**
     * The argument is in seconds, so it is multiplied by 1000 to get Date's milliseconds.
     */
    public static String getDateToString(long seconds) {
        // For example, 86400 becomes 1970/01/02 in UTC, formatted in the default time zone.
        Date date = new Date(seconds * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        return sf.format(date);
    }

    // 时间戳转换为时间
    public static String times(String time) {
        String times;
        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
        // Long.valueOf throws for non-numeric text.
        long lcc = Long.valueOf(time);
        times = sdr.format(new Date(lcc * 1000L));

        return times;

    }

    // 时间 转换为 时间戳
    public static String data(String string) {
        SimpleDateFormat sdr = new SimpleDateFormat(
                "yyyy年MM月dd日HH时mm分ss秒", Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdr.parse(string);
            long l = date.getTime();
            String stf = String.valueOf(l);

            // Keeping the first 10 digits of the millisecond value turns it into seconds:
            // 1700000000123 becomes "1700000000". This holds only for 13-digit values; any
            // exception here, including a value that is too short, leaves times null.
            times = stf.substring(0, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;

    }

    // 时间 转换为 时间戳
    public static String dataOne(String string) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdr.parse(string);
            long l = date.getTime();
            String stf = String.valueOf(l);

            // Only ParseException is caught here, so a substring failure is thrown to the caller.
            times = stf.substring(0, 10);
            Log.d("--444444---", times);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return times;

    }

    /**
     * 时间戳转换成字符窜
     */

    public static String timedate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Same as times but with the year, and a 24-hour time: "0" gives 1970-01-01 00:00 in a UTC
        // zone.
        long lcc = Long.valueOf(time);
        String times = sdf.format(new Date(lcc * 1000L));
        return times;
    }

    /**
     * Splits a duration in minutes into {hours, minutes}. For example, 125 gives {2, 5} and 60
     * gives {1, 0}.
     */
    public static int[] getPlayTime(String duration) {
        int[] rTime = new int[2];
        int playTime = Integer.parseInt(duration);
        int hour = 0;
        int minute;
        if (playTime >= 60) {
            hour = playTime / 60;
            minute = playTime - hour * 60;
        } else {
            minute = playTime;
        }
        rTime[0] = hour;
        rTime[1] = minute;
        return rTime;
    }

    /**
     * 比较时间戳
     */
    public static boolean compareTimeStamp(String nowTime, String appointTime) {
        long nowTimeStamp = Long.parseLong(nowTime);
        long appointTimeStamp = Long.parseLong(appointTime);
        // True only when the appointment is strictly later; equal stamps give false.
        if (appointTimeStamp > nowTimeStamp) {
            return true;
        } else {
            return false;
        }
    }
}
