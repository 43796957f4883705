/*
 * Robolectric tests for the map screens: nearby devices around the user's location, the user's own
 * devices, and one device's location. Each test starts from the two devices seeded in giveData,
 * logs in, and walks the screens through host clicks and waits. Map events (location fixes, marker
 * clicks and drags) are sent through AMap, and results are checked on screen via AppHost or in the
 * cloud store. Tests that change the default Locale restore it in a finally block so later tests
 * keep the original one.
 */
package com.cyvolia.xnpa.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.EmptyTransparentActivity;
import com.cyvolia.xnpa.activities.web.WebAroundDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebDeviceLocationActivity;
import com.cyvolia.xnpa.activities.web.WebGateDeviceNBItemActivity;
import com.cyvolia.xnpa.activities.web.WebMyDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Locale;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices around me, my devices on the map, and a device's location. */
public class MapTest extends DeviceTestBase {

    /**
     * Two-line address whose first line is shown after the second when a push opens the device's
     * location.
     */
    private static final String KITCHEN_ADDRESS = "三楼\n纬30省经120市西湖区文三路";

    @Before
    public void giveData() {
        // The gateway and the device below both belong to this user, so both appear as markers on
        // every map screen.
        int me = addUser();
        store.addDevice(470001, me, "471", "厨房烟感");
        // setPoint takes longitude before latitude, unlike LatLng: this point becomes
        // LatLng(30.2002, 120.1001).
        store.setPoint(470001, 120.100100, 30.200200, KITCHEN_ADDRESS);
        store.addGateway(470002, me, "客厅网关");
        store.setPoint(470002, 120.100500, 30.200500, "一楼\n纬30省经120市西湖区文三路");
        store.setStatus(470002, CloudStore.ST_FIRE);
    }

    @Test
    public void aroundMeShowsTheNearbyDevicesWithTheirInfoWindows() {
        login(PHONE, PASSWORD);
        host.click(R.id.user_icon_img);
        Activity settings = host.waitFor(WebUserSettingActivity.class);
        host.click(R.id.web_user_setting_arroud_device_zone);
        // The system asks for the location permission; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        shadowOf(host.app()).grantPermissions(asked.requestedPermissions);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        host.settle();
        host.waitFor(WebAroundDeviceActivity.class);
        AMap map = AppHost.map();

        // Latitude comes first here, matching LatLng rather than setPoint.
        map.sendMyLocation(30.2003, 120.1003);
        host.waitUntil("nearby devices", () -> map.getMapScreenMarkers().size() == 2);
        // The address is derived from the fix: latitude 30.2003 appears as 30.20 and as 30.200300,
        // longitude 120.1003 as 120.10 and 120.100300.
        assertTrue(AppHost.shows("纬30省经120市纬30.20区经120.10镇纬30.200300路经120.100300号"));

        Marker gateway = AppHost.marker("客厅网关");
        // Stored as setPoint(470002, 120.100500, 30.200500), so the marker sits at latitude
        // 30.2005, longitude 120.1005.
        assertEquals(new LatLng(30.2005, 120.1005), gateway.getPosition());
        map.clickMarker(gateway);
        host.settle();
        // Clicking the marker shows the gateway's stored address with its line break kept.
        assertTrue(AppHost.shows("一楼\n纬30省经120市西湖区文三路"));
        // The info window holds only the device name as text; its icon is checked on the next
        // line.
        assertEquals(Arrays.asList("客厅网关"), texts(map.getInfoWindowView()));
        waitForIcon(map.getInfoWindowView().findViewById(R.id.badge), store.device(470002).iconUrl);
    }

    @Test
    public void aroundMeOpensWithCoarseLocationAndKeepsFollowingFixesAfterAnAlarmedDevicesMarker() {
        // Coarse location alone opens the screen; after an alarmed device's marker, later fixes
        // (also on a phone writing a decimal comma) still show their address.
        store.setStatus(470001, CloudStore.ST_ALARM);
        // Only coarse location is granted, and the fine permission is flagged for a rationale, so
        // the screen must still open without a permission prompt.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        login(PHONE, PASSWORD);
        host.click(R.id.user_icon_img);
        host.waitFor(WebUserSettingActivity.class);
        host.click(R.id.web_user_setting_arroud_device_zone);
        host.waitFor(WebAroundDeviceActivity.class);
        AMap map = AppHost.map();
        map.sendMyLocation(30.2003, 120.1003);
        host.waitUntil("nearby devices", () -> map.getMapScreenMarkers().size() == 2);

        // The kitchen device is alarmed in this test; clicking its marker must not stop later
        // fixes from updating the address.
        map.clickMarker(AppHost.marker("厨房烟感"));
        host.settle();
        map.sendMyLocation(30.2004, 120.1004);
        host.waitUntil("address of the fix", () -> AppHost.shows("纬30.200400路经120.100400号"));
        Locale locale = Locale.getDefault();
        try {
            // With a German default locale, a formatted decimal would use a comma; the address
            // must still read 30.200500.
            Locale.setDefault(Locale.GERMANY);
            map.sendMyLocation(30.2005, 120.1005);
            host.waitUntil("address of the fix", () -> AppHost.shows("纬30.200500路经120.100500号"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aDeviceAddressEndingInANewlineShowsOnItsLocation() {
        // An address whose only line break ends it shows as its one line.
        store.setPoint(470001, 120.100100, 30.200200, "三楼\n");
        login(PHONE, PASSWORD);
        clickRow("厨房烟感");
        host.waitFor(WebGateDeviceNBItemActivity.class);
        host.click(R.id.web_gate_device_location);
        host.waitFor(WebDeviceLocationActivity.class);
        // The trailing break is dropped and the first line shows alone.
        assertEquals("三楼", ((TextView) top().findViewById(R.id.address_text_view)).getText().toString());
    }

    /** Logs in and opens my devices on the map from the devices around me. */
    private AMap openMyDevices() {
        // Granting fine location before the first screen means no permission request interrupts
        // the flow.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login(PHONE, PASSWORD);
        host.click(R.id.user_icon_img);
        host.waitFor(WebUserSettingActivity.class);
        host.click(R.id.web_user_setting_arroud_device_zone);
        host.waitFor(WebAroundDeviceActivity.class);
        host.click(R.id.default_title_bar_other);
        host.waitFor(WebMyDeviceActivity.class);
        AMap map = AppHost.map();
        // Both seeded devices must have markers before callers drag or click one.
        host.waitUntil("my devices", () -> map.getMapScreenMarkers().size() == 2);
        return map;
    }

    @Test
    public void draggingMyDeviceStoresItsNewPointAndAddress() {
        AMap map = openMyDevices();

        Marker kitchen = AppHost.marker("厨房烟感");
        map.clickMarker(kitchen);
        host.settle();
        assertEquals(Arrays.asList("厨房烟感"), texts(map.getInfoWindowView()));
        waitForIcon(map.getInfoWindowView().findViewById(R.id.badge), store.device(470001).iconUrl);

        // Dragging opens an alias prompt; the new point is only saved after confirming it.
        map.dragMarker(kitchen, new LatLng(30.3, 120.2));
        host.settle();
        ((EditText) AppHost.find(R.id.web_wifi_device_alias_input)).setText("五楼");
        AppHost.find(R.id.web_wifi_device_confirm_btn).performClick();
        // Saved address is the typed alias, a line break, then the address derived from the new
        // point 30.3, 120.2.
        String address = "五楼\n纬30省经120市纬30.30区经120.20镇纬30.300000路经120.200000号";
        host.waitUntil("address shown", () -> AppHost.shows(address));
        CloudStore.Device stored = store.device(470001);
        assertEquals(address, stored.address);
        // Coordinates are compared within 1e-9 because they are doubles passing through the store.
        assertEquals(30.3, stored.latitude, 1e-9);
        assertEquals(120.2, stored.longitude, 1e-9);
    }

    @Test
    public void draggingAnAlarmedDeviceOnAPhoneWritingADecimalCommaStoresItsNewPoint() {
        store.setStatus(470001, CloudStore.ST_ALARM);
        AMap map = openMyDevices();
        Locale locale = Locale.getDefault();
        try {
            // The locale is changed only while the drag is handled, so any number formatting
            // during the drag runs with a decimal comma.
            Locale.setDefault(Locale.GERMANY);
            map.dragMarker(AppHost.marker("厨房烟感"), new LatLng(30.3, 120.2));
            host.settle();
        } finally {
            Locale.setDefault(locale);
        }
        ((EditText) AppHost.find(R.id.web_wifi_device_alias_input)).setText("五楼");
        AppHost.find(R.id.web_wifi_device_confirm_btn).performClick();
        // Only the alias prefix is checked; the store's point must still read 30.3 and 120.2.
        host.waitUntil("point stored", () -> store.device(470001).address.startsWith("五楼\n"));
        assertEquals(30.3, store.device(470001).latitude, 1e-9);
        assertEquals(120.2, store.device(470001).longitude, 1e-9);
    }

    @Test
    public void aDeviceWithoutAPointShowsItsLocationWithoutAMarker() {
        // Added without setPoint, so this device has no coordinates.
        store.addDevice(470003, store.userByPhone(PHONE).uid, "471", "阳台烟感");
        login(PHONE, PASSWORD);
        clickRow("阳台烟感");
        host.waitFor(WebGateDeviceNBItemActivity.class);
        host.click(R.id.web_gate_device_location);
        host.waitFor(WebDeviceLocationActivity.class);
        AMap map = AppHost.map();
        // The location screen still shows the device's type name even without a point.
        assertTrue(AppHost.shows("器件名称：NB烟感探测器"));
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void anNBAlarmPushShowsTheDeviceOnTheMapAndItsMarkerOpensTheDevice() {
        // Registers the fire sound resource with a 2000 ms duration and no preparation delay so
        // the shadow MediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.app().getPackageName() + "/" + R.raw.fire),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        store.setStatus(470001, CloudStore.ST_FIRE);
        login(PHONE, PASSWORD);
        // The push receiver hands the NB alarm's fields to the blank page.
        Intent push = new Intent(host.app(), EmptyTransparentActivity.class)
                .putExtra("push_flag", true).putExtra("d_class", "471").putExtra("event_type", "1")
                .putExtra("address", KITCHEN_ADDRESS).putExtra("time", "2024-05-01 10:00:00")
                .putExtra("latitude", "30.2002").putExtra("longitude", "120.1001")
                .putExtra("push_device_isshare", false).putExtra("push_cid", -1L).putExtra("push_gid", 470001L);
        host.start(push);
        host.waitFor(WebDeviceLocationActivity.class);
        AMap map = AppHost.map();
        // The address's two lines are shown joined, with the second line first: 三楼 moves after the
        // street.
        assertTrue(AppHost.shows("纬30省经120市西湖区文三路三楼"));
        // The pushed device is the only marker on this screen.
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals("火警", marker.getTitle());
        assertEquals(new LatLng(30.2002, 120.1001), marker.getPosition());

        map.clickMarker(marker);
        host.waitFor(WebGateDeviceNBItemActivity.class);
        // The detail screen's text begins with the back button and then the kitchen device's name.
        host.waitUntil("the device's details", () -> AppHost.screen().startsWith("[返回, 厨房烟感"));
        assertTrue(AppHost.shows("火警"));
    }
}
