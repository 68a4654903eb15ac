/*
 * Covers the three login routes: phone number with an SMS code, the login chooser, and WeChat
 * through WXEntryActivity with the WeChat stub. The phone test captures System.out to read the
 * six-digit code printed while sending, then drives the countdown button by advancing the main
 * looper's clock. The phone test and the refused-login test stop the shared stub server so the
 * register call fails, check that loginStatus in the PersonalInfo preferences stays 0, and then
 * start the server again. A stored status of 1 follows phone login and 2 follows WeChat login,
 * each with a non-empty token in the stored info.
 */
package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.activitiys.LoginAct;
import com.melnodex.activitiys.LoginByPhoneNoAct;
import com.melnodex.stubs.GroupServer;
import com.melnodex.utils.JSONHelper;
import com.melnodex.stubs.WeChatStub;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.weichatgroupsearch.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Phone login, the login chooser and WeChat login. */
public class LoginTest extends AppTestCase {

	@Test
	public void phoneLoginChecksNumberAndCode() throws Exception {
		LoginAct chooser = Robolectric.buildActivity(LoginAct.class).setup().get();
		chooser.findViewById(R.id.login_by_acount_tv).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(LoginByPhoneNoAct.class.getName(), intent.getComponent().getClassName());
		LoginByPhoneNoAct act = Robolectric.buildActivity(LoginByPhoneNoAct.class, intent).setup().get();
		EditText tel = (EditText) act.findViewById(R.id.login_phone_no_et);
		EditText code = (EditText) act.findViewById(R.id.login_phone_verifycode_et);
		Button get = (Button) act.findViewById(R.id.login_phone_getverify_btn);

		// Ten digits are rejected with a toast before any code is requested.
		tel.setText("1380013800");
		get.performClick();
		assertEquals("手机号码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Stdout is swapped for a buffer so the sent code can be read; the finally block restores
		// it even if the wait fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		// The lookarounds match only a standalone run of exactly six digits; without them, any
		// six-digit slice of the 11-digit phone number would also match.
		Matcher sms = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)").matcher("");
		try {
			tel.setText("13800138000");
			get.performClick();
			waitUntil(() -> sms.reset(printed.toString("UTF-8")).find());
		} finally {
			System.setOut(out);
		}
		// Sleeping and then idling one second of main-looper time ticks the countdown once, so the
		// button reads 59 and cannot be clicked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("(59后)重新获取", get.getText().toString());
		assertFalse(get.isClickable());

		// A code with a non-digit character is rejected on the spot with a toast.
		code.setText("000x");
		act.findViewById(R.id.login_phone_login_btn).performClick();
		assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		code.setText(sms.group());
		server.stop(); // register can't be reached: nothing is stored
		act.findViewById(R.id.login_phone_login_btn).performClick();
		waitUntil(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		assertFalse(act.isFinishing());
		// Reassigning the shared server field makes later calls use the restarted instance.
		server = GroupServer.start();
		act.findViewById(R.id.login_phone_login_btn).performClick();
		waitUntil(act::isFinishing);
		assertEquals(1, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		String info = SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "info");
		assertFalse(JSONHelper.getString(info, "token").isEmpty());

		// Sixty one-second idles run the countdown to its end, which restores the button's text
		// and clickability.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("重新获取动态验证码", get.getText().toString());
		assertTrue(get.isClickable());
	}

	@Test
	public void weChatLoginFromTheMenuShowsNicknameAndRoundAvatar() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.leftmenu_login_btn).performClick();
		// Opened from the menu, WXEntryActivity only forwards to LoginAct and finishes, as the
		// next assertions check.
		Intent entry = shadowOf(main).getNextStartedActivityForResult().intent;
		WXEntryActivity chooser = Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get();
		Intent login = shadowOf(chooser).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		assertTrue(chooser.isFinishing());
		LoginAct act = Robolectric.buildActivity(LoginAct.class, login).setup().get();
		act.findViewById(R.id.login_by_wx_btn).performClick();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(act).getNextStartedActivity())
				.setup().get();
		// The WeChat sign-in and the register call finish asynchronously; the activity finishing
		// marks the end of both.
		waitUntil(wx::isFinishing);
		assertEquals(2, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		assertFalse(JSONHelper.getString(SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "info"), "token")
				.isEmpty());

		// A second startApp builds a new main screen, so the menu reads the login state that was
		// just stored.
		main = startApp();
		assertEquals(WeChatStub.NICKNAME, ((TextView) main.findViewById(R.id.leftmenu_username)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.leftmenu_login_btn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.leftmenu_logout).getVisibility());
		ImageView avatar = (ImageView) main.findViewById(R.id.left_menu_icon);
		waitUntil(() -> HomeListTest.centerPixel(avatar) == 0xFFFF9800); // avatar.png, orange
		Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(drawn));
		// A transparent corner pixel shows that the avatar is drawn clipped to a round shape.
		assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));
	}

	@Test
	public void refusedWeChatSignInStoresNothing() throws Exception {
		// The static refuse flag makes the stub decline sign-in; the finally block clears it so
		// the rest of this test, and later tests, get a working WeChat.
		WeChatStub.refuse = true;
		try {
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
			assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
			assertTrue(wx.isFinishing());
			assertEquals(0, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		} finally {
			WeChatStub.refuse = false;
		}
		server.stop(); // signed in with WeChat, but register can't be reached
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		waitUntil(wx::isFinishing);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		// Restarting reassigns the shared server field for the tests that follow.
		server = GroupServer.start();
	}
}
