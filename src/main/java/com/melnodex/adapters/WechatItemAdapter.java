/*
 * Binds a list of group entries to list rows for the home and "my posts" screens. The adapter
 * keeps the caller's list as data and reads rows from a private copy, infos, which it refreshes
 * only in notifyDataSetChanged. This lets a screen clear and refill its list while a background
 * load runs, and the ListView keeps showing the last snapshot meanwhile. getView reuses row views
 * through a ViewHolder kept in the view tag. It loads the head icon with Picasso, maps the address
 * id to a place name, shows up to three flags and trims the update time.
 */
package com.melnodex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.entity.WechatItemInfo;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.widgets.Consts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WechatItemAdapter extends BaseAdapter {

	/**
	 * Snapshot that getCount, getItem and getView all read; it is replaced only by the constructor
	 * and by notifyDataSetChanged.
	 */
	private List<WechatItemInfo> infos;
	// the screens clear this list before a reload; the list shows what it held at the last notifyDataSetChanged()
	private List<WechatItemInfo> data;
	private Context context;
	
	/**
	 * The caller's list is kept by reference and copied once, so the first layout shows what it
	 * held at construction.
	 */
	public WechatItemAdapter(Context context, List<WechatItemInfo> infos){
		this.data = infos;
		this.infos = new ArrayList<WechatItemInfo>(infos);
		this.context = context;
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy must be made before the super call, because that call makes the ListView
		// re-query getCount and getView against infos.
		infos = new ArrayList<WechatItemInfo>(data);
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return infos==null?0:infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0; the screens read the clicked entry through
		// getItemAtPosition instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up child views only when there is no recycled row; otherwise the holder
		// cached in the tag is reused, so findViewById runs once per row view.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wechat_group_item, null);
			holder = new ViewHolder();
			holder.headicon = (ImageView)convertView.findViewById(R.id.group_item_headicon);
			holder.title = (TextView)convertView.findViewById(R.id.group_item_title);
			holder.is_recommend = (ImageView)convertView.findViewById(R.id.group_item_is_recommend);
			holder.location = (TextView)convertView.findViewById(R.id.group_item_location);
			holder.content = (TextView)convertView.findViewById(R.id.group_item_content);
			holder.flags[0] = (TextView)convertView.findViewById(R.id.group_item_flag1);
			holder.flags[1] = (TextView)convertView.findViewById(R.id.group_item_flag2);
			holder.flags[2] = (TextView)convertView.findViewById(R.id.group_item_flag3);
			holder.updatetime = (TextView)convertView.findViewById(R.id.group_item_updatetime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The image field is appended to the query as it stands, with no URL encoding.
		String iconUrl = "http://server.example:7001/oss_php_sdk/test3.php?image="+infos.get(position).getImage();
		Picasso.with(context).load(iconUrl).placeholder(R.drawable.group_icon).error(R.drawable.group_icon).into(holder.headicon);
		holder.title.setText(infos.get(position).getTitle());
		// is_recommend must be non-null; only "1" shows the badge, and any other value uses GONE
		// so the badge takes no space.
		holder.is_recommend.setVisibility(infos.get(position).getIs_recommend().equals("1")?View.VISIBLE:View.GONE);
		// The address id is looked up in Consts.LOCATION_MAP; an id absent from the map gives null
		// text.
		holder.location.setText(Consts.LOCATION_MAP.get(infos.get(position).getAddress())); // 需将jason中接收到的id转换成对应的地区
		holder.content.setText(infos.get(position).getContent());
		List<String> flagstemp= infos.get(position).getFlags();
		if(flagstemp!=null && flagstemp.size()>0){ //设置显示tag
			// Example with one flag: j runs 3 then 2, hiding flags[2] and flags[1], and the next
			// loop shows flags[0]. With five flags this loop does not run and only the first three
			// are shown. INVISIBLE keeps the row height stable.
			for(int j=3; j>flagstemp.size(); j--){//将多余不用的控件设置为不可见
				holder.flags[j-1].setVisibility(View.INVISIBLE);
			}
			for(int i=0; i<flagstemp.size()&&i<3; i++){
				holder.flags[i].setVisibility(View.VISIBLE);
				holder.flags[i].setText(flagstemp.get(i));
			}
		}else{ //没有tag时，复用的控件也不显示上一个群的tag
			for(TextView flag : holder.flags){
				flag.setVisibility(View.INVISIBLE);
			}
		}
		// Keeps only the first ten characters; a null value or one shorter than ten throws.
		holder.updatetime.setText(infos.get(position).getUpdatetime().substring(0, 10));
		return convertView;
	}

	/**
	 * flags has exactly three slots, matching the three flag views in the row layout.
	 */
	class ViewHolder{
		private ImageView headicon, is_recommend;
		private TextView title, location, content, updatetime;
		private TextView[] flags = new TextView[3];
	}
}
