/*
 * Converts between dates and strings. TimeData formats the current time with a labelled pattern
 * and passes it to data, which parses it back into a 10-digit seconds string, so both must use the
 * same pattern. dateToString and stringToDate handle default-locale styles and yyyy-MM-dd.
 */
package com.valrodor.crowd.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String TimeData() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");

        // The round trip drops milliseconds, since the pattern stops at seconds.
        return data(sdf.format(date));
    }

    public static String data(String dateStr) {
        // 将时间字符串转为10位的秒级时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",
                Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdf.parse(dateStr);
            // Keeps the first ten digits of the millisecond value, e.g. 1500000000123 becomes
            // "1500000000"; a parse failure leaves null.
            times = String.valueOf(date.getTime()).substring(0, 10);
            Log.d("--444444---", times);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;

    }



    /**
     * Date对象转字符串 * @param date Date对象 * @param type
     * 转换类型：SHORT、MEDIUM、FULL * @return
     * 时间格式的字符串，类型不匹配时为null
     */
    public static String dateToString(Date date, String type) {
        String ret = null;
        // type must not be null; any value other than the three names returns null.
        if (type.equals("SHORT")) {
            ret = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
        } else if (type.equals("MEDIUM")) {
            ret = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } else if (type.equals("FULL")) {
            ret = DateFormat.getDateInstance(DateFormat.FULL).format(date);
        }
        return ret;
    }

    /**
     * 字符串转Date对象 * @param str 时间格式的字符串（yyyy-MM-dd）
     * * @return Date对象
     */
    public static Date stringToDate(String str) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Returns null when parsing fails.
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
