/*
 * Drives the in-app update in two steps. checkUpdate shows a loading view, sends the current
 * version and OS type to the version endpoint through a WebTask, then reports either an update URL
 * or nothing to the delegate, which is also kept for DMUpdaterUtils' install callback. download
 * reads the status of the download id saved in history and chooses between starting a new
 * download, installing an already downloaded newer APK, or leaving an in-progress download alone.
 * DMFileDownloadManager does the enqueueing and polling, while DMUpdaterUtils handles version
 * comparison and installation.
 */
package com.cyvolia.xnpa.services.appupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.services.taskservice.TaskControl;

import org.json.JSONObject;

/**
 * APP内部更新管理类
 */
public class DMUpdater {

    /**
     * Equals the -1 that getDownloadFileStatus returns when no row exists for the id.
     */
    public static final int STATUS_UN_FOUND = -1;
    private static DMUpdater mInstance;
    private final String URL_APP_UPDATE = "/api/sys/ver";
    /**
     * Replaced on every checkUpdate call and read by DMUpdaterUtils once an install starts.
     */
    private DMUpdateDelegate mUpdateDelegate;

    private DMUpdater() {
    }

    public static synchronized DMUpdater getInstance() {
        if (mInstance == null) {
            mInstance = new DMUpdater();
        }
        return mInstance;
    }

    public DMUpdateDelegate getUpdateDelegate() {
        return mUpdateDelegate;
    }

    public void checkUpdate(final Context applicationContext, final String version,
                            final DMUpdateDelegate delegate) {

        // Stored before the request starts, so the install callbacks reach the delegate from the
        // latest check.
        mUpdateDelegate = delegate;
        WebTask webTask = new WebTask() {

            MyLoading myLoading;
            WebHttpGetReq req;

            @Override
            public void run() throws Exception {

                // Every exit of onSuccess and onFailure hides this view before calling the
                // delegate.
                myLoading = MyLoading.show(applicationContext,false, 30000);
                req = new WebHttpGetReq();

                req.setReqParam("ver", version);
                req.setReqParam("osType", "1");   //1表示Android

                req.get(URL_APP_UPDATE, null, null);
            }

            @Override
            public void onSuccess() {
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                // Checks run in order: format first, then the OK result; each failure ends in
                // onNothingHappend.
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(applicationContext, jsonObject)) {
                    myLoading.hide();
                    delegate.onNothingHappend();
                    return;
                }

                if (!WebHttpResponseParser.globalCheckResponseJsonOK(applicationContext, jsonObject)) {
                    // The server's err_msg is shown in a dialog only when the token and server
                    // checks both pass; otherwise the failure is silent.
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(applicationContext, jsonObject)
                            && WebHttpResponseParser.globalCheckResponseJsonServer(applicationContext, jsonObject)) {
                        jsonObject.optInt("err_code", -1);
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(applicationContext, errMsg);
                        myLoading.hide();
                        delegate.onNothingHappend();
                    } else {
                        myLoading.hide();
                        delegate.onNothingHappend();
                    }
                    return;
                }

                JSONObject data = jsonObject.optJSONObject("data");
                // A successful reply without a data object is treated the same as no update.
                if (data == null) {
                    myLoading.hide();
                    delegate.onNothingHappend();

                    return;
                }

                // A missing or empty url means no update; any other value is passed on as the
                // download address.
                String url = data.optString("url", "");
                myLoading.hide();
                if (TextUtils.isEmpty(url)) {
                    delegate.onNothingHappend();
                } else {
                    delegate.onUpdateAvaliable(url);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure is reported the same way as having no update.
                myLoading.hide();
                delegate.onNothingHappend();
            }
        };

        WebTaskHelper.getInstance().execute(webTask);

    }

    public void download(DMUpdaterConfig updaterConfig) {

        // If the downloads provider is disabled, its settings page opens and this call stops
        // without downloading.
        if (!DMUpdaterUtils.checkIfDownloadManagerAvailable(updaterConfig.relatedApplicationContext)) {
            DMUpdaterUtils.showDownloadSettingPage(updaterConfig.relatedApplicationContext);
            return;
        }

        /*check if already downloaded*/
        long localDownloadID = DMUpdaterUtils.getLocalDownloadIDFromHistory(updaterConfig.relatedApplicationContext);
        // -1 means no download id has been saved yet.
        if (localDownloadID != -1) {
            DMFileDownloadManager dMUpdateDownloadManager = DMFileDownloadManager.getInstance();
            int status = dMUpdateDownloadManager.getDownloadFileStatus(updaterConfig.relatedApplicationContext, localDownloadID);
            Uri fileUri;
            switch (status) {
                // The system no longer knows the saved id, so a fresh download starts.
                case STATUS_UN_FOUND:
                    // do download
                    DMFileDownloadManager.getInstance().startDownload(updaterConfig);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    try {
                        fileUri = dMUpdateDownloadManager.getDownloadFileUri(updaterConfig.relatedApplicationContext, localDownloadID);
                        if (fileUri != null) {
                            // compare is true only for the same package with a higher versionCode;
                            // for example, an APK at 12 over an installed 11 is true, while 11
                            // over 11 is false.
                            boolean result = DMUpdaterUtils.compare(updaterConfig.relatedApplicationContext, fileUri.getPath());
                            if (result) {
                                // The broadcast is sent before the installer is launched.
                                TaskControl.sendBroadcastForLocalApkAvaliable(updaterConfig.relatedApplicationContext);
                                DMUpdaterUtils.startInstallUsingLocalApk(updaterConfig.relatedApplicationContext, fileUri);
                                return;
                            } else {
                                // remove apk and download again
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    DownloadManager downloadManager = dMUpdateDownloadManager.getSystemDownloadManager(updaterConfig.relatedApplicationContext);
                                    // The stale entry is removed before the new download starts.
                                    downloadManager.remove(localDownloadID);
                                }
                            }
                        }
                        // download again
                        DMFileDownloadManager.getInstance().startDownload(updaterConfig);
                    } catch (Exception e) {
                        // An exception here is only logged and no download is started.
                        Log.e("异常",e.toString());
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    // download again
                    DMFileDownloadManager.getInstance().startDownload(updaterConfig);
                    break;
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                // Paused, pending, running and any other status leave the existing download
                // untouched.
                default:
                    // do nothing
                    return;
            }
        } else {
            DMFileDownloadManager.getInstance().startDownload(updaterConfig);
        }

    }

    /**
     * onUpdateAvaliable receives the server URL, onNothingHappend covers every outcome without an
     * update, and onStartInstallCallback fires after an install activity is requested.
     */
    public interface DMUpdateDelegate {
        void onUpdateAvaliable(String url);

        void onNothingHappend();

        void onStartInstallCallback();
    }

}
