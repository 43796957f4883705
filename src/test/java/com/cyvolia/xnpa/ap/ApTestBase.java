package com.cyvolia.xnpa.ap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.ap.ApMainActivity;
import com.cyvolia.xnpa.activities.ap.ApSetActivity;
import com.cyvolia.xnpa.activities.web.WebAddLeaderActivity;
import com.cyvolia.xnpa.activities.web.WebConnectWifHelpActivity;
import com.cyvolia.xnpa.activities.web.WebDeviceSelectActivity;
import com.cyvolia.xnpa.activities.web.WebSwipperCodeActivity;
import com.cyvolia.xnpa.services.connection.ap.APConnectHelper;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;

import standins.devices.DeviceTcpListener;
import standins.devices.GatewayStandIn;
import standins.devices.HotspotDeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the hotspot (AP) tests: the hotspot device stand-in behind the device address,
 * and the way the app offers from its start to the device's screens.
 */
public abstract class ApTestBase extends AppTest {

    /** The hotspot's name, as its QR code carries it. */
    protected static final String HOTSPOT = "XN-AP-01";
    protected static final String CLASS_NAME = "无线家用主机";

    protected HotspotDeviceStandIn device;
    protected DeviceTcpListener listener;

    @Before
    public void startDevice() throws IOException {
        // The AP link is process-wide; a new process has none.
        APConnectHelper.getInstance().disConnect();
        // The flag is cleared as well as the link, so the app sees no device connected at start.
        APConnectHelper.isConnect = false;
        device = new HotspotDeviceStandIn();
        // Port 0 lets the system pick a free port. openConnectHelp writes the real one,
        // listener.port(), into the app's preferences.
        listener = DeviceTcpListener.start(0, device, new GatewayStandIn());
    }

    @After
    public void stopDevice() {
        // Stopping the listener frees its port and ends the device's link before the next test.
        listener.stop();
    }

    /** The phone's Wi-Fi is joined to the network ssid (the host's part). */
    protected void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The WifiManager shadow reports this SSID, which is how the app sees whether the phone is
        // on the hotspot.
        shadowOf((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * From the app's start: logs in, adds a device of the hotspot class (the guide, then its QR code
     * scanned), with the phone on the wifi given, and returns the help screen.
     */
    protected WebConnectWifHelpActivity openConnectHelp(String wifi) {
        addUser();
        store.addDeviceClass("470", CLASS_NAME, "");
        login(PHONE, PASSWORD);
        // The prefs are written after login and before the AP screens, so the app reaches the
        // local listener. commit() writes at once, so the value is in place before the next click.
        host.app().getSharedPreferences("SPConfig", Context.MODE_PRIVATE).edit()
                .putString("device.host", "127.0.0.1").putInt("device.port", listener.port()).commit();
        joinWifi(wifi);
        // Granted beforehand so the capture screen opens without a permission prompt.
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);

        host.click(R.id.web_welcome_mine_wifi_group);
        WebDeviceSelectActivity select = host.waitFor(WebDeviceSelectActivity.class);
        host.waitUntil("device classes", () -> AppHost.findText(CLASS_NAME) != null);
        GridView grid = select.findViewById(R.id.product_gridview);
        int position = grid.getPositionForView(AppHost.findText(CLASS_NAME));
        // getChildAt takes the index among visible children. For example, position 5 with first
        // visible position 3 gives child 2.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        host.settle();

        host.waitFor(WebAddLeaderActivity.class);
        host.click(R.id.next_btn);
        // The capture screen returns what it read, as the scanner does.
        Activity capture = host.waitFor(WebSwipperCodeActivity.class);
        // The result carries HOTSPOT as the read text. With joinWifi(HOTSPOT), the phone counts as
        // on the device's hotspot.
        capture.setResult(Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, HOTSPOT));
        capture.finish();
        host.settle();
        return host.waitFor(WebConnectWifHelpActivity.class);
    }

    /** From the app's start, on the device's hotspot, through the AP test to the device list. */
    protected ApMainActivity openApMain() {
        openConnectHelp(HOTSPOT);
        host.click(R.id.ap_test_button);
        return host.waitFor(ApMainActivity.class);
    }

    /** The device list, then its settings menu. */
    protected ApSetActivity openApSettings() {
        openApMain();
        // The first frame of command 0x10 is the device list being read. Later tests count a
        // second one as a re-read.
        host.waitUntil("device list read", () -> count(0x10) == 1);
        // With no wireless device to read, the loading closes at its 5 s timeout.
        host.waitUntil("the device list shown", () -> {
            // 100 ms per poll, so the 5 s timeout is reached after about 50 polls.
            host.advance(100);
            return !AppHost.shows(LOADING);
        });
        host.click(R.id.ap_setting);
        return host.waitFor(ApSetActivity.class);
    }

    /** How many frames of this command the device got. */
    protected int count(int cmd) {
        int n = 0;
        for (byte[] f : device.getReceived()) {
            // Byte 3 is the command. The cast makes commands from 0x80 up match the signed byte;
            // for example, (byte) 0xA6 is -90.
            if (f[3] == (byte) cmd) {
                n++;
            }
        }
        return n;
    }

    /** Whether the device got a frame of this command and sub-command. */
    protected boolean received(int cmd, int sub) {
        for (byte[] f : device.getReceived()) {
            // Only frames longer than five bytes are matched on the sub-command at byte 4.
            if (f[3] == (byte) cmd && f.length > 5 && f[4] == (byte) sub) {
                return true;
            }
        }
        return false;
    }

    protected static String lastToast() {
        // Null when no toast has shown in this test; the settings tests rely on that.
        return ShadowToast.getTextOfLatestToast();
    }
}
