package com.cyvolia.xnpa;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;
import com.cyvolia.xnpa.services.pushinfo.PushControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standins.cloud.CloudServer;
import standins.cloud.CloudStore;

/**
 * Base of the app's tests: the cloud stand-in on 127.0.0.1:5007 (the code's *.example names reach it
 * through the JVM's hosts file), the host, and the app's process-wide statics cleared as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CloudServer cloud;
    protected CloudStore store;
    protected AppHost host;

    @Before
    public void startHost() {
        // Statics outlive a test in the shared JVM. Each one is cleared here so this test starts
        // as a fresh process would.
        ThreadUtil.applicationContext = null;
        MainSelectActivity.ME = null;
        ReflectionHelpers.setStaticField(PushControl.class, "mHasNewMail", false);
        ReflectionHelpers.setStaticField(PushControl.class, "mHasNewShare", false);
        // FileProvider keeps the roots it found; each test has its own storage directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Cleared with the other statics, so no keep-activity setting from an earlier test carries
        // into this one.
        ReflectionHelpers.setStaticField(com.cyvolia.xnpa.activities.BaseActivity.class, "mFinalKeepActivityClass", null);
        ReflectionHelpers.setStaticField(com.cyvolia.xnpa.activities.BaseActivity.class, "mFinalKeepActivityDelegate", null);
        cloud = CloudServer.start(CloudServer.DEFAULT_PORT);
        store = cloud.store();
        host = new AppHost();
    }

    @After
    public void stopHost() {
        // The host shuts down first and the cloud stops after it. Glide.tearDown drops Glide's
        // singleton, so the next test builds Glide against its own application.
        host.shutdown();
        cloud.stop();
        Glide.tearDown();
    }

    /** The push service's part: its broadcast (a notification received or opened) with the JSON extras. */
    protected void push(String action, String extra) {
        // The broadcast is limited to the app's own package and carries the package as category.
        // The JSON goes under the push SDK's extra key, and settle lets the receivers run before
        // the test goes on.
        host.app().sendBroadcast(new Intent(action).addCategory(host.app().getPackageName())
                .setPackage(host.app().getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        host.settle();
    }

    /** Agrees to the privacy notice on an earlier run, so the start goes straight on. */
    protected void privacyAgreedBefore() {
        com.cyvolia.xnpa.util.SPUtil.initContext(host.app());
        // The context is set before the write. A false "is.first" is what makes the start treat
        // the notice as agreed.
        com.cyvolia.xnpa.util.SPUtil.putBoolean("is.first", false);
    }

    /** A user of the cloud stand-in: phone 13800000001, password 123456. */
    protected int addUser() {
        return store.addUser(PHONE, "张三", PASSWORD);
    }

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";

    /**
     * From the app's start (privacy already agreed on an earlier run), logs in on the main screen
     * with the given phone and password, and waits for the home screen.
     */
    protected WebWelcomeActivity login(String phone, String password) {
        privacyAgreedBefore();
        host.launch();
        toMainScreen();
        host.type(R.id.main_select_telnumber_input, phone);
        host.type(R.id.main_select_password_input, password);
        host.click(R.id.main_select_login_btn);
        WebWelcomeActivity home = host.waitFor(WebWelcomeActivity.class);
        // The home screen shows a loading dialog for its first cloud requests, so the returned
        // screen is only usable once that has closed.
        waitLoaded("the home screen loaded");
        return home;
    }

    protected static final String LOADING = "加载中，请稍候…";

    /**
     * Waits, as a finger does, until no loading dialog shows. Each wait first has the cloud requests
     * sent so far answered, so a loading dialog that was to come for them has come and gone.
     */
    protected void waitLoaded(String what) {
        host.waitUntil(what, () -> !AppHost.shows(LOADING));
    }

    /**
     * Lets the start screen's update check answer and its 2 s delay pass, until the main screen
     * is on top.
     */
    protected MainSelectActivity toMainScreen() {
        host.waitUntil("the main screen", () -> {
            // Each poll moves the clock 500 ms, so the start screen's 2 s delay has passed after
            // about four polls.
            host.advance(500);
            return host.top() instanceof MainSelectActivity;
        });
        // The wait ends only with MainSelectActivity on top, so the cast holds.
        return (MainSelectActivity) host.top();
    }

    protected Activity top() {
        return host.top();
    }
}
