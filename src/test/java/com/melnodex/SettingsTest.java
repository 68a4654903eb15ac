package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.activitiys.InputAct;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My WeChat id. */
public class SettingsTest extends AppTestCase {

	private static InputAct save(Intent intent, String wx) throws Exception {
		InputAct input = Robolectric.buildActivity(InputAct.class, intent).setup().get();
		((EditText) input.findViewById(R.id.input_et_small)).setText(" " + wx + " ");
		input.findViewById(R.id.title_bar_righttext).performClick();
		return input;
	}

	@Test
	public void setsTheWeChatIdThroughTheServer() throws Exception {
		login("13900000002");
		MainActivity main = startApp();
		main.selectItem(2);
		idle();
		main.findViewById(R.id.settings_setview).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("req", 0));
		InputAct input = save(intent, "my_wx");
		waitUntil(input::isFinishing);
		assertEquals("my_wx", SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "personalWX"));
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("my_wx", ((TextView) main.findViewById(R.id.settings_personal_wx)).getText().toString());
		String again = post("register", "username", "13900000002");
		assertEquals("my_wx", JSONHelper.getString(again, "personalWX"));
	}

	@Test
	public void unknownTokenGetsTheFailureToast() throws Exception {
		SharedPreferencesUtil.setStirng(context(), "PersonalInfo", "info", "{\"token\":\"nobody\"}");
		Intent intent = new Intent(context(), InputAct.class).putExtra("req", 1).putExtra("content", "");
		save(intent, "x");
		waitUntil(() -> "设置微信号失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "personalWX"));
	}
}
