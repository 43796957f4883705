/*
 * Tests the main screen: logging in with phone and password, a refused password that leaves the
 * user there, a second launch that goes straight to the home screen for the stored user, and
 * leaving the app by two backs or by confirming the exit dialog.
 */
package com.cyvolia.xnpa.main;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The main screen: log in, a wrong password, direct entry with a stored user, exit. */
public class MainScreenTest extends AppTest {

    @Test
    public void logsInWithPhoneAndPasswordToTheHomeScreen() {
        addUser();
        login(PHONE, PASSWORD);
        host.waitUntil("user name shown", () -> AppHost.shows("张三"));
        // A login sets the push alias to the phone number.
        assertEquals(PHONE, JPushInterface.getAlias());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        addUser();
        privacyAgreedBefore();
        host.launch();
        toMainScreen();
        host.type(R.id.main_select_telnumber_input, PHONE);
        host.type(R.id.main_select_password_input, "999999");
        host.click(R.id.main_select_login_btn);
        host.waitUntil("error shown", () -> AppHost.shows("手机号或密码错误"));
        // The refused login leaves the main screen on top.
        assertTrue(host.top() instanceof MainSelectActivity);
    }

    @Test
    public void aStoredUserEntersDirectlyAndDoubleBackClosesTheApp() {
        addUser();
        login(PHONE, PASSWORD);
        // Shuts the app down; the new AppHost launches it again with the logged-in user still
        // stored.
        host.shutdown();

        host = new AppHost();
        host.launch();
        host.waitUntil("the home screen", () -> {
            // Moves the clock on 500 ms at each check until the start screen hands over.
            host.advance(500);
            return host.top() instanceof WebWelcomeActivity;
        });
        host.waitUntil("user name shown", () -> AppHost.shows("张三"));
        waitLoaded("the gateway list loaded");

        // Two backs in a row on the home screen close the app, leaving no top activity.
        host.back();
        host.back();
        host.waitUntil("app closed", () -> host.top() == null);
    }

    @Test
    public void backOnTheMainScreenAsksBeforeExiting() {
        privacyAgreedBefore();
        host.launch();
        toMainScreen();
        host.back();
        assertTrue(AppHost.shows(host.app().getString(R.string.main_select_exit_tip)));
        // Confirming calls exit, which AppHost turns into ExitCalled; reaching fail means no exit
        // was made.
        try {
            host.clickText(host.app().getString(R.string.common_confirm));
            fail("the app did not exit");
        } catch (AppHost.ExitCalled e) {
            assertEquals(0, e.status);
        }
    }
}
