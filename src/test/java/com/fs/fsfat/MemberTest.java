/*
 * Each test registers a fresh account on the shared StubServer, logs in through Home and drives
 * MemberEdit_Activity by clicking its views and the dialogs they open. It then checks the same
 * member in three places: the server's records, the local DBManager tables, and Home's list and
 * name label. Adding, refusing an empty field, editing and deleting are covered, and deleting also
 * checks that a member's measurements go with it, both locally and on the server. MyApplication
 * keeps the current member and login in static fields, so every test starts from a reset.
 */
package com.fs.fsfat;

import static com.fs.fsfat.AccountFlows.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.activity.MemberEdit_Activity;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.db.FatData;
import com.fs.fsfat.time.WheelView;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;
import stubs.StubServer;

/** Add, edit and delete a member, through Home and MemberEdit_Activity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * Shared by every test in the run, so its records outlive a test; queries are always narrowed
     * to the account registered in setUp.
     */
    private StubServer server;
    private String email;
    private int accountid;

    /**
     * resetApp must run before anything else: it lets an earlier test's threads finish and then
     * clears the static state, so their replies cannot land on this test's account.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        server = TestHost.server();
        email = AccountFlows.email();
        accountid = AccountFlows.register(email, "pw1234");
    }

    /**
     * Logs in with setUp's account; each test passes the number of members it put on the server
     * before logging in.
     */
    private Home_Activity loggedIn(int memberCount) throws Exception {
        Home_Activity home = AccountFlows.home();
        AccountFlows.login(home, email, "pw1234", memberCount);
        return home;
    }

    /**
     * Sets the text directly rather than typing it key by key.
     */
    private static void type(MemberEdit_Activity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addedMemberReachesTheServerTheDbAndHome() throws Exception {
        // No members yet, so the one added here will be the only entry and the current member.
        Home_Activity home = loggedIn(0);
        home.findViewById(R.id.tv_add_member).performClick();
        MemberEdit_Activity edit = open(home, MemberEdit_Activity.class);
        type(edit, R.id.et_name_edit, "Cara");
        type(edit, R.id.et_height_edit, "172");
        edit.findViewById(R.id.rela_select_sex).performClick();
        // Each picker opens its own dialog, and the latest dialog is the one just opened, so it is
        // read right after the click; the boy choice is what the server later holds as gender "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_boy_sexdialog).performClick();
        edit.findViewById(R.id.rela_select_level).performClick();
        // This level button is the one the server later holds as level "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yeyu_dialog).performClick();
        edit.findViewById(R.id.rela_select_birth).performClick();
        // The wheels are indexed from their first entry: year index 1990 - 1900 = 90 puts the
        // list's start at 1900, month index 4 is the fifth month and day index 6 the seventh day,
        // which gives the text asserted after confirming.
        Dialog birth = ShadowDialog.getLatestDialog();
        ((WheelView) birth.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
        ((WheelView) birth.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) birth.findViewById(R.id.day)).setCurrentItem(6);
        birth.findViewById(R.id.bt_confirm_datadialog).performClick();
        assertEquals("1990-05-07", text(edit, R.id.tv_birth_edit));

        // Saving posts from a background thread, so the activity finishes only later; await keeps
        // the main looper running until it does.
        edit.findViewById(R.id.bt_complete_edit).performClick();
        TestHost.await(edit::isFinishing);
        // 2 is the result code of an added member (an update gives 6); returnResult hands it to
        // Home, as the system would on finishing.
        assertEquals(2, shadowOf(edit).getResultCode());
        AccountFlows.returnResult(home, edit);

        // The server keeps every field as a string, and the birth as the seconds string that
        // getDate produces.
        List<JsonObject> onServer = server.members(accountid);
        assertEquals(1, onServer.size());
        JsonObject m = onServer.get(0);
        String id = m.get("memberid").getAsString();
        assertEquals("Cara", m.get("name").getAsString());
        assertEquals("1", m.get("gender").getAsString());
        assertEquals("1", m.get("level").getAsString());
        assertEquals(172f, Float.parseFloat(m.get("height").getAsString()), 0.01f);
        assertEquals(TimeUntil.getDate("1990-05-07"), m.get("birth").getAsString());

        // The new member must be in Home's list, be MyApplication's current member, head the name
        // label and be stored locally under the server's memberid.
        assertEquals(1, AccountFlows.members(home).getAdapter().getCount());
        assertEquals(id, MyApplication.member.getMemberid());
        assertTrue(text(home, R.id.tv_userName_home).startsWith("Cara"));
        List<Member_JavaBean.Member> inDb = new DBManager(home).queryMember("" + accountid);
        assertEquals(1, inDb.size());
        assertEquals(id, inDb.get(0).getMemberid());
        assertEquals("Cara", inDb.get(0).getName());
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        Home_Activity home = loggedIn(0);
        home.findViewById(R.id.tv_add_member).performClick();
        MemberEdit_Activity edit = open(home, MemberEdit_Activity.class);
        // A blank name with a valid height: the form must toast msg_bug, stay open and post
        // nothing.
        type(edit, R.id.et_name_edit, "");
        type(edit, R.id.et_height_edit, "172");
        edit.findViewById(R.id.bt_complete_edit).performClick();
        assertEquals(edit.getString(R.string.msg_bug), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, server.members(accountid).size());
    }

    @Test
    public void editedMemberIsUpdatedOnTheServerTheDbAndHome() throws Exception {
        // The member exists on the server before login, so Home loads it from there, and the form
        // shows the height and birth that addMember stored.
        String id = AccountFlows.addMember(accountid, "Ann");
        Home_Activity home = loggedIn(1);
        home.findViewById(R.id.civ_photo_home).performClick();
        MemberEdit_Activity edit = open(home, MemberEdit_Activity.class);
        assertEquals("Ann", text(edit, R.id.et_name_edit));
        assertEquals("165.0", text(edit, R.id.et_height_edit));
        // getStrTime2 takes milliseconds and returns the form's yyyy-MM-dd text.
        assertEquals(TimeUntil.getStrTime2("631152000000"), text(edit, R.id.tv_birth_edit));

        type(edit, R.id.et_name_edit, "Anna");
        type(edit, R.id.et_height_edit, "168");
        edit.findViewById(R.id.bt_complete_edit).performClick();
        TestHost.await(edit::isFinishing);
        // 6 marks an update, where an add gives 2.
        assertEquals(6, shadowOf(edit).getResultCode());
        AccountFlows.returnResult(home, edit);

        JsonObject m = server.members(accountid).get(0);
        assertEquals("Anna", m.get("name").getAsString());
        assertEquals(168f, Float.parseFloat(m.get("height").getAsString()), 0.01f);
        assertTrue(text(home, R.id.tv_userName_home).startsWith("Anna"));
        assertEquals(1, AccountFlows.members(home).getAdapter().getCount());
        // The row keeps its memberid, so the edit changed the member in place; locally the height
        // is the typed text, while the server's is compared as a float.
        Member_JavaBean.Member inDb = new DBManager(home).queryMember("" + accountid).get(0);
        assertEquals(id, inDb.getMemberid());
        assertEquals("Anna", inDb.getName());
        assertEquals("168", inDb.getHeight());
    }

    @Test
    public void deletedMemberLeavesWithItsMeasurements() throws Exception {
        String bob = AccountFlows.addMember(accountid, "Bob");
        String ann = AccountFlows.addMember(accountid, "Ann");
        // Only Bob's measurement also goes to the server, through the add_fat action, so the
        // deletion must remove it there too.
        JSONObject fat = new JSONObject().put("accountid", accountid).put("memberid", bob).put("datetime", "1700000000")
                .put("weight", "80.0");
        AccountFlows.post("add_fat", fat);
        Home_Activity home = loggedIn(2);
        DBManager db = new DBManager(home);
        // One local row per member shows that the deletion removes only Bob's rows.
        db.add(new FatData(accountid, bob, "1700000000", "55", "24", "80.0", "20", "40", "3", "1700", "33", "8", "", "180", "500"));
        db.add(new FatData(accountid, ann, "1700000001", "55", "22", "60.0", "25", "40", "3", "1400", "33", "5", "", "165", "500"));

        final ListView list = AccountFlows.members(home);
        list.performItemClick(null, 1, 1);               // Ann, below Bob, becomes current
        // The next item click picks the member to delete: position 0 is Bob, who is not the
        // current member.
        home.findViewById(R.id.bt_delete_member).performClick();
        list.performItemClick(null, 0, 0);
        // The deletion ends asynchronously; the list dropping to one entry is the sign that it has
        // finished.
        TestHost.await(() -> list.getAdapter().getCount() == 1);

        assertEquals(home.getString(R.string.operation_successful), ShadowToast.getTextOfLatestToast());
        // Ann stays current, although her position moves from 1 to 0.
        assertEquals(ann, MyApplication.member.getMemberid());
        List<Member_JavaBean.Member> inDb = db.queryMember("" + accountid);
        assertEquals(1, inDb.size());
        assertEquals(ann, inDb.get(0).getMemberid());
        List<FatData> rows = db.query();
        assertEquals(1, rows.size());
        assertEquals(ann, rows.get(0).memberid);
        assertEquals(1, server.members(accountid).size());
        assertEquals(0, server.fats(bob).size());

        // the current member, now first in the list, is still the one edited
        home.findViewById(R.id.civ_photo_home).performClick();
        MemberEdit_Activity edit = open(home, MemberEdit_Activity.class);
        type(edit, R.id.et_name_edit, "Anna");
        edit.findViewById(R.id.bt_complete_edit).performClick();
        TestHost.await(edit::isFinishing);
        AccountFlows.returnResult(home, edit);
        // Still one entry, so the edit went to Ann and did not add a new member.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(home, R.id.tv_userName_home).startsWith("Anna"));
    }
}
