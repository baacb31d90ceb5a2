/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform
 * (not served by any registry); written from the app's calls: NAME for ShareSDK.getPlatform.
 * It shares nowhere (see Platform.share).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
