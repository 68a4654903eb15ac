/*
 * Drives three form pieces through Robolectric: the location picker, the one-field text editor and
 * the custom dialog's preset layouts. Each test builds the activity or dialog directly, taps its
 * views, and then reads back the result code, the result intent's extras or the texts on screen.
 * The picker test picks a province, then a city, then another province, to show that a later
 * province choice discards the earlier city. The dialog test reuses one dialog instance, so each
 * preset has to overwrite the texts and visibility that the previous preset left behind.
 */
package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.activitiys.InputAct;
import com.melnodex.activitiys.LocationSelectActivity;
import com.melnodex.dialogs.UserDefindDialog;
import com.melnodex.weichatgroupsearch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Pick a location, edit a text, dialogs for callers. */
public class FormsTest extends AppTestCase {

	/**
	 * Simulates a tap on a row by position only; the view is null and the id is zero, so the
	 * list's listener has to act on the position alone.
	 */
	private static void pick(Activity act, int list, int position) {
		ListView lv = (ListView) act.findViewById(list);
		lv.performItemClick(null, position, 0);
	}

	@Test
	public void locationReturnsCityElseProvince() {
		startApp();
		LocationSelectActivity act = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
		View confirm = act.findViewById(R.id.location_select_btn);
		// Confirming before anything is picked has to leave the screen open, as the next assertion
		// checks.
		confirm.performClick();
		assertFalse(act.isFinishing());
		pick(act, R.id.list_province, 3); // 江苏省
		pick(act, R.id.list_city, 2); // 苏州市
		pick(act, R.id.list_province, 5); // 广东省: the city chosen before no longer counts
		confirm.performClick();
		assertTrue(act.isFinishing());
		// The new province pick cleared the city, so the returned location falls back to the
		// province's code rather than the earlier city's code.
		assertEquals("440000", shadowOf(act).getResultIntent().getStringExtra("location"));

		// A fresh activity, so no picks carry over from the first run; this time the city stays
		// picked and its code comes back with RESULT_OK.
		act = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
		pick(act, R.id.list_province, 3);
		pick(act, R.id.list_city, 2);
		act.findViewById(R.id.location_select_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("320500", shadowOf(act).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void inputReturnsTrimmedTextAndBackArrowCloses() {
		// The intent carries the screen title, a request number and the text to prefill; the next
		// assertions show that the field starts with "old" and that the small view is hidden for
		// this request.
		Intent intent = new Intent(context(), InputAct.class).putExtra("title", "群简介").putExtra("req", 2)
				.putExtra("content", "old");
		InputAct act = Robolectric.buildActivity(InputAct.class, intent).setup().get();
		EditText input = (EditText) act.findViewById(R.id.input_et);
		assertEquals("old", input.getText().toString());
		assertEquals(View.GONE, act.findViewById(R.id.input_small_view).getVisibility());
		// Spaces and the newline around the text are stripped on save, so "  new text \n" comes
		// back as "new text" under the content extra.
		input.setText("  new text \n");
		act.findViewById(R.id.title_bar_righttext).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("new text", shadowOf(act).getResultIntent().getStringExtra("content"));
		assertTrue(act.isFinishing());

		// Reusing the same intent opens a second screen with the same prefill; the left arrow
		// closes it without saving.
		act = Robolectric.buildActivity(InputAct.class, intent).setup().get();
		act.findViewById(R.id.title_bar_leftimage).performClick();
		assertTrue(act.isFinishing());
	}

	/**
	 * Reads a dialog label's current text as a String, so several labels can be joined and
	 * compared in one assertion.
	 */
	private static String text(UserDefindDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void dialogFormsSetTextsAndButtons() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The anonymous subclass supplies the layout the dialog asks for; setContentView then
		// inflates the same layout, so the title, content and button views exist before any preset
		// is called.
		UserDefindDialog d = new UserDefindDialog(act) {
			@Override
			public int getLayout() {
				return R.layout.universal_dialog;
			}
		};
		d.setContentView(R.layout.universal_dialog);
		// The cancel button and divider are looked up once, and every preset below changes these
		// same views, so the references stay valid for the whole test.
		Button cancel = (Button) d.findViewById(R.id.user_defind_dialog_cancel);
		View divider = d.findViewById(R.id.universal_dialog_v);

		d.getTwoButtonDialog("标题", "内容", "取消", "确定");
		assertEquals("标题|内容|取消|确定", text(d, R.id.user_defind_dialog_title) + "|" + text(d, R.id.user_defind_dialog_content)
				+ "|" + cancel.getText() + "|" + text(d, R.id.user_defind_dialog_confirm));
		d.getEditDialog("输入", "否", "是");
		assertEquals("输入|否|是", text(d, R.id.user_defind_dialog_title) + "|" + cancel.getText() + "|"
				+ text(d, R.id.user_defind_dialog_confirm));
		d.getOneButtonDialog("提示", "一个按钮", "知道了");
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals("知道了", text(d, R.id.user_defind_dialog_confirm));

		// The one-button preset just hid cancel, so this two-button preset has to make both cancel
		// and the divider visible again; the order of these calls checks that each preset resets
		// visibility itself.
		d.getTwoButtonUniversalDialog("t", "c", "n", "p");
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.VISIBLE, divider.getVisibility());
		d.getOneButtonUniversalDialog("t1", "c1", "ok");
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(View.GONE, divider.getVisibility());
		assertEquals("t1|c1|ok", text(d, R.id.user_defind_dialog_title) + "|" + text(d, R.id.user_defind_dialog_content)
				+ "|" + text(d, R.id.user_defind_dialog_confirm));
	}
}
