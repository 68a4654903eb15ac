package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melnodex.activitiys.GroupInfoAct;
import com.melnodex.activitiys.SearchAct;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.JSONHelper;
import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search. */
public class SearchTest extends AppTestCase {

	@Test
	public void searchesByTitleOrContentAndOpensAGroup() throws Exception {
		String token = JSONHelper.getString(login("13900000003"), "token");
		create(token, "猫咪交流群", "养猫经验", "320100", "兴趣");
		create(token, "读书会", "一起读猫咪的书", "320500", "学习");
		MainActivity main = startApp();
		main.findViewById(R.id.viewlist_search_tv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SearchAct search = Robolectric.buildActivity(SearchAct.class, intent).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.search_lv);
		EditText et = (EditText) search.findViewById(R.id.search_et);

		et.setText("猫咪");
		waitUntil(() -> rows(lv) == 2);
		et.setText("没有这个词");
		waitUntil(() -> rows(lv) == 0);
		et.setText("猫咪交流");
		waitUntil(() -> rows(lv) == 1);

		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(GroupInfoAct.class.getName(), open.getComponent().getClassName());
		assertEquals("猫咪交流群", ((WechatItemInfo) open.getExtras().getParcelable("info")).getTitle());

		search.findViewById(R.id.search_cancel).performClick();
		assertEquals("", et.getText().toString());
	}

	@Test
	public void refreshesAndLoadsMore() throws Exception {
		String token = JSONHelper.getString(login("13900000004"), "token");
		for (int i = 0; i < 12; i++) {
			create(token, "跑步群" + i, "晨跑", "110100", "活动");
		}
		startApp();
		SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.search_lv);
		EditText et = (EditText) search.findViewById(R.id.search_et);
		et.setText("跑步群");
		waitUntil(() -> rows(lv) == 10);
		loadMore(lv);
		waitUntil(() -> rows(lv) == 12);
		pullToRefresh(lv);
		waitUntil(() -> rows(lv) == 10);
		loadMore(lv);
		pullToRefresh(lv); // the refresh overtakes the load: page 2 is not added to the new page 1
		waitForSettledRows(lv, 10);
		loadMore(lv);
		waitUntil(() -> rows(lv) == 12);
		et.setText("跑步群1"); // a new search starts again at page 1
		waitUntil(() -> rows(lv) == 3);
	}
}
