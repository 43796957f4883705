package com.cyvolia.xnpa.web;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingActivity;
import com.cyvolia.xnpa.services.appupdate.DMFileDownloadManager;
import com.cyvolia.xnpa.services.appupdate.DMSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J2: the app update, offered at the start and from the settings. */
@Config(shadows = AppUpdateTest.HostDownloads.class)
public class AppUpdateTest extends UserTestBase {

    private static final byte[] APK = "APK 1.1.0".getBytes(StandardCharsets.UTF_8);

    /**
     * The host's download manager, on Robolectric's: the size is unknown (-1) until the server
     * answers, and the cursor gives the sizes as int too, as a device's does.
     */
    @Implements(DownloadManager.class)
    public static class HostDownloads extends ShadowDownloadManager {
        static long lastId;

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            lastId = super.enqueue(request);
            shadowOf(request).setTotalSize(-1);
            return lastId;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    @Before
    public void giveDownloads() {
        // The updater's singletons hold the last process's download manager and settings.
        ReflectionHelpers.setStaticField(DMFileDownloadManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DMSpUtils.class, "mInstance", null);
        // The system's Downloads app, which the updater looks for.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(host.app().getPackageManager()).installPackage(downloads);
    }

    @Test
    public void theStartOffersTheNewVersionDownloadsAndInstallsIt() throws IOException {
        store.setLatestVersion("1.1.0", APK);
        privacyAgreedBefore();
        host.launch();
        host.waitUntil("update offered", () -> AppHost.shows("检测到新版本，是否立即更新？"));
        host.clickText("确定");

        DownloadManager.Request request = download();
        try {
            finish(request);
            fail("the app did not exit for the installer");
        } catch (ExitCalled e) {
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
        host.advance(2100);
        host.waitFor(MainSelectActivity.class);
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void settingsSayThereIsNoUpdateOrDownloadAndInstallTheNewOne() throws IOException {
        openSettings();
        host.click(R.id.web_user_setting_check_update_zone);
        host.waitUntil("answer", () -> AppHost.shows("当前已是最新版本"));
        host.clickText("确定");

        store.setLatestVersion("1.1.0", APK);
        host.click(R.id.web_user_setting_check_update_zone);
        host.waitUntil("update offered", () -> AppHost.shows("检测到新版本，是否立即更新？"));
        host.clickText("确定");
        finish(download());

        assertInstalls();
        host.top(WebUserSettingActivity.class);
        assertFalse(AppHost.shows("版本更新"));
    }

    // ------------------------------------------------------------ the host's download manager

    private DownloadManager downloadManager() {
        return (DownloadManager) host.app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The download the app asked for, shown in its progress dialog while it runs. */
    private DownloadManager.Request download() {
        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
        DownloadManager.Request request = shadowOf(downloadManager()).getRequest(HostDownloads.lastId);
        assertTrue(AppHost.shows("版本更新"));
        shadowOf(request).setTotalSize(APK.length);
        shadowOf(request).setBytesSoFar(3);
        host.waitUntil("progress", () -> AppHost.shows("正在下载新版本:33%"));
        return request;
    }

    /** Fetches the file from the address the app gave, writes it where the app asked, and says so. */
    private void finish(DownloadManager.Request request) throws IOException {
        byte[] body;
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        shadowOf(request).setBytesSoFar(body.length);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, HostDownloads.lastId));
        host.settle();
    }

    /** The installer was asked to open the downloaded file, the server's APK, through the FileProvider. */
    private void assertInstalls() throws IOException {
        Intent install = host.startedOutside.get(host.startedOutside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyvolia.xnpa.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(host.app().getExternalFilesDir(null), install.getData().getPath().replace("/downloads/", "Download/"));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }
}
