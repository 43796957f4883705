/*
 * Wraps the system DownloadManager for APK downloads. startDownload turns a DMUpdaterConfig into a
 * request, enqueues it, optionally starts a timer that polls progress to the config's delegate,
 * and saves the returned id through DMUpdaterUtils so DMUpdater.download and the install receiver
 * can find it later. The status and file queries each look up one download by id and read a single
 * column from the cursor's first row. The DownloadManager service is cached in this lazily created
 * singleton after the first lookup.
 */
package com.cyvolia.xnpa.services.appupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安卓系统下载管理器
 */
@SuppressWarnings("all")
public class DMFileDownloadManager {

    private static DMFileDownloadManager mInstance;
    /**
     * Cached from the first context passed in; contexts passed in later calls are not used once
     * this is set.
     */
    private DownloadManager mDownloadManager;

    private DMFileDownloadManager() {
    }

    public static DMFileDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DMFileDownloadManager();
        }
        return mInstance;
    }

    public DownloadManager getSystemDownloadManager(Context applicationContext) {

        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        return mDownloadManager;
    }

    public long startDownload(final DMUpdaterConfig updaterConfig) {

        DownloadManager downloadManager = getSystemDownloadManager(updaterConfig.relatedApplicationContext);
        // fileUri is the remote address and is passed straight to Uri.parse, so it must be set
        // before this call.
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(updaterConfig.fileUri));
        // The file is saved under the app's external files Downloads directory with the configured
        // fileName.
        req.setDestinationInExternalFilesDir(updaterConfig.relatedApplicationContext, Environment.DIRECTORY_DOWNLOADS, updaterConfig.fileName);
        req.setTitle(updaterConfig.title);
        req.setDescription(updaterConfig.description);
        // Declares the file as an Android package so the installer can recognize it.
        req.setMimeType("application/vnd.android.package-archive");
        switch (updaterConfig.allowedNetworkTypes) {
            case NETWORK_MOBILE:
                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
                break;
            case NETWORK_WIFI:
                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                break;
            case ALL:
            // ALL and any value not matched above allow both mobile and Wi-Fi.
            default:
                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                break;
        }
        req.setAllowedOverRoaming(updaterConfig.isAllowedOverRoaming);
        req.allowScanningByMediaScanner();
        req.setVisibleInDownloadsUi(true);
        // The notification shows during the download and remains after it completes.
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final long downloadID = downloadManager.enqueue(req);
        // Polling starts first, and the id is written to history last, after the enqueue call
        // returns.
        updateDownloadPercent(updaterConfig, downloadID);
        DMUpdaterUtils.saveDownloadIDToHistory(updaterConfig.relatedApplicationContext, downloadID);
        return downloadID;
    }

    public Uri getDownloadFileUri(Context applicationContext, long downloadId) {
        DownloadManager downloadManager = getSystemDownloadManager(applicationContext);
        // Per the DownloadManager contract, this returns null unless the download finished
        // successfully.
        return downloadManager.getUriForDownloadedFile(downloadId);
    }

    public int getDownloadFileStatus(Context applicationContext, long downloadId) {

        // -1 matches DMUpdater.STATUS_UN_FOUND and is returned when no row exists or the read
        // throws.
        int status = -1;
        DownloadManager.Query downloadQuery = (new DownloadManager.Query()).setFilterById(downloadId);
        final DownloadManager downloadManager = getSystemDownloadManager(applicationContext);
        Cursor cursor = downloadManager.query(downloadQuery);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }

        return status;
    }

    private String getDownloadFilePath(Context applicationContext, long downloadId) {
        String filePath = null;

        DownloadManager.Query downloadQuery = (new DownloadManager.Query()).setFilterById(downloadId);
        DownloadManager downloadManager = getSystemDownloadManager(applicationContext);
        Cursor cursor = downloadManager.query(downloadQuery);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Returns the local URI string from the download row, or null if no row
                    // exists.
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cursor.close();
            }
        }

        return filePath;
    }

    private void updateDownloadPercent(final DMUpdaterConfig updaterConfig, final long downloadID) {

        // A non-positive interval or a missing delegate turns progress polling off completely.
        if (updaterConfig.checkPercentTimeInterval <= 0) {
            return;
        }

        if (updaterConfig.downloadPercentDelegate == null) {
            return;
        }

        // Timer runs the task on its own background thread, so the delegate is called off the main
        // thread.
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                DownloadManager.Query downloadQuery = (new DownloadManager.Query()).setFilterById(downloadID);
                DownloadManager downloadManager = getSystemDownloadManager(updaterConfig.relatedApplicationContext);
                Cursor cursor = downloadManager.query(downloadQuery);
                if (cursor != null) {
                    try {
                        // No row means the download is gone, so the task and the timer both stop.
                        if (!cursor.moveToFirst()) {
                            cancel();
                            timer.cancel();
                            return;
                        }
                        // Values are read as int; the system reports a total size of -1 until the
                        // size is known.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        updaterConfig.downloadPercentDelegate.onDownloadPercentChanged(bytesSoFar, totalSize);

                        // Polling stops once the byte count reaches the total or the status
                        // becomes failed or successful; for example, 5000 of 5000 bytes stops it
                        // even before the status row changes.
                        if (bytesSoFar == totalSize || status == DownloadManager.STATUS_FAILED
                                || status == DownloadManager.STATUS_SUCCESSFUL) {
                            cancel();
                            timer.purge();
                            timer.cancel();
                        }
                    } catch (Exception e) {
                        cancel();
                        timer.cancel();
                    } finally {
                        cursor.close();
                    }
                }
            }
        };

        // The first poll runs immediately, then every interval milliseconds; the default of 100
        // gives ten polls per second.
        timer.schedule(timerTask, 0, updaterConfig.checkPercentTimeInterval);
    }

}
