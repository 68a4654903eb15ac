/*
 * Checks the home group list: the first page's contents and row binding, paging with load more and
 * pull to refresh, and the filter panel's location, sort and tag choices. centerPixel renders an
 * ImageView into a 40 by 40 bitmap and samples the centre, so a test can wait for an
 * asynchronously loaded image to show a known colour; GroupInfoTest, LoginTest and PublishTest
 * reuse it.
 */
package com.melnodex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;

import java.util.ArrayList;

import org.junit.Test;

/** Browse groups, filter groups. */
public class HomeListTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Lays the view out at 40 by 40 before drawing so it has a size even when it is not attached
	 * to a window; (20, 20) is the middle pixel.
	 */
	static int centerPixel(ImageView image) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		image.layout(0, 0, 40, 40);
		image.draw(new Canvas(bitmap));
		return bitmap.getPixel(20, 20);
	}

	@Test
	public void listsPagesRefreshesAndShowsRows() throws Exception {
		MainActivity main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.viewlist_lv);
		waitUntil(() -> rows(lv) == 10);
		// Asking the adapter for the view with no convertView gives a freshly bound row for the
		// first data item.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("南京大学生交流群|南京市|2024-05-20|同城|学习", text(row, R.id.group_item_title) + "|"
				+ text(row, R.id.group_item_location) + "|" + text(row, R.id.group_item_updatetime) + "|"
				+ text(row, R.id.group_item_flag1) + "|" + text(row, R.id.group_item_flag3));
		assertEquals(View.VISIBLE, row.findViewById(R.id.group_item_is_recommend).getVisibility());
		// After the model's flags are cleared, rebinding into the same row view checks that a
		// recycled row hides tags left over from its earlier binding, so flag1 has to become
		// INVISIBLE.
		row(lv, 0).setFlags(new ArrayList<String>()); // a group without tags bound to the same row shows none
		lv.getAdapter().getView(lv.getHeaderViewsCount(), row, lv);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.group_item_flag1).getVisibility());
		ImageView icon = (ImageView) row.findViewById(R.id.group_item_headicon);
		waitUntil(() -> centerPixel(icon) == 0xFF1E88E5); // sample_icon_blue.png from the server

		loadMore(lv);
		// Load more appends page 2, taking the count from 10 to 12, so index 11 is the last row.
		waitUntil(() -> rows(lv) == 12);
		assertEquals("广州美食探店群", row(lv, 11).getTitle());
		pullToRefresh(lv);
		waitUntil(() -> rows(lv) == 10);
		loadMore(lv);
		pullToRefresh(lv); // the refresh overtakes the load: page 2 is not added to the new page 1
		// The count has to settle at 10; a single check right after the refresh could pass before
		// a late page 2 arrived.
		waitForSettledRows(lv, 10);
	}

	@Test
	public void filtersByLocationSortAndTags() throws Exception {
		MainActivity main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.viewlist_lv);
		View filter = main.findViewById(R.id.filter_layout);
		View panel = main.findViewById(R.id.filter_view);
		waitUntil(() -> rows(lv) == 10);

		filter.findViewById(R.id.viewlist_location).performClick();
		((ListView) panel.findViewById(R.id.list_province)).performItemClick(null, 3, 3); // 江苏省
		waitUntil(() -> rows(lv) == 5);
		((ListView) panel.findViewById(R.id.list_city)).performItemClick(null, 0, 0); // 南京市
		waitUntil(() -> rows(lv) == 2);
		// Choosing a city closes the filter panel.
		assertEquals(View.GONE, panel.getVisibility());
		filter.findViewById(R.id.viewlist_location).performClick();
		((ListView) panel.findViewById(R.id.list_province)).performItemClick(null, 0, 0); // 全部
		waitUntil(() -> rows(lv) == 10);

		filter.findViewById(R.id.viewlist_sort).performClick();
		panel.findViewById(R.id.btn2_popmenu).performClick();
		// Both sort orders keep ten rows, so the wait also requires the expected title at index 1
		// to tell the orders apart.
		waitUntil(() -> rows(lv) == 10 && "北京读书会".equals(row(lv, 1).getTitle()));
		filter.findViewById(R.id.viewlist_sort).performClick();
		panel.findViewById(R.id.btn1_popmenu).performClick();
		waitUntil(() -> rows(lv) == 10 && "苏州周末活动群".equals(row(lv, 1).getTitle()));

		filter.findViewById(R.id.viewlist_tag).performClick();
		ViewGroup tags = (ViewGroup) panel.findViewById(R.id.ll);
		((ViewGroup) tags.getChildAt(0)).getChildAt(0).performClick(); // 同城
		waitUntil(() -> rows(lv) == 8);
		filter.findViewById(R.id.viewlist_tag).performClick();
		((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick(); // 学生
		waitUntil(() -> rows(lv) == 2);
		// Two rows remain after the second tag, with the expected student group at index 1.
		assertEquals("苏州大学新生群", row(lv, 1).getTitle());
	}
}
