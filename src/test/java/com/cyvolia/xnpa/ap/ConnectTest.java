/*
 * Drives the hotspot path from the app's start to a live link with the device listener that
 * ApTestBase opens. A good run must set the device's clock and list its wireless devices. A phone
 * on another Wi-Fi gets a warning dialog before anything connects. A device whose listener is
 * stopped leaves the app on the help screen with a failure toast. Each test goes through
 * openConnectHelp, so login and the QR scan come before every check.
 */
package com.cyvolia.xnpa.ap;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.ap.ApMainActivity;
import com.cyvolia.xnpa.activities.ap.ApSetActivity;
import com.cyvolia.xnpa.activities.web.WebConnectWifHelpActivity;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Joining the device's hotspot, the TCP link and the clock handshake, the device list. */
public class ConnectTest extends ApTestBase {

    @Test
    public void theApTestSetsTheDevicesClockAndListsItsWirelessDevices() {
        // The wireless devices are stored on the device before the AP test, so the first list read
        // already returns both, and addresses 3 and 7 show as the address lines checked below.
        device.addWirelessDevice(3, 0x21, 4, 1, 2, "客厅烟感");
        device.addWirelessDevice(7, 0x22, 1, 1, 1, "厨房温感");
        openApMain();
        host.waitUntil("device list", () -> AppHost.shows("厨房温感"));
        assertTrue(AppHost.shows("客厅烟感"));
        assertTrue(AppHost.shows("地址编号:3"));
        assertTrue(AppHost.shows("地址编号:7"));

        // The first frame was the phone's clock.
        assertEquals(0x07, device.getReceived().get(0)[3]);
        int[] c = device.getClock();
        Calendar set = Calendar.getInstance();
        // Calendar months count from zero and the code treats the device's month as counting from
        // one, hence minus one. A clock within a minute of now passes.
        set.set(c[0], c[1] - 1, c[2], c[3], c[4], c[5]);
        assertTrue(Math.abs(set.getTimeInMillis() - System.currentTimeMillis()) < 60000);

        host.click(R.id.ap_setting);
        host.waitFor(ApSetActivity.class);
        assertTrue(AppHost.shows("器件管理"));
        assertTrue(AppHost.shows("退出AP模式"));
    }

    @Test
    public void offTheHotspotTheAppAsksBeforeConnectingAnyway() {
        device.addWirelessDevice(3, 0x21, 4, 1, 2, "客厅烟感");
        openConnectHelp("HomeWiFi");
        host.click(R.id.ap_test_button);
        // Off the hotspot's network, the app shows the warning and holds back until it is
        // confirmed, so the device has no link yet.
        assertTrue(AppHost.shows(host.app().getString(R.string.web_ap_wifi_warning_tip)));
        assertFalse(device.isConnected());

        host.clickText(host.app().getString(R.string.common_confirm));
        host.waitFor(ApMainActivity.class);
        host.waitUntil("device list", () -> AppHost.shows("客厅烟感"));
    }

    @Test
    public void aDeviceThatCannotBeReachedIsReportedAfterTheRetries() {
        // With the listener stopped before anything connects, every attempt is refused. The wait
        // runs until the toast that follows the retries, and the app must still be on the help
        // screen.
        listener.stop();
        openConnectHelp(HOTSPOT);
        host.click(R.id.ap_test_button);
        host.waitUntil("failure told", () -> "与网关连接失败，请查看是否已经连接网关WiFi".equals(lastToast()));
        assertTrue(host.top() instanceof WebConnectWifHelpActivity);
    }
}
