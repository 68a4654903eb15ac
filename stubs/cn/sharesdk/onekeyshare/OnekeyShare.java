package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's OnekeyShare (the one-key share panel).
 * show() hands title, text, url and image url to a stand-in Platform and reports to the callback
 * at once: onComplete with those fields, or onError / onCancel when a test sets OnekeyShare.result.
 */
public class OnekeyShare {
	public static final int COMPLETE = 0;
	public static final int ERROR = 1;
	public static final int CANCEL = 2;
	/** Tests set this to ERROR or CANCEL (and back to COMPLETE, the default). */
	public static int result = COMPLETE;

	private HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform();
		platform.share(params);
		if (callback == null) {
			return;
		}
		if (result == ERROR) {
			callback.onError(platform, Platform.ACTION_SHARE, new Exception("share failed"));
		} else if (result == CANCEL) {
			callback.onCancel(platform, Platform.ACTION_SHARE);
		} else {
			callback.onComplete(platform, Platform.ACTION_SHARE, params);
		}
	}
}
