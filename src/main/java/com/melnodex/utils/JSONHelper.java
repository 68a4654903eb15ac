/*
 * Turns server and location JSON into app values. Small getters pull one field out of a JSON
 * object string and return a fixed fallback instead of throwing. parseQunList uses getRetCode as a
 * gate before it fills a caller's list with WechatItemInfo records. The location methods walk the
 * province, city and area tree in Consts.LOCATION and match levels on two- and four-character code
 * prefixes.
 */
package com.melnodex.utils;

import com.melnodex.entity.LocationItem;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.widgets.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * Parses the whole string on every call. An invalid document or a missing key both yield "",
	 * and org.json returns non-string values in their string form.
	 */
	public synchronized static String getString(String JSONString,String param) {
		String dataString = "";
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			dataString = jsonObject.getString(param);
		} catch (JSONException e1) {

		}
		return dataString;
	}

	/**
	 * Returns -1 when the text is not a JSON object, or when the key is missing or not numeric. A
	 * real stored -1 therefore looks the same as a failure.
	 */
	public synchronized static int getInt(String JSONString,String param) {
		 int dataint =-1;
			try {
				JSONObject jsonObject = new JSONObject(JSONString);
				dataint = jsonObject.getInt(param);
			} catch (JSONException e1) {

			}
		return dataint;
	}
	
	/**
	 * 获取JSON串的整型值
	 * @param JSONString JSON串
	 * @return 返回json的retcode的值
	 */
	public static int getRetCode(String JSONString){
		// Reads retcode as a string and then parses it, so both 1 and "1" give 1. Any parse
		// failure leaves -1.
		int retCode = -1;
		
		try {
			JSONObject jsonObject = new JSONObject(JSONString);
			String retcode = jsonObject.getString("retcode");
			retCode = Integer.parseInt(retcode);
		} catch (Exception e) {
			
		}
		return retCode;
		
	}
	
	/**
	 * 解析群json串 并添加到列表中
	 * @param JSONString 返回的json串
	 * @param mList 解析出的群信息添加到的列表
	 */
	public static void parseQunList(String JSONString, List<WechatItemInfo> mList) {
		// Only a retcode of exactly 1 is parsed; any other value leaves the list untouched. Items
		// are appended, so the caller's existing entries stay.
		if (JSONHelper.getRetCode(JSONString) == 1) {
			try {
				JSONObject jsonObj = new JSONObject(JSONString);
				JSONArray jsonArray = jsonObj.getJSONArray("list");
				// Every field read below is required. A missing one throws and ends the loop, and
				// the items already added stay in mList.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					WechatItemInfo info = new WechatItemInfo();
					info.setId(json.getString("id"));
					info.setTitle(json.getString("title"));
					info.setImage(json.getString("image"));
					info.setContent(json.getString("content"));
					info.setBarcodeQR(json.getString("barcodeqr"));
					info.setAddress(json.getString("address"));
					info.setWeixincode(json.getString("weixincode"));
					info.setIs_recommend(json.getString("is_recommend"));
					info.setUpdatetime(json.getString("updatetime"));
					info.setCreatetime(json.getString("createtime"));
					info.setLeader_des(json.getString("leader_des"));
					ArrayList<String> flagstemplist = new ArrayList<String>();
					String flagstemp = json.getString("flags");
					// split drops trailing empty strings and never returns null. So "a,b," gives
					// [a, b], while an empty flags string gives one empty element.
					String[] flags = flagstemp.split(",");
					if (flags != null && flags.length > 0) {
						for (String flag : flags) {
							flagstemplist.add(flag);
						}
					}
					info.setFlags(flagstemplist);
					ArrayList<String> friendstemplist = new ArrayList<String>();
					String frinedstemp = json.getString("friends");
					String[] friends = frinedstemp.split(",");
					if (friends != null && friends.length > 0) {
						for (String friend : friends) {
							friendstemplist.add(friend);
						}
					}
					info.setFriends(friendstemplist);
					mList.add(info);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析location.json文件的内容  并以Map的形式保存
	 * @param location
	 */
	public static HashMap<String, String> parseLocation(String location){
		// Flattens provinces and their direct children into one value-to-text map, and a repeated
		// value overwrites the earlier text. A top-level entry without children throws and ends
		// parsing, so the map holds only what was added before that point.
		HashMap<String, String> maplocation = new HashMap<String, String>();
		try {
			JSONArray jsonArray = new JSONArray(location);
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				maplocation.put(jsonObject.getString("value"), jsonObject.getString("text"));
				JSONArray childJsonArray = jsonObject.getJSONArray("children");
				for(int j=0;j<childJsonArray.length();j++){
					JSONObject childJsonObject = childJsonArray.getJSONObject(j);
					maplocation.put(childJsonObject.getString("value"), childJsonObject.getString("text"));
				}
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return maplocation;
	}
	
	/**
	 * 得到省的list
	 * @return
	 */
	public synchronized static List<LocationItem> getProvinces(){
		List<LocationItem> provinceList = new ArrayList<LocationItem>();
		try {
			// Lists every top-level entry in order, including those with one-character values,
			// which getCity and getArea skip.
			JSONArray jsonArray = new JSONArray(Consts.LOCATION);
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String provinceCode = jsonObject.getString("value");
				String name = jsonObject.getString("text");
				LocationItem item = new LocationItem();
				item.setLocationCode(provinceCode);
				item.setName(name);
				provinceList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return provinceList;
	}
	
	/**
	 * 根据省的value值 得到市的list
	 * @param provincenValueString 省的value值
	 * @return
	 */
	public synchronized static List<LocationItem> getCity(String provincenValueString){
		List<LocationItem> cityList = new ArrayList<LocationItem>();
		// Code "1" returns a single item, coded "1" and named 全部, without reading Consts.LOCATION.
		if(provincenValueString.equals("1")){
			LocationItem allcityItem = new LocationItem();
			allcityItem.setLocationCode("1");
			allcityItem.setName("全部");
			cityList.add(allcityItem);
		}else{
			if(Consts.LOCATION == null){
				return null;
			}
			try {
				JSONArray jsonArray = new JSONArray(Consts.LOCATION);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// One-character values are skipped. Other provinces match on their first two
					// characters, so an argument "123400" selects the value that starts with "12".
					// Only the first match's children are listed, and no match gives an empty
					// list.
					if(jsonObject.getString("value").length() == 1){
					}else if(jsonObject.getString("value").substring(0, 2).equals(provincenValueString.substring(0, 2))){
						JSONArray childJsonArray = jsonObject.getJSONArray("children");
						for(int j=0;j<childJsonArray.length();j++){
							JSONObject childJsonObject = childJsonArray.getJSONObject(j);
							String cityValue = childJsonObject.getString("value");
							String cityName = childJsonObject.getString("text");
							LocationItem item = new LocationItem();
							item.setLocationCode(cityValue);
							item.setName(cityName);
							cityList.add(item);
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cityList;
	}
	
	/**
	 * 根据市的value值 得到区域的list
	 * @param cityValueString 市的value值
	 * @return
	 */
	public synchronized static List<LocationItem> getArea(String cityValueString) {
		List<LocationItem> areaList = new ArrayList<LocationItem>();
		// Same "1" shortcut as getCity.
		if(cityValueString.equals("1")){
			LocationItem allareaItem = new LocationItem();
			allareaItem.setLocationCode("1");
			allareaItem.setName("全部");
			areaList.add(allareaItem);
		}else{
			try {
				JSONArray jsonArray = new JSONArray(Consts.LOCATION);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject.getString("value").length() == 1){
					}else if(jsonObject.getString("value").substring(0, 2).equals(cityValueString.substring(0, 2))){
						JSONArray childJsonArray = jsonObject.getJSONArray("children");
						for(int j=0;j<childJsonArray.length();j++){
							JSONObject childJsonObject = childJsonArray.getJSONObject(j);
							if(childJsonObject.getString("value").substring(0, 4).equals(cityValueString.substring(0, 4))){
								JSONArray areaJsonArray = childJsonObject.getJSONArray("children");
								for(int k=0;k<areaJsonArray.length();k++){
									JSONObject areaJsonObject = areaJsonArray.getJSONObject(k);
									String areaValue = areaJsonObject.getString("value");
									String areaName = areaJsonObject.getString("text");
									LocationItem item = new LocationItem();
									item.setLocationCode(areaValue);
									item.setName(areaName);
									areaList.add(item);
								}
								return areaList;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return areaList;
	}


}
