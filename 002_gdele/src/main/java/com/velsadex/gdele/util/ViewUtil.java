/*
 * Window helpers for a status bar that the page content draws under.
 */
package com.velsadex.gdele.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewUtil {

	/**
	 * 半透明状态栏，内容可延伸到状态栏下
	 */
	public static void setHalfTransparent(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * 设置页面根布局是否为状态栏留出空间
	 */
	public static void setFitSystemWindow(boolean fit, Activity activity) {
		// The first child of the content frame is the layout set by setContentView; before that
		// there is none, and nothing changes.
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (root != null) {
			root.setFitsSystemWindows(fit);
		}
	}
}
