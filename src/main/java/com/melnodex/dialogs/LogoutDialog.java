/*
 * Shows the logout layout and adds no behaviour of its own beyond what UserDefindDialog supplies.
 */
package com.melnodex.dialogs;

import android.content.Context;

import com.melnodex.weichatgroupsearch.R;

/**
 * 退出登录对话框，按钮(logout_confirm, logout_cancel)的监听由调用者设置
 */
public class LogoutDialog extends UserDefindDialog {

	public LogoutDialog(Context context) {
		super(context);
		setContentView(getLayout());
	}

	@Override
	public int getLayout() {
		return R.layout.logout_dialog;
	}
}
