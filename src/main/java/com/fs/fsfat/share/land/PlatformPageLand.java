/*
 * A landscape form of the classic share platform page. onCreate asks for landscape orientation
 * before the parent's setup runs, and newAdapter supplies PlatformPageAdapterLand in place of the
 * parent's adapter.
 */
package com.fs.fsfat.share.land;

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
