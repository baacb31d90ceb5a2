/*
 * Portrait platform selection page. onCreate requests portrait orientation before delegating to
 * the base page, and newAdapter returns the portrait adapter that builds the page's item list.
 */
package com.fs.fsfat.share.port;

import com.fs.fsfat.share.onekeyshare.OnekeyShareThemeImpl;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    public void onCreate() {
        requestPortraitOrientation();
        super.onCreate();
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
        return new PlatformPageAdapterPort(this, data);
    }
}
