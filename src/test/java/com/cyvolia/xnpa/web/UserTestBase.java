package com.cyvolia.xnpa.web;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebUserSettingActivity;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Shared steps of the user settings, update, share and mail tests: 张三 (13800000001) and the way
 * from the app's start to his settings screen.
 */
public abstract class UserTestBase extends AppTest {

    protected int me;

    @Before
    public void giveUser() {
        // FileProvider keeps the roots it found in a static; a new process starts without them
        // (each test has its own storage directories).
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        me = addUser();
    }

    /** Logs in from the app's start and waits for the home screen to show the user's name. */
    protected void home() {
        login(PHONE, PASSWORD);
        host.waitUntil("user name shown", () -> AppHost.shows("张三"));
    }

    /** From the app's start to the settings screen, opened by tapping the name on the home screen. */
    protected WebUserSettingActivity openSettings() {
        home();
        host.click(R.id.username_info);
        return host.waitFor(WebUserSettingActivity.class);
    }

    /** A finger drawn dy pixels down (up if negative) over a pull-to-refresh layout, then lifted. */
    protected void drag(View pullLayout, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = pullLayout.getWidth() / 2f, y = pullLayout.getHeight() / 2f;
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pullLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.settle();
    }
}
