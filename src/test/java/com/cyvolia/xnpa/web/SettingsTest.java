package com.cyvolia.xnpa.web;

import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebGateDeviceSettingActivity;
import com.cyvolia.xnpa.activities.web.WebProjecInforSetActivity;

import org.junit.Test;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A gateway's settings (contacts, project); the project info of a class-470 gateway. */
public class SettingsTest extends WebTestBase {

    /**
     * Reads the text of a view on the top activity; the id must name a `TextView`, or the cast
     * throws.
     */
    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private void edit(int id, String text) {
        host.type(id, text);
    }

    @Test
    public void showsAndSavesTheContactsAndTheProject() {
        CloudStore.Device d = store.device(GATE1);
        d.tels = new String[]{"13900000001", "", "", "119"};
        d.projectName = "阳光小区";
        d.projectAddress = "人民路1号";
        gateway();
        host.click(R.id.web_wifi_gate_device_setting);
        host.waitFor(WebGateDeviceSettingActivity.class);
        // The fields are filled only after the settings load, so the test polls the address field
        // for the stored value before it reads the other fields.
        host.waitUntil("settings loaded", () -> text(R.id.web_gate_device_setting_address_input).equals("人民路1号"));
        assertEquals("13900000001", text(R.id.web_gate_device_setting_contactor1_input));
        assertEquals("119", text(R.id.web_gate_device_setting_firehouse_input));
        assertEquals("阳光小区", text(R.id.web_gate_device_setting_name_input));
        // Fields stay disabled until "编辑" is tapped, which is why the edits below come after it.
        assertFalse(top().findViewById(R.id.web_gate_device_setting_contactor2_input).isEnabled());

        host.clickText("编辑");
        edit(R.id.web_gate_device_setting_contactor2_input, "13900000002");
        edit(R.id.web_gate_device_setting_property_input, "");
        host.click(R.id.web_gate_device_setting_contactor_update);
        confirm("更新成功");
        // The four numbers are saved as one array: the untouched first and fourth slots keep their
        // values, and the second takes the typed number.
        assertArrayEquals(new String[]{"13900000001", "13900000002", "", "119"}, d.tels);

        edit(R.id.web_gate_device_setting_name_input, "阳光花园");
        host.click(R.id.web_gate_device_setting_project_update);
        confirm("更新成功");
        // A project update changes only the edited name; the address keeps its stored value.
        assertEquals("阳光花园", d.projectName);
        assertEquals("人民路1号", d.projectAddress);
        host.clickText("完成");
        // "完成" leaves edit mode, so the fields are disabled again.
        assertFalse(top().findViewById(R.id.web_gate_device_setting_name_input).isEnabled());
    }

    @Test
    public void contactsAreCheckedBeforeSaving() {
        gateway();
        host.click(R.id.web_wifi_gate_device_setting);
        host.waitFor(WebGateDeviceSettingActivity.class);
        host.clickText("编辑");
        host.click(R.id.web_gate_device_setting_contactor_update);
        // The device from `giveData` has no numbers set, so an update with every field empty is
        // refused before any save.
        confirm("电话号码不能全部为空！");
        edit(R.id.web_gate_device_setting_contactor1_input, "12a45");
        host.click(R.id.web_gate_device_setting_contactor_update);
        confirm("联系人1电话号码不符合电话号码格式！");
        // A refused number leaves the stored first slot empty.
        assertEquals("", store.device(GATE1).tels[0]);
    }

    @Test
    public void aProjectGatewayOpensItsProjectInfo() {
        // Device 4001 of class "470" is listed as 工程主机; `gateway470` finds it by that name.
        store.addDevice(4001, me, "470", "工程主机");
        store.device(4001).projectName = "科技园";
        gateway470();
        host.click(R.id.web_wifi_gate_device_setting);
        host.waitFor(WebProjecInforSetActivity.class);
        host.waitUntil("project loaded", () -> text(R.id.web_gate_device_setting_name_input).equals("科技园"));
        assertTrue(AppHost.shows("工程主机设置"));

        host.clickText("编辑");
        edit(R.id.web_gate_device_setting_address_input, "高新路8号");
        host.click(R.id.web_gate_device_setting_project_update);
        confirm("更新成功");
        assertEquals("科技园", store.device(4001).projectName);
        assertEquals("高新路8号", store.device(4001).projectAddress);
    }

    @Test
    public void aTappedPushForTheShownProjectGatewayKeepsItsProjectInfo() {
        // A tapped push reloading the shown class-470 gateway keeps its settings on the project info.
        store.addDevice(4001, me, "470", "工程主机");
        gateway470();
        // The push names gid 4001, the gateway already on screen, so the tapped notification
        // reloads that same screen.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"gid\":4001,\"cid\":5,\"isShare\":false}");
        waitLoaded("reloaded");
        host.click(R.id.web_wifi_gate_device_setting);
        host.waitFor(WebProjecInforSetActivity.class);
    }

    /**
     * Waits for the list entry, opens it, waits for the "网关设置" title, then for the detectors to
     * load, so the settings button is live when the caller taps it.
     */
    private void gateway470() {
        home();
        host.waitUntil("listed", () -> AppHost.findText("工程主机") != null);
        host.clickItem("工程主机");
        host.waitUntil("gateway screen", () -> AppHost.shows("网关设置"));
        waitLoaded("its detectors");
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginWithoutTheStoredUser() {
        gateway();
        // With the tokens dropped, opening the settings makes the next request, which the server
        // answers with 401.
        sessionExpires();
        host.click(R.id.web_wifi_gate_device_setting);
        assertBackAtLoginWithTheUserGone();
    }

    @Test
    public void anExpiredSessionOnTheProjectInfoGoesBackToTheLogin() {
        store.addDevice(4001, me, "470", "工程主机");
        gateway470();
        sessionExpires();
        host.click(R.id.web_wifi_gate_device_setting);
        assertBackAtLoginWithTheUserGone();
    }
}
