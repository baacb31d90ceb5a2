/*
 * Stand-in for ShareSDK's cn.sharesdk.yixin.utils.YixinHandlerActivity (not served by any
 * registry), the base of the app's share/yxapi/YXEntryActivity. No Yixin client sends messages
 * here, so onReceiveMessageFromYX (which the app overrides) is never called; the activity
 * finishes at once.
 */
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
