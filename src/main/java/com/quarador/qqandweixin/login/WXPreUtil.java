/*
 * Stores and reads single strings in a named shared preferences file opened with the caller's
 * mode; the setter uses apply, so it returns before the data reaches disk.
 */
package com.quarador.qqandweixin.login;

import android.content.Context;

public class WXPreUtil {
	
	public static void setPrefString(String spName, int mode, Context context, String key, String value) {
		context.getSharedPreferences(spName, mode).edit().putString(key, value).apply();
	}
	
	public static String getPrefString(String spName, int mode, Context context, String key, String defValue) {
		return context.getSharedPreferences(spName, mode).getString(key, defValue);
	}
}
