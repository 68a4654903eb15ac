/*
 * Checks a whole string against the phone-number pattern; null gives false.
 */
package com.melnodex.utils;

import java.util.regex.Pattern;

public class PhoneNumUtil {

	/**
	 * 中国大陆手机号：1开头，第二位3-9，共11位
	 */
	public static boolean isPhoneNum(String phoneNum) {
		return phoneNum != null && Pattern.matches("1[3-9]\\d{9}", phoneNum);
	}
}
