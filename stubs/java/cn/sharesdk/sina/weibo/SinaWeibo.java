/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform
 * (not served by any registry); written from the app's calls: NAME for ShareSDK.getPlatform.
 * It shares nowhere (see Platform.share).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	/** the app builds every platform's share parameters as SinaWeibo.ShareParams */
	public static class ShareParams extends Platform.ShareParams {
	}
}
