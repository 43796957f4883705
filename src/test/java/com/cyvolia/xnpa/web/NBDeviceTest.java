/*
 * Tests of an NB device's details screen. nbDevice stores a device in fire, with a location, an
 * address split by a newline and run values for id, battery and signal. The tests open it from the
 * home list and check the shown values, silencing, the map marker, a second device class and a
 * shared device without commands. Silencing and opening the location are checked against the store
 * and the map that AppHost exposes.
 */
package com.cyvolia.xnpa.web;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebDeviceLocationActivity;
import com.cyvolia.xnpa.activities.web.WebGateDeviceNBItemActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An NB device's details, silence and location. */
public class NBDeviceTest extends DeviceTestBase {

    /**
     * User id from addUser; owns every device nbDevice adds.
     */
    private int me;

    @Before
    public void giveData() {
        me = addUser();
    }

    /** An NB device of class dclass in fire, with its run values. */
    private void nbDevice(long did, String dclass, String name) {
        store.addDevice(did, me, dclass, name);
        // Longitude comes before latitude here, as the marker's LatLng(30.2002, 120.1001) shows.
        // The screen shows the text after the newline first, giving 纬30省经120市西湖区文三路三楼.
        store.setPoint(did, 120.100100, 30.200200, "三楼\n纬30省经120市西湖区文三路");
        store.setStatus(did, CloudStore.ST_FIRE);
        Map<String, Object> run = new HashMap<>();
        run.put("hexdid", "0A1B2C3D");
        // The screen shows this battery value as 98%, and signal 3 as 较强.
        run.put("battery", 120);
        run.put("signal", 3);
        store.setRunStatus(did, run);
    }

    @Test
    public void showsTheDetailsSilencesTheAlarmAndShowsTheLocation() {
        nbDevice(470001, "471", "厨房烟感");
        login(PHONE, PASSWORD);
        clickRow("厨房烟感");
        host.waitFor(WebGateDeviceNBItemActivity.class);
        host.waitUntil("details", () -> AppHost.shows("0A1B2C3D"));
        assertTrue(AppHost.screen().startsWith("[返回, 厨房烟感, 0A1B2C3D, 设备信息, 状态, 火警, 信号, 较强, 电量, 98%, 地址, "
                + "纬30省经120市西湖区文三路三楼, 设备位置, 消音]"));

        host.click(R.id.web_gate_device_make_silence);
        host.waitUntil("silenced", () -> AppHost.shows("消音指令下发成功!"));
        // Silencing returns the device to normal and records "厨房烟感 消音" as the first history entry.
        assertEquals(CloudStore.ST_NORMAL, store.device(470001).status);
        assertEquals("厨房烟感 消音", store.history(470001).get(0).msg);
        // Closes the success dialog so the location button can be clicked.
        host.clickText("确定");

        host.click(R.id.web_gate_device_location);
        host.waitFor(WebDeviceLocationActivity.class);
        AMap map = AppHost.map();
        // The location screen names class 471 as NB烟感探测器.
        assertTrue(AppHost.screen().startsWith("[返回, 设备位置, 纬30省经120市西湖区文三路三楼, 器件名称：NB烟感探测器]"));
        Marker marker = map.getMapScreenMarkers().get(0);
        // The marker's title is the device state, and its position is the stored point.
        assertEquals("火警", marker.getTitle());
        assertEquals(new LatLng(30.2002, 120.1001), marker.getPosition());
    }

    @Test
    public void anNT8141SilencesThroughTheDeviceCommand() {
        // Same flow with class 479; only the status after silencing is checked.
        nbDevice(479001, "479", "走廊烟感");
        login(PHONE, PASSWORD);
        clickRow("走廊烟感");
        host.waitFor(WebGateDeviceNBItemActivity.class);
        host.waitUntil("in fire", () -> AppHost.shows("火警"));
        host.click(R.id.web_gate_device_make_silence);
        host.waitUntil("silenced", () -> AppHost.shows("消音指令下发成功!"));
        assertEquals(CloudStore.ST_NORMAL, store.device(479001).status);
    }

    @Test
    public void aSharedDeviceShowsItsDetailsWithoutCommands() {
        // The device belongs to another user and is shared with me under an alias, which is the
        // name the list shows.
        int owner = store.addUser("13800000002", "李四", "123456");
        store.addDevice(470003, owner, "471", "李四的烟感");
        store.setStatus(470003, CloudStore.ST_FIRE);
        store.addShare(470003, me, "accepted", "李四家烟感");
        login(PHONE, PASSWORD);
        host.clickText("他人分享");
        clickRow("李四家烟感");
        WebGateDeviceNBItemActivity nb = host.waitFor(WebGateDeviceNBItemActivity.class);
        host.waitUntil("in fire", () -> AppHost.shows("火警"));
        // Both buttons are hidden for a shared device, so it can be viewed but not commanded.
        assertFalse(nb.findViewById(R.id.web_gate_device_make_silence).isShown());
        assertFalse(nb.findViewById(R.id.web_gate_device_location).isShown());
    }
}
