/*
 * Drives History_records, whose table is two ListViews: sv_left holds the check boxes and sv_right
 * the value cells, row for row. One scenario covers the whole flow. It seeds the server with
 * MeasuredMember and the DB with DBManager, then checks order and colours and toggles edit mode.
 * Next it deletes checked rows while a new measurement arrives, views in pounds, goes offline back
 * to an empty week, and leaves with the back key. Server and DB state are checked through
 * TestHost.server().fats and DBManager.query.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fs.fsfat.activity.History_records;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.db.FatData;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;

/** The history table of the current member's measurements. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Seconds, matching the timestamps the code writes (millis / 1000).
     */
    private static final long DAY = 24 * 3600;

    private History_records screen;

    @Before
    public void setUp() {
        TestHost.resetApp();
        MyApplication.see_sign = 0;
        // In edit mode the two lists keep asking each other for a layout (each one's onScroll sets
        // the other's position), a layout every frame. Frames then follow the test's clock, or
        // the looper would never be idle.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void deletingTheCheckedRowsRemovesThemFromTableServerAndDb() throws Exception {
        MeasuredMember m = new MeasuredMember("1", "175",
                (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-01-01");
        // measure returns the server id of the row it posts; this 3-day-old row is the one never
        // ticked, and it must survive the delete.
        String kept = m.measure(3 * DAY, "70.0", "22.9", "18.0", "58.0", "30.0", "3.0", "1900", "12");
        m.measure(2 * DAY, "92.0", "30.0", "30.0", "58.0", "30.0", "3.0", "1900", "16");
        m.measure(3600, "55.0", "18.0", "8.0", "50.0", "30.0", "2.2", "1400", "5");
        // a row the month's view cached, out of the week: the week's fetch leaves it
        new DBManager(RuntimeEnvironment.getApplication()).add(new FatData(m.accountid, m.member.getMemberid(),
                String.valueOf(System.currentTimeMillis() / 1000 - 40 * DAY), "58.0", "22.0", "68.0", "17.0",
                "30.0", "3.0", "1900", "35", "11", "7", "175", "585"));
        ActivityController<History_records> c = open();
        TestHost.await(() -> new DBManager(screen).query().size() == 4);

        // newest first, each value coloured by its rating, in kg
        assertEquals("55.0", cell(0, R.id.tv_weight_adapter).getText().toString());
        assertEquals("92.0", cell(1, R.id.tv_weight_adapter).getText().toString());
        assertEquals("70.0", cell(2, R.id.tv_weight_adapter).getText().toString());
        assertEquals(HealthAnalysisTest.RATING_COLOURS[0], cell(0, R.id.tv_weight_adapter).getCurrentTextColor());
        assertEquals(HealthAnalysisTest.RATING_COLOURS[3], cell(1, R.id.tv_fat_adapter).getCurrentTextColor());
        assertEquals(HealthAnalysisTest.RATING_COLOURS[2], cell(2, R.id.tv_visceral_fat_adapter).getCurrentTextColor());

        // edit mode shows the check boxes; select all, then none
        screen.findViewById(R.id.tv_right_bar).performClick();
        // Polled rather than checked at once, because the list children get their new visibility
        // on a later layout frame.
        TestHost.await(() -> box(0).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.rlLeft).performClick();
        TestHost.await(() -> box(0).isChecked() && box(1).isChecked() && box(2).isChecked());
        screen.findViewById(R.id.rlLeft).performClick();
        TestHost.await(() -> !box(0).isChecked() && !box(1).isChecked() && !box(2).isChecked());

        // check the two newest rows, a measurement comes in on top, delete the checked rows
        tick(0);
        tick(1);
        MyApplication.fatbean = new Fatdata_JavaBean().new Fat("23.5", "3.0",
                String.valueOf(System.currentTimeMillis() / 1000), "19.0", "1660", "", "34.0", "8",
                "54.0", "72.0", "36", "175", "585");
        screen.sendBroadcast(new Intent("ble.homefat.data"));
        TestHost.await(() -> rows().getChildCount() == 4);
        screen.findViewById(R.id.relat_deldata_table).performClick();
        TestHost.await(() -> rows().getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("72.0", cell(0, R.id.tv_weight_adapter).getText().toString());
        assertEquals("70.0", cell(1, R.id.tv_weight_adapter).getText().toString());
        // Only the kept 3-day row is left on the server.
        assertEquals(1, TestHost.server().fats(m.member.getMemberid()).size());
        assertEquals(kept, TestHost.server().fats(m.member.getMemberid()).get(0).get("id").getAsString());
        // The DB keeps the 40-day 68.0 row and the kept 70.0 row; the 72.0 row that came in by
        // broadcast is not among them.
        List<FatData> db = new DBManager(screen).query();
        assertEquals(2, db.size());
        assertEquals("68.0", db.get(0).weight);
        assertEquals("70.0", db.get(1).weight);

        // switched to lb, the table shows pounds
        c.pause().stop().destroy();
        Tools.setSwitch(screen, true);
        open();
        assertEquals(screen.getString(R.string.weight_unit1),
                ((TextView) screen.findViewById(R.id.tv_weight_unit)).getText().toString());
        // After the delete the week holds only the 70.0 kg row: 70.0 × 2.2046 ≈ 154.3 lb, and 3.0
        // kg of bone is 6.6 lb.
        TestHost.await(() -> cell(0, R.id.tv_weight_adapter).getText().toString().equals("154.3"));
        assertEquals("6.6", cell(0, R.id.tv_bone_adapter).getText().toString());

        // offline, four days back the week has no rows: the table empties, down to its header line
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Four days back, the week covers about 10 to 4 days ago. It misses the 3-day row, and the
        // 40-day row is far outside it.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.bt_history_left).performClick();
            TestHost.finishEarlierWork();                   // each tap's rows shown before the next
            // With the Choreographer paused, layout frames run only as the clock moves, so 20 ms
            // lets the list lay out each tap's rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        TestHost.await(() -> rows().getChildCount() == 0
                && screen.findViewById(R.id.view_line_table).getLayoutParams().height == Tools.dip2px(screen, 44));

        // the back key leaves the history as the arrow does, so Home posts the local rows on result 7
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertFalse(MyApplication.inHistory);
    }

    private ActivityController<History_records> open() throws Exception {
        ActivityController<History_records> c = Robolectric.buildActivity(History_records.class, new Intent()).setup();
        screen = c.get();
        // Returns only once the progress dialog has closed and the table has at least one row, so
        // it can only be used while the week has data.
        TestHost.await(() -> !ShadowDialog.getLatestDialog().isShowing() && rows().getChildCount() > 0);
        return c;
    }

    private ListView rows() {
        return (ListView) screen.findViewById(R.id.sv_right);
    }

    private TextView cell(int row, int id) {
        return (TextView) rows().getChildAt(row).findViewById(id);
    }

    private CheckBox box(int row) {
        return (CheckBox) ((ListView) screen.findViewById(R.id.sv_left)).getChildAt(row).findViewById(R.id.cb_check_fatdata);
    }

    /** A finger on the row's check box (the table takes only pressed boxes). */
    private void tick(int row) {
        CheckBox b = box(row);
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
    }
}
