/*
 * Stand-in for the Acp permission library's com.mylhyl.acp.AcpListener (not served by any
 * registry); written from the app's implementations (Home_Activity, HeadIconUtils).
 */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

	void onGranted();

	void onDenied(List<String> permissions);
}
