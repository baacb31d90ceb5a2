package com.fs.fsfat.share.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容自定义回调
 */
public interface ShareContentCustomizeCallback {
	/**
	 * @param platform         平台对象
	 * @param paramsToShare    即将设置的分享参数集合对象
	 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
