/*
 * Shows the about screen. On view creation it fills the version line with a label followed by the
 * installed app's versionName. It sends taps on the statement and contact entries to their
 * activities.
 */
package com.melnodex.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.activitiys.ContactAct;
import com.melnodex.activitiys.StatementAct;
import com.melnodex.weichatgroupsearch.R;

/**
 * 关于我们
 */
public class AboutUsFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about_us_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView version = (TextView) view.findViewById(R.id.aboutus_version);
		// The lookup uses this app's own package name; if it throws NameNotFoundException, the
		// version line keeps whatever text the layout gives it.
		try {
			version.setText(getString(R.string.current_version)
					+ getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		view.findViewById(R.id.aboutus_statement).setOnClickListener(this);
		view.findViewById(R.id.aboutus_contact).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in onViewCreated use this listener, so one of the two
		// cases sets the target before startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.aboutus_statement:
			intent.setClass(getActivity(), StatementAct.class);
			break;
		case R.id.aboutus_contact:
			intent.setClass(getActivity(), ContactAct.class);
			break;
		}
		startActivity(intent);
	}
}
