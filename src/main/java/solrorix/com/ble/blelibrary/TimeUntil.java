/*
 * Converts between date texts, milliseconds and seconds, and works out ages from yyyy-MM-dd birth
 * dates. The private parse is strict, and the age and seconds methods read dates through it, so
 * they return 0, all 0s or "" instead of throwing on a bad date. The millisecond methods parse
 * with Long.parseLong and throw on bad input.
 */
package solrorix.com.ble.blelibrary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date conversions. Members' birth and measurements' datetime are kept in seconds since the
 * epoch; callers append "000" to get milliseconds for getStrTime2 and long2StrTime.
 */
public class TimeUntil {

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Milliseconds as yyyy-MM-dd.
     */
    public static String getStrTime2(String millis) {
        // A text that is not a whole number throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /**
     * Milliseconds as yyyy年MM月dd日HH时mm分.
     */
    public static String long2StrTime(String millis) {
        return new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /**
     * Whole years of age today for a birth date yyyy-MM-dd; 0 if it can't be read.
     */
    public static int getNowage(String birth) {
        // An unreadable birth date gives 0 rather than an exception.
        Calendar born = parse(birth);
        if (born == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One year is taken off when this year's birthday is still ahead: a birthday on the 20th
        // of this month, with today the 10th, gives the year difference minus 1.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The age for a birth date yyyy-MM-dd as "year", "month" and "day" (e.g. 1 year 2 months 3
     * days). All 0 when the date can't be read or lies after today.
     */
    public static Map<String, Integer> getOlde(String birth) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        int year = 0, month = 0, day = 0;
        Calendar born = parse(birth);
        Calendar now = Calendar.getInstance();
        // A birth date after today leaves all three values at 0.
        if (born != null && !born.after(now)) {
            year = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH) - born.get(Calendar.DAY_OF_MONTH);
            // A negative day count borrows the length of last month: born on the 25th two months
            // earlier and today the 10th gives 2 months and -15 days, which becomes 1 month and 15
            // days when last month had 30 days.
            if (day < 0) {
                month--;
                Calendar lastMonth = (Calendar) now.clone();
                lastMonth.add(Calendar.MONTH, -1);
                day += lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // A negative month count borrows a year, e.g. -3 months becomes 9 months and one year
            // less.
            if (month < 0) {
                year--;
                month += 12;
            }
        }
        map.put("year", year);
        map.put("month", month);
        map.put("day", day);
        return map;
    }

    /**
     * yyyy-MM-dd (local midnight) as seconds since the epoch, "" when it can't be read.
     */
    public static String getDate(String date) {
        Calendar c = parse(date);
        if (c == null) {
            return "";
        }
        // Midnight in the device's time zone, so the same date gives different seconds in
        // different zones.
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    /**
     * The wheel's date text (year, month and day in that order, with any separators, e.g.
     * "1990-3-7") as yyyy-MM-dd.
     */
    public static String changeTime(String time) {
        // Any run of non-digits splits the numbers. Fewer than three numbers throw
        // ArrayIndexOutOfBoundsException, and a leading separator leaves an empty first part,
        // which throws NumberFormatException.
        String[] parts = time.trim().split("[^0-9]+");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * This year, e.g. "2024".
     */
    public static String getYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    private static Calendar parse(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects out-of-range values such as month 13 or day 32 instead of rolling
        // them over.
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date.trim()));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }
}
