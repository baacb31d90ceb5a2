/*
 * Unit checks for the helpers the rest of the app relies on. Tools turns bytes into hex, hashes
 * with MD5 and reads a reply's error code. TimeUntil converts yyyy-MM-dd dates to seconds and back
 * and computes ages, and TimeMethodUtils builds Monday-to-Sunday weeks and pads dates. None of it
 * needs a server or a screen.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fs.fsfat.util.TimeMethodUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;

/**
 * The rules the frame parser, every reply handler and the member and history screens rest on:
 * hex and error codes, date conversions, weeks.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Frames are compared as lower-case hex; replies are judged by their error code. */
    @Test
    public void hexAndReplyRules() {
        // Bytes above 0x7f are negative in Java, yet each must come out as two lower-case digits,
        // and 0x0a and 0x00 keep their leading zero.
        byte[] frame = {0x02, (byte) 0xdd, (byte) 0xff, 0x0a, 0x00};
        assertEquals("02ddff0a00", Tools.bytesToHexString(frame));
        // The digest comes out as 32 lower-case hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Tools.getMd5Value("123456"));

        String reply = "{\"action\":\"login\",\"error\":0,\"params\":{\"accountid\":7}}";
        // getErrorCode returns the reply's error field as a string, and removeBOM strips a leading
        // byte order mark so that the reply parses.
        assertEquals("0", Tools.getErrorCode(Tools.removeBOM("\uFEFF" + reply)));
        assertEquals("-3", Tools.getErrorCode("{\"action\":\"login\",\"error\":-3}"));
        // what no reply is never counts as success
        for (String notAReply : new String[] {"Exception", "异常", "", "{\"params\":{}}", "<html>0</html>", null}) {
            // Failure markers, an empty string, JSON with no error field, HTML that happens to
            // contain 0, and null must each give something other than "0".
            assertNotEquals(notAReply, "0", Tools.getErrorCode(notAReply));
        }
        // the failure markers the handlers test for pass through removeBOM untouched
        assertEquals("Exception", Tools.removeBOM("Exception"));
        assertEquals("异常", Tools.removeBOM("异常"));
    }

    /** Births are kept in seconds; the screens go back and forth between those and yyyy-MM-dd. */
    @Test
    public void dateConversions() {
        // getDate gives seconds since the epoch at local midnight, as a string; the cleared
        // Calendar works out the same instant independently.
        String seconds = TimeUntil.getDate("1990-03-07");
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(1990, Calendar.MARCH, 7);
        assertEquals(String.valueOf(midnight.getTimeInMillis() / 1000), seconds);
        // getStrTime2 expects milliseconds, hence the three zeros appended.
        assertEquals("1990-03-07", TimeUntil.getStrTime2(seconds + "000"));
        // Unparseable text, an impossible month and day, and an empty string all give "".
        assertEquals("", TimeUntil.getDate("someday"));
        assertEquals("", TimeUntil.getDate("1990-13-40"));
        assertEquals("", TimeUntil.getDate(""));

        // the wheel's unpadded text becomes the form's date
        assertEquals("1990-03-07", TimeUntil.changeTime("1990-3-7"));
        assertEquals("2001-12-31", TimeUntil.changeTime("2001-12-31"));

        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -4);
        String fourYearsAgo = day(c);
        c.add(Calendar.DAY_OF_MONTH, 1);
        String dayAfter = day(c);
        // Born exactly four years ago gives 4; born a day later, the birthday is still a day away,
        // so the age is 3 with 11 full months.
        assertEquals(4, TimeUntil.getNowage(fourYearsAgo));
        assertEquals(3, TimeUntil.getNowage(dayAfter));
        Map<String, Integer> age = TimeUntil.getOlde(fourYearsAgo);
        assertEquals(Arrays.asList(4, 0, 0), Arrays.asList(age.get("year"), age.get("month"), age.get("day")));
        age = TimeUntil.getOlde(dayAfter);
        assertEquals(3, (int) age.get("year"));
        assertEquals(11, (int) age.get("month"));
        c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        // A birth two days in the future gives zeros, never negative numbers.
        age = TimeUntil.getOlde(day(c));
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(age.get("year"), age.get("month"), age.get("day")));
    }

    /** Health analysis and history ask for Monday-to-Sunday weeks and padded dates. */
    @Test
    public void weeksAndPaddedDates() {
        String[] week = {"2024-05-13", "2024-05-14", "2024-05-15", "2024-05-16", "2024-05-17",
                "2024-05-18", "2024-05-19"};
        // Any day of the week, Monday, a midweek day or Sunday, maps to the same seven dates
        // starting on Monday.
        assertEquals(Arrays.asList(week), TimeMethodUtils.weekDates("2024-05-15"));
        assertEquals(Arrays.asList(week), TimeMethodUtils.weekDates("2024-05-19")); // a Sunday ends its week
        assertEquals(Arrays.asList(week), TimeMethodUtils.weekDates("2024-05-13"));
        // A week that crosses a year end starts in the old year and ends in the new one.
        assertEquals("2024-12-30", TimeMethodUtils.weekDates("2025-01-01").get(0));
        assertEquals("2025-01-05", TimeMethodUtils.weekDates("2025-01-01").get(6));

        // Month and day are padded to two digits, and already padded ones are left as they are.
        assertEquals("2024/05/07", TimeMethodUtils.standardTime("2024/5/7"));
        assertEquals("2024/12/31", TimeMethodUtils.standardTime("2024/12/31"));
    }

    /**
     * Locale.US keeps the digits ASCII whatever the default locale; Calendar's months start at 0,
     * hence the + 1.
     */
    private static String day(Calendar c) {
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
