/*
 * Opens the member form, clicks the birth row to get its wheel dialog, and drags the year and
 * month WheelViews with synthetic touch sequences before confirming. The expected text is computed
 * from today's Calendar with the same rules the wheels follow. The year goes back two, the month
 * moves on one and wraps modulo 12 without changing the year, and the day is cut to the length of
 * each month it passes through. TestHost.resetApp in setUp gives each test fresh app state.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fs.fsfat.activity.MemberEdit_Activity;
import com.fs.fsfat.time.WheelView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The birth date: the wheel dialog of the member form, dragged, writes its date into the form. */
@RunWith(RobolectricTestRunner.class)
public class BirthWheelTest {

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    /** Drags the wheel by rows (positive: down, to earlier items) as a finger does. */
    private static void drag(WheelView wheel, float rows) {
        // One row is taken as TEXT_SIZE * 2 pixels, and the total drag is split over four moves.
        // For example, with TEXT_SIZE 20 and rows 2.2 the finger travels 88 px, 22 px per move.
        float step = wheel.TEXT_SIZE * 2 * rows / 4;
        float y = 100;
        // Event times rise from 0 through 10–40 to 50 ms, and the UP comes at the last move's y,
        // so the wheel sees one continuous gesture ending where the finger stopped.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 10, y + step * i, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y + step * 4, 0));
    }

    @Test
    public void draggedWheelDateLandsInTheForm() {
        MemberEdit_Activity edit = Robolectric.buildActivity(MemberEdit_Activity.class).setup().get();
        edit.findViewById(R.id.rela_select_birth).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        drag((WheelView) dialog.findViewById(R.id.year), 2.2f);   // two years back
        drag((WheelView) dialog.findViewById(R.id.month), -1.2f); // one month on (the month wheel turns round)
        dialog.findViewById(R.id.bt_confirm_datadialog).performClick();

        // the day wheel keeps its day unless a shorter month cuts it (after each of the two turns)
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, so December (11) plus one wraps to 0 while the year
        // stays two back.
        int year = today.get(Calendar.YEAR) - 2;
        int month = (today.get(Calendar.MONTH) + 1) % 12;
        // The day is cut twice: first by the same month two years back (today the 29th of February
        // gives 28 in a common year), then by the following month (day 31 followed by a 30-day
        // month gives 30).
        int day = Math.min(today.get(Calendar.DAY_OF_MONTH), days(year, today.get(Calendar.MONTH)));
        day = Math.min(day, days(year, month));
        // The month is written plus one, since the form shows months from 1 and Calendar counts
        // them from 0.
        String want = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
        assertFalse(dialog.isShowing());
        assertEquals(want, ((TextView) edit.findViewById(R.id.tv_birth_edit)).getText().toString());
    }

    private static int days(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops today's time and all other fields, so only the year, the month and day 1
        // decide which month getActualMaximum measures (28 to 31).
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
