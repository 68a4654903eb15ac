/*
 * Filter bar with three tabs (region, sort and tags) that share one outside container set through
 * setFilterview. Tapping a tab builds its panel once and shows it alone in that container; tapping
 * the same tab again, or the empty area, closes it. Choices leave through the Sort, GetAddressCode
 * and OnFilterSelect callbacks, so the container and listeners must be set before the user taps a
 * tab.
 */
package com.melnodex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.adapters.LocationSelectAdapter;
import com.melnodex.entity.LocationItem;
import com.melnodex.utils.JSONHelper;
import com.melnodex.weichatgroupsearch.R;

/**
 * 首页的筛选栏：地区、排序、标签，面板显示在filter_view里
 */
public class FilterLinelayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Receives 0 for the first sort button and 1 for the second.
	 */
	public interface Sort {
		void sort(int selectIndex);
	}

	public interface GetAddressCode {
		void getAddressCode(String code);
	}

	/**
	 * Receives the selected tag names joined by commas, or an empty string when none is selected.
	 */
	public interface OnFilterSelect {
		void select(String flags);
	}

	private ViewGroup filterView;
	private TextView locationTv, sortTv;
	private View locationPanel, sortPanel, tagPanel;
	/**
	 * Parallel to tags: tagViews[i] shows tags[i], and the selection state is kept only in the
	 * views.
	 */
	private TextView[] tagViews;
	private String[] tags;
	/**
	 * Id of the tab whose panel is open, or 0 when the container is hidden; show compares against
	 * it to close on a second tap.
	 */
	private int showing;
	private Sort sort;
	private GetAddressCode addressCode;
	private OnFilterSelect onSelect;

	public FilterLinelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.filter_layout, this);
		locationTv = (TextView) findViewById(R.id.viewlist_location);
		sortTv = (TextView) findViewById(R.id.viewlist_sort);
		locationTv.setOnClickListener(this);
		sortTv.setOnClickListener(this);
		findViewById(R.id.viewlist_tag).setOnClickListener(this);
	}

	public void setFilterview(View view) {
		filterView = (ViewGroup) view;
		// 点面板外的空白处关闭
		filterView.setOnClickListener(this);
	}

	public void setOnselect(OnFilterSelect select) {
		onSelect = select;
	}

	public void getAddressCodeListen(GetAddressCode listen) {
		addressCode = listen;
	}

	public void SortListen(Sort listen) {
		sort = listen;
	}

	@Override
	public void onClick(View v) {
		// The container's own id, like any other id not listed, falls to default, which is how a
		// tap outside the panel closes it.
		switch (v.getId()) {
		case R.id.viewlist_location:
			if (locationPanel == null) {
				locationPanel = initLocation();
			}
			show(v.getId(), locationPanel);
			break;
		case R.id.viewlist_sort:
			if (sortPanel == null) {
				sortPanel = inflatePanel(R.layout.sort_menu_layout);
				sortPanel.findViewById(R.id.btn1_popmenu).setOnClickListener(this);
				sortPanel.findViewById(R.id.btn2_popmenu).setOnClickListener(this);
			}
			show(v.getId(), sortPanel);
			break;
		case R.id.viewlist_tag:
			if (tagPanel == null) {
				tagPanel = initTags();
			}
			show(v.getId(), tagPanel);
			break;
		case R.id.btn1_popmenu:
		case R.id.btn2_popmenu:
			sortTv.setText(((TextView) v).getText());
			hide();
			// The panel is hidden before the callback, so it is already gone when the caller
			// reloads.
			sort.sort(v.getId() == R.id.btn1_popmenu ? 0 : 1);
			break;
		default:
			hide();
			break;
		}
	}

	private View inflatePanel(int layout) {
		// Inflated against filterView without attaching, so the panel gets layout params suited to
		// that container.
		return LayoutInflater.from(getContext()).inflate(layout, filterView, false);
	}

	// 同一个标签再点一次则收起
	private void show(int id, View panel) {
		if (showing == id) {
			hide();
			return;
		}
		// Cleared first because a view can have only one parent; adding a panel that is still
		// attached would throw.
		filterView.removeAllViews();
		filterView.addView(panel);
		filterView.setVisibility(View.VISIBLE);
		showing = id;
	}

	private void hide() {
		filterView.removeAllViews();
		filterView.setVisibility(View.GONE);
		showing = 0;
	}

	private View initLocation() {
		View panel = inflatePanel(R.layout.location_select_layout);
		ListView province = (ListView) panel.findViewById(R.id.list_province);
		final ListView city = (ListView) panel.findViewById(R.id.list_city);
		// The province list starts with row 0 highlighted, while each city list passes -1, so no
		// city row is highlighted.
		final LocationSelectAdapter provinceAdapter = new LocationSelectAdapter(getContext(), JSONHelper.getProvinces(), 0);
		province.setAdapter(provinceAdapter);
		province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				provinceAdapter.setSelectedPosition(position);
				provinceAdapter.notifyDataSetChanged();
				LocationItem item = (LocationItem) provinceAdapter.getItem(position);
				locationTv.setText(item.getName());
				// Each province tap builds a new city adapter and reports the province code at
				// once, but it leaves the panel open for a city pick; a city pick closes it.
				city.setAdapter(new LocationSelectAdapter(getContext(), JSONHelper.getCity(item.getLocationCode()), -1));
				addressCode.getAddressCode(item.getLocationCode());
			}
		});
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocationItem item = (LocationItem) parent.getItemAtPosition(position);
				locationTv.setText(item.getName());
				hide();
				addressCode.getAddressCode(item.getLocationCode());
			}
		});
		return panel;
	}

	private View initTags() {
		View panel = inflatePanel(R.layout.select_tag_layout);
		LinearLayout ll = (LinearLayout) panel.findViewById(R.id.ll);
		tags = getResources().getStringArray(R.array.filter_array);
		tagViews = new TextView[tags.length];
		// 8dp in pixels; for example, 16 px at density 2.0.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < tags.length; i++) {
			// 每行三个
			if (i % 3 == 0) {
				row = new LinearLayout(getContext());
				ll.addView(row);
			}
			TextView tv = new TextView(getContext());
			tv.setText(tags[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextColor(getResources().getColor(R.color.text_color_black));
			tv.setBackgroundResource(R.drawable.label_background_selector);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.setMargins(pad, pad, pad, pad);
			row.addView(tv, lp);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles this tag, then rebuilds the selection from every view; with tags 0
					// and 2 selected, the result is tags[0] + "," + tags[2].
					v.setSelected(!v.isSelected());
					StringBuilder flags = new StringBuilder();
					for (int j = 0; j < tagViews.length; j++) {
						if (tagViews[j].isSelected()) {
							flags.append(flags.length() > 0 ? "," : "").append(tags[j]);
						}
					}
					// The panel closes after every toggle, so picking several tags takes one
					// opening per tag.
					hide();
					onSelect.select(flags.toString());
				}
			});
			tagViews[i] = tv;
		}
		return panel;
	}
}
