/*
 * Seeds a member's measurements with MeasuredMember, given in seconds before now, and opens
 * Health_analysis. The tests then read its pager fragments: points via each ChartView_wai's list1,
 * point colours by drawing onto a recording Canvas, and popups through MyToast's static fields.
 * The range is changed through the seek bar's stop-tracking callback, the one-day arrows and the
 * date picker popup. A new measurement arrives by setting MyApplication.fatbean and broadcasting
 * ble.homefat.data. Every step waits in awaitPoints until the progress dialog has closed and the
 * weight chart holds the expected count, so checks never run against a half-loaded range.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fs.fsfat.activity.Health_analysis;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.carve.ChartView_lei;
import com.fs.fsfat.carve.ChartView_wai;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.util.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;

/** The health analysis charts of the current member. */
@RunWith(RobolectricTestRunner.class)
public class HealthAnalysisTest {

    /**
     * Seconds, not millis: measurement ages and timestamps are in seconds
     * (System.currentTimeMillis() / 1000), and range() multiplies by 1000.
     */
    private static final long DAY = 24 * 3600;
    /** The colours of the ratings 0 to 3 (low, normal, high, obese). */
    static final int[] RATING_COLOURS = {Color.parseColor("#3497d5"), Color.parseColor("#a4cb64"),
            Color.parseColor("#d97299"), Color.parseColor("#ba6289")};
    private static final int NORMAL = RATING_COLOURS[1];
    private static final int OBESE = RATING_COLOURS[3];

    private Health_analysis screen;

    @Before
    public void setUp() {
        TestHost.resetApp();
        // see_sign and the MyToast popups below are statics, so a previous test's screen would
        // otherwise leave its values behind.
        MyApplication.see_sign = 0;
        // the popups of an earlier test's screen (the statics outlive it)
        MyToast.popu_Weight = MyToast.popu_BMI = MyToast.popu_Fat = MyToast.popu_Water = null;
        MyToast.popu_Muscle = MyToast.popu_Bone = MyToast.popu_Visceral = MyToast.popu_Basal = null;
    }

    @Test
    public void chartsTheMembersMeasurementsOfTheChosenRange() throws Exception {
        MeasuredMember m = new MeasuredMember("1", "175", thirtyYearsAgo());
        // The measurements are 200 days, 20 days, 2 days and 1 hour old. The week holds the last
        // two (2 points), the month adds the 20-day one (3), and the year adds the 200-day one
        // (4).
        m.measure(DAY * 200, "80.0", "26.1", "24.0", "50.0", "30.0", "3.0", "1700", "10");
        m.measure(DAY * 20, "75.0", "24.5", "20.0", "52.0", "32.0", "3.0", "1680", "9");
        m.measure(DAY * 2, "70.0", "22.9", "18.0", "55.0", "35.0", "3.0", "1650", "8");
        m.measure(3600, "92.0", "30.0", "30.0", "48.0", "30.0", "3.0", "1800", "15");

        open(2);
        // the week: one point a measurement, each coloured by the rating of its BMI
        List<Integer> colours = circleColours(weightChart());
        // Oldest first: the 2-day point has BMI 22.9 and is rated normal; the 1-hour point has BMI
        // 30.0 and is rated obese.
        assertEquals(NORMAL, (int) colours.get(0));
        assertEquals(OBESE, (int) colours.get(1));
        // the server's rows are cached in the DB
        TestHost.await(() -> new DBManager(screen).query().size() == 2);

        // tapping a point shows its value and rating above it
        tap(weightChart(), 1);
        // Point 1 is the 1-hour-old 92.0 kg measurement; the weight page's popup is the one kept
        // in popu_Weight.
        PopupWindow popup = MyToast.popu_Weight;
        assertTrue(popup.isShowing());
        String text = texts((ViewGroup) popup.getContentView());
        assertTrue(text, text.contains("92.0kg") && text.contains("Obese"));

        // the seek bar: month, then year
        seek(50);
        awaitPoints(3);
        seek(90);
        awaitPoints(4);
        seek(0);
        awaitPoints(2);
        // the week's fetch leaves the rows the year's cached
        TestHost.finishEarlierWork();
        assertEquals(4, new DBManager(screen).query().size());

        // a day back leaves out the last hour's measurement, a day forward brings it back
        screen.findViewById(R.id.bt_history_left).performClick();
        awaitPoints(1);
        assertTrue(screen.findViewById(R.id.bt_history_right).isEnabled());
        screen.findViewById(R.id.bt_history_right).performClick();
        awaitPoints(2);

        // a measurement made while the screen is open is added at once
        MyApplication.fatbean = new Fatdata_JavaBean().new Fat("23.5", "3.0",
                String.valueOf(System.currentTimeMillis() / 1000), "19.0", "1660", "", "34.0", "8",
                "54.0", "72.0", "36", "175", "585");
        screen.sendBroadcast(new Intent("ble.homefat.data"));
        awaitPoints(3);

        // the date picker: the week ending 20 days ago
        screen.findViewById(R.id.tv_history_date).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -20);
        ((DatePicker) picker.getContentView().findViewById(R.id.datePicker))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getContentView().findViewById(R.id.month_sure).performClick();
        awaitPoints(1);
        assertEquals("75.0", weightChart().list1.get(0).getY());

        // the back key leaves as the arrow does, so Home posts the local rows on result 7
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertFalse(MyApplication.inHistory);
    }

    @Test
    public void eachChartColoursItsPointsByTheMetricsRating() throws Exception {
        // a man of 175 cm, 30: BMI 18.5 / 24 / 28, fat 10 / 21 / 26 %, water 55 %, bone 2.6 kg,
        // visceral fat 9 / 14, basal metabolism about 1620 kcal (HTPeopleGeneral's boundaries)
        MeasuredMember m = new MeasuredMember("1", "175", thirtyYearsAgo());
        m.measure(4 * 3600, "55.0", "18.0", "8.0", "50.0", "30.0", "2.2", "1400", "5");
        m.measure(3 * 3600, "70.0", "22.9", "18.0", "58.0", "30.0", "3.0", "1900", "12");
        m.measure(2 * 3600, "82.0", "26.8", "24.0", "58.0", "30.0", "3.0", "1900", "16");
        m.measure(3600, "92.0", "30.0", "30.0", "58.0", "30.0", "3.0", "1900", "16");
        open(4);

        // One row per page, with one column per measurement in time order (4, 3, 2 and 1 hours
        // old); the entries index RATING_COLOURS.
        int[][] expected = {
                {0, 1, 2, 3},   // 1 weight, rated by its BMI
                {0, 1, 2, 3},   // 2 BMI
                {0, 1, 2, 3},   // 3 fat
                {0, 1, 1, 1},   // 4 water
                {1, 1, 1, 1},   // 5 muscle
                {0, 1, 1, 1},   // 6 bone
                {1, 2, 3, 3},   // 7 visceral fat
                {0, 1, 1, 1},   // 8 basal metabolism
        };
        for (int page = 1; page <= 8; page++) {
            List<Integer> colours = circleColours(chart(page));
            for (int i = 0; i < 4; i++) {
                assertEquals("page " + page + " point " + i, RATING_COLOURS[expected[page - 1][i]],
                        (int) colours.get(i));
            }
        }
        // the popups give each value in its unit with its rating
        tap(chart(6), 0);
        String bone = texts((ViewGroup) MyToast.popu_Bone.getContentView());
        assertTrue(bone, bone.contains("2.2kg") && bone.contains("Low"));
        // The popup reads the unit when it is tapped, so switching to pounds needs no reopen: the
        // next point's 3.0 kg shows as 3.0 × 2.2046 ≈ 6.6 lb.
        Tools.setSwitch(screen, true);
        tap(chart(6), 1);
        bone = texts((ViewGroup) MyToast.popu_Bone.getContentView());
        assertTrue(bone, bone.contains("6.6lb") && bone.contains("Normal"));
        tap(chart(8), 1);
        String basal = texts((ViewGroup) MyToast.popu_Basal.getContentView());
        assertTrue(basal, basal.contains("1900kcal") && basal.contains("Normal"));
        // Point 2 of the visceral page is 16, which the expected table rates 3; its popup says
        // Danger.
        tap(chart(7), 2);
        String visceral = texts((ViewGroup) MyToast.popu_Visceral.getContentView());
        assertTrue(visceral, visceral.contains("16") && visceral.contains("Danger"));
    }

    @Test
    public void weekMonthAndYearReachBack6And30And365DaysFromTheChosenDay() throws Exception {
        MeasuredMember m = new MeasuredMember("0", "160", thirtyYearsAgo());
        // Each boundary gets one measurement 10 minutes inside it and one 10 minutes outside. The
        // week therefore holds 1, the month 3 and the year 5.
        for (long ago : new long[] {6 * DAY - 600, 6 * DAY + 600, 30 * DAY - 600, 30 * DAY + 600,
                365 * DAY - 600, 365 * DAY + 600}) {
            m.measure(ago, "55.0", "21.5", "25.0", "50.0", "30.0", "2.5", "1300", "5");
        }
        open(1);
        assertEquals(range(6), dateText());
        // one point: the axis runs from its value up by a tenth of it
        assertEquals(Arrays.asList("55.0kg", "56.8kg", "58.7kg", "60.5kg"), axis(1));
        seek(50);
        awaitPoints(3);
        assertEquals(range(30), dateText());
        seek(90);
        awaitPoints(5);
        assertEquals(range(365), dateText());
        // today is the last day there is: forward is off until the range has gone back
        assertFalse(screen.findViewById(R.id.bt_history_right).isEnabled());
        // offline, the week shows the week's rows of the database, not all of them
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        seek(0);
        awaitPoints(1);
    }

    @Test
    public void backOnTheScreenAMeasurementIsAddedOnce() throws Exception {
        MeasuredMember m = new MeasuredMember("0", "160", thirtyYearsAgo());
        m.measure(3600, "55.0", "21.5", "25.0", "50.0", "30.0", "2.5", "1300", "5");
        // Built through a controller here so the test can drive the screen's lifecycle by hand.
        ActivityController<Health_analysis> c = Robolectric.buildActivity(Health_analysis.class, new Intent()).setup();
        screen = c.get();
        awaitPoints(1);
        // The restart path runs onStart and onResume again; the count must stay 1, not grow with a
        // second load.
        c.pause().stop().restart().start().resume();     // back from another screen, the share's say
        awaitPoints(1);
        // Lets the resume's background work finish first, so the count after the broadcast
        // reflects only the broadcast.
        TestHost.finishEarlierWork();
        MyApplication.fatbean = new Fatdata_JavaBean().new Fat("21.9", "2.5",
                String.valueOf(System.currentTimeMillis() / 1000), "25.0", "1300", "", "30.0", "5",
                "50.0", "56.0", "30", "160", "585");
        screen.sendBroadcast(new Intent("ble.homefat.data"));
        // Exactly 2: the seeded point plus the new one added once, even though the screen went
        // through onStart and onResume twice.
        awaitPoints(2);
    }

    @Test
    public void sharingToQZoneUploadsTheScreenshotAndSharesIt() throws Exception {
        MeasuredMember m = new MeasuredMember("0", "160", thirtyYearsAgo());
        m.measure(3600, "55.0", "21.5", "25.0", "50.0", "30.0", "2.5", "1300", "5");
        open(1);
        screen.findViewById(R.id.iv_healthshare).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.im_share_qzone).performClick();
        picker.findViewById(R.id.bt_confirm_share).performClick();
        // The toast is shown as soon as confirm is clicked; the upload then goes on in the
        // background.
        assertEquals(screen.getString(R.string.share_Backstage), ShadowToast.getTextOfLatestToast());

        File shot = null;   // the newest share_<millis>.jpg
        for (File f : new File(Environment.getExternalStorageDirectory(), "fsfat").listFiles()) {
            // The file names share_<millis>.jpg all have the same number of digits, so the name
            // that sorts highest is the newest.
            shot = shot == null || f.getName().compareTo(shot.getName()) > 0 ? f : shot;
        }
        File uploaded = new File(TestHost.server().getDataDir(), "qqshare/" + shot.getName());
        // Polls until the server's copy of the screenshot under qqshare has content.
        TestHost.await(() -> uploaded.length() > 0);
        // the stand-in shares a picture that exists: no failure notice
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    private void open(int points) throws Exception {
        screen = Robolectric.buildActivity(Health_analysis.class, new Intent()).setup().get();
        awaitPoints(points);
    }

    private static String thirtyYearsAgo() {
        // January 1st of the year 30 years back, so the member is 30 on any day the test runs.
        return (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-01-01";
    }

    /** The range shown for the days back from today, as "y/m/d - y/m/d". */
    private static String range(int daysBack) {
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        // DAY is a long, so the millisecond offset does not overflow: 365 days is 31,536,000,000
        // ms, which is more than an int can hold. Months are shown plus one and without zero
        // padding.
        start.setTimeInMillis(end.getTimeInMillis() - daysBack * DAY * 1000);
        return start.get(Calendar.YEAR) + "/" + (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.DAY_OF_MONTH)
                + " - " + end.get(Calendar.YEAR) + "/" + (end.get(Calendar.MONTH) + 1) + "/" + end.get(Calendar.DAY_OF_MONTH);
    }

    private String dateText() {
        return ((TextView) screen.findViewById(R.id.tv_history_date)).getText().toString();
    }

    private void seek(int progress) throws Exception {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.sb_health_record);
        bar.setProgress(progress);
        // setProgress alone never calls onStopTrackingTouch, and the screen changes its range only
        // there, so the callback is invoked directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Waits until the server's reply is in (the progress dialog gone) and the chart has n points. */
    private void awaitPoints(int n) throws Exception {
        // weightChart() is null until page 1's fragment has a view and a chart, so the null check
        // must come before list1 is read.
        TestHost.await(() -> !ShadowDialog.getLatestDialog().isShowing() && weightChart() != null
                && weightChart().list1.size() == n);
    }

    /** The curve of the weight page (page 1 of the pager). */
    private ChartView_wai weightChart() {
        return chart(1);
    }

    private ChartView_wai chart(int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // page is the pager position. The result is null while that page is not instantiated or
        // has no view.
        Fragment f = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_noscroll + ":" + page);
        if (f == null || f.getView() == null) {
            return null;
        }
        ViewGroup wai = (ViewGroup) f.getView().findViewById(R.id.relaer_wai);
        // The chart is the first child of relaer_wai; an empty container means the page has not
        // drawn a chart yet.
        return wai.getChildCount() == 0 ? null : (ChartView_wai) wai.getChildAt(0);
    }

    /** The value labels of the page's axis. */
    private List<String> axis(int page) {
        Fragment f = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_noscroll + ":" + page);
        return ((ChartView_lei) ((ViewGroup) f.getView().findViewById(R.id.relaer_lei)).getChildAt(0)).y_list;
    }

    /** Draws the chart and returns the colour of each point's circle, in drawing order. */
    private static List<Integer> circleColours(ChartView_wai chart) {
        final List<Integer> colours = new ArrayList<>();
        // Only drawCircle is intercepted, so the list gets one colour per point circle. Everything
        // else is drawn onto a throwaway 2000×1000 bitmap.
        chart.draw(new Canvas(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }

    /** A finger lifted over point i of the chart (its touch area is the column around it). */
    private static void tap(ChartView_wai chart, int i) {
        // The chart is drawn first, so each point's RectF holds its place before the touch
        // position is taken from it.
        circleColours(chart);
        float x = chart.list1.get(i).getRectF().centerX();
        float y = chart.list1.get(i).getRectF().centerY();
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at the centre of the point's rect.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String texts(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of a popup is a TextView. Joining them one per line lets a single
            // contains check find both the value and the rating.
            sb.append(((TextView) group.getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }
}
