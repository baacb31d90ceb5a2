/*
 * A landscape variant of the classic PlatformPage. It requests landscape orientation before
 * calling the parent's onCreate, and overrides newAdapter so the platform list is built with
 * PlatformPageAdapterLand.
 */
package com.fs.fsfat.share.onekeyshare.themes.classic.land;

import com.fs.fsfat.share.onekeyshare.OnekeyShareThemeImpl;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// 横屏
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
		return new PlatformPageAdapterLand(this, data);
	}
}
