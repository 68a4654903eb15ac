/*
 * Reads and writes single string or int values in a named private preferences file. The getters
 * fall back to "" and 0 for absent keys. The setters write with commit(), which blocks until the
 * value is stored and returns whether the write succeeded.
 */
package com.melnodex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	public static String getStirng(Context context,String SharedName,String key){
		SharedPreferences sp=context.getSharedPreferences(
				SharedName, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
	public static boolean setStirng(Context context,String SharedName,String key,String value){
		SharedPreferences sp=context.getSharedPreferences(
				SharedName, Context.MODE_PRIVATE);
		return sp.edit().putString(key, value).commit();
	}
	
	public static int getInt(Context context,String SharedName,String key){
		SharedPreferences sp=context.getSharedPreferences(
				SharedName, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	
	public static boolean setInt(Context context,String SharedName,String key,int value){
		SharedPreferences sp=context.getSharedPreferences(
				SharedName, Context.MODE_PRIVATE);
		return sp.edit().putInt(key, value).commit();
	}
}
