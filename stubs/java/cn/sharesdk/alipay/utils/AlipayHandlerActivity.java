/*
 * Stand-in for ShareSDK's cn.sharesdk.alipay.utils.AlipayHandlerActivity (not served by any
 * registry), the base of the app's share/apshare/ShareEntryActivity. The Alipay client never
 * calls back here, so the activity has nothing to hand on and finishes at once.
 */
package cn.sharesdk.alipay.utils;

import android.app.Activity;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
