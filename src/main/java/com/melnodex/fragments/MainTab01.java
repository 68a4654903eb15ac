/*
 * Home tab listing groups fetched page by page from the qunlist endpoint. The sort, location and
 * tag filters and pull-to-refresh all clear infos, reset to page 1 and call initData, while
 * load-more only bumps the page. initData posts the token, page and filters on a background thread
 * and parses the reply there. It then hands the list to the main-thread handler, which drops
 * results from a superseded reload, appends the rest and notifies the adapter. Tapping a row opens
 * the group detail with the entry; the two header views open search and publish.
 */
package com.melnodex.fragments;

import android.annotation.SuppressLint;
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

import com.melnodex.activitiys.GroupInfoAct;
import com.melnodex.activitiys.PutWechatGroupEditAct;
import com.melnodex.activitiys.SearchAct;
import com.melnodex.adapters.WechatItemAdapter;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.widgets.FilterLinelayout;
import com.melnodex.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页Fragment
 */

public class MainTab01 extends Fragment implements AdapterView.OnItemClickListener,
						View.OnClickListener, ListViewExt.OnRefreshListener, ListViewExt.OnLoadListener {
	private ListViewExt viewlist_lv;
	private TextView  viewlist_search_tv;
	private Button viewlist_put_btn;
	private WechatItemAdapter adapter;
	private List<WechatItemInfo> infos;
	/**
	 * 1-based page sent as "page"; every reset path sets it back to 1 and onLoad increments it.
	 */
	private int loadPages = 1;
	private final int GET_DATA_SUCCESS = 1;
	private FilterLinelayout filterLayout;
	private View filterView;
	/**
	 * These start null and are read by the background thread when the request is built, so a value
	 * set later affects only requests started afterwards.
	 */
	private String sort, locationCode, filterTag;
	// 从第一页重新加载时加一；旧的加载结果回来时已不是这一次，丢弃
	private int reloadCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewlist_search_tv = (TextView)view.findViewById(R.id.viewlist_search_tv);
		viewlist_put_btn = (Button)view.findViewById(R.id.viewlist_put_btn);
		viewlist_search_tv.setOnClickListener(this);
		viewlist_put_btn.setOnClickListener(this);
		viewlist_lv = (ListViewExt)view.findViewById(R.id.viewlist_lv);
		infos = new ArrayList<WechatItemInfo>();
		adapter = new WechatItemAdapter(getActivity(), infos);
		viewlist_lv.setAdapter(adapter);
		viewlist_lv.setOnRefreshListener(this);
		viewlist_lv.setOnLoadListener(this);
		viewlist_lv.setOnItemClickListener(this);
		filterLayout = (FilterLinelayout)view.findViewById(R.id.filter_layout);
		filterView = view.findViewById(R.id.filter_view);
		filterLayout.setFilterview(filterView);
		filterLayout.setOnselect(select);
		filterLayout.getAddressCodeListen(getAddressCodeListen);
		filterLayout.SortListen(sortLinsten);
		initData();
	}
	
	/**
	 * Index 0 sends an empty order and 1 sends "hot"; for any other index the list is cleared and
	 * the page reset, but nothing is reloaded.
	 */
	private FilterLinelayout.Sort sortLinsten = new FilterLinelayout.Sort() {
		
		@Override
		public void sort(int selectIndex) {
			// Clearing does not change the screen yet: the adapter keeps its old snapshot until
			// the handler calls notifyDataSetChanged.
			infos.clear();
			loadPages = 1;
			switch (selectIndex) {
			case 0:
				sort = "";
				initData();
				break;
			case 1:
				sort = "hot";
				initData();
				break;
			default:
				break;
			}
		}
	};
	
	// 获取地址编码
	private FilterLinelayout.GetAddressCode getAddressCodeListen = new FilterLinelayout.GetAddressCode() {
		
		@Override
		public void getAddressCode(String code) {
			infos.clear();
			loadPages = 1;
			// code must be non-null; "1" is sent as an empty addresscode and any other code is
			// sent unchanged.
			if(code.equals("1")){
				locationCode = "";
			}else{
				locationCode = code;
			}
			initData();
		}
	};
	
	// 筛选
	private FilterLinelayout.OnFilterSelect select = new FilterLinelayout.OnFilterSelect() {
		
		@Override
		public void select(String flags) {
			// The selected flags string is sent as-is in the "flags" parameter.
			filterTag = flags;
			infos.clear();
			loadPages = 1;
			initData();
		}
	};
	
	private void initData(){
		// The page is captured now, so an onLoad that increments loadPages later cannot change
		// this request.
		final String pageString = loadPages+"";
		// Example: reloadCount is 3 and a refresh starts page 1, so reload becomes 4; a later
		// load-more of page 2 also carries 4. A page-1 reply from reload 3 still in flight then
		// arrives with 3 and is dropped.
		final int reload = loadPages == 1 ? ++reloadCount : reloadCount;
		new Thread(){
			
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost("http://server.example:7001/thinkphp/index.php/Home/QunService/qunlist");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The token is read again on every request from the "info" JSON stored under
				// PersonalInfo.
				String info = SharedPreferencesUtil.getStirng(getActivity(), "PersonalInfo", "info");
				String token = JSONHelper.getString(info, "token");
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("page", pageString));
				params.add(new BasicNameValuePair("order", sort));
				params.add(new BasicNameValuePair("search", ""));
				params.add(new BasicNameValuePair("addresscode", locationCode));
				params.add(new BasicNameValuePair("flags", filterTag));
				String s = HttpHelper.getJSONString(httpPost, params);
				// 在子线程解析，交给主线程加到列表里
				List<WechatItemInfo> list = new ArrayList<WechatItemInfo>();
				JSONHelper.parseQunList(s, list);
				// arg1 carries the reload number for the stale check in handleMessage.
				handler.obtainMessage(GET_DATA_SUCCESS, reload, 0, list).sendToTarget();
			}
		}.start();
		
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				if (msg.arg1 != reloadCount) {
					break;
				}
				// Replies that pass the check are appended in arrival order, so pages of the same
				// reload accumulate.
				infos.addAll((List<WechatItemInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				// Both completion calls run on every accepted reply, whichever gesture started the
				// load.
				viewlist_lv.onRefreshComplete();
				viewlist_lv.onLoadComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WechatItemInfo info = (WechatItemInfo)parent.getItemAtPosition(position);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0); 
		parcel.recycle();
		Intent intent = new Intent(getActivity(), GroupInfoAct.class);
		Bundle bundle = new Bundle();
		// The entry goes to the detail screen as a Parcelable under the key "info".
		bundle.putParcelable("info", info);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.viewlist_search_tv: // 搜索
			intent.setClass(getActivity(), SearchAct.class);
			getActivity().startActivity(intent);
			break;
		case R.id.viewlist_put_btn: // 发布群
			intent.setClass(getActivity(), PutWechatGroupEditAct.class);
			getActivity().startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		infos.clear();
		loadPages = 1;
		initData();
	}

	@Override
	public void onLoad() {
		// reloadCount is not bumped here, so the page is kept unless a page-1 reload starts before
		// it returns.
		loadPages++;
		initData();
	}
}
