/*
 * Drives the slide-out left menu: it inflates the menu layout once, wires each row to one click
 * handler, and redraws the login area in onResume from the loginStatus int in the "PersonalInfo"
 * preferences. Rows are forwarded to the host activity as positions 0 to 3 through
 * SLMenuListOnClickListener, which onAttach requires. Rows that need a login open WXEntryActivity
 * instead. Logging out clears the whole preferences file and resets the header to its signed-out
 * look.
 */
package com.melnodex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.dialogs.LogoutDialog;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.weichatgroupsearch.wxapi.WXEntryActivity;
import com.melnodex.widgets.CircularImage;
import com.squareup.picasso.Picasso;

/**
 * left menu的fragment
 */

public class MenuLeftFragment extends Fragment implements OnClickListener {
	/**
	 * Inflated once and handed back by every later onCreateView call.
	 */
	private View mView;
	private View leftmenu_moreoption;
	private View leftmenu_wechat_group;
	private View leftmenu_mine_put;
	private View leftmenu_settings;
	private View leftmenu_aboutus;
	private CircularImage left_menu_icon;
	private TextView leftmenu_username;
	private TextView leftmenu_logout;
	private Button leftmenu_login_btn;
	private LogoutDialog logout_dialog;
	private Button logout_confirm;
	private Button logout_cancel;
	/**
	 * Host activity, cast in onAttach; receives the position chosen in onClick.
	 */
	private SLMenuListOnClickListener mCallback;

	// The container Activity must implement this interface so the frag can
	// deliver messages
	public interface SLMenuListOnClickListener {
		/**
		 * onClick sends 0 for leftmenu_wechat_group, 1 for leftmenu_mine_put, 2 for
		 * leftmenu_settings and 3 for leftmenu_aboutus.
		 */
		public void selectItem(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because of the null check, the layout is inflated only the first time and the cached
		// view is returned afterwards.
		if (mView == null) {
			mView = inflater.inflate(R.layout.left_menu_layout1, container,
					false);
		}
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs on every view creation, so the views are looked up again and a fresh LogoutDialog
		// replaces any earlier one. leftmenu_logout gets no listener here; onResume attaches it
		// only for a logged-in status.
		leftmenu_moreoption = view.findViewById(R.id.leftmenu_moreoption);
		leftmenu_logout = (TextView) view.findViewById(R.id.leftmenu_logout);
		leftmenu_wechat_group = view.findViewById(R.id.leftmenu_wechat_group);
		leftmenu_mine_put = view.findViewById(R.id.leftmenu_mine_put);
		leftmenu_settings = view.findViewById(R.id.leftmenu_settings);
		leftmenu_aboutus = view.findViewById(R.id.leftmenu_aboutus);
		leftmenu_username = (TextView) view
				.findViewById(R.id.leftmenu_username);
		leftmenu_login_btn = (Button) view
				.findViewById(R.id.leftmenu_login_btn);
		left_menu_icon = (CircularImage) view.findViewById(R.id.left_menu_icon);
		leftmenu_login_btn.setOnClickListener(this);
		leftmenu_wechat_group.setOnClickListener(this);
		leftmenu_mine_put.setOnClickListener(this);
		leftmenu_settings.setOnClickListener(this);
		leftmenu_aboutus.setOnClickListener(this);
		logout_dialog = new LogoutDialog(getActivity());
		// Not cancelable, so the dialog closes only through the confirm or cancel handlers set in
		// onClick.
		logout_dialog.setCancelable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = getActivity()
				.getSharedPreferences("PersonalInfo",
						getActivity().MODE_PRIVATE);
		// Status 0, which is also the default when the key is absent, hides the extra options.
		// Status 1 keeps the login button but relabels it with underlined wx_login text. Status 2
		// swaps the button for the stored nickname and avatar. Any other value leaves the views as
		// they are.
		int isLogin = preferences.getInt("loginStatus", 0);
		if (isLogin == 0) {
			leftmenu_moreoption.setVisibility(View.GONE);
		} else if (isLogin == 1) {
			leftmenu_login_btn.setText(Html.fromHtml("<u>"
					+ getString(R.string.wx_login) + "</u>"));
			leftmenu_moreoption.setVisibility(View.VISIBLE);
			leftmenu_logout.setOnClickListener(this);
		} else if (isLogin == 2) {
			leftmenu_login_btn.setVisibility(View.GONE);
			leftmenu_username.setVisibility(View.VISIBLE);
			leftmenu_moreoption.setVisibility(View.VISIBLE);
			leftmenu_logout.setOnClickListener(this);
			String name = SharedPreferencesUtil.getStirng(getActivity(),
					"PersonalInfo", "nickname");
			leftmenu_username.setText(name);
			String headUrl = SharedPreferencesUtil.getStirng(getActivity(),
					"PersonalInfo", "headimgurl");
			// Picasso loads the headimgurl avatar asynchronously and shows group_icon both while
			// it loads and if the load fails.
			Picasso.with(getActivity()).load(headUrl)
					.placeholder(R.drawable.group_icon)
					.error(R.drawable.group_icon).into(left_menu_icon);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A failed cast is rethrown with a message naming the activity, so a host without the
			// interface fails at attach time rather than on its first click.
			mCallback = (SLMenuListOnClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SLMenuListOnClickListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Status is read fresh on each click, so a logout made earlier in the session is seen.
		Intent intent = new Intent(getActivity(), WXEntryActivity.class);
		int isLogin = SharedPreferencesUtil.getInt(getActivity(),
				"PersonalInfo", "loginStatus");
		switch (v.getId()) {
		case R.id.leftmenu_login_btn:
			// Sets a static flag on WXEntryActivity before launching it. The launch goes through
			// the activity, so the result reaches the activity's onActivityResult and not this
			// fragment's.
			WXEntryActivity.islogin = true;
			getActivity().startActivityForResult(intent, 0);
			break;
		case R.id.leftmenu_wechat_group:
			mCallback.selectItem(0);
			break;
		case R.id.leftmenu_mine_put:

			// Status 1 or 2 counts as logged in. With any other value the user is sent to
			// WXEntryActivity, and no result is expected.
			if (isLogin == 1 || isLogin == 2) {
				mCallback.selectItem(1);
			} else {
				WXEntryActivity.islogin = true;
				startActivity(intent);
			}
			break;
		case R.id.leftmenu_settings:
			if (isLogin == 1 || isLogin == 2) {
				mCallback.selectItem(2);
			} else {
				WXEntryActivity.islogin = true;
				startActivity(intent);

			}
			break;
		case R.id.leftmenu_aboutus:
			mCallback.selectItem(3);
			break;
		case R.id.leftmenu_logout:
			logout_dialog.show();
			// The buttons are looked up after show(), and their listeners are replaced each time
			// the dialog opens.
			logout_confirm = (Button) logout_dialog
					.findViewById(R.id.logout_confirm);
			logout_cancel = (Button) logout_dialog
					.findViewById(R.id.logout_cancel);
			logout_confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences preferences = getActivity()
							.getSharedPreferences("PersonalInfo",
									getActivity().MODE_PRIVATE);
					// Clears every key in PersonalInfo, not just loginStatus. Later reads then
					// return 0 and empty strings, which onResume and onClick treat as logged out.
					preferences.edit().clear().commit();
					leftmenu_username.setText("");
					leftmenu_username.setVisibility(View.GONE);
					left_menu_icon
							.setImageResource(R.drawable.user_default_head);
					leftmenu_moreoption.setVisibility(View.GONE);
					leftmenu_login_btn.setText(Html.fromHtml("<u>"
							+ getResources().getString(R.string.account_login)
							+ "</u>"));
					leftmenu_login_btn.setVisibility(View.VISIBLE);
					logout_dialog.dismiss();
				}
			});
			logout_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					logout_dialog.dismiss();
				}
			});
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
