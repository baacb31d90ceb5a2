/*
 * Fixes the grid at six columns for landscape; the page and the shared list go to
 * PlatformPageAdapter unchanged.
 */
package com.fs.fsfat.share.onekeyshare.themes.classic.land;

import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Landscape grid: six cells a row. Also serves com.fs.fsfat.share.land.PlatformPageLand through
 * the subclass of the same name there.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> data) {
		super(page, data, 6);
	}
}
