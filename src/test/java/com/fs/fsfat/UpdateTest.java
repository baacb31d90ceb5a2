/*
 * Covers the update flow against apks placed on the StubServer. Starting Home runs CheckUpdateTask
 * on AsyncTask, and awaitCheck waits for it by queuing a task behind it. A newer version brings a
 * dialog, then a DownloadService start carrying the apk's URL, then an install intent for the
 * saved file. The same version shows no dialog, an unreachable server shows the no_network toast,
 * and checkForNotification posts a notification that starts the download instead. tearDown removes
 * the apks, since the server and its data folder outlive each test.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.fs.fsfat.update.DownloadService;
import com.fs.fsfat.update.UpdateChecker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The update check when Home starts, the download service and the notification variant. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** The extra CheckUpdateTask and UpdateDialog put the apk's URL under (Constants.APK_DOWNLOAD_URL). */
    private static final String APK_URL = "apkURL";
    /**
     * Any bytes will do: the test only checks that the download saves them unchanged.
     */
    private static final byte[] APK = "not really an apk, version 2".getBytes(StandardCharsets.UTF_8);

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        server = TestHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Takes the apks off the update server again, so that other tests' Home starts find no update. */
    @After
    public void tearDown() {
        for (File apk : new File(server.getDataDir(), "apk").listFiles()) {
            apk.delete();
        }
    }

    /** Waits until the update check Home started has ended and its result has reached the main looper. */
    private static void awaitCheck() throws Exception {
        // CheckUpdateTask runs on AsyncTask's serial executor: a task queued after it runs once its reply is posted.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The task posts its result to the main looper, which stays paused until it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerApkIsOfferedDownloadedAndInstalled() throws Exception {
        server.addApk(2, APK);   // the manifest's versionCode is 1
        AccountFlows.overTlsOnly(() -> {   // the check goes over TLS
            AccountFlows.home();
            awaitCheck();
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Accepting the dialog starts DownloadService with the apk's URL under APK_URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://scale.example/apk/2.apk", start.getStringExtra(APK_URL));
        // Drains whatever Home started at launch, so the next started activity can only be the
        // install.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Home's own requests (Bluetooth) are not the install
        }

        ServiceController<DownloadService> download = Robolectric.buildService(DownloadService.class, start);
        // Robolectric does not run a started service by itself; startCommand delivers the intent
        // with start id 1, and the download then runs off the main thread, hence the await.
        download.create().startCommand(0, 1);
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        download.destroy();   // as the host does once the IntentService's work is done
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is saved in the app's external files folder under its version's name, byte for
        // byte.
        File apk = new File(app.getExternalFilesDir(null), "2.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void noUpdateForTheSameVersionAndNoNetworkSaysSo() throws Exception {
        // Version 1 equals the installed versionCode, so no dialog may appear.
        server.addApk(1, APK);
        AccountFlows.home();
        awaitCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AccountFlows.withoutServer(() -> {
            AccountFlows.home();
            awaitCheck();
        });
        // With the server unreachable, the check ends in the no_network toast and still no dialog.
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkForNotificationPostsANotificationStartingTheDownload() throws Exception {
        server.addApk(3, APK);
        // Runs the same check with no screen; the notification's content intent is a PendingIntent
        // that starts DownloadService.
        UpdateChecker.checkForNotification(app);
        awaitCheck();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Intent start = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertTrue(shadowOf(posted.get(0).contentIntent).isServiceIntent());
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://scale.example/apk/3.apk", start.getStringExtra(APK_URL));
    }
}
