/*
 * Gives the server tests their shared steps. Accounts and members are created by posting the app's
 * own JSON actions straight to the server, while screens are driven through Robolectric, which
 * records started activities instead of launching them. open takes the wanted intent from that
 * record and builds the screen, returnResult feeds the screen's result back to its opener, and
 * login chains these steps with the login dialog. The proxy helpers change JVM-wide system
 * properties for one step and then put them back.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.activity.Login_Activity;
import com.fs.fsfat.util.ServerHttp;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import solrorix.com.ble.blelibrary.Tools;

/**
 * Flows the server tests share: accounts and members put on the server stand-in through its JSON
 * actions, Home started as the app starts it, screens opened from Home's clicks and their results
 * handed back to Home, and a login through the login screen.
 */
final class AccountFlows {

    /**
     * Shared counter added to the nanosecond clock, so two calls within the same clock tick still
     * give different emails.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private AccountFlows() {
    }

    /** An email no earlier test has used (the stand-in lives for the whole run). */
    static String email() {
        return "user" + System.nanoTime() + "_" + COUNT.incrementAndGet() + "@mail.example";
    }

    /** Posts an action to the server as the app does and returns the reply. */
    static JSONObject post(String action, JSONObject params) throws Exception {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("params", params);
        // The reply body is parsed as a JSON object, so a reply that is not one throws instead of
        // returning.
        return new JSONObject(ServerHttp.http("http://api.example/", json));
    }

    static int register(String email, String password) throws Exception {
        // The password is hashed with MD5 first, as the app does, so a later login through the
        // app's dialog with the plain password matches what the server stored.
        JSONObject reply = post("register", new JSONObject().put("email", email).put("password", Tools.getMd5Value(password)));
        // Throws JSONException when params or accountid is missing from the reply.
        return reply.getJSONObject("params").getInt("accountid");
    }

    /** Whether the server takes the login (the app posts the password's MD5). */
    static boolean canLogin(String email, String password) throws Exception {
        JSONObject params = new JSONObject().put("email", email).put("password", Tools.getMd5Value(password));
        // Only error 0 counts as accepted; any other code gives false, and a reply with no error
        // key throws.
        return post("login", params).getInt("error") == 0;
    }

    static String addMember(int accountid, String name) throws Exception {
        // Fixed profile: gender 0, level 0, height 165.0 and no avatar. Only the name varies, and
        // the returned id is the server's id for the member.
        JSONObject p = new JSONObject().put("accountid", accountid).put("name", name).put("gender", 0)
                .put("birth", "631152000").put("height", 165.0).put("level", 0).put("avatar", "");
        return post("add_member", p).getJSONObject("params").getString("id");
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs step with the proxies pointed at a closed port, so that no server can be reached. */
    static void withoutServer(Step step) throws Exception {
        withClosed(step, "http.proxyPort", "https.proxyPort");
    }

    /** Runs step with only the plain HTTP proxy closed: the server is reached over TLS alone. */
    static void overTlsOnly(Step step) throws Exception {
        withClosed(step, "http.proxyPort");
    }

    private static void withClosed(Step step, String... proxyPorts) throws Exception {
        String[] ports = new String[proxyPorts.length];
        // Port 0 lets the system pick a free port; closing it at once leaves a port where nothing
        // listens, so connections through that proxy are refused quickly instead of timing out.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        for (int i = 0; i < proxyPorts.length; i++) {
            // The old values are saved before they are overwritten, so the finally block can
            // restore them even when the step throws.
            ports[i] = System.getProperty(proxyPorts[i]);
            System.setProperty(proxyPorts[i], String.valueOf(closed));
        }
        try {
            step.run();
        } finally {
            for (int i = 0; i < proxyPorts.length; i++) {
                System.setProperty(proxyPorts[i], ports[i]);
            }
        }
    }

    static Home_Activity home() {
        // setup() runs create, start, postCreate, resume and visible, so the Home returned is
        // fully shown.
        return Robolectric.buildActivity(Home_Activity.class).setup().get();
    }

    /** The screen the activity started last for cls (others it started are passed over), created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent;
        do {
            // Each call removes one recorded intent, so skipped intents are gone for later calls.
            // If the wanted class is never found, the record runs dry, the call returns null, and
            // reading .intent throws NullPointerException.
            intent = shadowOf(from).getNextStartedActivityForResult().intent;
        } while (!cls.getName().equals(intent.getComponent().getClassName()));
        // The screen is built with the very intent the opener sent, so its extras reach the screen
        // as in a real start.
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        return screen;
    }

    /** Hands the finished screen's result back to the activity that opened it, as the host would. */
    static void returnResult(Activity from, Activity screen) {
        // A result is handed back only once the screen has called finish, just as the host
        // delivers results when a screen closes.
        assertTrue(screen.isFinishing());
        // The opener's onActivityResult gets the code and data the screen set; the request code is
        // found by matching the screen's own intent.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static ListView members(Home_Activity home) {
        return (ListView) home.findViewById(R.id.lv_userlist);
    }

    /** Logs in through Home's login button and the login dialog; returns once Home has loaded the members. */
    static void login(Home_Activity home, String email, String password, int memberCount) throws Exception {
        home.findViewById(R.id.tv_left_bar).performClick();
        final Login_Activity login = open(home, Login_Activity.class);
        login.findViewById(R.id.bt_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_emil_logindialog, email);
        type(dialog, R.id.et_pwd_logindialog, password);
        dialog.findViewById(R.id.bt_complete_logindialog).performClick();
        // Polls until the login screen finishes, which happens once the server has accepted the
        // login.
        TestHost.await(login::isFinishing);
        returnResult(home, login);
        // Home blanks the name line on result 3 and fills it once get_member has answered.
        final TextView name = (TextView) home.findViewById(R.id.tv_userName_home);
        TestHost.await(() -> name.getText().length() > 0);
        // memberCount must match what was put on the server before the login: 0 right after
        // register, 1 after one addMember.
        assertEquals(memberCount, members(home).getAdapter().getCount());
    }
}
