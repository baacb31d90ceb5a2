/*
 * Gives the landscape six-column adapter a name in this package; it adds nothing and passes the
 * page and the cell list straight up.
 */
package com.fs.fsfat.share.land;

import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;

import java.util.ArrayList;

/**
 * The landscape adapter of themes.classic.land, under the name PlatformPageLand here resolves.
 */
public class PlatformPageAdapterLand extends com.fs.fsfat.share.onekeyshare.themes.classic.land.PlatformPageAdapterLand {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> data) {
		super(page, data);
	}
}
