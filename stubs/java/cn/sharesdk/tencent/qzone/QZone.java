/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform
 * (not served by any registry); written from the app's calls: NAME for ShareSDK.getPlatform.
 * It shares nowhere (see Platform.share).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	@Override
	public String getName() {
		return NAME;
	}
}
