/*
 * Mutable settings for one APK download, read by DMFileDownloadManager.startDownload and
 * DMUpdater.download: remote address, local file name, notification text, allowed networks,
 * roaming and progress polling.
 */
package com.cyvolia.xnpa.services.appupdate;

import android.content.Context;

/**
 * APP升级安装配置
 */
public class DMUpdaterConfig {

    public String fileName = "NEAT.apk";
    public String fileUri;
    public String title;
    public String description;
    public Context relatedApplicationContext;
    /**
     * Polling period in milliseconds; a value of zero or less turns progress polling off.
     */
    public int checkPercentTimeInterval = 100;
    public DMDownloadPercentDelegate downloadPercentDelegate;
    public AllowedNetworkType allowedNetworkTypes = AllowedNetworkType.ALL;
    public boolean isAllowedOverRoaming;

    public DMUpdaterConfig(Context applicationContext) {
        relatedApplicationContext = applicationContext;
    }

    public interface DMDownloadPercentDelegate {

        /**
         * Both values come from int reads of the download row, and totalSize is -1 until the size
         * is known.
         */
        void onDownloadPercentChanged(int bytesSoFar, int totalSize);

    }

    public enum AllowedNetworkType {
        NETWORK_MOBILE, NETWORK_WIFI, ALL
    }

}
