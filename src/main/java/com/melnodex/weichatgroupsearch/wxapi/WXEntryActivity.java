/*
 * Entry point for WeChat sign-in, with two modes chosen by the static islogin flag. When the flag
 * is set, it clears it and forwards to LoginAct. Otherwise it gets user info from WeChatStub,
 * registers the openid with the server on a worker thread, saves the reply and the profile to the
 * PersonalInfo preferences, and closes once the handler hears back.
 */
package com.melnodex.weichatgroupsearch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melnodex.activitiys.LoginAct;
import com.melnodex.stubs.WeChatStub;
import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信登录入口：islogin为true时打开登录选择页，否则用微信授权登录
 */
public class WXEntryActivity extends Activity {
	/**
	 * 需要登录时(菜单、需要登录的页面)设为true
	 */
	public static boolean islogin;

	private final int GET_PERSONALDATA_SUCCESS = 2;
	private final int GET_PERSONALDATA_FAILED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (islogin) {
			// Cleared before forwarding, so the next launch takes the WeChat path unless a caller
			// sets the flag again.
			islogin = false;
			startActivity(new Intent(this, LoginAct.class));
			finish();
			return;
		}
		// 微信授权，取得用户信息
		final String userinfo = WeChatStub.authorize();
		if (userinfo == null) {
			Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		new Thread() {
			public void run() {
				HttpPost httpPost = new HttpPost(
						"http://api.example:7001/thinkphp/index.php/Home/QunService/register");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("username", JSONHelper
						.getString(userinfo, "openid")));
				String json = HttpHelper.getJSONString(httpPost, pairs);
				// Any return code other than 1 ends the attempt before anything is saved.
				if (JSONHelper.getRetCode(json) != 1) {
					handler.sendEmptyMessage(GET_PERSONALDATA_FAILED);
					return;
				}
				String personalWX = JSONHelper.getString(json, "personalWX");
				// commit() writes synchronously on this worker thread, so the preferences are
				// stored before the success message lets the activity finish.
				getSharedPreferences("PersonalInfo", MODE_PRIVATE)
						.edit()
						.putString("info", json)
						.putString("personalWX", personalWX)
						.putString("nickname",
								JSONHelper.getString(userinfo, "nickname"))
						.putString("headimgurl",
								JSONHelper.getString(userinfo, "headimgurl"))
						.putInt("loginStatus", 2).commit();

				handler.sendEmptyMessage(GET_PERSONALDATA_SUCCESS);
			};
		}.start();
	}

	/**
	 * 登录完成(或失败)后关闭页面
	 */
	private Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so finish() and the toast
		// run there; the worker thread only posts the two codes.
		public void handleMessage(Message msg) {
			if (msg.what == GET_PERSONALDATA_SUCCESS) {
				finish();
			} else if (msg.what == GET_PERSONALDATA_FAILED) {
				Toast.makeText(WXEntryActivity.this, "微信登录失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};
}
