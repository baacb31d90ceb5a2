/*
 * Each test builds a fresh Home_Activity on a reset app that has BLE and both location
 * permissions, then idles the main looper so work posted during setup has run. The tests cover the
 * left and right side menus, and a login restored from shared preferences with its account's
 * members. They also check the kg/lb switch and that it is remembered across screens, the
 * device-line tips dialog, and sharing. A successful share saves a screenshot under external
 * storage's fsfat folder; a failed one is reported with a notification.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.activity.Login_Activity;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import solrorix.com.ble.blelibrary.UtilSharedPreference;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;

/** The home screen (menus, unit switch, tips), the member list and sharing from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app;

    @Before
    public void setUp() {
        TestHost.resetApp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * Idling after setup runs the tasks Home posts while it starts, so the views are final before
     * the test reads them.
     */
    private Home_Activity home() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(Home_Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Member_JavaBean.Member member(String id, String name) {
        // Level, height, gender, birth and avatar are fixed; only the id and name differ between
        // members.
        Member_JavaBean.Member m = new Member_JavaBean().new Member();
        m.setMemberid(id);
        m.setName(name);
        m.setLevel("0");
        m.setHeight("170");
        m.setGender("1");
        m.setBirth("631152000");
        m.setAvatar("");
        return m;
    }

    @Test
    public void sideMenusOpenAndTheRightOneNeedsALogin() {
        Home_Activity home = home();
        View switchItem = home.findViewById(R.id.tv_switch);
        // The switch item lives in the left menu: iv_small_set opens it and iv_set_up closes it,
        // and neither shows the member list.
        assertFalse(switchItem.isShown());

        home.findViewById(R.id.iv_small_set).performClick();
        assertTrue(switchItem.isShown());
        assertFalse(home.findViewById(R.id.lv_userlist).isShown());
        home.findViewById(R.id.iv_set_up).performClick();
        assertFalse(switchItem.isShown());

        // Without a stored login the right bar starts Login_Activity instead of opening the member
        // list.
        home.findViewById(R.id.tv_right_bar).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(home.findViewById(R.id.lv_userlist).isShown());
    }

    @Test
    public void storedLoginIsReadAndItsMembersListedAndSwitched() {
        UtilSharedPreference.saveString(app, "userName", "ann@mail.example");
        UtilSharedPreference.saveInt(app, "accountId", 7);
        DBManager db = new DBManager(app);
        db.addMember(member("11", "Ann"), "7");
        db.addMember(member("12", "Bob"), "7");
        // This member belongs to account 8, so the list for account 7 counts only 2.
        db.addMember(member("13", "Other account"), "8");

        Home_Activity home = home();
        assertEquals(7, MyApplication.accountid);
        assertTrue(MyApplication.login);
        assertTrue(text(home, R.id.tv_userName_home).startsWith("Ann"));

        home.findViewById(R.id.tv_right_bar).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_userlist);
        assertTrue(list.isShown());
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays out the list's children; without it getChildAt would find no rows.
        shadowOf(list).populateItems();
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.tv_userName_adapter)).getText().toString());

        // Position 1 is Bob: he becomes MyApplication.member, the header shows his name, and the
        // list closes.
        shadowOf(list).performItemClick(1);
        assertEquals("12", MyApplication.member.getMemberid());
        assertTrue(text(home, R.id.tv_userName_home).startsWith("Bob"));
        assertFalse(list.isShown());
    }

    @Test
    public void unitSwitchConvertsTheWeightAndIsRemembered() {
        Home_Activity home = home();
        app.sendBroadcast(new Intent("ble.third.type.value").putExtra("third_weight", 62.0f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("62.0kg", text(home, R.id.tv_weight_value));

        home.findViewById(R.id.tv_switch).performClick();
        // 62.0 kg × 2.2046 ≈ 136.7 lb, converted in place from the value already shown.
        assertEquals("136.7lb", text(home, R.id.tv_weight_value));
        assertEquals(home.getString(R.string.unitSwitch1), text(home, R.id.tv_switch));

        Home_Activity again = home();
        // The new Home has no reading yet, so it shows only the placeholder, already in the
        // remembered unit.
        assertEquals("-lb", text(again, R.id.tv_weight_value));
        assertEquals("-lb", text(again, R.id.tv_bone_value));
        assertEquals(home.getString(R.string.unitSwitch1), text(again, R.id.tv_switch));
    }

    @Test
    public void deviceLineWithoutLoginShowsTheTips() {
        Home_Activity home = home();
        // Without a login the device status line opens the tips dialog, and its button closes it.
        home.findViewById(R.id.tv_devStute_home).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.tv_know_tips).performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void shareSavesTheScreenshotAndAFailureIsNotified() throws Exception {
        Home_Activity home = home();
        File dir = new File(Environment.getExternalStorageDirectory(), "fsfat");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        share(home);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // storage that can't take the screenshot: the share fails and says so
        saved[0].delete();
        dir.delete();
        assertTrue(dir.createNewFile());
        share(home);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(home.getString(R.string.share_failed), shown.get(0).tickerText.toString());
    }

    private void share(Home_Activity home) {
        home.findViewById(R.id.iv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.im_share_weixin).performClick();
        // Choosing an option marks it with its check before confirm is clicked.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_share_confirm_weixin).getVisibility());
        dialog.findViewById(R.id.bt_confirm_share).performClick();
        assertFalse(dialog.isShowing());
        // The save and any failure notification run as looper tasks, so the looper is idled before
        // the caller checks the files and notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
