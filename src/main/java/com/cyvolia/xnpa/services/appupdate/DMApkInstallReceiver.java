/*
 * Handles system download broadcasts for the app update. When a download completes and its id
 * equals the id saved in history, installation of the downloaded APK starts; a click on the
 * download notification opens the system downloads list. register adds both actions to a filter
 * built once and reused, and unregister swallows the exception thrown when the receiver is not
 * registered.
 */
package com.cyvolia.xnpa.services.appupdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 下载完成后，系统会发出广播，用于自动安装。
 */
public class DMApkInstallReceiver extends BroadcastReceiver {

    /**
     * Created lazily by getInstance, which does no locking.
     */
    private static DMApkInstallReceiver mInstance;
    private IntentFilter mIntentFilter;

    private DMApkInstallReceiver() {
    }

    public static DMApkInstallReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new DMApkInstallReceiver();
        }
        return mInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
            // -1 is used when the extra is missing; if no id was ever saved, the history lookup is
            // also -1, so the two still compare equal.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long localDownloadId = DMUpdaterUtils.getLocalDownloadIDFromHistory(context);
            // Completions of any other download id are ignored.
            if (downloadId == localDownloadId) {
                DMUpdaterUtils.startInstallUsingDownloadedApk(context, downloadId);
            }
        }
        else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())){
            Intent download = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK is required because a receiver's context is not an activity.
            download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(download);
        }
    }
    
    public void register(Context context){

        if (mIntentFilter == null){
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            mIntentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        }
        // The same filter instance is reused on every registration.
        context.registerReceiver(this, mIntentFilter);

    }

    public void unregister(Context context){

        try {
            context.unregisterReceiver(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

}
