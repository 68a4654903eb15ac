/*
 * Shows the progress layout and nothing more; callers show and dismiss it around their submit
 * work.
 */
package com.melnodex.dialogs;

import android.content.Context;

import com.melnodex.weichatgroupsearch.R;

/**
 * 提交时的进度对话框
 */
public class SimpleProgressDialog extends UserDefindDialog {

	public SimpleProgressDialog(Context context) {
		super(context);
		setContentView(getLayout());
	}

	@Override
	public int getLayout() {
		return R.layout.simple_progress_dialog_layout;
	}
}
