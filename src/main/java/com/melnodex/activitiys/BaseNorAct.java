/*
 * Gives every screen built on it the same title bar. onCreate inflates the layout that the
 * subclass returns from getLayout, then finds the left icon, middle title and right text views in
 * it. Clicks on the icon and on the right text go to titleLeftbtnClick and titleRightClick; by
 * default the left one finishes the screen and the right one does nothing. Both texts come from
 * getTitleText.
 */
package com.melnodex.activitiys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.weichatgroupsearch.R;

public abstract class BaseNorAct extends Activity {

	protected ImageView iv_leftTitle;
	protected TextView tv_mid;

	protected TextView tv_right;

	/**
	 * The layout must contain the three title bar ids; otherwise findViewById returns null and
	 * onCreate throws at the first call on that view.
	 */
	protected abstract int getLayout();

	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleLeftbtnClick();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		iv_leftTitle = (ImageView) findViewById(R.id.title_bar_leftimage);
		tv_mid = (TextView) findViewById(R.id.title_bar_title);
		tv_right = (TextView) findViewById(R.id.title_bar_righttext);
		iv_leftTitle.setImageResource(getLeftTitleIcon());
		iv_leftTitle.setOnClickListener(ocl);
		tv_right.setOnClickListener(rocl);
		// Runs after the lookups because setTitle writes into tv_mid and tv_right; this private
		// overload takes an array, not the platform's CharSequence.
		setTitle(getTitleText());
	}

	View.OnClickListener rocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleRightClick();
		}
	};

	private void setTitle(String[] titleText) {
		tv_mid.setText(titleText[0]);
		tv_right.setText(titleText[1]);
	}

	/**
	 * @return 左边显示图标
	 */
	protected int getLeftTitleIcon() {
		return (R.drawable.back_arrow);
	}

	/**
	 * Must return at least two strings: index 0 fills the middle, index 1 the right text; a
	 * shorter array throws inside onCreate.
	 */
	protected abstract String[] getTitleText();

	/**
	 * 左边按钮点击事件
	 */
	protected void titleLeftbtnClick() {
		finish();
	}

	/**
	 * 右边按钮点击事件
	 */
	protected void titleRightClick() {
	}
}
