/*
 * Checks the three device settings screens under the AP settings, each with the same steps. The
 * value is put on the device, the screen opens, and the test waits until the value read from the
 * device appears. It then checks that no toast has shown yet. Last, it types new values, presses
 * set, and waits for the success toast before comparing what the device now holds.
 */
package com.cyvolia.xnpa.ap;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.ap.ApAPSetActivity;
import com.cyvolia.xnpa.activities.ap.ApNetSetActivity;
import com.cyvolia.xnpa.activities.ap.ApProjectInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The device's hotspot name and key, its network (domain, port) and its project. */
public class SettingsTest extends ApTestBase {

    @Test
    public void showsAndChangesTheHotspotNameAndKey() {
        device.setHotspot(HOTSPOT, "12345678");
        openApSettings();
        host.click(R.id.ap_set_ap_set);
        host.waitFor(ApAPSetActivity.class);
        // The wait looks for the key anywhere on screen; once it shows, the name field is read
        // straight from its input.
        host.waitUntil("hotspot read", () -> AppHost.findText("12345678") != null);
        assertEquals(HOTSPOT, text(R.id.ap_wifi_ssid_input));
        // Reading the settings must raise no toast at all. That keeps the later 设置成功 check tied to
        // the set button.
        assertNull(lastToast());

        host.type(R.id.ap_wifi_ssid_input, "客厅热点");
        host.type(R.id.ap_wifi_pass_word_input, "abcd4321");
        host.click(R.id.ap_wifi_set_btn);
        host.waitUntil("set told", () -> "设置成功".equals(lastToast()));
        // The toast alone is not enough: the device must now hold both new values, the Chinese
        // name unchanged.
        assertEquals("客厅热点", device.getSsid());
        assertEquals("abcd4321", device.getKey());
    }

    @Test
    public void showsAndChangesTheServerDomainAndPort() {
        device.setNetwork("iot.example.com", "8080");
        openApSettings();
        host.click(R.id.ap_set_net_set);
        host.waitFor(ApNetSetActivity.class);
        host.waitUntil("network read", () -> AppHost.findText("iot.example.com") != null);
        // The port goes to the device and comes back as a string and is compared as text.
        assertEquals("8080", text(R.id.ap_net_port_input));
        assertNull(lastToast());

        host.type(R.id.ap_net_domain_input, "fire.example.cn");
        host.type(R.id.ap_net_port_input, "9090");
        host.click(R.id.ap_net_set_btn);
        host.waitUntil("set told", () -> "设置成功".equals(lastToast()));
        assertEquals("fire.example.cn", device.getDomain());
        // Domain and port are both checked on the device after the toast.
        assertEquals("9090", device.getPort());
    }

    @Test
    public void showsAndChangesTheProjectNameAndAddress() {
        device.setProject("阳光小区", "幸福路1号");
        openApSettings();
        host.click(R.id.ap_set_project_infor);
        host.waitFor(ApProjectInfoActivity.class);
        host.waitUntil("project read", () -> AppHost.findText("阳光小区") != null);
        assertEquals("幸福路1号", text(R.id.ap_project_address_input));
        assertNull(lastToast());

        host.type(R.id.ap_project_name_input, "明月花园");
        host.type(R.id.ap_project_address_input, "长江路88号");
        host.click(R.id.ap_project_set_btn);
        host.waitUntil("set told", () -> "设置成功".equals(lastToast()));
        assertEquals("明月花园", device.getProjectName());
        // Name and address come back from the device exactly as they were typed.
        assertEquals("长江路88号", device.getProjectAddress());
    }

    /**
     * Reads the field by id on the top screen. A missing id or a view that is not a TextView
     * throws instead of failing an assertion.
     */
    private String text(int id) {
        return ((android.widget.TextView) host.top().findViewById(id)).getText().toString();
    }
}
