/*
 * Wraps the system DownloadManager as one lazily created instance tied to the application context.
 * Callers can check whether the downloads provider is enabled, send the user to its settings page
 * if not, enqueue an APK download into the app's external Download folder and poll its status by
 * the returned id.
 */
package com.velsadex.gdele.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

/**
 * 系统下载管理器的封装
 */
public class DownLoadUtils {
	private static final String DOWNLOAD_PACKAGE = "com.android.providers.downloads";
	private static DownLoadUtils instance;
	private final Context context;
	private final DownloadManager downloadManager;

	private DownLoadUtils(Context context) {
		this.context = context;
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static DownLoadUtils getInstance(Context context) {
		if (instance == null) {
			// The first call fixes the context and later calls ignore theirs; the application
			// context keeps the instance from holding an Activity.
			instance = new DownLoadUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 下载管理器是否可用(未被停用)
	 */
	public boolean canDownload() {
		try {
			int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PACKAGE);
			// Only the default and explicitly enabled states count; every disabled state returns
			// false.
			return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} catch (IllegalArgumentException e) {
			// Thrown when the downloads package is not installed, which counts as unusable.
			return false;
		}
	}

	/**
	 * 打开下载管理器的设置页，让用户启用它
	 */
	public void skipToDownloadManager() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOAD_PACKAGE));
		// Needed because the context here is the application context, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 下载到应用外部存储的 Download 目录，文件名为 destination + ".apk"
	 *
	 * @return 下载 id
	 */
	public long download(String url, String title, String description, String destination) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(description);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, destination + ".apk");
		return downloadManager.enqueue(request);
	}

	/**
	 * @return DownloadManager.STATUS_*，没有该下载时为 -1
	 */
	public int getDownloadStatus(long downloadId) {
		try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
			// A null cursor or no matching row falls through to -1.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		}
		return -1;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}
}
