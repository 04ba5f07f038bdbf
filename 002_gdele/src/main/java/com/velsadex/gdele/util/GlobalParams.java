/*
 * Static SharedPreferences handle, null until SystemParams.init assigns it.
 */
package com.velsadex.gdele.util;

import android.content.SharedPreferences;

/**
 * 全局参数：登录用户与房间信息的存储，由 SystemParams.init 设置
 */
public class GlobalParams {
	public static SharedPreferences sp;
}
