/*
 * Runs SystemParams.init once when the application process starts, before any activity.
 */
package com.velsadex.gdele;

import android.app.Application;

import com.velsadex.gdele.util.SystemParams;

/**
 * 
 * 程序运行处
 * 
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		SystemParams.init(this);
	}


}
