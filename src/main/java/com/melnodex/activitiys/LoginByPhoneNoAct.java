/*
 * Phone-number login screen. The user enters a number and requests a code; a worker thread fetches
 * it, and the handler stores it on the main thread. A 60-second countdown, rescheduled through the
 * same handler, keeps the request button disabled. Login compares the typed code with the stored
 * one, then registers the number, saves the response to shared preferences and closes the screen.
 */
package com.melnodex.activitiys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.PhoneNumUtil;
import com.melnodex.weichatgroupsearch.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * @desc 登录页面
 */
public class LoginByPhoneNoAct extends BaseNorAct implements View.OnClickListener {
	private EditText tel_et;
	private EditText verifycode_et;
	private Button getverify_btn;
	private Button login_btn;
	/**
	 * Written only by the handler on the main thread. It stays null until a code request
	 * completes, so every login attempt before then is rejected.
	 */
	private String verifycode;
	/**
	 * Captured when a code is requested; the later register call sends this value, not whatever
	 * the phone field holds at login time.
	 */
	private String telNum;

	private final int GET_CODE_SUCCESS = 1;
	private final int GET_PERSONALDATA_SUCCESS = 2;
	private final int GET_PERSONALDATA_FAILED = 3;

	/**
	 * Seconds left before the code can be requested again; reset on each valid request and
	 * decremented once per tick by timerRun.
	 */
	private int timeCount = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tel_et = (EditText) findViewById(R.id.login_phone_no_et);
		verifycode_et = (EditText) findViewById(R.id.login_phone_verifycode_et);
		getverify_btn = (Button) findViewById(R.id.login_phone_getverify_btn);
		login_btn = (Button) findViewById(R.id.login_phone_login_btn);
		getverify_btn.setOnClickListener(this);
		// Login stays disabled until the watcher sees text in the code field.
		login_btn.setClickable(false);
		login_btn.setOnClickListener(this);
		verifycode_et.addTextChangedListener(verifycodeChangedListener);

	}

	private TextWatcher verifycodeChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only checks that the field is nonempty; the code itself is compared in onClick.
			if (s.length() > 0) {
				login_btn.setClickable(true);
				login_btn.setBackgroundColor(getResources().getColor(
						R.color.light_green));
			} else {
				login_btn.setClickable(false);
				login_btn.setBackgroundColor(getResources().getColor(
						R.color.login_btn_gry));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected int getLayout() {
		return R.layout.login_phone_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "账号登陆", "" };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_phone_getverify_btn:
			telNum = tel_et.getText().toString().trim();
			if (PhoneNumUtil.isPhoneNum(telNum)) {
				timeCount = 60;
				// Clearing the old entry also disables login through the watcher.
				verifycode_et.setText("");
				getverify_btn.setClickable(false);
				getverify_btn.setSelected(true);
				// First countdown tick fires one second after the request.
				handler.postDelayed(timerRun, 1000);
				new Thread() {
					@Override
					public void run() {
						String jsonStr = HttpHelper
								.getCodeJson(
										telNum,
										"http://api.example:7001/thinkphp/index.php/Home/QunService/getcode");
						String verifycode = JSONHelper.getString(jsonStr,
								"verifycode");

						// The code reaches the field through a message, so the assignment happens
						// on the main thread.
						Message msg = Message.obtain();
						msg.what = GET_CODE_SUCCESS;
						msg.obj = verifycode;
						handler.sendMessage(msg);
					};
				}.start();
			} else {
				Toast.makeText(this, "手机号码输入有误，请重新输入",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_phone_login_btn:
			String code = verifycode_et.getText().toString().trim();
			// Empty input or a mismatch, including when no code has arrived yet, shows a toast and
			// sends no request.
			if (TextUtils.isEmpty(code) || !code.equals(verifycode)) {
				Toast.makeText(this, "验证码输入有误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else {
				new Thread() {
					public void run() {
						HttpPost httpPost = new HttpPost(
								"http://api.example:7001/thinkphp/index.php/Home/QunService/register");
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("username", telNum));
						String json = HttpHelper.getJSONString(httpPost, pairs);
						// Any return code other than 1 reports failure, and nothing is saved.
						if (JSONHelper.getRetCode(json) != 1) {
							handler.sendEmptyMessage(GET_PERSONALDATA_FAILED);
							return;
						}
						String personalWX = JSONHelper.getString(json,
								"personalWX");
						// commit writes synchronously on this worker thread, storing the raw
						// response, the personalWX value and a login flag of 1.
						getSharedPreferences("PersonalInfo", MODE_PRIVATE)
								.edit()
								.putString("info", json)
								.putString("personalWX", personalWX)
								.putInt("loginStatus", 1).commit();

						handler.sendEmptyMessage(GET_PERSONALDATA_SUCCESS);
					};
				}.start();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so timerRun stops touching the button after the screen is
		// destroyed.
		handler.removeCallbacks(timerRun);
	}

	/**
	 * 保存获取到的验证码，登录完成后关闭页面
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				verifycode = (String) msg.obj;
				break;
			case GET_PERSONALDATA_SUCCESS:
				finish();
				break;
			case GET_PERSONALDATA_FAILED:
				Toast.makeText(LoginByPhoneNoAct.this, "登录失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 验证码获取按钮时间统计
	 */
	private Runnable timerRun = new Runnable() {
		@Override
		public void run() {
			// Starting from 60, ticks show 59 down to 1, and the 60th tick, about 60 seconds in,
			// re-enables the button and stops rescheduling.
			timeCount--;
			if (timeCount == 0) {
				getverify_btn.setClickable(true);
				getverify_btn.setSelected(false);
				getverify_btn.setText("重新获取动态验证码");
			} else {
				String timeStr = "(" + timeCount + "后)重新获取";
				getverify_btn.setText(timeStr);
				handler.postDelayed(this, 1000);
			}
		}
	};
}
