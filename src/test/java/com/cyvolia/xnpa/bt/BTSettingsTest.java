/*
 * Checks each settings screen reached through open: values the controller was given show on
 * screen, edits made after tapping the edit text and saved with the done text reach the
 * controller, and bad input is refused before any frame goes out. pick chooses from picker dialogs
 * and type fills inputs, while waitUntil and waitShows let replies arrive before the controller's
 * state is read back. setModel, setSystem, setSlot and the other setters prepare what the app will
 * read on opening.
 */
package com.cyvolia.xnpa.bt;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.bt.BTManagerActivity;

import org.junit.Test;

import java.util.Calendar;

import standins.devices.BluetoothControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Clock, password, network, project, system, device, contacts. */
public class BTSettingsTest extends BTTest {

    /**
     * EDIT switches a screen into edit mode; DONE then saves what was typed or picked.
     */
    private static final String EDIT = "编辑";
    private static final String DONE = "完成";

    @Test
    public void clockIsSetToThePhonesTime() {
        open("时钟设置");
        // Taken before the tap, so the time the controller receives lies just after it; five
        // seconds covers the round trip.
        long before = System.currentTimeMillis();
        host.click(R.id.bt_clock_setting_system_btn);
        waitShows("时钟设置成功！");

        int[] c = controller.getClock();
        Calendar set = Calendar.getInstance();
        // The controller keeps the month 1-based while Calendar counts from 0, hence c[1] - 1:
        // March is 3 there and 2 here.
        set.set(c[0], c[1] - 1, c[2], c[3], c[4], c[5]);
        assertTrue(Math.abs(set.getTimeInMillis() - before) < 5000);
    }

    @Test
    public void passwordOfALevelIsSet() {
        open("密码设置");
        host.clickText(EDIT);
        host.click(R.id.bt_password_level_zone);
        pick("级别2");
        host.type(R.id.bt_password_first_input, "1234");
        host.type(R.id.bt_password_confirm_input, "1234");
        host.clickText(DONE);
        waitShows("密码设置成功！");
        // The password picked for level 2 is read back as the number 1234.
        assertEquals(1234, controller.getPassword(2));
    }

    @Test
    public void passwordsThatDifferAreNotSent() {
        open("密码设置");
        host.clickText(EDIT);
        host.click(R.id.bt_password_level_zone);
        pick("级别1");
        host.type(R.id.bt_password_first_input, "1234");
        host.type(R.id.bt_password_confirm_input, "4321");
        host.clickText(DONE);
        assertTrue(AppHost.shows("两次输入的密码不一致！"));
        // The mismatch is caught on the phone: no frame with command byte 0x04 went out.
        assertEquals(0, sent(0x04));
    }

    @Test
    public void networkIsReadAndWritten() {
        controller.setNetwork("iot.example.com", "8080");
        open("网络设置");
        waitShows("iot.example.com");
        assertTrue(AppHost.shows("8080"));

        host.clickText(EDIT);
        host.type(R.id.bt_net_domain_input, "fire.example.com");
        host.type(R.id.bt_net_port_input, "9000");
        host.clickText(DONE);
        // Waits on the port; by then the domain must hold its new value as well.
        host.waitUntil("network written", () -> controller.getPort().equals("9000"));
        assertEquals("fire.example.com", controller.getDomain());
    }

    @Test
    public void networkPortTooLongForANumberGetsTheRangeMessage() {
        // A port longer than any int is refused with the range message, and nothing is written
        controller.setNetwork("iot.example.com", "8080");
        open("网络设置");
        waitShows("iot.example.com");
        host.clickText(EDIT);
        // Eleven digits exceed the int maximum 2147483647; the screen must still answer with the 1
        // to 65535 range message.
        host.type(R.id.bt_net_port_input, "99999999999");
        host.clickText(DONE);
        assertTrue(AppHost.shows("端口范围错误(范围：1 - 65535)"));
        // The controller still holds 8080, so nothing was written.
        assertEquals("8080", controller.getPort());
    }

    @Test
    public void controllerWithoutNetworkRefusesTheNetworkScreen() {
        // NT9008A, unlike the NT9008 that BTTest plugs in, has no network settings, so the screen
        // refuses at once.
        controller.setModel("NT9008A");
        open("网络设置");
        assertTrue(AppHost.shows("该型号的主机不支持网络设置！"));
        host.clickText("确定");
        // Confirming the refusal leads back to the function grid, and no 0x0A frame was sent.
        host.top(BTManagerActivity.class);
        assertEquals(0, sent(0x0A));
    }

    @Test
    public void projectIsReadAndWritten() {
        controller.setProject("阳光小区", "人民路1号");
        open("工程设置");
        waitShows("阳光小区");

        host.clickText(EDIT);
        host.type(R.id.bt_project_name_input, "明月小区");
        host.type(R.id.bt_project_address_input, "解放路2号");
        host.clickText(DONE);
        host.waitUntil("project written", () -> controller.getProjectName().equals("明月小区"));
        assertEquals("解放路2号", controller.getProjectAddress());
    }

    @Test
    public void systemIsReadAndWritten() {
        // Number 5, count 8, relay 1 mode 1 and relay 2 mode 3; modes 1 and 3 show as 两个火警 and
        // 输入监测.
        controller.setSystem(5, 8, 1, 3);
        open("系统设置");
        waitShows("两个火警");
        assertTrue(AppHost.shows("输入监测"));
        assertTrue(AppHost.shows("5"));

        host.clickText(EDIT);
        host.type(R.id.bt_system_number_input, "7");
        host.click(R.id.bt_system_setting_relay1_setting_zone);
        // 任意故障 is written as relay 1 mode 2, while count 8 and relay 2 mode 3 go back unchanged.
        pick("任意故障");
        host.clickText(DONE);
        host.waitUntil("system written", () -> controller.getSystemNumber() == 7);
        assertEquals(8, controller.getSystemCount());
        assertEquals(2, controller.getRelay1());
        assertEquals(3, controller.getRelay2());
    }

    @Test
    public void systemCountIsEditedAndWritten() {
        // In edit mode the device count can be typed, and the new count is written
        controller.setSystem(5, 8, 1, 3);
        open("系统设置");
        waitShows("两个火警");
        host.clickText(EDIT);
        // The count input must be enabled in edit mode, or typing 12 would not take.
        assertTrue(AppHost.find(R.id.bt_system_count_input).isEnabled());
        host.type(R.id.bt_system_count_input, "12");
        host.clickText(DONE);
        host.waitUntil("count written", () -> controller.getSystemCount() == 12);
    }

    @Test
    public void deviceIsReadAndWritten() {
        // Slot 3 holds type 4, shown as 光电感烟探测器, sensitivity 2 and the place 大厅.
        controller.setSlot(3, 4, 0, 2, "大厅");
        open("器件设置");
        host.clickText(EDIT);
        host.click(R.id.bt_device_number_zone);
        pick("3");
        waitShows("光电感烟探测器");
        assertTrue(AppHost.shows("大厅"));

        host.click(R.id.bt_device_type_zone);
        // 手报 is written as type 13; sensitivity is not touched and stays 2.
        pick("手报");
        host.type(R.id.bt_device_place_input, "二楼");
        host.clickText(DONE);
        host.waitUntil("device written", () -> controller.getSlot(3).type == 13);
        BluetoothControllerStandIn.Slot slot = controller.getSlot(3);
        assertEquals("二楼", slot.name);
        assertEquals(2, slot.sensitivity);
    }

    @Test
    public void deviceIsWrittenAfterAnIncompleteReplyToThePickedNumber() {
        // A number whose reply is incomplete (sensitivity 0xFF) still gets the typed place on save
        controller.setSlot(3, 4, 0, 2, "大厅");
        // Slot 5 answers with sensitivity 0xFF, the incomplete reply under test.
        controller.setSlot(5, 4, 0, 0xFF, "旧地点");
        open("器件设置");
        host.clickText(EDIT);
        host.click(R.id.bt_device_number_zone);
        pick("3");
        waitShows("大厅");
        // Counts device queries (command 0x06, sub 0xA5) so far, to tell when slot 5 has been
        // asked.
        long asked = sent(0x06, 0xA5);
        host.click(R.id.bt_device_number_zone);
        pick("5");
        host.waitUntil("slot 5 asked", () -> sent(0x06, 0xA5) > asked);
        host.type(R.id.bt_device_place_input, "三楼");
        host.clickText(DONE);
        // The save goes through even though slot 5's reply was incomplete.
        host.waitUntil("device written", () -> controller.getSlot(5).name.equals("三楼"));
    }

    @Test
    public void contactPhonesAreReadAndWrittenInTurn() {
        String[] phones = {"13800000001", "13800000002", "02588880000", "119"};
        // Four contact numbers in slots 0 to 3; slot 2 is the one edited below.
        for (int i = 0; i < 4; i++) {
            controller.setPhone(i, phones[i]);
        }
        open("布防电话");
        waitShows("119");
        for (String p : phones) {
            assertTrue(AppHost.shows(p));
        }

        host.clickText(EDIT);
        // Only the third number is typed, but the save writes all four in turn.
        host.type(R.id.bt_del_property_input, "02566660000");
        host.clickText(DONE);
        waitLoaded("the four phones written");
        assertEquals("02566660000", controller.getPhone(2));
        // Eight 0x09 frames: four for reading the phones on opening and four for writing them.
        assertEquals(8, sent(0x09));
    }
}
