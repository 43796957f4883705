package com.cyvolia.xnpa.web;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingCheckCodeActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingHelpActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingIconActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingNameActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingPasswordActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingPhoneActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.supports.Utils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user settings. Real graphics, so the avatar's pixels can be checked. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingsTest extends UserTestBase {

    @Test
    public void changesTheName() {
        openSettings();
        host.click(R.id.web_user_setting_name_zone);
        host.waitFor(WebUserSettingNameActivity.class);
        host.type(R.id.web_user_setting_name_input, "李四");
        host.click(R.id.default_title_bar_other);
        host.waitUntil("success", () -> AppHost.shows("用户名修改成功"));
        host.clickText("确定");

        host.waitFor(WebUserSettingActivity.class);
        assertEquals("李四", store.user(me).username);
        assertTrue(AppHost.shows("李四"));
        // Going back, the home screen must also show the new name.
        host.back();
        host.top(WebWelcomeActivity.class);
        assertTrue(AppHost.shows("李四"));
    }

    @Test
    public void changesThePhoneWithTheCodeTheServerSent() {
        openSettings();
        host.click(R.id.web_user_setting_phone_zone);
        host.waitFor(WebUserSettingPhoneActivity.class);
        host.type(R.id.web_user_setting_phone_input, "13900000002");
        host.click(R.id.default_title_bar_other);
        host.waitFor(WebUserSettingCheckCodeActivity.class);
        assertTrue(AppHost.shows("13900000002"));
        host.type(R.id.web_user_setting_check_code_content_input, cloud.vcode("13900000002"));
        host.click(R.id.web_user_setting_check_code_submit);
        host.waitUntil("success", () -> AppHost.shows("手机号码修改成功"));
        host.clickText("确定");

        host.waitFor(WebUserSettingActivity.class);
        assertTrue(AppHost.shows("13900000002"));
        assertEquals("13900000002", store.user(me).phone);
        // The new phone is also written to the app's saved user object.
        PersistenceUserBean stored = (PersistenceUserBean) Utils.restoreObject(host.app(), PersistenceUserBean.class.getName());
        assertEquals("13900000002", stored.phone);
        assertEquals("13900000002", JPushInterface.getAlias());
    }

    @Test
    public void changesThePassword() {
        changePasswordTo("654321");
        host.clickText("确定");

        host.waitFor(WebUserSettingActivity.class);
        assertEquals("654321", store.user(me).password);
    }

    @Test
    public void aPasswordWithAmpersandAndEqualsIsStoredWhole() {
        // A new password holding & and = reaches the server whole.
        changePasswordTo("65&4=321");
        // The test stops at the success message without confirming it; the store already holds the
        // new password by then.
        assertEquals("65&4=321", store.user(me).password);
    }

    @Test
    public void passwordChecksKeepTheOldPassword() {
        openSettings();
        host.click(R.id.web_user_setting_password_zone);
        host.waitFor(WebUserSettingPasswordActivity.class);
        host.type(R.id.web_user_setting_password_old_input, PASSWORD);
        host.type(R.id.web_user_setting_password_new_input, PASSWORD);
        host.type(R.id.web_user_setting_password_confirm_input, PASSWORD);
        host.click(R.id.default_title_bar_other);
        // Checks run in this order: new equal to old is refused first, and no wait is needed
        // because no request is sent.
        assertTrue(AppHost.shows("新密码不能与旧密码相同"));
        host.clickText("确定");

        // The old password stays `PASSWORD` and only the confirmation differs, so just the
        // mismatch check fires.
        host.type(R.id.web_user_setting_password_new_input, "654321");
        host.type(R.id.web_user_setting_password_confirm_input, "654320");
        host.click(R.id.default_title_bar_other);
        assertTrue(AppHost.shows("两次输入的新密码不一致"));
        host.clickText("确定");

        // Now the local checks pass and only the server can refuse, on the wrong old password,
        // hence the wait.
        host.type(R.id.web_user_setting_password_old_input, "111111");
        host.type(R.id.web_user_setting_password_confirm_input, "654321");
        host.click(R.id.default_title_bar_other);
        host.waitUntil("server's answer", () -> AppHost.shows("原密码错误"));
        host.top(WebUserSettingPasswordActivity.class);
        // A refused change leaves the stored password as it was.
        assertEquals(PASSWORD, store.user(me).password);
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShown() throws IOException {
        // Both permissions are granted up front so the picture flow does not stop at a permission
        // request.
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openIconScreen();
        host.clickText("从相册选择");
        // `lastOutside` is the last intent sent out of the app; picking from the gallery must use
        // `ACTION_PICK`.
        assertEquals(Intent.ACTION_PICK, host.lastOutside().getAction());
        // Answers the outside request with a picture of a single colour, so any centre pixel can
        // be checked.
        host.picture(Color.RED);
        cropped();

        host.waitFor(WebUserSettingActivity.class);
        // The colour must survive the crop, the upload and the server's storage, and then appear
        // on both screens.
        assertRed(uploaded());
        assertRed(shownIcon(R.id.web_user_setting_icon_img));
        host.back();
        host.top(WebWelcomeActivity.class);
        assertRed(shownIcon(R.id.user_icon_img));
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndShown() throws IOException {
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openIconScreen();
        host.clickText("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.lastOutside().getAction());
        host.picture(Color.RED);
        cropped();

        host.waitFor(WebUserSettingActivity.class);
        assertRed(uploaded());
        assertRed(shownIcon(R.id.web_user_setting_icon_img));
    }

    @Test
    public void helpPageLoadsItsAddress() {
        openSettings();
        host.click(R.id.web_user_setting_help_zone);
        WebUserSettingHelpActivity help = host.waitFor(WebUserSettingHelpActivity.class);
        assertTrue(AppHost.shows("帮助"));
        WebView page = help.findViewById(R.id.web_user_setting_help_browser);
        // Only the address handed to the `WebView` is checked; the page itself is not loaded.
        assertEquals("http://app-server.example:5007/helper.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToTheMainScreen() {
        openSettings();
        host.click(R.id.web_user_setting_logout_zone);
        assertTrue(AppHost.shows("您已退出登录"));
        host.clickText("确定");

        host.waitFor(MainSelectActivity.class);
        // Logout deletes the saved user, so restoring it gives null.
        assertNull(Utils.restoreObject(host.app(), PersistenceUserBean.class.getName()));
    }

    /** Changes the password from PASSWORD to the given one, typed twice, until the success shows. */
    private void changePasswordTo(String password) {
        openSettings();
        host.click(R.id.web_user_setting_password_zone);
        host.waitFor(WebUserSettingPasswordActivity.class);
        host.type(R.id.web_user_setting_password_old_input, PASSWORD);
        host.type(R.id.web_user_setting_password_new_input, password);
        host.type(R.id.web_user_setting_password_confirm_input, password);
        host.click(R.id.default_title_bar_other);
        // Ends at the success dialog, still open; callers confirm it or not as they need.
        host.waitUntil("success", () -> AppHost.shows("密码修改成功"));
    }

    // ------------------------------------------------------------ the avatar

    private void openIconScreen() {
        openSettings();
        host.click(R.id.web_user_setting_icon_zone);
        host.waitFor(WebUserSettingIconActivity.class);
        // The title bar button on the icon screen opens the choice between camera and gallery.
        host.click(R.id.default_title_bar_other);
    }

    /** The crop app was asked and answered: the cropped picture is uploaded. */
    private void cropped() {
        // Each avatar path ends in the crop request, and its answer triggers the upload.
        assertEquals("com.android.camera.action.CROP", host.lastOutside().getAction());
        host.waitUntil("upload answered", () -> AppHost.shows("头像更换成功"));
        host.clickText("确定");
    }

    /** The centre pixel of the avatar the server stored. */
    private int uploaded() throws IOException {
        // The stored avatar is Base64 text; the MIME decoder tolerates line breaks in it. For a
        // 100×100 image the pixel read is (50, 50).
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(store.user(me).avatar)));
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }

    private int shownIcon(int viewId) {
        // Throws if the view holds anything but a `BitmapDrawable`, so the icon must have been set
        // from a bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageView) top().findViewById(viewId)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Red, as far as JPEG keeps it. */
    private static void assertRed(int argb) {
        // JPEG shifts colours slightly, so no exact match is required; for example `0xFFFE0101`
        // passes. A failure message gives the colour in hex.
        assertTrue(Integer.toHexString(argb), Color.red(argb) > 200 && Color.green(argb) < 50 && Color.blue(argb) < 50);
    }
}
