/*
 * Reads the display height in pixels once, when the object is built, so a later rotation does not
 * update it.
 */
package com.fs.fsfat.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	/** 屏幕高度(px) */
	public int getHeight() {
		return height;
	}
}
