package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (a share target such as WeChat).
 * It only keeps what it was last given, so tests can read it (Platform.lastShare).
 */
public class Platform {
	public static final int ACTION_SHARE = 9;

	/** What the last share handed to a platform: title, text, url, imageUrl. */
	public static HashMap<String, Object> lastShare;

	public void share(HashMap<String, Object> params) {
		lastShare = params;
	}
}
