/*
 * Formats a millisecond timestamp as a time of day and compares two timestamps.
 */
package com.valrodor.crowd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {


    /**
     * 转换时间
     */
    public static String timeToDate(long l) {
        Date date = new Date(l);//l为毫秒数 时间戳
        // Uses the default time zone, with hyphens between hours, minutes and seconds, e.g.
        // "09-05-30".
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        return sdf.format(date);
    }



    /*
     *@param currentTime 比较的时间
     *@param serviceTime 服务器返回的时间
     */
    public static  boolean isdisplay(long currentTime,long serviceTime){

        boolean isdisplay=false;

        // Equal times give false; only a strictly later serviceTime returns true.
        if (currentTime<serviceTime)//大于当前此时间就显示时间，否则不显示
        {
            isdisplay=true;

        }

        return isdisplay;
    }

}
