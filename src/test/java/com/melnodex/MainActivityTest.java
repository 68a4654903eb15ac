/*
 * Exercises MainActivity's startup, the left menu and the about section. Tests that need a
 * signed-in user call login and then startApp again, so the menu is built from the stored state.
 * Sections change through menu clicks or selectItem, each followed by idle so that pending
 * main-thread work runs before the section's views are looked up. The logout test clicks the
 * menu's logout twice but keeps the dialog from the first click, so the same dialog instance has
 * to be shown again.
 */
package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.activitiys.ContactAct;
import com.melnodex.activitiys.StatementAct;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.weichatgroupsearch.wxapi.WXEntryActivity;
import com.melnodex.widgets.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start, the left menu, about. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void startLoadsLocationsMenuAndHomeList() throws Exception {
		MainActivity main = startApp();
		// The location table is already filled once startup returns, so a known code maps to its
		// city name.
		assertEquals("北京市", Consts.LOCATION_MAP.get("110100"));
		assertNotNull(main.findViewById(R.id.leftmenu_login_btn));
		View menu = main.findViewById(R.id.id_left_menu_frame);
		// Tapping the left image shows the menu frame.
		main.findViewById(R.id.id_iv_left).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		ListView list = (ListView) main.findViewById(R.id.viewlist_lv);
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
	}

	@Test
	public void menuNeedsLoginThenSwitchesSectionsAndLogsOut() throws Exception {
		MainActivity main = startApp();
		// While signed out, the extra options are hidden and settings sends the user to
		// WXEntryActivity with the static islogin flag set.
		assertEquals(View.GONE, main.findViewById(R.id.leftmenu_moreoption).getVisibility());
		main.findViewById(R.id.leftmenu_settings).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(WXEntryActivity.islogin);

		login("13900000001");
		// The WeChat id is stored before the restart so the settings section can show it.
		SharedPreferencesUtil.setStirng(context(), "PersonalInfo", "personalWX", "wx_one");
		main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.leftmenu_moreoption).getVisibility());
		main.findViewById(R.id.leftmenu_settings).performClick();
		idle();
		assertEquals("wx_one", ((TextView) main.findViewById(R.id.settings_personal_wx)).getText().toString());
		main.findViewById(R.id.leftmenu_mine_put).performClick();
		idle();
		assertNotNull(main.findViewById(R.id.mine_put_lv));
		main.findViewById(R.id.leftmenu_wechat_group).performClick();
		idle();
		assertNotNull(main.findViewById(R.id.viewlist_lv));

		main.findViewById(R.id.leftmenu_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.logout_cancel).performClick();
		// Cancel keeps the user signed in with status 1.
		assertEquals(1, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		main.findViewById(R.id.leftmenu_logout).performClick();
		dialog.findViewById(R.id.logout_confirm).performClick();
		assertTrue(!dialog.isShowing());
		// Confirming resets the status to 0 and leaves info as an empty string, and the menu goes
		// back to its signed-out look.
		assertEquals(0, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		assertEquals("", SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "info"));
		assertEquals(View.GONE, main.findViewById(R.id.leftmenu_moreoption).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.leftmenu_login_btn).getVisibility());
	}

	@Test
	public void aboutShowsVersionStatementAndContact() {
		MainActivity main = startApp();
		// Index 3 selects the about section.
		main.selectItem(3);
		idle();
		assertEquals("当前版本：1.0", ((TextView) main.findViewById(R.id.aboutus_version)).getText().toString());

		main.findViewById(R.id.aboutus_statement).performClick();
		Intent statement = shadowOf(main).getNextStartedActivity();
		assertEquals(StatementAct.class.getName(), statement.getComponent().getClassName());
		StatementAct act = Robolectric.buildActivity(StatementAct.class, statement).setup().get();
		// The statement screen loads its page from the stub server instead of a bundled file.
		assertEquals("http://server.example:7001/melnodex-weixin/statement.html",
				shadowOf((WebView) act.findViewById(R.id.statement_webview)).getLastLoadedUrl());

		main.findViewById(R.id.aboutus_contact).performClick();
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactAct.class.getName(), contact.getComponent().getClassName());
		ContactAct contactAct = Robolectric.buildActivity(ContactAct.class, contact).setup().get();
		assertEquals("联系我们", ((TextView) contactAct.findViewById(R.id.title_bar_title)).getText().toString());
	}
}
