/*
 * Stand-in for the Acp permission library's com.mylhyl.acp.Acp (not served by any registry);
 * written from the app's calls. request() checks each permission asked for and answers at once:
 * onGranted() when all are held, onDenied(the missing ones) otherwise. It shows no dialog and
 * asks the system for nothing.
 */
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {

	private final Context context;

	private Acp(Context context) {
		this.context = context;
	}

	public static Acp getInstance(Context context) {
		return new Acp(context);
	}

	public void request(AcpOptions options, AcpListener listener) {
		List<String> missing = new ArrayList<String>();
		for (String permission : options.getPermissions()) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
		} else {
			listener.onDenied(missing);
		}
	}
}
