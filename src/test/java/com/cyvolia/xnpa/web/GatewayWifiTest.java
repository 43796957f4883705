package com.cyvolia.xnpa.web;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebConnectWifHelpActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;
import com.cyvolia.xnpa.activities.web.WebWifiListActivity;
import com.cyvolia.xnpa.services.connection.ap.APConnectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import standins.cloud.CloudStore.Device;
import standins.devices.DeviceTcpListener;
import standins.devices.GatewayStandIn;
import standins.devices.HotspotDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A gateway set up on the user's Wi-Fi, and a host set up through its own hotspot. */
public class GatewayWifiTest extends AddDeviceSteps {

    private static final long GATEWAY_ID = 0x12345678L;

    private GatewayStandIn gateway;
    private HotspotDeviceStandIn hotspot;
    private DeviceTcpListener listener;
    private WifiManager wifi;

    @Before
    public void devicesAndWifi() throws IOException {
        // The hotspot link is process-wide; a new process has none.
        APConnectHelper.getInstance().disConnect();
        // The flag is cleared as well as the link, so state left by an earlier test cannot make
        // the app think a hotspot is still connected.
        APConnectHelper.isConnect = false;
        store.addDeviceClass("8", "无线网关", "/api/image/images/8");
        store.addDeviceClass("470", "联网主机", "/api/image/images/470");
        gateway = new GatewayStandIn();
        gateway.setGatewayId(GATEWAY_ID);
        hotspot = new HotspotDeviceStandIn();
        listener = DeviceTcpListener.start(0, hotspot, gateway);
        // commit() writes synchronously, so the app finds the device host and port as soon as it
        // reads them.
        host.app().getSharedPreferences("SPConfig", Context.MODE_PRIVATE).edit()
                .putString("device.host", "127.0.0.1").putInt("device.port", listener.port()).commit();
        // The networks around the phone, as its Wi-Fi scan finds them.
        wifi = (WifiManager) host.app().getSystemService(Context.WIFI_SERVICE);
        // Two results share the SSID HomeWiFi with different BSSIDs; the first test checks that
        // they make a single row.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("HomeWiFi", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:66", "[WPA2-PSK]", -60, 2437),
                ShadowScanResult.newInstance("HomeWiFi", "00:11:22:33:44:77", "[WPA2-PSK]", -70, 2462))));
    }

    @After
    public void stopDevices() {
        listener.stop();
    }

    /** From the app's start: the gateway class, its Wi-Fi way, the tip, and the scanned networks. */
    private void gatewayWifiList() {
        chooseClass("无线网关");
        host.clickText("WiFi");
        host.top(WebWifiListActivity.class);
        host.clickText("开始扫描");
        // Office only appears once the scan results have been listed.
        host.waitUntil("networks listed", () -> AppHost.shows("Office"));
    }

    /** Picks the network and gives its password. */
    private void join(String ssid, String password) {
        // Selecting the row, opening the connect dialog, typing the password and confirming sends
        // the network to the device.
        host.clickItem(ssid);
        host.click(R.id.web_wifi_connect_btn);
        host.type(R.id.web_wifi_device_info_input, password);
        host.click(R.id.web_wifi_device_connect_btn);
    }

    private void phoneOnWifi(String ssid) {
        // Setting the connection info makes the Wi-Fi manager report the phone as joined to this
        // SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void aGatewayIsGivenTheChosenWifiAndAddedUnderItsId() {
        gatewayWifiList();
        String texts = AppHost.screen();
        // The first and last positions of a text match only if it appears once in the screen dump.
        assertEquals("one row per network", texts.indexOf("HomeWiFi"), texts.lastIndexOf("HomeWiFi"));
        join("HomeWiFi", "secret12");

        host.waitUntil("alias asked", () -> AppHost.shows("请输入设备别名"));
        assertEquals("HomeWiFi", gateway.getSsid());
        assertEquals("secret12", gateway.getPassword());
        // The alias screen shows the reported id in decimal, as String.valueOf gives it.
        assertTrue(AppHost.shows(String.valueOf(GATEWAY_ID)));
        host.type(R.id.web_wifi_device_alias_input, "客厅网关");
        host.click(R.id.web_wifi_device_confirm_btn);

        host.waitFor(WebWelcomeActivity.class);
        // The device is stored under the id the gateway reported, with class 8 for 无线网关.
        Device d = store.device(GATEWAY_ID);
        assertEquals(me, d.owner);
        assertEquals("8", d.dclass);
        assertEquals("客厅网关", d.name);
        // The new gateway appears only after the home list is refreshed.
        host.click(R.id.web_welcome_mine_reflash_group);
        host.waitUntil("the gateway listed", () -> AppHost.shows("客厅网关"));
    }

    @Test
    public void theNetworkChosenLastIsTheOneGiven() {
        // After one network's password dialog is cancelled, confirming another gives that one.
        gatewayWifiList();
        host.clickItem("HomeWiFi");
        host.click(R.id.web_wifi_connect_btn);
        // Back cancels the password dialog for HomeWiFi before another network is chosen.
        host.back();
        join("Office", "office888");

        host.waitUntil("alias asked", () -> AppHost.shows("请输入设备别名"));
        // Office, the network confirmed last, is the one the gateway received, not the cancelled
        // HomeWiFi.
        assertEquals("Office", gateway.getSsid());
    }

    @Test
    public void aSecondJoinAddsTheGatewayThatAnsweredIt() {
        // A second gateway joined after the first alias was dropped is offered and added under its own id.
        gatewayWifiList();
        join("HomeWiFi", "secret12");
        host.waitUntil("alias asked", () -> AppHost.shows("请输入设备别名"));
        host.back();
        gateway.setGatewayId(0x1234567AL);
        join("HomeWiFi", "secret12");

        host.waitUntil("alias asked", () -> AppHost.shows(String.valueOf(0x1234567AL)));
        host.click(R.id.web_wifi_device_confirm_btn);
        host.waitFor(WebWelcomeActivity.class);
        assertEquals(me, store.device(0x1234567AL).owner);
        // The first id was never added because its alias dialog was dropped.
        assertNull(store.device(GATEWAY_ID));
    }

    @Test
    public void aGatewayThatDoesNotAnswerIsReported() {
        // With the listener stopped nothing answers, so the join can only fail.
        listener.stop();
        gatewayWifiList();
        join("HomeWiFi", "secret12");

        host.waitUntil("failure shown", () -> AppHost.shows("WiFi连接失败，请检查密码后重试"));
        host.top(WebWifiListActivity.class);
        // A failed join adds no device.
        assertNull(store.device(GATEWAY_ID));
    }

    @Test
    public void aHostIsSetUpThroughItsHotspotAndAddedUnderTheHotspotName() {
        // The phone already reports the hotspot's SSID, so the help screen can go on to the
        // network list.
        phoneOnWifi("XN-AP-01");
        chooseClass("联网主机");
        host.click(R.id.next_btn);
        scan("XN-AP-01");
        host.top(WebConnectWifHelpActivity.class);
        assertTrue(AppHost.shows("打开手机WiFi，并连接至XN-AP-01"));

        host.click(R.id.configer_net_button);
        host.waitFor(WebWifiListActivity.class);
        host.waitUntil("networks listed", () -> AppHost.shows("Office"));
        join("Office", "office888");

        host.waitUntil("alias asked", () -> AppHost.shows("请输入设备别名"));
        assertEquals("Office", hotspot.getSsid());
        assertEquals("office888", hotspot.getKey());
        host.waitUntil("hotspot mode left", () -> hotspot.getExitCount() == 1);
        host.type(R.id.web_wifi_device_alias_input, "一楼主机");
        host.click(R.id.web_wifi_device_confirm_btn);

        host.waitFor(WebWelcomeActivity.class);
        // A hotspot device is stored under the hotspot name as its serial number, not under a
        // numeric id.
        Device d = store.deviceBySn("XN-AP-01");
        assertEquals(me, d.owner);
        assertEquals("470", d.dclass);
        assertEquals("一楼主机", d.name);
    }

    @Test
    public void theHelpLeadsToTheWifiSettingsWhenThePhoneIsOnAnotherNetwork() {
        // The phone reports a network other than the hotspot, which leads to the Wi-Fi settings
        // instead of the network list.
        phoneOnWifi("HomeWiFi");
        chooseClass("联网主机");
        host.click(R.id.next_btn);
        scan("XN-AP-01");

        TextView step = AppHost.findText("打开手机WiFi，并连接至XN-AP-01");
        // The help step's link is a ClickableSpan inside the text, so it is found among the spans
        // and clicked directly.
        ClickableSpan[] link = ((Spanned) step.getText()).getSpans(0, step.length(), ClickableSpan.class);
        link[0].onClick(step);
        host.settle();
        // startedOutside records intents sent outside the app in order; the first came from the
        // link.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.startedOutside.get(0).getAction());

        host.click(R.id.configer_net_button);
        // Continuing while the phone is not on the hotspot shows the warning instead of the
        // network list.
        assertTrue(AppHost.shows(host.app().getString(R.string.web_ap_wifi_warning_tip)));
        host.clickText("前往");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.startedOutside.get(1).getAction());
        host.top(WebConnectWifHelpActivity.class);
        assertEquals(0, hotspot.getReceived().size());
    }
}
