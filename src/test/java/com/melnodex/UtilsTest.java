package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnodex.entity.LocationItem;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.PhoneNumUtil;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.widgets.Consts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The helpers on server JSON and on the shipped location data. */
public class UtilsTest extends AppTestCase {

	@Test
	public void readsValuesAndRetCodes() {
		assertEquals("abc", JSONHelper.getString("{\"token\":\"abc\"}", "token"));
		assertEquals("", JSONHelper.getString("{\"token\":\"abc\"}", "missing"));
		assertEquals("", JSONHelper.getString("", "token"));
		assertEquals(7, JSONHelper.getInt("{\"n\":7}", "n"));
		assertEquals(-1, JSONHelper.getInt("{\"n\":\"x\"}", "n"));
		assertEquals(1, JSONHelper.getRetCode("{\"retcode\":\"1\"}"));
		assertEquals(0, JSONHelper.getRetCode("{\"retcode\":0}"));
		assertEquals(-1, JSONHelper.getRetCode("{\"list\":[]}"));
		assertEquals(-1, JSONHelper.getRetCode("not json"));
	}

	@Test
	public void parsesTheServersGroupList() {
		List<WechatItemInfo> infos = new ArrayList<WechatItemInfo>();
		JSONHelper.parseQunList(post("qunlist", "page", "1", "search", "", "order", ""), infos);
		assertEquals(10, infos.size());
		WechatItemInfo first = infos.get(0);
		assertFalse(first.getTitle().isEmpty());
		assertFalse(first.getFlags().isEmpty());

		String json = "{\"retcode\":1,\"list\":[{\"id\":\"9\",\"title\":\"t\",\"image\":\"i.png\",\"content\":\"c\","
				+ "\"barcodeqr\":\"q.png\",\"address\":\"320100\",\"weixincode\":\"w\",\"is_recommend\":\"1\","
				+ "\"updatetime\":\"2026-01-02 03:04:05\",\"createtime\":\"2026-01-01 00:00:00\",\"leader_des\":\"l\","
				+ "\"flags\":\"同城,学生\",\"friends\":\"\"}]}";
		infos.clear();
		JSONHelper.parseQunList(json, infos);
		WechatItemInfo info = infos.get(0);
		assertEquals("q.png", info.getBarcodeQR());
		assertEquals(Arrays.asList("同城", "学生"), info.getFlags());
		assertEquals(Arrays.asList(""), info.getFriends());

		JSONHelper.parseQunList(json.replace("\"retcode\":1", "\"retcode\":0"), infos);
		assertEquals(1, infos.size());
	}

	@Test
	public void looksUpTheShippedLocations() {
		startApp();
		assertEquals("南京市", Consts.LOCATION_MAP.get("320100"));
		assertEquals("江苏省", Consts.LOCATION_MAP.get("320000"));
		assertNull(Consts.LOCATION_MAP.get("320102"));

		List<LocationItem> provinces = JSONHelper.getProvinces();
		assertEquals("全部", provinces.get(0).getName());
		List<LocationItem> cities = JSONHelper.getCity("320000");
		assertEquals(3, cities.size());
		assertEquals("320500", cities.get(2).getLocationCode());
		assertEquals("1", JSONHelper.getCity("1").get(0).getLocationCode());
		assertEquals("玄武区", JSONHelper.getArea("320100").get(0).getName());
		assertEquals("全部", JSONHelper.getArea("1").get(0).getName());
		assertTrue(JSONHelper.getArea("329900").isEmpty());

		Consts.LOCATION = null;
		assertNull(JSONHelper.getCity("320000"));
	}

	@Test
	public void storesPreferencesAndChecksPhoneNumbers() {
		assertEquals("", SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "nickname"));
		assertEquals(0, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));
		assertTrue(SharedPreferencesUtil.setStirng(context(), "PersonalInfo", "nickname", "n"));
		assertTrue(SharedPreferencesUtil.setInt(context(), "PersonalInfo", "loginStatus", 2));
		assertEquals("n", SharedPreferencesUtil.getStirng(context(), "PersonalInfo", "nickname"));
		assertEquals(2, SharedPreferencesUtil.getInt(context(), "PersonalInfo", "loginStatus"));

		assertTrue(PhoneNumUtil.isPhoneNum("13812345678"));
		assertFalse(PhoneNumUtil.isPhoneNum("12812345678"));
		assertFalse(PhoneNumUtil.isPhoneNum("1381234567"));
		assertFalse(PhoneNumUtil.isPhoneNum("1381234567a"));
	}
}
