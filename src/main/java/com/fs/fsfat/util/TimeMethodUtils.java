/*
 * Date helpers for the week views and for DataUtils, working on strings through SimpleDateFormat
 * and Calendar.
 */
package com.fs.fsfat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeMethodUtils {

    /**
     * The seven dates (yyyy-MM-dd) of the week holding date (yyyy-MM-dd), Monday to Sunday.
     */
    public static List<String> weekDates(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        try {
            // The format is lenient by default, so an out-of-range month or day rolls over into a
            // later date instead of failing.
            c.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + date, e);
        }
        // Days since Monday: Monday 0 ... Sunday 6.
        int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Calendar numbers Sunday as 1 and Saturday as 7; a Wednesday (4) gives (4+5)%7 = 2, so
        // the date goes back two days to Monday.
        c.add(Calendar.DAY_OF_MONTH, -sinceMonday);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            list.add(format.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * yyyy/M/d padded to yyyy/MM/dd, the form DataUtils reads by position.
     */
    public static String standardTime(String time) {
        String[] parts = time.split("/");
        // The year part is kept as it is. Fewer than three parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric ones throw NumberFormatException; e.g.
        // "yyyy/3/7" becomes "yyyy/03/07".
        return String.format(Locale.US, "%s/%02d/%02d", parts[0],
                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}
