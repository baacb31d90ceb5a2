/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform and its ShareParams (not served by any
 * registry); written from the app's calls. It shares nowhere: share() answers the listener from
 * what it was given - onComplete when imagePath names an existing file, onError otherwise.
 */
package cn.sharesdk.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public abstract class Platform {

	/** the action reported to the listener for share() */
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		String path = params == null ? null : params.imagePath;
		if (path != null && new File(path).isFile()) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new FileNotFoundException("no image to share: " + path));
		}
	}

	public static class ShareParams {

		public String imagePath;
		private String text;
		private String title;
		private String titleUrl;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}
	}
}
