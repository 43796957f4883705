/*
 * Runs the add-device flow from the device-class list, through a QR scan or a typed code and
 * naming, and for NB devices on to marking a location. It then checks the device record held in
 * the store. deviceClasses seeds the three classes the list offers: dclass 8 for the gateway, and
 * 471 and 479 for NB devices. The chosen class decides the path: the gateway returns home right
 * after naming, while NB devices go on to the map. Each test begins with chooseClass from
 * AddDeviceSteps, which logs in.
 */
package com.cyvolia.xnpa.web;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebAddLeaderActivity;
import com.cyvolia.xnpa.activities.web.WebCodeInputActivity;
import com.cyvolia.xnpa.activities.web.WebDeviceSelectActivity;
import com.cyvolia.xnpa.activities.web.WebMarkLocationActivity;
import com.cyvolia.xnpa.activities.web.WebNBAliasActivity;
import com.cyvolia.xnpa.activities.web.WebSwipperCodeActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standins.cloud.CloudStore.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a device by its QR code or its typed code, then marking it on the map. */
public class AddDeviceTest extends AddDeviceSteps {

    @Before
    public void deviceClasses() {
        store.addDeviceClass("8", "无线网关", "/api/image/images/8");
        store.addDeviceClass("471", "NB烟感", "/api/image/images/471");
        store.addDeviceClass("479", "NB可燃气体探测器", "/api/image/images/479");
    }

    @Test
    public void aScannedGasDetectorIsAddedOnTheChosenPlatformAndMarkedOnTheMap() {
        chooseClass("NB可燃气体探测器");
        host.click(R.id.next_btn);
        // The scanned text is key=value pairs; the record later holds SN as the device id, the
        // IMEI and IMSI as given, and IOT=8 as netType.
        scan("SN=47900001;IMEI=861234567890999;IMSI=460041234567999;IOT=8;OPERATOR=1");
        host.top(WebNBAliasActivity.class);
        assertTrue(AppHost.shows("当前编号: 47900001"));

        host.click(R.id.rl_connectionType);
        // Choosing this platform is what leads to connectionType 2; the typed-code test makes no
        // choice and ends with 6.
        host.clickText("移动平台");
        assertTrue(AppHost.shows("移动平台"));
        host.type(R.id.nb_alias_edit_text, "厨房燃气");
        host.click(R.id.nb_finsh_btn);

        host.waitFor(WebMarkLocationActivity.class);
        // Sends the phone's location to the map; the address that is awaited is built from these
        // coordinates.
        AppHost.map().sendMyLocation(30.274150, 120.155070);
        host.waitUntil("address found", () -> AppHost.shows("纬30.274150路经120.155070号"));
        // The title bar's extra button opens entry of a detail line, which the stored address puts
        // before the looked-up address, separated by a newline.
        host.click(R.id.default_title_bar_other);
        host.type(R.id.web_wifi_device_alias_input, "3号楼2单元501");
        host.clickText("确定");
        host.waitFor(WebWelcomeActivity.class);

        Device d = store.device(47900001);
        assertEquals(me, d.owner);
        assertEquals("479", d.dclass);
        assertEquals("厨房燃气", d.name);
        assertEquals("2", d.connectionType);
        assertEquals("8", d.netType);
        assertEquals("861234567890999", d.imei);
        assertEquals("460041234567999", d.imsi);
        assertEquals("3号楼2单元501\n纬30省经120市纬30.27区经120.16镇纬30.274150路经120.155070号", d.address);
        // Coordinates are compared within 1e-6, matching the six decimals sent to the map.
        assertEquals(30.274150, d.latitude, 1e-6);
        assertEquals(120.155070, d.longitude, 1e-6);
        // Refreshing the home list must bring up the new device by its name.
        host.click(R.id.web_welcome_mine_reflash_group);
        host.waitUntil("the new device listed", () -> AppHost.shows("厨房燃气"));
    }

    @Test
    public void aCodeTypedByHandAddsAnNbDetector() {
        chooseClass("NB烟感");
        host.click(R.id.next_btn);
        host.waitFor(WebSwipperCodeActivity.class);
        host.clickText("手动输入设备编码");

        host.waitFor(WebCodeInputActivity.class);
        host.click(R.id.default_title_bar_next);
        // Next with an empty code shows a toast and stays; the code is then typed into the field
        // with the alias field's id.
        assertEquals("请先输入设备编码", ShadowToast.getTextOfLatestToast());
        host.type(R.id.nb_alias_edit_text, "86000001");
        host.click(R.id.default_title_bar_next);

        host.waitFor(WebNBAliasActivity.class);
        assertTrue(AppHost.shows("当前编号: 86000001"));
        host.type(R.id.nb_alias_edit_text, "书房烟感");
        host.click(R.id.nb_finsh_btn);
        WebMarkLocationActivity mark = host.waitFor(WebMarkLocationActivity.class);

        Device d = store.device(86000001);
        assertEquals(me, d.owner);
        assertEquals("471", d.dclass);
        assertEquals("书房烟感", d.name);
        assertEquals("6", d.connectionType);
        // The map screen gets the new device's id as its DeviceID extra, so the marking applies to
        // the device just created.
        assertEquals("86000001", mark.getIntent().getStringExtra("DeviceID"));
    }

    @Test
    public void aGatewayAddedByItsQrCodeGoesStraightBackHome() {
        chooseClass("无线网关");
        // The gateway's class offers a QR-code choice instead of the next button, and its scan
        // goes straight to naming.
        host.clickText("二维码");
        scan("10086");
        host.waitFor(WebNBAliasActivity.class);
        host.type(R.id.nb_alias_edit_text, "仓库网关");
        host.click(R.id.nb_finsh_btn);

        host.waitFor(WebWelcomeActivity.class);
        Device d = store.device(10086);
        assertEquals(me, d.owner);
        assertEquals("8", d.dclass);
        assertEquals("仓库网关", d.name);
    }

    @Test
    public void theGuideSkippedOnceOpensTheScannerStraightAway() {
        chooseClass("NB烟感");
        // Checking the box before next skips the guide from then on, so picking the class again
        // opens the scanner directly, and that scanner shows no typed-code option.
        host.click(R.id.leader_flow_check_box);
        host.click(R.id.next_btn);
        host.waitFor(WebSwipperCodeActivity.class);
        // A scan given up starts nothing.
        host.back();
        // Back from the scanner returns to the guide, and back again returns to the class list.
        host.top(WebAddLeaderActivity.class);
        host.back();

        host.top(WebDeviceSelectActivity.class);
        host.clickItem("NB烟感");
        host.top(WebSwipperCodeActivity.class);
        assertFalse(AppHost.shows("手动输入设备编码"));
        scan("86000002");
        host.waitFor(WebNBAliasActivity.class);
        assertTrue(AppHost.shows("当前编号: 86000002"));
    }

    @Test
    public void aDeviceBoundToAnotherUserIsRefused() {
        int other = store.addUser("13800000002", "李四", "123456");
        store.addDevice(86000003, other, "471", "李四的烟感");
        chooseClass("NB烟感");
        host.click(R.id.next_btn);
        scan("86000003");
        host.waitFor(WebNBAliasActivity.class);
        host.type(R.id.nb_alias_edit_text, "我的烟感");
        host.click(R.id.nb_finsh_btn);

        // The naming screen stays open after the refusal, and the device keeps its owner and name.
        host.waitUntil("refusal shown", () -> AppHost.shows("该设备已被其他用户绑定"));
        host.top(WebNBAliasActivity.class);
        assertEquals(other, store.device(86000003).owner);
        assertEquals("李四的烟感", store.device(86000003).name);
    }
}
