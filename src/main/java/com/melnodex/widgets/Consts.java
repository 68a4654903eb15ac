/*
 * Process-wide region data that MainActivity fills at start-up; it is null until then.
 */
package com.melnodex.widgets;

import java.util.HashMap;

public class Consts {

	/**
	 * location.json的内容，启动时读入
	 */
	public static String LOCATION;

	/**
	 * 地区编码 -> 地区名称
	 */
	public static HashMap<String, String> LOCATION_MAP;
}
