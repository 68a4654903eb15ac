package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's PlatformActionListener: the result callback of a share.
 */
public interface PlatformActionListener {
	public void onError(Platform platform, int action, Throwable throwable);

	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onCancel(Platform platform, int action);
}
