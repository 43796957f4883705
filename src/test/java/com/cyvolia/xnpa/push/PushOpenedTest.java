/*
 * Sends the notification-opened broadcast with JSON extras and checks which screen the app lands
 * on. A payload with a component cid opens a gateway's detector list. A cid of -1 without dclass
 * opens the home screen. A payload with dclass and a location opens the map with an alarm marker.
 * Each case runs against a logged-in running app and against a cold start, where
 * loggedInBeforeAndGone leaves only persisted login state. giveData seeds two gateways with one
 * detector each, an NB device with a point, and the alarm sound, so every target screen has data.
 */
package com.cyvolia.xnpa.push;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebDeviceLocationActivity;
import com.cyvolia.xnpa.activities.web.WebGateDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A tapped notification (the push service's NOTIFICATION_OPENED broadcast) opens the home
 * screen, a gateway's detectors or an NB detector's alarm on the map, while the app runs and from
 * a cold start with the stored user.
 */
public class PushOpenedTest extends AppTest {

    /**
     * gid is the first gateway from giveData and cid its detector's component number; isShare must
     * be present, since aPushWithoutTheShareFlagOpensNothing shows a payload without it opens
     * nothing.
     */
    private static final String GATEWAY_PUSH = "{\"gid\":700001,\"cid\":5,\"isShare\":false}";
    /**
     * cid -1 with no dclass sends the app to the home screen instead of one gateway's detectors.
     */
    private static final String HOME_PUSH = "{\"gid\":700001,\"cid\":-1,\"isShare\":false}";
    /**
     * The address, time and coordinates are what the map screen displays; the coordinates match
     * the point set for device 800001 in giveData.
     */
    private static final String NB_PUSH = "{\"gid\":800001,\"cid\":-1,\"dclass\":\"471\",\"eventType\":\"1\","
            + "\"address\":\"北京市东城区\",\"time\":\"2024-05-01 10:00:00\",\"latitude\":\"39.90\",\"longitude\":\"116.40\",\"isShare\":false}";

    @Before
    public void giveData() {
        // The alarm sound the map screen plays for a push.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.app().getPackageName() + "/" + R.raw.fire),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        int uid = addUser();
        store.addGateway(700001, uid, "一号网关");
        store.addComponent(700001, 5, "厨房烟感", 1, "烟感探测器", "90", "-", 0);
        store.addGateway(700002, uid, "二号网关");
        store.addComponent(700002, 6, "仓库烟感", 1, "烟感探测器", "80", "-", 0);
        store.addDevice(800001, uid, "471", "NB烟感");
        store.setPoint(800001, 116.40, 39.90, "北京市东城区");
    }

    /** Logs in on an earlier run, then the process goes: nothing of the app runs. */
    private void loggedInBeforeAndGone() {
        login(PHONE, PASSWORD);
        // Shutting down and creating a new AppHost leaves only what the app persisted, such as the
        // stored user, for the cold-start tests.
        host.shutdown();
        host = new AppHost();
    }

    /**
     * Opens a gateway from the home list and waits for a smoke detector entry, so the caller
     * pushes onto a loaded detector screen.
     */
    private WebGateDeviceActivity openGateway(String name) {
        host.waitUntil("gateway listed", () -> AppHost.findText(name) != null);
        host.clickItem(name);
        WebGateDeviceActivity gateway = host.waitFor(WebGateDeviceActivity.class);
        host.waitUntil("detectors shown", () -> AppHost.shows("烟感"));
        return gateway;
    }

    private void assertDetectorsOf(String gateway, String detector) {
        host.waitFor(WebGateDeviceActivity.class);
        host.waitUntil(gateway + "'s detectors", () -> AppHost.shows(detector));
        // The screen dump begins with the back button and then the title, so this proves the
        // gateway's name is the title and not just shown somewhere.
        assertTrue(AppHost.screen().startsWith("[返回, " + gateway));
    }

    private void assertNBAlarmOnTheMap() {
        WebDeviceLocationActivity map = host.waitFor(WebDeviceLocationActivity.class);
        assertTrue(AppHost.shows("北京市东城区"));
        assertTrue(AppHost.shows("发生时间：2024-05-01 10:00:00"));
        Marker marker = ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().get(0);
        assertEquals("火警", marker.getTitle());
        assertEquals(39.90, marker.getPosition().latitude, 1e-9);
        assertEquals(116.40, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void aGatewayPushWhileRunningOpensItsDetectors() {
        login(PHONE, PASSWORD);
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", GATEWAY_PUSH);
        assertDetectorsOf("一号网关", "厨房烟感");
        host.back();
        // Back from the pushed detectors lands on the home screen, so the detector screen was put
        // on top of the running app's home.
        assertTrue(host.top() instanceof WebWelcomeActivity);
    }

    @Test
    public void aGatewayPushOnAnotherGatewaysScreenReloadsItForThePushedOne() {
        login(PHONE, PASSWORD);
        WebGateDeviceActivity shown = openGateway("二号网关");
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", GATEWAY_PUSH);
        assertDetectorsOf("一号网关", "厨房烟感");
        // The same activity instance is reloaded with the pushed gateway instead of a second one
        // being started, and the other gateway's detector is gone.
        assertSame(shown, host.top());
        assertFalse(AppHost.shows("仓库烟感"));
    }

    @Test
    public void aPushForASharedGatewayOnMyGatewaysScreenDropsTheSettingsAndMyDetectors() {
        int lisi = store.addUser("13800000002", "李四", "123456");
        store.addGateway(700003, lisi, "李四的网关");
        // The share is accepted and given its own name, which the reloaded screen must show as its
        // title.
        store.addShare(700003, store.userByPhone(PHONE).uid, "accepted", "隔壁网关");
        login(PHONE, PASSWORD);
        openGateway("二号网关");
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"gid\":700003,\"cid\":5,\"isShare\":true}");
        host.waitUntil("the shared gateway", () -> AppHost.screen().startsWith("[返回, 隔壁网关"));
        // The shared gateway's screen offers no gateway settings, and nothing of the previously
        // shown own gateway remains.
        assertFalse(AppHost.shows("网关设置"));
        assertFalse(AppHost.shows("仓库烟感"));
    }

    @Test
    public void anNBPushWhileRunningShowsTheAlarmOnTheMap() {
        login(PHONE, PASSWORD);
        openGateway("一号网关");
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", NB_PUSH);
        assertNBAlarmOnTheMap();
    }

    @Test
    public void aHomePushWhileRunningGoesBackToTheHomeScreen() {
        login(PHONE, PASSWORD);
        openGateway("一号网关");
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", HOME_PUSH);
        host.waitFor(WebWelcomeActivity.class);
        host.waitUntil("home screen", () -> AppHost.shows("张三"));
    }

    @Test
    public void aGatewayPushFromColdOpensItsDetectorsWithTheStoredUser() {
        loggedInBeforeAndGone();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", GATEWAY_PUSH);
        assertDetectorsOf("一号网关", "厨房烟感");
        host.back();
        host.waitFor(WebWelcomeActivity.class);
        host.waitUntil("home screen", () -> AppHost.shows("张三"));
    }

    @Test
    public void anNBPushFromColdShowsTheAlarmOnTheMap() {
        loggedInBeforeAndGone();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", NB_PUSH);
        assertNBAlarmOnTheMap();
    }

    @Test
    public void aHomePushFromColdOpensTheHomeScreen() {
        loggedInBeforeAndGone();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", HOME_PUSH);
        host.waitFor(WebWelcomeActivity.class);
        host.waitUntil("home screen", () -> AppHost.shows("张三"));
        // Advancing a further second checks that no later start replaces the home screen.
        host.advance(1000);
        assertTrue(host.top() instanceof WebWelcomeActivity);
    }

    @Test
    public void withNoStoredUserAPushFromColdOpensOnlyTheLogin() {
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", GATEWAY_PUSH);
        // Without a stored login the push only brings up the main select screen with its login,
        // whatever the payload asks for.
        host.advance(1000);
        assertTrue(host.top() instanceof MainSelectActivity);
        assertTrue(AppHost.shows("用户登录"));
    }

    @Test
    public void aPushWithoutTheShareFlagOpensNothing() {
        login(PHONE, PASSWORD);
        // Counting started activities before and after the push shows that the payload without
        // isShare starts none.
        int started = host.started().size();
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"gid\":700001,\"cid\":5}");
        assertEquals(started, host.started().size());
        assertTrue(host.top() instanceof WebWelcomeActivity);
    }
}
