/*
 * Profile tab showing the personal WeChat id stored under PersonalInfo/personalWX. Tapping the row
 * opens InputAct with a title, req 1 and the current text. On RESULT_OK the tab re-reads the
 * stored value rather than anything in the returned intent. So the text only changes if the input
 * screen has written the new id to preferences.
 */
package com.melnodex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.activitiys.InputAct;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;

/**
 * 我的Fragment
 */
public class MainTab03 extends Fragment implements View.OnClickListener {
	private View setView;
	private TextView personalWX;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setView = view.findViewById(R.id.settings_setview);
		personalWX = (TextView)view.findViewById(R.id.settings_personal_wx);
		setView.setOnClickListener(this);
		String personalwx = SharedPreferencesUtil.getStirng(getActivity(), "PersonalInfo", "personalWX");
		personalWX.setText(personalwx);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), InputAct.class);
		intent.putExtra("title", "个人微信号");
		// req 1 tells the input screen which field it edits; the request code passed to
		// startActivityForResult is 0.
		intent.putExtra("req", 1);
		intent.putExtra("content", personalWX.getText().toString().trim());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the text unchanged, and neither requestCode nor data is
		// read.
		if(resultCode == Activity.RESULT_OK){
			String wx = SharedPreferencesUtil.getStirng(getActivity(), "PersonalInfo", "personalWX");
			personalWX.setText(wx);
		}
	}
	
	
}
