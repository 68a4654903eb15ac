/*
 * Launch screen. On create it loads region data into the shared Consts fields, then puts the left
 * menu and the first tab into their frames. The top-left button toggles the menu frame. Menu picks
 * arrive in selectItem, which swaps the content fragment and hides the menu.
 */
package com.melnodex.weichatgroupsearch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnodex.fragments.AboutUsFragment;
import com.melnodex.fragments.MainTab01;
import com.melnodex.fragments.MainTab02;
import com.melnodex.fragments.MainTab03;
import com.melnodex.fragments.MenuLeftFragment;
import com.melnodex.utils.JSONHelper;
import com.melnodex.widgets.Consts;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 启动页：左侧菜单 + 内容区
 */
public class MainActivity extends FragmentActivity implements
		MenuLeftFragment.SLMenuListOnClickListener {

	private View menuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs first, so Consts holds the region data before any fragment is created.
		loadLocation();
		menuFrame = findViewById(R.id.id_left_menu_frame);
		findViewById(R.id.id_iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		getSupportFragmentManager().beginTransaction()
				.add(R.id.id_left_menu_frame, new MenuLeftFragment())
				.add(R.id.blank_frame, new MainTab01()).commit();
	}

	// 读入地区数据
	private void loadLocation() {
		try {
			InputStream in = getAssets().open("location.json");
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file as one token.
			Consts.LOCATION = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when reading failed; LOCATION then keeps its earlier value, which is null on a
		// first launch, and that value is parsed.
		Consts.LOCATION_MAP = JSONHelper.parseLocation(Consts.LOCATION);
	}

	@Override
	public void selectItem(int position) {
		Fragment fragment;
		// Position 0 and any position not listed fall back to the first tab.
		switch (position) {
		case 1:
			fragment = new MainTab02();
			break;
		case 2:
			fragment = new MainTab03();
			break;
		case 3:
			fragment = new AboutUsFragment();
			break;
		default:
			fragment = new MainTab01();
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.blank_frame, fragment).commit();
		// The menu hides after every pick, so the new content is not covered.
		menuFrame.setVisibility(View.GONE);
	}
}
