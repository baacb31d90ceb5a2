/*
 * Shows the about screen: a title bar whose left button closes the activity, and a text line made
 * of the version label followed by the version name from Tools.getVersionName.
 */
package com.fs.fsfat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fs.fsfat.R;
import com.fs.fsfat.util.ScreenSwitch;

import solrorix.com.ble.blelibrary.Tools;

public class About_Activity extends Activity implements View.OnClickListener {
	private About_Activity context;
	private TextView tv_left_bar;
	private RelativeLayout rlLeft;
	private TextView tv_title_bar;
	private TextView tv_right_bar;
	private TextView tv_appmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// context must be set before setTopView, which registers it as the click listener on
		// rlLeft.
		context = this;
		setTopView();
		tv_appmsg = (TextView) findViewById(R.id.tv_appmsg);
		tv_appmsg.setText(R.string.version);
		// append keeps the version label set just above and adds the version name after it.
		tv_appmsg.append(Tools.getVersionName(context));
	}

	private void setTopView() {
		tv_left_bar = (TextView) findViewById(R.id.tv_left_bar);
		rlLeft = (RelativeLayout) findViewById(R.id.rlLeft);
		tv_left_bar.setText("");
		tv_left_bar.setBackgroundResource(R.drawable.bt_return_bg);
		rlLeft.setOnClickListener(context);
		tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
		tv_title_bar.setText(R.string.about);
		tv_right_bar = (TextView) findViewById(R.id.tv_right_bar);
		// The right bar is blanked, so only the left return button and the title show.
		tv_right_bar.setBackground(null);
		tv_right_bar.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlLeft:
			ScreenSwitch.finish(context);
			break;

		default:
			break;
		}
	}
}
