/*
 * Checks the server for the newest Android version, asks the user whether to update, then
 * downloads and installs the APK through the system DownloadManager. checkServerVersion reports
 * the version to the caller's Handler, and showUpdateDialog checks the install-unknown-apps
 * permission before it hands off to downloadApk. The DownloadManager id is kept in SystemParams
 * under extra_download_id, so a later call can reuse a finished download, restart a failed one or
 * leave a running one alone. A finished archive is installed only when its versionCode is higher
 * than the installed app's. registerBroadcast makes ApkInstallReceiver hear download completion,
 * and unregisterBroadcast undoes that registration.
 */
package com.velsadex.gdele.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velsadex.gdele.R;
import com.velsadex.gdele.receiver.ApkInstallReceiver;

import java.io.File;

import org.json.JSONObject;

/**
 * 版本更新检测安装工具类
 *
 */
public class UpdateUtil {
    //检测版本返回结果
    public static final int UPDATE_RES_ERROR = 1024;
    public static final int UPDATE_RES_SUCCESS = 1025;
    /**
     * One receiver reference is shared by registerBroadcast and unregisterBroadcast, and a second
     * registerBroadcast call replaces it.
     */
    private static ApkInstallReceiver apkInstallReceiver;
    /**
     * Starts as true and is rewritten only on Android O and later, from canRequestPackageInstalls,
     * each time the user taps the update button.
     */
    private static boolean haveInstallPermission = true;

    //检测版本是否需要更新
    public static void checkServerVersion(final Handler handler) {
        // A failure sends UPDATE_RES_ERROR with the library's error text in obj, and a success
        // sends UPDATE_RES_SUCCESS with the version string, so the handler has to branch on what
        // before it reads obj.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST
                , "https://campus-app.example/app/appinfo.xs",
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Message message = new Message();
                        message.what = UPDATE_RES_ERROR;
                        message.obj = s;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Message message = new Message();
                        message.what = UPDATE_RES_SUCCESS;
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Expects a body shaped like {"data":{"android_v":"..."}}, and a
                            // missing key or malformed JSON throws into the catch below.
                            String version = jsonObject.getJSONObject("data").getString("android_v");
                            message.obj = version;
                        } catch (Exception e) {
                            // A parse failure still reports success, with this fixed version
                            // string in place of an error.
                            message.obj = "2.1.4";
                        }
                        handler.sendMessage(message);
                    }
                });
    }

    //提示用户去更新版本
    public static void showUpdateDialog(final Context context, String version) {
        // The positive button goes on to download or install, and the negative button does nothing
        // beyond closing the dialog.
        AlertDialog.Builder alterDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        alterDialog.setMessage("有新版本[" + version + "]可以更新，是否立即更新？");
        alterDialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {// 设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //下载apk，并安装
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without the permission the user is sent to this package's unknown-sources
                    // settings page and the click ends there, so no download starts until the user
                    // taps update again.
                    haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) {//没有权限
                        Toast.makeText(context, "请打开安装未知来源应用的权限", Toast.LENGTH_LONG).show();
                        Uri packageUri = Uri.parse("package:com.velsadex.gdele");
                        Intent permissionIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                        context.startActivity(permissionIntent);
                        return;
                    }
                }
                Toast.makeText(context, "正在下载....", Toast.LENGTH_LONG).show();
                // When canDownload is false, skipToDownloadManager is called and no download is
                // queued.
                if (DownLoadUtils.getInstance(context).canDownload())
                    downloadApk(context, "https://campus-app.example/app/gdele.apk", "校园水电版本更新", "校园水电");
                else
                    DownLoadUtils.getInstance(context).skipToDownloadManager();
            }
        });

        alterDialog.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {// 设置取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击取消按钮,跳过下载
            }
        });
        alterDialog.create().show();
    }

    /**
     * 下载升级的最新版本apk，检测此版本是否已经下载过，没有下载则会进行下载，并安装
     *
     * @param context     上下文
     * @param url         下载地址
     * @param title       notification 下载时的标题
     * @param destination 文件放置的目标相对位置，如：校园水电
     */
    public static void downloadApk(Context context, String url, String title, String destination) {
        // 检测是否有已经下载的最新版本,如有，弹出安装，否则下载完成后安装
        long downloadId = SystemParams.getInstance().getLong("extra_download_id", -1);
        // -1 is the default returned when no download id was ever stored, so that case counts as a
        // first download.
        if (downloadId != -1) {
            DownLoadUtils downLoadUtils = DownLoadUtils.getInstance(context);
            int status = downLoadUtils.getDownloadStatus(downloadId);
            // For example, if a finished download has versionCode 21 and 20 is installed, it is
            // installed directly; if it has 20 or lower, its DownloadManager entry is removed and
            // a fresh download begins.
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                Uri uri = getDownloadPath(context, downloadId);
                // 找到文件，判断是否是最新版本，如果是最新版本，则弹出安装界面
                if (uri != null) {
                    // The version check reads destination + ".apk" in the app's external Downloads
                    // directory, not the resolved uri, so it depends on the download having been
                    // saved under that name.
                    File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), destination + ".apk");
                    if (compare(getApkInfo(context, apk.getPath()), context)) {
                        startInstall(context, uri);
                        return;
                    } else {
                        downLoadUtils.getDownloadManager().remove(downloadId);
                    }
                }
                // 没找到文件或不是最新版本，重新下载
                start(context, url, title, destination);
            } else if (DownloadManager.STATUS_FAILED == status) {
                start(context, url, title, destination);
            } else {
                // Pending, running and paused downloads land here, and nothing new is queued, so
                // no second download is started.
                Log.d(context.getPackageName(), "apk is already downloading");
            }
        }
        // 第一次进行下载
        else {
            start(context, url, title, destination);
        }
    }

    //判断手机是否安装SD卡
    private static boolean hasSDKCard() {
        // True only when primary external storage is mounted read-write; a read-only mount fails
        // this check.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 注册接收下载完成广播
     *
     * @param context 上下文
     */
    public static void registerBroadcast(Context context) {
        // The filter matches DownloadManager completion broadcasts in general, so any check of
        // which download finished is left to the receiver.
        apkInstallReceiver = new ApkInstallReceiver();
        context.registerReceiver(apkInstallReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 取消接收下载完成广播
     *
     * @param context 上下文
     */
    public static void unregisterBroadcast(Context context) {
        // Skips the call when registerBroadcast never ran, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (apkInstallReceiver != null)
            context.unregisterReceiver(apkInstallReceiver);
    }

    /**
     * 安装应用
     *
     * @param context 上下文
     * @param uri     apk文件Uri
     */
    public static void startInstall(Context context, Uri uri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // From Android N the uri is a FileProvider content uri, so the installer needs a read
        // grant to open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK allows starting the installer from a context that is not an Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    /**
     * 获取未安装的 apk 信息
     *
     * @param context     上下文
     * @param unInstalled 未安装的 apk 文件路径
     * @return apk 信息，解析失败时为 null
     */
    private static PackageInfo getApkInfo(Context context, String unInstalled) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file is missing or cannot be parsed as an APK, and compare treats
        // null as not newer.
        return pm.getPackageArchiveInfo(unInstalled, PackageManager.GET_ACTIVITIES);
    }

    /**
     * 比较版本号是否新的版本号
     *
     * @param unApk   未安装 apk 信息
     * @param context 上下文
     * @return true 表示未安装apk版本号大，false 表示不相等或小于已安装版本
     */
    private static boolean compare(PackageInfo unApk, Context context) {
        if (unApk == null) return false;

        String localPackage = context.getPackageName();
        // An archive whose package name differs from this app's never counts as newer.
        if (localPackage.equals(unApk.packageName)) {
            // 获取当前已安装版本号
            try {
                PackageInfo localPackInfo = context.getPackageManager().getPackageInfo(
                        localPackage, 0);
                // 获取待安装版本号
                int currentCode = localPackInfo.versionCode;
                int lastCode = unApk.versionCode;
                // For example, installed versionCode 20 and archive versionCode 21 return true,
                // while equal codes fall through to false.
                if (lastCode > currentCode) return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除apk
     *
     * @param context 上下文
     */
    public static void removeFile(Context context) {
        // The path comes from the downloadApk key in SystemParams, and nothing happens when that
        // key is unset or the file no longer exists.
        String apkPath = SystemParams.getInstance().getString("downloadApk", null);
        if (apkPath != null) {
            File file = new File(apkPath);
            if (file.exists()) {
                PackageInfo info = getApkInfo(context, apkPath);
                // Deletes the archive only when it is not newer than the installed app, which
                // includes unparseable files and other packages, so a newer update still waiting
                // to be installed is kept.
                if (!compare(info, context)) {
                    file.delete();
                    Log.e("----", "已删除");
                }
            }
        }
    }

    /**
     * 下载开始进行下载
     *
     * @param context     上下文
     * @param url         下载地址
     * @param title       下载信息标题
     * @param destination 下载到本地的路径，如：校园水电
     */
    private static void start(Context context, String url, String title, String destination) {
        // Without mounted storage only the toast is shown, and the stored id is left unchanged.
        if (hasSDKCard()) {
            long downloadId = DownLoadUtils.getInstance(context).download(url, title, "下载完成后点击打开", destination);
            // Storing the id lets downloadApk look up this download's status on its next call.
            SystemParams.getInstance().setLong("extra_download_id", downloadId);
        } else
            Toast.makeText(context, "手机未安装SD卡，下载失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 获取下载完成后的apk路径，适配7.0及以上与7.0以下
     */
    public static Uri getDownloadPath(Context context, long downloadId) {
        // Below M the DownloadManager supplies the uri directly, from M up to N a file uri is
        // built from the download's local path, and from N on a FileProvider uri is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            return dManager.getUriForDownloadedFile(downloadId);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File file = queryDownloadedApk(context, downloadId);
            return Uri.fromFile(file);
        } else {
            // This branch ignores downloadId and points at the fixed file 校园水电.apk, so it matches
            // downloadApk's file only when destination is 校园水电; the authority string must equal
            // the provider declared in the manifest.
            File apkFile = new File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "校园水电.apk");
            return FileProvider.getUriForFile(context,
                    "com.velsadex.gdele.myprovider", apkFile);
        }
    }

    /**
     * 查询下载好的本地apk文件,版本小于7.0(24)使用
     */
    private static File queryDownloadedApk(Context context, long downloadId) {
        // Returns null when the id has no row, the local uri column is empty, or the query throws,
        // and the finally block closes the cursor whenever one was returned.
        File targetApkFile = null;
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cur = null;
        query.setFilterById(downloadId);
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            cur = downloadManager.query(query);
            if (cur != null && cur.moveToFirst()) {
                String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(uriString)) {
                    targetApkFile = new File(Uri.parse(uriString).getPath());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return targetApkFile;
    }

}
