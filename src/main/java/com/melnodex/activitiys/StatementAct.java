/*
 * Shows a statement page from a fixed URL in a WebView, with JavaScript enabled.
 */
package com.melnodex.activitiys;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.weichatgroupsearch.R;

public class StatementAct extends BaseNorAct {
	
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wv = (WebView) findViewById(R.id.statement_webview);
		wv.loadUrl("http://server.example:7001/melnodex-weixin/statement.html");
		wv.getSettings().setJavaScriptEnabled(true); // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
		// A plain WebViewClient keeps link navigation inside this WebView instead of opening a
		// browser.
		wv.setWebViewClient(new WebViewClient());
	}

	@Override
	protected int getLayout() {
		return R.layout.statement_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "免责声明", "" };
	}

}
