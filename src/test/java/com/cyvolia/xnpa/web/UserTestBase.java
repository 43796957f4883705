package com.cyvolia.xnpa.web;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebUserSettingActivity;

import org.junit.Before;

/**
 * Shared steps of the user settings, update, share and mail tests: 张三 (13800000001) and the way
 * from the app's start to his settings screen.
 */
public abstract class UserTestBase extends AppTest {

    /**
     * 张三's id in the store, set before each test.
     */
    protected int me;

    @Before
    public void giveUser() {
        me = addUser();
    }

    /** Logs in from the app's start and waits for the home screen to show the user's name. */
    protected void home() {
        // The user's name on the home screen shows that login finished.
        login(PHONE, PASSWORD);
        host.waitUntil("user name shown", () -> AppHost.shows("张三"));
    }

    /** From the app's start to the settings screen, opened by tapping the name on the home screen. */
    protected WebUserSettingActivity openSettings() {
        home();
        // Tapping the name on the home screen opens the settings.
        host.click(R.id.username_info);
        return host.waitFor(WebUserSettingActivity.class);
    }

}
