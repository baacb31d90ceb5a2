/*
 * A plain holder for a custom share entry: the icon bitmap, the label text and the listener run
 * when it is clicked.
 */
package com.fs.fsfat.share.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;

}
