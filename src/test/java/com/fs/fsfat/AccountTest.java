/*
 * Drives the account screens as a user does: Home and the login screen are built by Robolectric,
 * and the server is reached over HTTP through AccountFlows. setUp calls TestHost.resetApp and
 * takes the shared StubServer before each test. Each test registers a new email of its own,
 * because accounts stay on the server for the whole run. Outcomes are checked through toasts,
 * whether dialogs are showing, saved preferences, the local database, and fresh logins posted
 * straight to the server.
 */
package com.fs.fsfat;

import static com.fs.fsfat.AccountFlows.open;
import static com.fs.fsfat.AccountFlows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.activity.Login_Activity;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrorix.com.ble.blelibrary.UtilSharedPreference;
import stubs.StubServer;

/** Log in, register, forgotten password, change password and log out, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        server = TestHost.server();
    }

    private static String toast() {
        // Null before any toast has been shown; awaitToast calls equals on the expected text,
        // which is never null, so a null here simply means not yet.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void awaitToast(final Activity screen, final int resId) throws Exception {
        // Polls until the latest toast is exactly the given string; a toast with the same text
        // left over from an earlier step would satisfy it at once.
        TestHost.await(() -> screen.getString(resId).equals(toast()));
    }

    private Login_Activity loginScreen(Home_Activity home) {
        home.findViewById(R.id.tv_left_bar).performClick();
        return open(home, Login_Activity.class);
    }

    /** Fills and sends the login dialog. */
    private static void submitLogin(Login_Activity login, String email, String password) {
        login.findViewById(R.id.bt_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_emil_logindialog, email);
        type(dialog, R.id.et_pwd_logindialog, password);
        dialog.findViewById(R.id.bt_complete_logindialog).performClick();
    }

    @Test
    public void loginStoresTheAccountAndHomeLoadsTheMembers() throws Exception {
        String email = AccountFlows.email();
        int accountid = AccountFlows.register(email, "secret1");
        String memberid = AccountFlows.addMember(accountid, "Ann");
        Home_Activity home = AccountFlows.home();
        Login_Activity login = loginScreen(home);

        login.findViewById(R.id.bt_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.bt_complete_logindialog);
        type(dialog, R.id.et_emil_logindialog, email);
        // The OK button only becomes clickable once both the email and the password have text; the
        // email alone is not enough.
        assertFalse(ok.isClickable());
        type(dialog, R.id.et_pwd_logindialog, "secret1");
        assertTrue(ok.isClickable());
        // Only http.proxyPort is closed, so the click reaches the server only if the login request
        // goes over HTTPS.
        AccountFlows.overTlsOnly(() -> {   // the password goes over TLS
            ok.performClick();
            TestHost.await(login::isFinishing);
        });

        // Result 3 is the code Home answers by blanking its name line and loading the members
        // again.
        assertEquals(3, shadowOf(login).getResultCode());
        // The login leaves the email under account and the server's id under accountId, next to
        // the in-memory flags checked below.
        assertEquals(email, UtilSharedPreference.getStringValue(login, "account", ""));
        assertEquals(accountid, UtilSharedPreference.getIntValue(login, "accountId", 0));
        assertEquals(accountid, MyApplication.accountid);
        assertTrue(MyApplication.login);

        AccountFlows.returnResult(home, login);
        final TextView name = (TextView) home.findViewById(R.id.tv_userName_home);
        // Only the start is checked: the line must begin with the first member's name once
        // get_member has answered.
        TestHost.await(() -> name.getText().toString().startsWith("Ann"));
        assertEquals(1, AccountFlows.members(home).getAdapter().getCount());
        assertEquals(memberid, MyApplication.member.getMemberid());
        // The member is also kept in the local database under the account id as text, hence "" +
        // accountid.
        assertEquals(memberid, new DBManager(home).queryMember("" + accountid).get(0).getMemberid());
    }

    @Test
    public void loginFailuresShowTheirMessages() throws Exception {
        final String email = AccountFlows.email();
        AccountFlows.register(email, "secret1");
        final Login_Activity login = loginScreen(AccountFlows.home());

        // A wrong password brings the credentials error, and the login screen stays open.
        submitLogin(login, email, "wrong");
        awaitToast(login, R.string.account_or_pwd_error);
        assertFalse(login.isFinishing());

        // With both proxies closed no request gets through, so the app shows no_network instead of
        // the credentials error.
        AccountFlows.withoutServer(() -> {
            submitLogin(login, email, "secret1");
            awaitToast(login, R.string.no_network);
        });
        // Neither failure sets the login flag.
        assertFalse(MyApplication.login);
    }

    @Test
    public void registerCreatesTheAccount() throws Exception {
        String email = AccountFlows.email();
        Login_Activity login = loginScreen(AccountFlows.home());
        login.findViewById(R.id.bt_register).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_email_registerdialog, email);
        type(dialog, R.id.et_pwd_registerdialog, "pw12345");
        type(dialog, R.id.et_confirmpwd_registerdialog, "pw12345");
        // Only the TLS path is open, so the success toast shows that the register request went
        // over HTTPS.
        AccountFlows.overTlsOnly(() -> {
            dialog.findViewById(R.id.bt_complete_registerdialog).performClick();
            awaitToast(login, R.string.operation_successful);
        });
        assertFalse(dialog.isShowing());
        // On success the dialog closes, and the server takes the new password at once.
        assertTrue(AccountFlows.canLogin(email, "pw12345"));
    }

    @Test
    public void registerRefusesBadInput() throws Exception {
        String taken = AccountFlows.email();
        AccountFlows.register(taken, "pw");
        Login_Activity login = loginScreen(AccountFlows.home());
        login.findViewById(R.id.bt_register).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.bt_complete_registerdialog);

        // An address without an @ is refused with no_email. The toast is checked straight after
        // the click, with no wait, so this check runs before any request.
        type(dialog, R.id.et_email_registerdialog, "not-an-email");
        type(dialog, R.id.et_pwd_registerdialog, "pw");
        type(dialog, R.id.et_confirmpwd_registerdialog, "pw");
        ok.performClick();
        assertEquals(login.getString(R.string.no_email), toast());

        type(dialog, R.id.et_email_registerdialog, AccountFlows.email());
        // The email is now a new valid one, but the confirmation differs, so pwd_Inconsistent is
        // shown at once as well.
        type(dialog, R.id.et_confirmpwd_registerdialog, "pw2");
        ok.performClick();
        assertEquals(login.getString(R.string.pwd_Inconsistent), toast());

        // A taken email with matching passwords does reach the server. Its refusal comes back
        // later, hence awaitToast, and the dialog stays open so the input can be corrected.
        type(dialog, R.id.et_email_registerdialog, taken);
        type(dialog, R.id.et_confirmpwd_registerdialog, "pw");
        ok.performClick();
        awaitToast(login, R.string.account_registered);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = AccountFlows.email();
        AccountFlows.register(email, "old123");
        Login_Activity login = loginScreen(AccountFlows.home());
        login.findViewById(R.id.bt_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forget_logindialog).performClick();
        final Dialog forget = ShadowDialog.getLatestDialog();
        type(forget, R.id.et_emil_forgetdialog, email);
        // Once the server has answered the code request, the forget dialog closes and the reset
        // dialog opens; the reset dialog is then taken as the latest dialog.
        forget.findViewById(R.id.bt_getcode_forgetdialog).performClick();
        TestHost.await(() -> !forget.isShowing());

        Dialog reset = ShadowDialog.getLatestDialog();
        // checkCode reads the code the server made for this email, the one a user would receive by
        // mail.
        type(reset, R.id.et_code_resetdialog, server.checkCode(email));
        type(reset, R.id.et_pwd_resetdialog, "new456");
        type(reset, R.id.et_confirmpwd_resetdialog, "new456");
        AccountFlows.overTlsOnly(() -> {
            reset.findViewById(R.id.bt_complete_resetdialog).performClick();
            awaitToast(login, R.string.operation_successful);
        });
        assertTrue(AccountFlows.canLogin(email, "new456"));
    }

    @Test
    public void forgottenPasswordRefusesUnknownEmailAndWrongCode() throws Exception {
        String email = AccountFlows.email();
        AccountFlows.register(email, "old123");
        Login_Activity login = loginScreen(AccountFlows.home());
        login.findViewById(R.id.bt_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_forget_logindialog).performClick();
        final Dialog forget = ShadowDialog.getLatestDialog();

        type(forget, R.id.et_emil_forgetdialog, AccountFlows.email());
        forget.findViewById(R.id.bt_getcode_forgetdialog).performClick();
        awaitToast(login, R.string.no_account);
        assertTrue(forget.isShowing());

        type(forget, R.id.et_emil_forgetdialog, email);
        forget.findViewById(R.id.bt_getcode_forgetdialog).performClick();
        TestHost.await(() -> !forget.isShowing());
        Dialog reset = ShadowDialog.getLatestDialog();
        String code = server.checkCode(email);
        // Picks a code that surely differs from the real one: 000001 if the real one is 000000,
        // otherwise 000000.
        type(reset, R.id.et_code_resetdialog, code.equals("000000") ? "000001" : "000000");
        type(reset, R.id.et_pwd_resetdialog, "new456");
        type(reset, R.id.et_confirmpwd_resetdialog, "new456");
        reset.findViewById(R.id.bt_complete_resetdialog).performClick();
        awaitToast(login, R.string.code_Invalid);
        // The old password still works after the refused reset.
        assertTrue(AccountFlows.canLogin(email, "old123"));
    }

    /** Opens the change-password dialog from the left menu and sends it. */
    private static Dialog changePassword(Home_Activity home, String old, String next, String confirm) {
        home.findViewById(R.id.tv_change_pwd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.et_pwd_changedialog, old);
        type(dialog, R.id.et_newpwd_changedialog, next);
        type(dialog, R.id.et_confirmpwd_changedialog, confirm);
        dialog.findViewById(R.id.bt_complete_changedialog).performClick();
        return dialog;
    }

    @Test
    public void changePasswordChangesItOnTheServer() throws Exception {
        String email = AccountFlows.email();
        AccountFlows.register(email, "first1");
        Home_Activity home = AccountFlows.home();
        AccountFlows.login(home, email, "first1", 0);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the dialog back out.
        final Dialog[] dialog = new Dialog[1];
        AccountFlows.overTlsOnly(() -> {
            dialog[0] = changePassword(home, "first1", "second2", "second2");
            awaitToast(home, R.string.operation_successful);
        });
        assertFalse(dialog[0].isShowing());
        assertTrue(AccountFlows.canLogin(email, "second2"));
    }

    @Test
    public void changePasswordRefusesAWrongOldOrUnequalNewOnes() throws Exception {
        String email = AccountFlows.email();
        AccountFlows.register(email, "first1");
        Home_Activity home = AccountFlows.home();
        AccountFlows.login(home, email, "first1", 0);

        // Unequal new passwords are refused on the device, so the toast is checked at once. A
        // wrong old password is only caught by the server, hence the wait below.
        changePassword(home, "first1", "second2", "third3");
        assertEquals(home.getString(R.string.pwd_Inconsistent), toast());

        Dialog dialog = changePassword(home, "nope", "second2", "second2");
        awaitToast(home, R.string.oldpwd_error);
        assertTrue(dialog.isShowing());
        assertTrue(AccountFlows.canLogin(email, "first1"));
    }

    @Test
    public void logOutClearsLoginMembersAndValues() throws Exception {
        String email = AccountFlows.email();
        int accountid = AccountFlows.register(email, "pw1234");
        AccountFlows.addMember(accountid, "Bob");
        Home_Activity home = AccountFlows.home();
        AccountFlows.login(home, email, "pw1234", 1);
        // Sends a scale reading of 78.4 weight and 2.9 bone, so Home shows a value that logging
        // out must clear; the wait checks it appears as 78.4kg.
        home.sendBroadcast(new Intent("ble.tizhong.value").putExtra("weight", 78.4f).putExtra("bone", 2.9f));
        TestHost.await(() -> "78.4kg".equals(((TextView) home.findViewById(R.id.tv_weight_value)).getText().toString()));

        // Opens the settings, presses exit and confirms in the dialog that follows.
        home.findViewById(R.id.iv_small_set).performClick();
        home.findViewById(R.id.bt_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes_exit).performClick();

        assertFalse(MyApplication.login);
        // userName is set to an empty string and accountId to 0 rather than removed; if they were
        // removed, the defaults x and -1 would come back instead.
        assertEquals("", UtilSharedPreference.getStringValue(home, "userName", "x"));
        assertEquals(0, UtilSharedPreference.getIntValue(home, "accountId", -1));
        assertEquals(0, AccountFlows.members(home).getAdapter().getCount());
        assertEquals(home.getString(R.string.please_login),
                ((TextView) home.findViewById(R.id.tv_userName_home)).getText().toString());
        assertEquals("-kg", ((TextView) home.findViewById(R.id.tv_weight_value)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_left_bar).getVisibility());
        // no member stays current (a reconnecting scale gets no profile), and no old value comes back
        assertNull(MyApplication.member);
        // Switching to pounds redraws both values. -lb on both shows that the old 78.4 and 2.9
        // were not kept and converted.
        home.findViewById(R.id.tv_switch).performClick();
        assertEquals("-lb", ((TextView) home.findViewById(R.id.tv_weight_value)).getText().toString());
        assertEquals("-lb", ((TextView) home.findViewById(R.id.tv_bone_value)).getText().toString());
    }
}
