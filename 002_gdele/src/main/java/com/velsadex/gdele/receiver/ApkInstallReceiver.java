/*
 * Reacts to download-complete broadcasts, acting only on the one whose id equals extra_download_id
 * stored through SystemParams, so SystemParams.init must have run.
 */
package com.velsadex.gdele.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.SystemParams;
import com.velsadex.gdele.util.UpdateUtil;

import java.io.File;

/**
 * 更新包下载完成：记下文件路径(供 UpdateUtil.removeFile 清理)并开始安装
 */
public class ApkInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// The -1 check skips broadcasts without an id, which would otherwise match when no id was
		// stored.
		if (downloadId != -1 && downloadId == SystemParams.getInstance().getLong("extra_download_id", -1)) {
			// Matches the path DownLoadUtils.download builds for a destination of 校园水电.
			File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "校园水电.apk");
			GlobalParams.sp.edit().putString("downloadApk", apk.getPath()).commit();
			UpdateUtil.startInstall(context, UpdateUtil.getDownloadPath(context, downloadId));
		}
	}
}
