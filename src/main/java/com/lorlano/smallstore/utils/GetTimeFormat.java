/*
 * Formats the current time, or a time some days ahead, as strings, builds time-based file name
 * parts, and parses such strings back to work out differences, comparisons and ages. Every method
 * makes its own SimpleDateFormat, so no formatter is shared between threads, and all use the
 * default locale and time zone. Parsing methods catch every exception and return a fallback (0,
 * -1, the input or an empty string) instead of throwing.
 */
package com.lorlano.smallstore.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class GetTimeFormat {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String afterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over into the next month or year as needed.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format("yyyy-MM-dd HH:mm", calendar.getTime());
    }

    /**
     * 今天, yyyy-MM-dd
     */
    public static String getNewDayTime() {
        return format("yyyy-MM-dd", new Date());
    }

    /**
     * 现在, yyyy-MM-dd HH:mm
     */
    public static String getNewDayTimeHos() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    /**
     * 一天后, yyyy-MM-dd HH:mm
     */
    public static String getNewDayTimeAddDay() {
        return afterDays(1);
    }

    /**
     * day天后, yyyy-MM-dd HH:mm
     */
    public static String getNewDayTimeDay(int day) {
        return afterDays(day);
    }

    /**
     * 现在, yyyy-MM-dd HH:mm:ss
     */
    public static String getNowSecondStr() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /**
     * 现在, yyyy-MM-dd HH:mm
     */
    public static String getNowMinuteStr() {
        return getNewDayTimeHos();
    }

    /**
     * File name part: time to the millisecond.
     */
    public static String getNewTime() {
        return format("yyyyMMddHHmmssSSS", new Date());
    }

    /**
     * File name part: time to the second and four random digits.
     */
    public static String getRandTimeString() {
        // %04d zero-pads the random part, so 7 becomes 0007 and a four-digit year gives 14 + 4 =
        // 18 digits.
        return format("yyyyMMddHHmmss", new Date()) + String.format("%04d", new Random().nextInt(10000));
    }

    /**
     * dateEnd - dateNow in ms, both yyyy-MM-dd HH:mm:ss; 0 if either does not parse.
     */
    public static long countTotalTime(String dateEnd, String dateNow) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            // An unparsable input leaves diff at 0, the same as two equal times; a negative result
            // means dateEnd is earlier.
            diff = df.parse(dateEnd).getTime() - df.parse(dateNow).getTime();
        } catch (Exception e) {
        }
        return diff;
    }

    /**
     * 毫秒 -> x天xx时xx分xx秒
     */
    public static String formatTime(long ms) {
        long ss = 1000;
        long mi = ss * 60;
        long hh = mi * 60;
        long dd = hh * 24;

        // Example: 90,061,000 ms is 1 day (86,400,000) plus 3,661,000, giving 1 hour, 1 minute and
        // 1 second, so "1天01时01分01秒"; 59,000 ms gives "00时00分59秒" with no day part.
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;

        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day + "天");
        }
        sb.append(checkDateNum(hour) + "时");
        sb.append(checkDateNum(minute) + "分");
        sb.append(checkDateNum(second) + "秒");
        return sb.toString();
    }

    private static String checkDateNum(long num) {
        return num < 10 ? "0" + num : "" + num;
    }

    /**
     * Whole hours from startTime to endTime (yyyy-MM-dd HH:mm); 0 if either does not parse.
     */
    public static int getTimeHourDifference(String startTime, String endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            long diff = df.parse(endTime).getTime() - df.parse(startTime).getTime();
            // Integer division truncates toward zero: 90 minutes gives 1, minus 90 minutes gives
            // -1.
            return (int) (diff / (1000 * 60 * 60));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares two yyyy-MM-dd HH:mm times: negative if time1 is earlier, 0 if equal, positive if later.
     */
    public static int compareTime(String time1, String time2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return df.parse(time1).compareTo(df.parse(time2));
        } catch (Exception e) {
            // A parse failure returns -1, the same as time1 being earlier.
            return -1;
        }
    }

    /**
     * yyyy-MM-dd[ HH:mm:ss] -> yyyy-MM-dd
     */
    public static String strToDateYMD(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads from the start and ignores the rest, so a trailing time part is dropped;
            // text that does not parse is returned unchanged.
            return df.format(df.parse(time));
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * Age from a yyyy-MM-dd birthday, e.g. "2岁3个月", "5个月".
     */
    public static String getHowOld(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            Calendar now = Calendar.getInstance();
            int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                    + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
            // A month not yet completed in days is not counted: a birthday on the 15th seen on the
            // 10th takes one month off.
            if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
                months--;
            }
            // A birthday in the future gives "0个月".
            if (months < 0) {
                months = 0;
            }
            if (months >= 12) {
                // 14 months gives "1岁2个月", 24 gives "2岁" with no month part.
                return (months / 12) + "岁" + (months % 12 > 0 ? (months % 12) + "个月" : "");
            }
            return months + "个月";
        } catch (Exception e) {
            return "";
        }
    }
}
