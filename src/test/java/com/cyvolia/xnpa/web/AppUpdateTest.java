/*
 * Covers the app update. The server side is given a newer version with its bytes, and the app
 * offers it at start or from the settings. Once accepted, the app queues a request with the system
 * DownloadManager, shows progress, and sends an install intent for the file through its
 * FileProvider. freshUpdater clears the updater's static singletons before each test, so nothing
 * of an earlier run remains. After the offer is accepted, download and then assertInstalls must be
 * called in that order.
 */
package com.cyvolia.xnpa.web;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingActivity;
import com.cyvolia.xnpa.services.appupdate.DMFileDownloadManager;
import com.cyvolia.xnpa.services.appupdate.DMSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app update, offered at the start and from the settings; the host's Downloads app fetches it. */
public class AppUpdateTest extends UserTestBase {

    /**
     * The served APK's bytes; comparing them with the downloaded file proves the fetched content
     * is what the install intent points to.
     */
    private static final byte[] APK = "APK 1.1.0".getBytes(StandardCharsets.UTF_8);

    @Before
    public void freshUpdater() {
        // The updater's singletons hold the last process's download manager and settings.
        ReflectionHelpers.setStaticField(DMFileDownloadManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DMSpUtils.class, "mInstance", null);
    }

    @Test
    public void theStartOffersTheNewVersionDownloadsAndInstallsIt() throws IOException {
        store.setLatestVersion("1.1.0", APK);
        privacyAgreedBefore();
        host.launch();
        host.waitUntil("update offered", () -> AppHost.shows("检测到新版本，是否立即更新？"));
        host.clickText("确定");

        download();
        try {
            // At start the installer is opened by exiting the app, seen as ExitCalled with status
            // 0; from the settings the same second passes without an exit.
            host.advance(1000);
            fail("the app did not exit for the installer");
        } catch (AppHost.ExitCalled e) {
            assertEquals(0, e.status);
        }
        host.settle();
        assertInstalls();
    }

    @Test
    public void declinedAtTheStartTheAppGoesOn() {
        store.setLatestVersion("1.1.0", APK);
        privacyAgreedBefore();
        host.launch();
        host.waitUntil("update offered", () -> AppHost.shows("检测到新版本，是否立即更新？"));
        host.clickText("取消");
        // Cancelling lets the start go on: after the advance the main screen must appear, and no
        // download request may have been queued.
        host.advance(2100);
        host.waitFor(MainSelectActivity.class);
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void settingsSayThereIsNoUpdateOrDownloadAndInstallTheNewOne() throws IOException {
        openSettings();
        host.click(R.id.web_user_setting_check_update_zone);
        // With no newer version on the server side, the check answers that the app is current.
        host.waitUntil("answer", () -> AppHost.shows("当前已是最新版本"));
        host.clickText("确定");

        store.setLatestVersion("1.1.0", APK);
        host.click(R.id.web_user_setting_check_update_zone);
        host.waitUntil("update offered", () -> AppHost.shows("检测到新版本，是否立即更新？"));
        host.clickText("确定");
        download();
        host.advance(1000);

        assertInstalls();
        host.top(WebUserSettingActivity.class);
        // After the install intent, the progress dialog showing the update title is gone.
        assertFalse(AppHost.shows("版本更新"));
    }

    // ------------------------------------------------------------ the host's Downloads app

    private DownloadManager downloadManager() {
        return (DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The download the app asked for, fetched by the Downloads app a tenth of it (at least a byte)
     * each 100 ms, and shown in the app's progress dialog while it runs.
     */
    private void download() {
        // Exactly one download request must have been queued.
        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
        assertTrue(AppHost.shows("版本更新"));
        // APK is 9 bytes, and a tenth of that is under one byte, so each 100 ms step fetches one
        // byte; after 300 ms that is 3 of 9, shown as 33%.
        host.advance(300);
        host.waitUntil("progress", () -> AppHost.shows("正在下载新版本:33%"));
    }

    /** The installer was asked to open the downloaded file, the server's APK, through the FileProvider. */
    private void assertInstalls() throws IOException {
        Intent install = host.lastOutside();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyvolia.xnpa.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI's path begins with /downloads/, which corresponds to the Download folder
        // under the app's external files directory; the file there must hold APK's bytes.
        File apk = new File(host.app().getExternalFilesDir(null), install.getData().getPath().replace("/downloads/", "Download/"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }
}
