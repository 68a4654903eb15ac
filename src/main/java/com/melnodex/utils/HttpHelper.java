/*
 * Sends form-encoded POST requests and returns the response body as text. The call blocks until
 * the reply arrives, so callers run it on a worker thread, as WXEntryActivity does. getCodeJson
 * wraps getJSONString with a single tel field.
 */
package com.melnodex.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * 以表单形式(UTF-8)提交参数
	 * @return 返回的内容，失败时为""
	 */
	public static String getJSONString(HttpPost httpPost, List<NameValuePair> params) {
		// Any exception, whether from encoding, the network or reading the body, leaves this empty
		// string as the result; an empty reply body gives the same value.
		String result = "";
		try {
			// The parameters are sent as UTF-8 and the reply is decoded as UTF-8, so Chinese
			// values survive in both directions.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取手机验证码
	 * @param tel 手机号
	 * @param url 获取验证码的地址
	 */
	public static String getCodeJson(String tel, String url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		return getJSONString(new HttpPost(url), params);
	}
}
