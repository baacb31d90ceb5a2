/*
 * Date helpers for strings read by fixed character positions: year at 0–4, month at 5–7 and day at
 * 8–10. getDate splits a range into weekly labels by stepping with nextSevenDate, and daysBetween
 * measures a span from day-of-year sums plus whole-year lengths.
 */
package com.fs.fsfat.util;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {
	/**
	 * Example: "2020/01/01" to "2020/01/15" is 14 days, giving "2020/01/01-2020/01/07" and
	 * "2020/01/08-2020/01/14". If end is before start, the list is empty.
	 */
	public static List<String> getDate(String start,String end){
		int Diffdays=daysBetween(start,end);
		List<String> list = new ArrayList<String>();
		for(int i=0;i<Diffdays;i=i+7){
			String date=start+"-"+nextSevenDate(start,7);
			//获取第二周的开始时间
			start=nextSevenDate(nextSevenDate(start,7),1);
			list.add(date);
		}
		return list;
	}
	public static int daysBetween(String D1,String D2)  
    {  
		// Both values are 1-based day-of-year. Each whole year from D1's year up to the year
		// before D2's is added to sum2. Example: "2019/12/31" to "2020/01/01" gives 366 − 365 = 1.
		int sum1=getCurrentDay(D1);
		int sum2=getCurrentDay(D2);
        //累加两个日期之间各整年的天数
        for (int i=Integer.parseInt(D1.substring(0, 4));i<Integer.parseInt(D2.substring(0, 4));i++)  
        {  
            if (leapYear(i))  
                sum2=sum2+366;  
            else  
                sum2=sum2+365;  
        }  
        return sum2-sum1;  
    }  
      
    public static String nextSevenDate(String date, int daynext) {
        int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        if (leapYear(year)) daysInMonth[1] = 29;
        // A step of 7 adds 6 so the result is the inclusive end of a week; any other step adds 1.
        int tempDay = day + (daynext == 7 ? 6 : 1);
        // Example: "2020/01/30" with 7 gives 36, 36 % 31 = 5, and the month moves to 2, giving
        // "2020/02/05". A month past 12 wraps to January of the next year.
        day = tempDay % daysInMonth[month - 1];
        boolean exceedDay = tempDay >= daysInMonth[month - 1];
        if (exceedDay) {
            // When the sum lands exactly on the month length, the modulo gives 0, so the day is
            // set back to the last day of the month.
            if (tempDay == daysInMonth[month - 1])
                day = daysInMonth[month - 1];
            else
                month++;
            boolean exceedY = month > 12;
            if (exceedY) {
                month = 1;
                year++;
            }
        }
        String newMonth;
        if (month < 10)
            newMonth = "0" + month;
        else
            newMonth = "" + month;

        String newDay;
        if (day < 10) newDay = "0" + day;
        else
            newDay = "" + day;
        return year + "/" + newMonth + "/" + newDay;
    }
    
	/**
	 * Adds the lengths of the months before the given month, with February set to 29 in leap
	 * years, and then adds the day.
	 */
	public static int getCurrentDay(String D1){
		int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int year = Integer.parseInt(D1.substring(0, 4));
		int month = Integer.parseInt(D1.substring(5, 7));
		int day = Integer.parseInt(D1.substring(8, 10));
		if (leapYear(year)) daysInMonth[1] = 29;
		int sum = 0;  
        for (int i=0;i<month-1;i++)  
            sum+=daysInMonth[i];  
        sum+=day; 
        return sum;
	}
	/**
	 * 判定是否是闰年
	 * @param year
	 * @return
	 */
	public static boolean leapYear(int year) {
		return (year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0));
	}

}
