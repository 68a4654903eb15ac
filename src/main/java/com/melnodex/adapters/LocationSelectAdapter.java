/*
 * Supplies the rows of a province or city list. Each row shows a LocationItem's name, and the one
 * row whose position equals selectedPosition gets a green background with white text while the
 * others stay transparent with black. setSelectedPosition does not redraw anything, so the owner
 * must call notifyDataSetChanged after it.
 */
package com.melnodex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnodex.entity.LocationItem;
import com.melnodex.weichatgroupsearch.R;

import java.util.List;

/**
 * 省、市列表，选中的一行高亮
 */
public class LocationSelectAdapter extends BaseAdapter {

	private Context context;
	private List<LocationItem> items;
	/**
	 * Position to highlight; -1 matches no row, so a new list built with it shows nothing
	 * selected.
	 */
	private int selectedPosition;

	public LocationSelectAdapter(Context context, List<LocationItem> items, int selectedPosition) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so both colours are set on every call; otherwise a
		// reused row would keep the previous row's highlight.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.location_select_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		tv.setText(items.get(position).getName());
		boolean selected = position == selectedPosition;
		tv.setBackgroundColor(context.getResources().getColor(selected ? R.color.light_green : R.color.transparent));
		tv.setTextColor(context.getResources().getColor(selected ? R.color.text_color_white : R.color.text_color_black));
		return convertView;
	}
}
