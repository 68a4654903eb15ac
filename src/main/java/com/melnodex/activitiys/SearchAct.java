/*
 * Runs a debounced search over a remote group list and shows the results in a list with
 * pull-to-refresh and load-more. Each text change restarts a one-second timer. When the timer
 * fires, it clears the list and requests page 1 on a background thread. The parsed results come
 * back through the main-thread handler and are appended only if they belong to the latest page-1
 * search. Tapping a row opens GroupInfoAct with that item in the intent.
 */
package com.melnodex.activitiys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.melnodex.adapters.WechatItemAdapter;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class SearchAct extends BaseNorAct implements AdapterView.OnItemClickListener,
		View.OnClickListener,ListViewExt.OnRefreshListener,ListViewExt.OnLoadListener {
	
	private EditText search_et;
	private Button search_cancel;
	private ListViewExt search_lv;

	private Timer timer;
	private mTask task;

	/** 数据源 */
	private List<WechatItemInfo> infos;
	/** 适配器 */
	private WechatItemAdapter adapter;

	/**
	 * Page sent with the next request; reset to 1 by a new search or refresh, and raised by each
	 * load-more.
	 */
	private int curPage = 1;

	/**
	 * Latest text from the search box, read by the request thread as the search parameter.
	 */
	private String search;

	// 从第一页重新搜索时加一；旧的搜索结果回来时已不是这一次，丢弃
	private int reloadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}

	private void initUi() {

		search_et = (EditText) findViewById(R.id.search_et);
		search_et.addTextChangedListener(textWatcher);
		search_cancel = (Button) findViewById(R.id.search_cancel);
		search_cancel.setOnClickListener(this);
		search_lv = (ListViewExt) findViewById(R.id.search_lv);
		infos = new ArrayList<WechatItemInfo>();
		adapter = new WechatItemAdapter(this, infos);
		search_lv.setAdapter(adapter);
		search_lv.setOnRefreshListener(this);
		search_lv.setOnLoadListener(this);
		search_lv.setOnItemClickListener(this);
	}

	// 网络请求
	private void getData() {
		// Tags the request with a search generation. Only page-1 loads start a new one: with
		// reloadCount at 3, a new search tags itself 4. A result still arriving with tag 3 is then
		// discarded. Load-more requests reuse the current tag, so they are kept unless a newer
		// search has begun.
		final int reload = curPage == 1 ? ++reloadCount : reloadCount;
		new Thread() {

			public void run() {
				String url = "http://server.example:7001/thinkphp/index.php/Home/QunService/qunlist";
				String token = JSONHelper.getString(
						SharedPreferencesUtil.getStirng(SearchAct.this,
								"PersonalInfo", "info"), "token");
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				// curPage and search are read when the thread runs, not when getData is called.
				params.add(new BasicNameValuePair("page", curPage + ""));
				params.add(new BasicNameValuePair("order", ""));
				params.add(new BasicNameValuePair("search", search));

				String result = HttpHelper.getJSONString(httpPost, params);
				// 在子线程解析，交给主线程加到列表里
				List<WechatItemInfo> list = new ArrayList<WechatItemInfo>();
				JSONHelper.parseQunList(result, list);

				// arg1 carries the generation tag and obj the parsed list to the handler.
				handler.obtainMessage(GET_DATA_SUCCESS, reload, 0, list).sendToTarget();

			};
		}.start();
	}

	private final int GET_DATA_SUCCESS = 1;
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			search = s.toString();
			//出现这个可能时结束
			if (timer != null && task != null) {
				task.cancel();
				task = null;
				timer.cancel();
				timer = null;
			}
			
			task = new mTask();
			// A daemon timer, so its thread does not keep the process alive; the task runs once
			// after 1000 ms.
			timer = new Timer(true);
			timer.schedule(task, 1000);
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	class mTask extends TimerTask{

		@Override
		public void run() {
			// 回到主线程搜索；其间又输入过(task已换成新的)则不再搜索
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Identity check. A newer keystroke has replaced task, so this task's search
					// is stale.
					if (task != mTask.this) {
						return;
					}
					infos.clear();
					curPage = 1;
					getData();
					timer.cancel();
					timer = null;
				}
			});
		}
		
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// Drops results from any search older than the current generation.
				if (msg.arg1 != reloadCount) {
					break;
				}
				infos.addAll((List<WechatItemInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				// The same message ends both the refresh and the load-more indicators, since
				// either may have triggered it.
				search_lv.onRefreshComplete();
				search_lv.onLoadComplete();
				break;
			}
		};
	};

	@Override
	protected int getLayout() {
		return R.layout.search_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "搜索", "" };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		WechatItemInfo info = (WechatItemInfo) parent.getItemAtPosition(position);

		Parcel obtain = Parcel.obtain();
		info.writeToParcel(obtain, 0);
		obtain.recycle();
		
		Intent intent = new Intent(this, GroupInfoAct.class);
		Bundle b = new Bundle();
		b.putParcelable("info", info);
		intent.putExtras(b);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_cancel:
			// Clearing the text fires onTextChanged, which schedules a search with an empty
			// string.
			search_et.setText("");
			break;
		}
		
	}

	@Override
	public void onLoad() {
		// The list is not cleared, so the next page's items are appended after the current ones.
		curPage ++;
		getData();
	}

	@Override
	public void onRefresh() {
		// Clears before requesting page 1 so the refreshed results replace the old ones.
		infos.clear();
		curPage = 1 ;
		getData();
	}

}
