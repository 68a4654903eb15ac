/*
 * Login chooser that opens either the account-based login (WXEntryActivity) or LoginByPhoneNoAct,
 * and closes itself in both cases.
 */
package com.melnodex.activitiys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.weichatgroupsearch.R;
import com.melnodex.weichatgroupsearch.wxapi.WXEntryActivity;

public class LoginAct extends BaseNorAct implements View.OnClickListener {

	private Button login_by_wx_btn;
	
	private TextView login_by_acount_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {
		login_by_wx_btn = (Button) findViewById(R.id.login_by_wx_btn);
		login_by_acount_tv = (TextView) findViewById(R.id.login_by_acount_tv);
		login_by_wx_btn.setOnClickListener(this);
		login_by_acount_tv.setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.login_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "登录", "" };
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_by_wx_btn:
			intent.setClass(LoginAct.this, WXEntryActivity.class);
			startActivity(intent);
			// Calling finish after startActivity takes this chooser off the back stack, so
			// pressing back on either login screen does not come back here.
			finish();
			break;
		case R.id.login_by_acount_tv:
			intent.setClass(LoginAct.this, LoginByPhoneNoAct.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
