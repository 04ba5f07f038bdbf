/*
 * Opens the private preferences file named gdele and offers typed reads and writes on it; init
 * must run before getInstance or GlobalParams.sp are used.
 */
package com.velsadex.gdele.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统参数存储，与 GlobalParams.sp 为同一份 SharedPreferences
 */
public class SystemParams {
	private static SystemParams instance;
	private final SharedPreferences sp;

	private SystemParams(Context context) {
		sp = context.getSharedPreferences("gdele", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Each init call replaces the instance and repoints GlobalParams.sp.
		instance = new SystemParams(context);
		GlobalParams.sp = instance.sp;
	}

	public static SystemParams getInstance() {
		return instance;
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		// commit writes synchronously before returning.
		sp.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}
