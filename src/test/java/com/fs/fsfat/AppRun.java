/*
 * Launches the app inside a Robolectric JVM and follows it from screen to screen. It first gives
 * the shadowed device BLE, both location permissions, an enabled default adapter and a bound
 * BluetoothService. Then it loops: it builds the activity named by the current intent, advances
 * the main looper by a second, and takes that screen's next started intent as the new current one.
 * The loop stops when a screen starts nothing, and print walks the view tree of that last screen.
 */
package com.fs.fsfat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fs.fsfat.service.BluetoothService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's run command. Starts the server stand-in, opens the app from its
 * launcher on a device with BLE, follows the screens it opens, and prints the screen it reached
 * with that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Called before any activity is built, so the server already exists when the first
        // screen's setup runs.
        TestHost.server();
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag, permissions and adapter state are set before any setup() call, because
        // each screen reads them while it is created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric binds no service by itself: as the host, it hands Home the real service.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        // Any bindService call for this ComponentName now receives the binder of the service
        // created above, so the screens talk to one real BluetoothService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        // The launcher intent of this package is the loop's first input; each later intent comes
        // from the screen before it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // Only the component's class name is used, so each started intent has to be explicit;
            // asSubclass rejects a class that is not an Activity.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() drives the new activity through create, start, post-create, resume and
            // visible before it is inspected.
            screen = Robolectric.buildActivity(next, intent).setup().get();
            // The main looper is paused, so tasks the screen posts with delays of up to one second
            // run only when its clock is advanced here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity takes one intent off the shadow's queue, so only the first
            // start of each screen is followed; null ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk in child order. It prints each shown TextView (buttons included, as
     * TextView subclasses) whose trimmed text is not empty; isShown is false if any ancestor is
     * hidden.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
