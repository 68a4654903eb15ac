/*
 * "My posts" tab listing the user's own groups from the myqunlist endpoint. onResume and
 * pull-to-refresh clear infos, reset to page 1 and reload, while load-more only bumps the page.
 * refreshData posts the stored token and the page on a background thread and parses the reply
 * there. It sends the list to the main-thread handler, which discards replies from a superseded
 * reload, appends the rest and notifies the adapter. Tapping a row opens the edit screen for that
 * entry; the header views open search and publish.
 */
package com.melnodex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.activitiys.PutWechatGroupEditAct;
import com.melnodex.activitiys.SearchAct;
import com.melnodex.activitiys.UpdateMyGroupAct;
import com.melnodex.adapters.WechatItemAdapter;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的投放
 */
public class MainTab02 extends Fragment implements ListViewExt.OnRefreshListener,
AdapterView.OnItemClickListener, View.OnClickListener, ListViewExt.OnLoadListener{

	private ListViewExt lv;
	private TextView  search;
	private Button put;
	private WechatItemAdapter adapter;
	private List<WechatItemInfo> infos;
	/**
	 * 1-based page sent as "page"; onResume and onRefresh reset it to 1 and onLoad increments it.
	 */
	private int loadPages = 1;
	private final int GET_DATA_SUCCESS = 1;
	// 从第一页重新加载时加一；旧的加载结果回来时已不是这一次，丢弃
	private int reloadCount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mine_put_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUi(view);
	}
	
	/**
	 * The adapter wraps infos, so later clear and addAll calls on infos show up only after
	 * notifyDataSetChanged.
	 */
	private void initUi(View view){
		search = (TextView)view.findViewById(R.id.mineput_search_tv);
		search.setOnClickListener(this);
		put = (Button)view.findViewById(R.id.mineput_put_btn);
		put.setOnClickListener(this);
		lv = (ListViewExt)view.findViewById(R.id.mine_put_lv);
		infos = new ArrayList<WechatItemInfo>();
		adapter = new WechatItemAdapter(getActivity(), infos);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnLoadListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WechatItemInfo info = (WechatItemInfo)parent.getItemAtPosition(position);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0); 
		parcel.recycle();
		// Opens the edit screen with the tapped entry as a Parcelable under "info".
		Intent intent = new Intent(getActivity(), UpdateMyGroupAct.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("info", info);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		infos.clear();
		loadPages = 1;
		refreshData();
	}

	private void refreshData() {
		final String pageString = loadPages+"";
		// Example: reloadCount 2 plus a page-1 load gives 3; a following page-2 load reuses 3, so
		// both replies are kept unless another page-1 load starts first.
		final int reload = loadPages == 1 ? ++reloadCount : reloadCount;
		new Thread(){

			@Override
			public void run() {
				HttpPost httpPost = new HttpPost("http://server.example:7001/thinkphp/index.php/Home/QunService/myqunlist");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String info = SharedPreferencesUtil.getStirng(getActivity(), "PersonalInfo", "info");
				String token = JSONHelper.getString(info, "token");
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("page", pageString));
				// Only the token and page are sent; this endpoint gets no sort or filter
				// parameters.
				String s = HttpHelper.getJSONString(httpPost, params);
				// 在子线程解析，交给主线程加到列表里
				List<WechatItemInfo> list = new ArrayList<WechatItemInfo>();
				JSONHelper.parseQunList(s, list);
				handler.obtainMessage(GET_DATA_SUCCESS, reload, 0, list).sendToTarget();
			}
		}.start();

	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// A reply tagged with an older reload number is dropped without touching the list
				// or the refresh indicators.
				if (msg.arg1 != reloadCount) {
					break;
				}
				// Accepted pages are appended in arrival order, then the adapter copies infos.
				infos.addAll((List<WechatItemInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				lv.onRefreshComplete();
				lv.onLoadComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.mineput_search_tv: // 搜索
			intent.setClass(getActivity(), SearchAct.class);
			getActivity().startActivity(intent);
			break;
		case R.id.mineput_put_btn: // 投放群
			intent.setClass(getActivity(), PutWechatGroupEditAct.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		infos.clear();
		loadPages = 1;
		refreshData();
	}

	@Override
	public void onLoad() {
		// reloadCount is unchanged here, so this page's reply is accepted unless a page-1 reload
		// has started since.
		loadPages++;
		refreshData();
	}
}
