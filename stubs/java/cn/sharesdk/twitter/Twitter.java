/*
 * Stand-in for ShareSDK's cn.sharesdk.twitter.Twitter platform
 * (not served by any registry); written from the app's calls: NAME for ShareSDK.getPlatform.
 * It shares nowhere (see Platform.share).
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

	public static final String NAME = "Twitter";

	@Override
	public String getName() {
		return NAME;
	}
}
