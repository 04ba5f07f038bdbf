package com.velsadex.gdele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.velsadex.gdele.activities.IndexActivity;
import com.velsadex.gdele.activities.ProfileActivity;
import com.velsadex.gdele.util.DownLoadUtils;
import com.velsadex.gdele.util.GlobalParams;
import com.velsadex.gdele.util.SystemParams;
import com.velsadex.gdele.util.UpdateUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Version check, the update dialog, the download and the install on completion. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

	@After
	public void sameVersionAgain() {
		System.clearProperty("campus.android_v");
	}

	private static AlertDialog updateDialog(String version) throws InterruptedException {
		// The version reply arrives asynchronously, and getLatestDialog stays null until a dialog
		// is shown, so the test waits for one.
		await(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("有新版本[" + version + "]可以更新，是否立即更新？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void update(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main looper before the test reads toasts and
		// started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionOffersTheUpdateWhichEnqueuesTheDownload() throws Exception {
		loggedIn();
		ProfileActivity profile = open(ProfileActivity.class);
		profile.findViewById(R.id.setting_version).performClick();
		// With the property unset the reported version equals the shown one, so only a toast
		// appears and no dialog.
		awaitToast("当前已是最新版本");
		assertNull(ShadowAlertDialog.getLatestDialog());

		System.setProperty("campus.android_v", "2.2.0");
		profile.findViewById(R.id.setting_version).performClick();
		update(updateDialog("2.2.0"));
		// Without permission to request package installs, the click shows a toast and opens the
		// unknown-sources settings screen instead of downloading.
		assertEquals("请打开安装未知来源应用的权限", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted(profile).getAction());

		Application app = RuntimeEnvironment.getApplication();
		// Granting install requests, registering the downloads provider package and mounting
		// external storage is what this second attempt needs to reach DownloadManager.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.applicationInfo = new ApplicationInfo();
		downloads.applicationInfo.packageName = downloads.packageName;
		shadowOf(app.getPackageManager()).installPackage(downloads);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The reset makes updateDialog wait for the dialog IndexActivity raises rather than find
		// the earlier one.
		ShadowAlertDialog.reset();
		IndexActivity index = open(IndexActivity.class);
		update(updateDialog("2.2.0"));
		// The app stores the enqueued id here; the request found by it holds the APK URL and
		// 校园水电.apk in the app's external Downloads directory.
		long id = SystemParams.getInstance().getLong("extra_download_id", -1);
		DownloadManager.Request request = shadowOf((DownloadManager) index.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		assertEquals("https://campus-app.example/app/gdele.apk", shadowOf(request).getUri().toString());
		assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "校园水电.apk").getPath(),
				shadowOf(request).getDestination().getPath());
	}

	@Test
	public void completionStartsTheInstallAndAnOldApkIsRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SystemParams.getInstance().setLong("extra_download_id", 7);
		UpdateUtil.registerBroadcast(app);
		// Id 8 does not match the stored 7, so the broadcast starts nothing.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 8L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		shadowOf(Looper.getMainLooper()).idle();
		// The matching id starts an ACTION_VIEW with the APK MIME type and a content URI under the
		// myprovider authority's download path, with the file name percent-encoded.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri uri = install.getData();
		assertEquals("content://com.velsadex.gdele.myprovider/download/" + Uri.encode("校园水电.apk"), uri.toString());

		// The download path is kept in preferences under downloadApk, and removeFile deletes a
		// file written there.
		File apk = new File(GlobalParams.sp.getString("downloadApk", null));
		apk.getParentFile().mkdirs();
		Files.writeString(apk.toPath(), "an older build");
		UpdateUtil.removeFile(app);
		assertFalse(apk.exists());

		// a newer build already downloaded is installed again, not fetched again
		PackageInfo newer = new PackageInfo();
		newer.packageName = app.getPackageName();
		newer.versionCode = 215;
		// The package manager now reports this package name and versionCode 215 for the APK path.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), newer);
		DownloadManager manager = DownLoadUtils.getInstance(app).getDownloadManager();
		// A request enqueued, marked successful and stored as the current id gives downloadApk a
		// finished download; a request count of 1 shows it enqueued nothing more.
		long done = manager.enqueue(new DownloadManager.Request(Uri.parse("https://campus-app.example/app/gdele.apk")));
		shadowOf(shadowOf(manager).getRequest(done)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		SystemParams.getInstance().setLong("extra_download_id", done);
		UpdateUtil.downloadApk(app, "https://campus-app.example/app/gdele.apk", "校园水电版本更新", "校园水电");
		assertEquals(uri, shadowOf(app).getNextStartedActivity().getData());
		assertEquals(1, shadowOf(manager).getRequestCount());
	}
}
