/*
 * Text-editing screen set up by the "title", "req" and "content" extras. With req 1 it edits the
 * user's account code in a small single field with a clear button; saving posts the code with the
 * stored token on a background thread and hands the outcome to a main-thread handler. With req 2
 * it edits free text in the large field and returns the trimmed text to the caller as "content".
 * The right title text acts as the save button.
 */
package com.melnodex.activitiys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class InputAct extends BaseNorAct {

	private EditText input_et;

	private EditText input_et_small;

	private View input_small_view;

	/**
	 * 清空输入按钮
	 */
	private ImageView input_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because the base class calls getTitleText
		// there, which needs title; missing strings become "".
		title = getIntent().getStringExtra("title") == null ? ""
				: getIntent().getStringExtra("title");
		// req selects the mode: 1 uses the small field, 2 the large one; any other value,
		// including the default 0, changes neither view and makes save do nothing.
		req = getIntent().getIntExtra("req", 0);
		content = getIntent().getStringExtra("content") == null ? ""
				: getIntent().getStringExtra("content");
		super.onCreate(savedInstanceState);

		initUi();
	}

	private String content;

	private int req;

	private void initUi() {

		input_et = (EditText) findViewById(R.id.input_et);

		input_et_small = (EditText) findViewById(R.id.input_et_small);
		input_cancel = (ImageView) findViewById(R.id.input_cancel);

		input_small_view = findViewById(R.id.input_small_view);

		input_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				input_et_small.setText("");
			}
		});

		if (req == 1) {
			input_et.setVisibility(View.GONE);
			input_small_view.setVisibility(View.VISIBLE);
			input_et_small.requestFocus();
			input_et_small.setText(content);
			// Puts the cursor after the prefilled text; content is never null here because
			// onCreate replaced null with "".
			input_et_small.setSelection(content.length());

		} else if (req == 2) {
			input_et.setVisibility(View.VISIBLE);
			input_et.requestFocus();
			input_small_view.setVisibility(View.GONE);
			input_et.setText(content);
			input_et.setSelection(content.length());
		}

	}

	private String title = "";

	@Override
	protected int getLayout() {
		return R.layout.input_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { title, "保存" };
	}

	@Override
	protected void titleRightClick() {
		super.titleRightClick();
		Intent intent = new Intent();
		if (req == 1) {
			final String inputcontent = input_et_small.getText().toString()
					.trim();
			// The token is read from the stored "PersonalInfo" JSON before the thread starts; the
			// post runs off the main thread because the platform forbids network calls on it.
			final String token = JSONHelper.getString(
					SharedPreferencesUtil.getStirng(this, "PersonalInfo",
							"info"), "token");
			new Thread() {

				@Override
				public void run() {
					HttpPost httpPost = new HttpPost(
							"http://server.example:7001/thinkphp/index.php/Home/QunService/setweixin");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("token", token));
					params.add(new BasicNameValuePair("weixincode",
							inputcontent));
					String result = HttpHelper.getJSONString(httpPost, params);
					// Only a return code of 1 counts as success; the new code is then also cached
					// locally under "personalWX".
					if (JSONHelper.getRetCode(result) == 1) {
						SharedPreferencesUtil.setStirng(InputAct.this,
								"PersonalInfo", "personalWX", inputcontent);
						// Passes the result to handler because views and finish must be used on
						// the main thread.
						handler.sendEmptyMessage(SET_WX_SUCCESS);
					} else {
						handler.sendEmptyMessage(SET_WX_FAILED);
					}
				}

			}.start();

		} else if (req == 2) {
			String inputcontent = input_et.getText().toString().trim();
			intent.putExtra("content", inputcontent);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private final int SET_WX_SUCCESS = 1;

	private final int SET_WX_FAILED = 2;

	/**
	 * Created on the main thread, so handleMessage runs there; success finishes with RESULT_OK and
	 * no data, and failure shows a toast and keeps the screen open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_WX_SUCCESS:
				setResult(RESULT_OK);
				finish();
				break;

			case SET_WX_FAILED:
				Toast.makeText(InputAct.this, "设置微信号失败", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

}
