/*
 * An activity whose whole behavior comes from ShareSDK's AlipayHandlerActivity, for Alipay share
 * callbacks.
 */
package com.fs.fsfat.share.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {}
