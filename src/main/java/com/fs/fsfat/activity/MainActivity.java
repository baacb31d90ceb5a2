/*
 * Splash screen that waits 300 ms and then checks for Bluetooth Low Energy support. When support
 * is present, it records the screen size in MyApplication and switches to Home_Activity. Otherwise
 * it shows a toast and closes.
 */
package com.fs.fsfat.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

import com.fs.fsfat.R;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.util.AndroidWorkaround;
import com.fs.fsfat.util.MyToast;
import com.fs.fsfat.util.ScreenSwitch;

import org.xutils.common.util.LogUtil;

public class MainActivity extends Activity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		if(AndroidWorkaround.checkDeviceHasNavigationBar(this))
		{
			AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
		}
		LogUtil.e("------------MainActivity-----------");
		// The handler was created on the main thread, so this runnable already runs there, and
		// runOnUiThread below executes its body immediately.
		handler.postDelayed(new Runnable() {
			public void run() {
				// 设备支持低功耗蓝牙时才进入主页
				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					Display mDisplay = getWindowManager().getDefaultDisplay();
					// These static fields are filled before the switch, so the next screen can
					// already read them.
					MyApplication.screenWidth=mDisplay.getWidth();
					MyApplication.screenHeight=mDisplay.getHeight();
					LogUtil.e(MyApplication.screenWidth+"-------"+MyApplication.screenHeight);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtil.e("-----ScreenSwitch.switchActivity-----");
							ScreenSwitch.switchActivity(MainActivity.this,Home_Activity.class, null);
						}
					});
				} else {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyToast.showcenter(MainActivity.this,
									R.string.supportBle);
						}
					});
					ScreenSwitch.finish(MainActivity.this);
				}

			}
		}, 300);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed runnable, so leaving within the 300 ms window never opens
		// Home_Activity from a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		LogUtil.e("------onDestroy---------");
	}


}
