/*
 * Shows text as a short Toast in the given context.
 */
package com.velsadex.gdele.util;

import android.content.Context;
import android.widget.Toast;

public class MyWindowManager {

	/**
	 * 显示提示信息
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
