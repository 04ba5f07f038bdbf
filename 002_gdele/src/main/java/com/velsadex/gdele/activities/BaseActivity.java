/*
 * Base class for the app's screens; setStateBarStyle must run after setContentView, because
 * ViewUtil reads the root view that call installs.
 */
package com.velsadex.gdele.activities;

import android.app.Activity;

import com.velsadex.gdele.util.ViewUtil;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 沉浸式状态栏：页面头部延伸到半透明的状态栏下
	 */
	protected void setStateBarStyle(Activity activity) {
		ViewUtil.setHalfTransparent(activity);
		ViewUtil.setFitSystemWindow(false, activity);
	}
}
