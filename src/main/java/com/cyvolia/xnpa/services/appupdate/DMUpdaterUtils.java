/*
 * Static helpers used by DMUpdater, DMFileDownloadManager and DMApkInstallReceiver. They save and
 * read the current download id under one DMSpUtils key, with -1 meaning none. They also check
 * whether the system downloads provider is enabled and open its settings page when it is not,
 * compare a downloaded APK's package and versionCode with the installed app, and start the package
 * installer from a given URI or from the file of the saved successful download. Both install paths
 * notify DMUpdater's stored delegate after requesting the installer.
 */
package com.cyvolia.xnpa.services.appupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.cyvolia.xnpa.supports.Utils;

import java.io.File;

@SuppressWarnings("all")
public class DMUpdaterUtils {

    /**
     * One key is shared by saveDownloadIDToHistory, getLocalDownloadIDFromHistory and
     * queryDownloadedApk.
     */
    private static final String KEY_DOWNLOAD_ID = "downloadID";

    /**
     * 启动安装
     *
     * @param applicationContext 上下文
     */
    public static void startInstallUsingLocalApk(Context applicationContext, Uri uri) {
        // Uses the URI exactly as given, without the read-permission grant flag that
        // startInstallUsingDownloadedApk adds.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
        DMUpdater.DMUpdateDelegate updateDelegate = DMUpdater.getInstance().getUpdateDelegate();
        if (updateDelegate != null) {
            // The callback means the installer activity was requested, not that installation
            // finished.
            updateDelegate.onStartInstallCallback();
        }
    }

    public static void startInstallUsingDownloadedApk(Context applicationContext, long downloadID) {
        // The file is found from the id saved in history; null means no successful download row or
        // no local URI.
        File downloadedApk = queryDownloadedApk(applicationContext);
        if (downloadedApk != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(applicationContext, "com.cyvolia.xnpa.provider", downloadedApk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                uri = Uri.fromFile(downloadedApk);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            applicationContext.startActivity(intent);
        }
        // The delegate is notified even when no downloaded file was found.
        DMUpdater.DMUpdateDelegate updateDelegate = DMUpdater.getInstance().getUpdateDelegate();
        if (updateDelegate != null) {
            updateDelegate.onStartInstallCallback();
        }
    }

    /**
     * 根据版本号的比较，自动判断是否需要升级APP
     *
     * @param applicationContext 上下文
     * @param apkPath            apk目录
     * @return true为需要升级，反之为不用升级
     */
    public static boolean compare(Context applicationContext, String apkPath) {
        PackageInfo info = getApkInfo(applicationContext, apkPath);
        // An APK that cannot be parsed is treated as not newer.
        if (info == null) {
            return false;
        }

        String packageName = applicationContext.getPackageName();
        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(packageName, 0);
            return info.packageName.equals(packageName) && info.versionCode > packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 查看是否有这个下载管理器
     *
     * @param applicationContext 上下文
     * @return true为有这个管理器，反之为没有这个管理器
     */
    public static boolean checkIfDownloadManagerAvailable(final Context applicationContext) {
        try {
            // Only the three disabled states count as unavailable; an exception, such as the
            // package being absent, also returns false.
            int state = applicationContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * 显示这个下载管理器
     *
     * @param applicationContext 上下文
     */
    public static void showDownloadSettingPage(Context applicationContext) {
        // Below Gingerbread the method returns without opening anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        final String downloadsPackageName = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + downloadsPackageName));
        // The settings page starts only when Utils.checkIfIntentAvailable returns true.
        if (Utils.checkIfIntentAvailable(applicationContext, intent)) {
            applicationContext.startActivity(intent);
        }
    }

    public static long getLocalDownloadIDFromHistory(Context applicationContext) {
        // Returns -1 when no id has been saved.
        return DMSpUtils.getInstance(applicationContext).getLong(KEY_DOWNLOAD_ID, -1L);
    }

    public static void saveDownloadIDToHistory(Context applicationContext, long downloadID) {
        // Overwrites any earlier id, so only the latest download is tracked.
        DMSpUtils.getInstance(applicationContext).putLong(KEY_DOWNLOAD_ID, downloadID);
    }

    private static PackageInfo getApkInfo(Context applicationContext, String apkPath) {
        PackageManager pm = applicationContext.getPackageManager();
        // Returns null when the file cannot be parsed as a package archive.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info;
        }

        return null;
    }

    private static File queryDownloadedApk(Context applicationContext) {
        File targetApkFile = null;
        DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = DMSpUtils.getInstance(applicationContext).getLong(KEY_DOWNLOAD_ID, -1L);
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Filtering by both id and successful status means only a finished download produces a
            // file.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // The local URI is reduced to a filesystem path through Uri.getPath.
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }

        return targetApkFile;
    }

}
