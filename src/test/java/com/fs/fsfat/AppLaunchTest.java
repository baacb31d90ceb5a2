/*
 * Starts the app from the launcher intent the package manager returns, with Bluetooth LE support
 * switched on or off, and checks where it goes next. The About screen is checked for the installed
 * version name. MainActivity's next step is reached by running the main looper 400 ms forward
 * after setup.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fs.fsfat.activity.About_Activity;
import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launch and about, started as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private MainActivity launch() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage("com.fs.fsfat");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Runs main-thread work posted with a delay of up to 400 ms, so whatever MainActivity
        // posts at start has already happened before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return c.get();
    }

    @Test
    public void launcherOpensHomeWhenTheDeviceHasBle() {
        // The feature is set before launch, because MainActivity decides during its start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = launch();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Home_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherWithoutBleSaysSoAndFinishes() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity main = launch();
        // Without BLE the launcher screen shows the supportBle toast and finishes instead of
        // starting Home.
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.supportBle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        About_Activity about = Robolectric.buildActivity(About_Activity.class).setup().get();
        // The version name is read the same way at runtime, so the check holds whatever version
        // the build carries.
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        TextView shown = (TextView) about.findViewById(R.id.tv_appmsg);
        assertEquals(about.getString(R.string.version) + versionName, shown.getText().toString());
    }
}
