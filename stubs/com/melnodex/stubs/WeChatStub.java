package com.melnodex.stubs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for WeChat sign-in (the WeChat app, its OAuth and userinfo servers).
 * authorize() answers the local test account's userinfo JSON (openid, nickname, headimgurl),
 * or null when the user refuses. The avatar is an image the stub server holds.
 */
public class WeChatStub {
	/** Tests set this to true to make sign-ins refused (default false: answer). */
	public static boolean refuse = false;

	public static final String OPENID = "o_test_openid_0001";
	public static final String NICKNAME = "测试用户";
	public static final String HEADIMGURL = "http://server.example:7001/oss_php_sdk/test3.php?image=avatar.png";

	/** 微信授权并取用户信息：返回userinfo的JSON，拒绝时返回null */
	public static String authorize() {
		if (refuse) {
			return null;
		}
		try {
			JSONObject userinfo = new JSONObject();
			userinfo.put("openid", OPENID);
			userinfo.put("nickname", NICKNAME);
			userinfo.put("headimgurl", HEADIMGURL);
			return userinfo.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
