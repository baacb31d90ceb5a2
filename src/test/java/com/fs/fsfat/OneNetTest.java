/*
 * Covers when a measurement is sent on to OneNET as a data point. setUp registers an account with
 * one member, logs in and waits until the app has stored that member's OneNET device id. The test
 * fakes a finished scale measurement by broadcasting the intent Home receives, then reads the
 * StubServer's devices and data points. BluetoothService.oneNet is static, so tearDown restores 0
 * for later tests.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.service.BluetoothService;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The OneNET upload's rule (the upload itself runs in MeasureTest): no data points for other scales or for a failed post. */
@RunWith(RobolectricTestRunner.class)
public class OneNetTest {

    private StubServer server;
    private String memberid;
    private Home_Activity home;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        server = TestHost.server();
        String email = AccountFlows.email();
        int accountid = AccountFlows.register(email, "pw1234");
        memberid = AccountFlows.addMember(accountid, "Dana");
        home = AccountFlows.home();
        AccountFlows.login(home, email, "pw1234", 1);
        // the device id is kept once OneNET has answered the registration
        final SharedPreferences kept = home.getSharedPreferences("onenet_devices", Context.MODE_PRIVATE);
        TestHost.await(() -> kept.contains(memberid));
    }

    @After
    public void tearDown() {
        BluetoothService.oneNet = 0;
    }

    /**
     * Finds the device the server created for a member by matching its auth_info to the memberid;
     * returns null when no device carries it.
     */
    private String deviceOf(String member) {
        for (Map.Entry<String, JsonObject> d : server.devices().entrySet())
            if (d.getValue().get("auth_info").getAsString().equals(member)) return d.getKey();
        return null;
    }

    /** The scale's finished measurement as BluetoothService broadcasts it to Home. */
    private void measure(float weight) {
        // The action and extra names must match what Home's receiver reads; only the weight
        // changes between calls.
        Intent value = new Intent("ble.tizhong.value");
        value.putExtra("weight", weight);
        value.putExtra("bmi", 21.5f);
        value.putExtra("fat", 24.1f);
        value.putExtra("humidity", 52.3f);
        value.putExtra("muscle", 70.2f);
        value.putExtra("bone", 2.6f);
        value.putExtra("visceral", 6.0f);
        value.putExtra("basal", 1380.4f);
        value.putExtra("height", 165);
        value.putExtra("resister", 480f);
        home.sendBroadcast(value);
    }

    /** Lets threads the app started finish, then runs what they posted to the main looper. */
    private static void settle() throws InterruptedException {
        // The sleep gives the app's threads time to post, and idle then runs what they posted;
        // without it, a late upload would not yet show and the empty checks would prove nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noDataPointsForOtherScalesOrAFailedPost() throws Exception {
        String device = deviceOf(memberid);
        final DBManager db = new DBManager(home);
        measure(60.5f);
        // With oneNet at 0, the value tearDown restores, the measurement reaches the server as a
        // fat record but never as a data point.
        TestHost.await(() -> db.query().size() == 1);
        settle();
        assertEquals(1, server.fats(memberid).size());
        assertTrue(server.dataPoints(device).isEmpty());

        // the server no longer takes this member's measurements: the post fails and the row is kept locally
        BluetoothService.oneNet = 1;
        AccountFlows.post("delete_member", new JSONObject().put("memberid", memberid));
        measure(61.0f);
        // queryLocal holds rows the server did not accept, so one row there shows the post failed;
        // with oneNet at 1, a failed post must still give no data point.
        TestHost.await(() -> db.queryLocal().size() == 1);
        settle();
        assertTrue(server.dataPoints(device).isEmpty());
    }
}
