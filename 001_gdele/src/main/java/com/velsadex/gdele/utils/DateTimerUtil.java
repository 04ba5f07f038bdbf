/*
 * Formats the current date as yyyyMM or yyyyMMdd strings using Calendar in the default time zone,
 * and reads the month back out of such a string.
 */
package com.velsadex.gdele.utils;

import java.util.Calendar;

public class DateTimerUtil {

    //输入月份偏移量(相对当前月份，跨年自动进位)  返回 格式 年月
    public static String currentMonth(int offset){
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MONTH,offset);
        // Calendar.MONTH counts from zero, hence the +1; for example, offset -1 in January 2024
        // gives 202312.
        int cm=calendar.get(Calendar.MONTH)+1;
        int cy=calendar.get(Calendar.YEAR);
        if(cm<10){
            return cy+"0"+cm;
        }
        return cy+""+cm;
    }

    //返回 当前日期 格式 年月日
    public static String currentDay(){
        Calendar calendar=Calendar.getInstance();
        int cm=calendar.get(Calendar.MONTH)+1;
        int cy=calendar.get(Calendar.YEAR);
        int cd=calendar.get(Calendar.DAY_OF_MONTH);
        String day=cd<10?"0"+cd:""+cd;
        if(cm<10){
            return cy+"0"+cm+day;
        }
        return cy+""+cm+day;
    }

    public static int currentYear(){
        Calendar calendar=Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Expects the month to begin at index 4: "202405" gives 5, but "20240515" would give 515.
     */
    public static int findMonth(String time){
        String t=time.substring(4);
        if(t.startsWith("0")){
            t=t.substring(1);
        }
        return Integer.parseInt(t);
    }

}
