/*
 * Stand-in for ShareSDK's cn.sharesdk.facebook.Facebook platform
 * (not served by any registry); written from the app's calls: NAME for ShareSDK.getPlatform.
 * It shares nowhere (see Platform.share).
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public static final String NAME = "Facebook";

	@Override
	public String getName() {
		return NAME;
	}
}
