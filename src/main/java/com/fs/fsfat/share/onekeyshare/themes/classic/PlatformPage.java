/*
 * show stores the context and calls onCreate. onCreate puts ShareSDK's platforms and then the
 * theme's logos into one list, hands it to the subclass's newAdapter, and places a GridView with
 * that adapter in an untitled Dialog. A tap dismisses the dialog first and then either shares or
 * calls the logo's listener. The dismiss listener restores any orientation that requestOrientation
 * saved. The adapter reaches the context through getContext.
 */
package com.fs.fsfat.share.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fs.fsfat.share.onekeyshare.CustomerLogo;
import com.fs.fsfat.share.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Collections;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The one-key share page: a dialog over an activity with ShareSDK's platforms and the theme's
 * CustomerLogo entries in a grid. A tap on a platform closes the page, lets the theme's
 * ShareContentCustomizeCallback adjust the ShareParams and shares them; a tap on a logo closes
 * the page and calls the logo's listener. Subclasses choose the orientation and the adapter.
 */
public abstract class PlatformPage {

	private final OnekeyShareThemeImpl impl;
	private Context context;
	private Dialog dialog;
	/**
	 * This stays null when no orientation request was made or the context was not an Activity, and
	 * dismissal then leaves the orientation alone.
	 */
	private Integer previousOrientation;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	/** Opens the page over the given context (an Activity). */
	public void show(Context context) {
		this.context = context;
		onCreate();
	}

	public Context getContext() {
		return context;
	}

	protected void requestLandscapeOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	protected void requestPortraitOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void requestOrientation(int orientation) {
		// Only an Activity has a requested orientation, so for any other context the call does
		// nothing.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			previousOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(orientation);
		}
	}

	public void onCreate() {
		ShareSDK.initSDK(context);
		ArrayList<Object> data = new ArrayList<Object>();
		// Platforms come first and logos follow, and onItemTapped treats any item that is not a
		// CustomerLogo as a Platform.
		Collections.addAll(data, ShareSDK.getPlatformList());
		data.addAll(impl.customerLogos);
		final PlatformPageAdapter adapter = newAdapter(data);

		GridView grid = new GridView(context);
		grid.setNumColumns(adapter.getNumColumns());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemTapped(adapter.getItem(position), view);
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(grid);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (previousOrientation != null) {
					((Activity) context).setRequestedOrientation(previousOrientation);
				}
			}
		});
		dialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> data);

	private void onItemTapped(Object item, View view) {
		// The dialog is dismissed before acting, so it is gone, and the orientation already
		// restored, before a logo's listener or the share runs.
		dialog.dismiss();
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			if (logo.listener != null) {
				logo.listener.onClick(view);
			}
		} else {
			share((Platform) item);
		}
	}

	private void share(Platform platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(impl.text);
		sp.setTitle(impl.title);
		sp.setTitleUrl(impl.titleUrl);
		sp.imagePath = impl.imagePath;
		// The callback sees the ShareParams after the theme's values are filled in, so it may
		// overwrite or clear any of them for each platform.
		if (impl.customizeCallback != null) {
			impl.customizeCallback.onShare(platform, sp);
		}
		platform.setPlatformActionListener(impl.callback);
		platform.share(sp);
	}
}
