/*
 * Holds what PlatformPage reads when it builds the grid and each share. Every field is public and
 * is set directly by the caller before the page is shown.
 */
package com.fs.fsfat.share.onekeyshare;

import java.util.ArrayList;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * What the one-key share page shares and shows: the content (text, title, title link, picture
 * file), extra entries (CustomerLogo), the callback that may adjust the content per platform
 * before it goes out, and the listener told how each share ended.
 */
public class OnekeyShareThemeImpl {

	public String text;
	public String title;
	public String titleUrl;
	public String imagePath;

	/**
	 * The list is final, so callers add to it rather than replace it; its entries follow the
	 * platforms in the grid.
	 */
	public final ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
	public ShareContentCustomizeCallback customizeCallback;
	public PlatformActionListener callback;

}
