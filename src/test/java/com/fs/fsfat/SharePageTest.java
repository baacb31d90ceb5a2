/*
 * Exercises the one-key share page through all four PlatformPage classes, two landscape and two
 * portrait, each fed the same OnekeyShareThemeImpl. The theme carries text, an image path, one
 * custom logo and two callbacks, and every callback call is recorded in events so the order of
 * customize and share can be asserted. Each page shows a dialog over a bare host Activity, and
 * open pulls the GridView out of that dialog. The second test starts the two share entry
 * activities and checks that they are declared and finish at once.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fs.fsfat.share.apshare.ShareEntryActivity;
import com.fs.fsfat.share.onekeyshare.CustomerLogo;
import com.fs.fsfat.share.onekeyshare.OnekeyShareThemeImpl;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;
import com.fs.fsfat.share.yxapi.YXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** The one-key share page (all four copies) and the share entry activities. */
@RunWith(RobolectricTestRunner.class)
public class SharePageTest {

    @Test
    public void thePageSharesToATappedPlatformAndCallsATappedLogo() throws Exception {
        // A bare Activity is enough: the pages only need a host to show their dialog on and to set
        // its orientation.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A real temporary file gives the image path that customizeCallback later finds in
        // sp.imagePath.
        File picture = File.createTempFile("share", ".jpg");
        final List<String> events = new ArrayList<>();
        OnekeyShareThemeImpl theme = new OnekeyShareThemeImpl();
        theme.text = "my weight";
        theme.imagePath = picture.getPath();
        CustomerLogo logo = new CustomerLogo();
        logo.label = "Copy link";
        logo.listener = v -> events.add("logo");
        theme.customerLogos.add(logo);
        // The text is changed only after the event is recorded, so the recorded text is still the
        // theme's own.
        theme.customizeCallback = (platform, sp) -> {
            events.add("customize " + platform.getName() + " " + sp.getText() + " " + sp.imagePath);
            sp.setText(sp.getText() + " #" + platform.getName());
        };
        // Every outcome is recorded with its platform name; a tapped platform must give exactly
        // one onComplete, after the customize call.
        theme.callback = new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                events.add("complete " + p.getName());
            }

            public void onError(Platform p, int action, Throwable t) {
                events.add("error " + p.getName());
            }

            public void onCancel(Platform p, int action) {
                events.add("cancel " + p.getName());
            }
        };

        // Even indexes are the landscape pages and odd ones the portrait pages, which the i % 2
        // test below relies on.
        PlatformPage[] pages = {new com.fs.fsfat.share.land.PlatformPageLand(theme),
                new com.fs.fsfat.share.port.PlatformPagePort(theme),
                new com.fs.fsfat.share.onekeyshare.themes.classic.land.PlatformPageLand(theme),
                new com.fs.fsfat.share.onekeyshare.themes.classic.port.PlatformPagePort(theme)};
        // Each page taps the platform at its own index, so four of the six platforms are tried.
        for (int i = 0; i < pages.length; i++) {
            boolean land = i % 2 == 0;
            // a platform: the callback adjusts the content first, then it is shared
            GridView grid = open(pages[i], host);
            assertEquals(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    host.getRequestedOrientation());
            // Landscape lays the seven cells out in 6 columns, portrait in 4.
            assertEquals(land ? 6 : 4, grid.getNumColumns());
            assertEquals(7, grid.getCount());   // ShareSDK's six platforms and the logo
            Platform platform = (Platform) grid.getItemAtPosition(i);
            events.clear();
            tap(grid, i);
            assertEquals(2, events.size());
            assertEquals("customize " + platform.getName() + " my weight " + picture.getPath(), events.get(0));
            assertEquals("complete " + platform.getName(), events.get(1));
            // After a share the dialog is closed and the host's requested orientation is set back
            // to unspecified.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.getRequestedOrientation());

            // the logo: its listener
            grid = open(pages[i], host);
            assertEquals("Copy link", ((TextView) grid.getChildAt(6)).getText().toString());
            events.clear();
            tap(grid, 6);
            // Only the logo's listener runs; neither share callback fires.
            assertEquals("[logo]", events.toString());
        }
    }

    @Test
    public void theShareEntryActivitiesAreDeclaredStartAndFinish() throws Exception {
        // Both entry activities must finish on their own once set up.
        for (Class<? extends Activity> c : new Class[] {ShareEntryActivity.class, YXEntryActivity.class}) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.getPackageManager().getActivityInfo(new ComponentName(a, c), 0);   // throws if not declared
            assertTrue(c.getSimpleName(), a.isFinishing());
        }
    }

    /**
     * show posts work to the main looper, so the looper is idled before the dialog is read; the
     * grid is the content view's first child.
     */
    private static GridView open(PlatformPage page, Activity host) {
        page.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (GridView) content.getChildAt(0);
    }

    private static void tap(GridView grid, int position) {
        // Passes the child view along with the position, as a real tap does, and idles so the
        // click's posted work runs before the asserts.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
