/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry); written
 * from the app's calls. initSDK registers the platforms the app names; getPlatformList gives them
 * to the one-key share page.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	/** The stand-in needs no context: nothing is sent anywhere. */
	public static synchronized void initSDK(Context context) {
		if (!platforms.isEmpty()) {
			return;
		}
		// The same six platforms are registered on every run, whereas ShareSDK sets up the
		// platforms enabled in the app's own ShareSDK configuration.
		Platform[] list = {new SinaWeibo(), new WechatMoments(), new QZone(),
				new TencentWeibo(), new Facebook(), new Twitter()};
		for (Platform p : list) {
			platforms.put(p.getName(), p);
		}
	}

	/** @return the platform of that name, or null before initSDK or for an unknown name */
	public static synchronized Platform getPlatform(String name) {
		return platforms.get(name);
	}

	/** @return the registered platforms, in registration order (empty before initSDK) */
	public static synchronized Platform[] getPlatformList() {
		return platforms.values().toArray(new Platform[platforms.size()]);
	}
}
