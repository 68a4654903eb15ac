package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnodex.entity.WechatItemInfo;
import com.melnodex.stubs.GroupServer;
import com.melnodex.utils.HttpHelper;
import com.melnodex.weichatgroupsearch.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test gets a fresh stub server; the app is started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String SERVICE = "http://server.example:7001/thinkphp/index.php/Home/QunService/";

	protected GroupServer server;

	@Before
	public void startServer() {
		server = GroupServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its clock, for Picasso's batching) until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static String post(String path, String... keyValues) {
		NameValuePair[] pairs = new NameValuePair[keyValues.length / 2];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new BasicNameValuePair(keyValues[2 * i], keyValues[2 * i + 1]);
		}
		return HttpHelper.getJSONString(new HttpPost(SERVICE + path), Arrays.asList(pairs));
	}

	/** Registers a user with the server and stores the login as phone login does. */
	protected static String login(String username) {
		String json = post("register", "username", username);
		context().getSharedPreferences("PersonalInfo", Context.MODE_PRIVATE).edit()
				.putString("info", json).putInt("loginStatus", 1).commit();
		return json;
	}

	/** Creates a group of the user's through the server, as the publish screen does. */
	protected static String create(String token, String title, String content, String address, String flags) {
		String now = "2026-12-17 10:00:00";
		return post("create", "token", token, "title", title, "content", content, "image", "sample_icon_blue.png",
				"flags", flags, "firends", "甲,乙", "barcodeQR", "sample_qr.png", "address", address, "weixincode",
				"owner_wx", "is_recommend", "0", "leader_des", "群主简介", "updatetime", now, "createtime", now);
	}

	protected static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits for n rows, then lets answers that come late arrive: the list still shows n. */
	protected static void waitForSettledRows(ListView lv, int n) throws Exception {
		waitUntil(() -> rows(lv) == n);
		Thread.sleep(300);
		idle();
		assertEquals(n, rows(lv));
	}

	protected static WechatItemInfo row(ListView lv, int i) {
		return (WechatItemInfo) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
	}

	/** Pulls the list's header down past its height and lets go. */
	protected static void pullToRefresh(ListView lv) {
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] move : moves) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 50, move[1], 0));
		}
	}

	/** Taps the list's load-more footer. */
	protected static void loadMore(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, lv).performClick();
	}
}
