/*
 * Two-level location picker. The province list is filled from JSONHelper.getProvinces, and tapping
 * a province loads its cities into the second list. The confirm button returns the chosen city
 * code, or the province code if no city was chosen, as the "location" result. If nothing has been
 * chosen, confirm does nothing.
 */
package com.melnodex.activitiys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melnodex.adapters.LocationSelectAdapter;
import com.melnodex.entity.LocationItem;
import com.melnodex.utils.JSONHelper;
import com.melnodex.weichatgroupsearch.R;

import java.util.List;

public class LocationSelectActivity extends Activity implements
		View.OnClickListener {

	private ListView mLv_province;
	private ListView mLv_city;
	private ListView mLv_district;

	private LocationSelectAdapter mProvinceAdapter;
	private LocationSelectAdapter mCityAdapter;
	private LocationSelectAdapter mDistrictAdapter;

	private Context mContext;
	private List<LocationItem> provinces;
	private List<LocationItem> cities;

	/**
	 * Codes of the current choices: a province tap sets pId, and a city tap sets cId; a new
	 * province tap clears cId.
	 */
	private String pId;
	private String cId;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_select_layout);

		mContext = this;

		initView();
		initData();
		initOnItemClick();
	}

	private void initOnItemClick() {
		mLv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Records the tapped row and invalidates the adapter so the list redraws its
				// highlight.
				mProvinceAdapter.setSelectedPosition(position);
				mProvinceAdapter.notifyDataSetInvalidated();
				LocationItem proItem = (LocationItem) mProvinceAdapter
						.getItem(position);
				pId = proItem.getLocationCode();
				// 城市列表已更换，之前选的城市不再有效
				cId = null;
				cities = JSONHelper.getCity(pId);
				// Each province tap replaces the city adapter with a fresh one built from that
				// province's cities.
				mCityAdapter = new LocationSelectAdapter(mContext, cities, 0);
				mLv_city.setAdapter(mCityAdapter);
			}

		});

		mLv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mCityAdapter.setSelectedPosition(position);
				mCityAdapter.notifyDataSetInvalidated();
				LocationItem proItem = (LocationItem) mCityAdapter
						.getItem(position);
				cId = proItem.getLocationCode();
			}

		});
	}

	private void initData() {
		provinces = JSONHelper.getProvinces();
		mProvinceAdapter = new LocationSelectAdapter(mContext, provinces, 0);
		mLv_province.setAdapter(mProvinceAdapter);
	}

	private void initView() {
		mLv_province = (ListView) findViewById(R.id.list_province);
		mLv_city = (ListView) findViewById(R.id.list_city);
		mLv_district = (ListView) findViewById(R.id.list_district);
		confirm = (Button) findViewById(R.id.location_select_btn);
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.location_select_btn:
			// A city wins over its province: province P with city C returns C, and P alone returns
			// P; with neither, the screen stays open and sets no result.
			if (!TextUtils.isEmpty(cId)) {
				intent.putExtra("location", cId);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (!TextUtils.isEmpty(pId)) {
					intent.putExtra("location", pId);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}
}
