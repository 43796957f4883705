/*
 * Tests the Bluetooth path from its tip screen to the controller's device list, one device's
 * screen, the function grid and the way back out. The controller gets a project, slots and slot
 * states before connect(). The assertions read the screen text, the frames sent and the
 * controller's record of lit addresses and link state. The tip test sets the Bluetooth adapter and
 * the location permission result by hand. The last test feeds bad frames and collects the parse
 * failures that the app broadcasts with a parseFailure extra.
 */
package com.cyvolia.xnpa.bt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.bt.BTBusSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTClockSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTDelSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTDeviceSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTEmptyCodeQueryingActivity;
import com.cyvolia.xnpa.activities.bt.BTFireAlarmQueryingActivity;
import com.cyvolia.xnpa.activities.bt.BTManagerActivity;
import com.cyvolia.xnpa.activities.bt.BTNetSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTPasswordSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTProjectSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTRecordQueryingActivity;
import com.cyvolia.xnpa.activities.bt.BTSystemSettingActivity;
import com.cyvolia.xnpa.activities.bt.BTTempletListActivity;
import com.cyvolia.xnpa.activities.bt.BTTipActivity;
import com.cyvolia.xnpa.activities.bt.BTWelcomeActivity;
import com.cyvolia.xnpa.activities.bt.BTWelcomeDeviceActivity;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting (tip screen, device list, device screen), the function grid and quit. */
public class BTConnectTest extends BTTest {

    @Test
    public void connectsFromTheStartAndListsTheControllersDevices() {
        controller.setProject("阳光小区", "人民路1号");
        controller.setSlot(1, 4, 0, 2, "大厅");
        controller.setSlot(3, 25, 1, 1, "厨房");
        // Slot 3's state supplies the fire alarm, the -60 signal and the 90 charge checked below.
        // Slot 1 has no state set and shows 正常.
        controller.setSlotState(3, 4, -60, 90);

        connect();

        String screen = AppHost.screen();
        // Each slot is listed as its two-digit address and name, so slot 1 shows as 01 大厅.
        for (String text : new String[]{"阳光小区", "人民路1号", "01 大厅", "正常", "03 厨房", "火警", "信号：-60dB", "电量：90"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        // Only the addresses in use are read.
        assertEquals(2, sent(0x06));

        // A changed state only shows once 刷新 reads the slots again.
        controller.setSlotState(1, 23, 0, 0);
        host.clickText("刷新");
        waitShows("自检故障");
    }

    @Test
    public void deviceScreenCallsAndTestsTheDevice() {
        controller.setSlot(1, 4, 0, 2, "大厅");
        controller.setSlotState(1, 6, 0, 0);
        controller.setSlot(2, 25, 1, 1, "厨房");
        controller.setSlotState(2, 3, -70, 20);
        connect();

        host.clickItem("01 大厅");
        // The device screen must now be on top; 点名 then goes to address 1.
        host.top(BTWelcomeDeviceActivity.class);
        host.clickText("点名");
        // The call must reach the controller, which then holds address 1 as its only lit address.
        host.waitUntil("device 1 lit", () -> controller.getLitAddresses().equals(Arrays.asList(1)));
        host.clickText("检测");
        waitShows("器件状态：器件故障");
        host.clickText("确定");
        // 确定 closes the result dialog, and 返回 leaves the device screen for the list.
        host.clickText("返回");

        host.clickItem("02 厨房");
        // For the kitchen device 点名 is disabled, though 检测 still reports its state.
        assertFalse(AppHost.findText("点名").isEnabled());
        host.clickText("检测");
        waitShows("器件状态：欠压");
    }

    @Test
    public void tipScreenNeedsBluetoothOnAndLocation() {
        BTTipActivity tip = openTip();
        // With Bluetooth off, login only shows the warning and goes no further.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.click(R.id.btlogin_btn);
        assertTrue(AppHost.shows("蓝牙未打开，请先打开蓝牙！"));
        host.clickText("确定");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host.click(R.id.btlogin_btn);
        // With Bluetooth on, login asks for coarse and fine location together, in that order.
        String[] asked = shadowOf(tip).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
        // The user refuses for good.
        tip.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The result is handed to the screen directly with request code 100 and both denied;
        // settle lets the refusal dialog appear.
        host.settle();
        assertTrue(AppHost.shows("定位权限已被拒绝，请到系统设置中允许本应用使用定位权限后重试！"));
        host.clickText("确定");
        // After the refusal the tip screen must still be on top.
        host.top(BTTipActivity.class);

        // Once location is granted, the same button goes on to the device list.
        grantLocation();
        host.click(R.id.btlogin_btn);
        host.waitFor(BTWelcomeActivity.class);
    }

    @Test
    public void functionGridOpensEachScreenAndQuitDisconnects() {
        connect();
        host.click(R.id.user_info_config);
        host.waitFor(BTManagerActivity.class);
        // Each grid label is paired with the screen it must open. The label doubles as the
        // assertion message, so a wrong pairing names its cell.
        Object[][] cells = {
                {"网络设置", BTNetSettingActivity.class}, {"布防电话", BTDelSettingActivity.class},
                {"工程设置", BTProjectSettingActivity.class}, {"时钟设置", BTClockSettingActivity.class},
                {"器件设置", BTDeviceSettingActivity.class}, {"空码查询", BTEmptyCodeQueryingActivity.class},
                {"系统设置", BTSystemSettingActivity.class}, {"密码设置", BTPasswordSettingActivity.class},
                {"总线设置", BTBusSettingActivity.class}, {"记录查询", BTRecordQueryingActivity.class},
                {"火警查询", BTFireAlarmQueryingActivity.class}, {"一键设置", BTTempletListActivity.class}};
        for (Object[] cell : cells) {
            host.clickItem((String) cell[0]);
            assertEquals((String) cell[0], cell[1], host.top().getClass());
            // Each screen is closed directly to get back to the grid, and the link must stay up
            // through all twelve.
            host.finishTop();
            host.top(BTManagerActivity.class);
        }
        assertTrue(controller.isConnected());

        host.clickText("返回");
        host.top(BTWelcomeActivity.class);
        // Back on the device list the slots are read again, so the loading must end before the
        // next back.
        waitLoaded("the device list read again");
        host.clickText("返回");
        host.top(BTTipActivity.class);
        // Leaving the list for the tip screen must close the link.
        host.waitUntil("the link closed", () -> !controller.isConnected());
        host.clickText("退出");
        // 退出 returns to the main screen.
        host.top(MainSelectActivity.class);
    }

    @Test
    public void nextVisitReconnectsToTheControllerSavedLastTime() {
        controller.setProject("阳光小区", "人民路1号");
        connect();
        host.clickText("返回");
        host.waitUntil("the link closed", () -> !controller.isConnected());
        // The controller also reports the link gone to the app before the next visit.
        controller.aclDisconnected(host.app());

        // The project changes while nothing is connected, so the new name can only come from a
        // fresh read over the new link.
        controller.setProject("明月小区", "人民路1号");
        host.click(R.id.btlogin_btn);
        host.waitFor(BTWelcomeActivity.class);
        // Time is moved on until the link is up.
        advanceUntil("the link up", controller::isConnected);
        waitShows("明月小区");
    }

    @Test
    public void aGarbledReplyIsReportedWithTheParsersMessage() {
        connect();
        // A CRC that doesn't match, a wrong header, a length byte that doesn't match the frame.
        controller.sendRaw(new byte[]{(byte) 0xAA, 0x55, 0x03, 0x04, 0x00});
        controller.sendRaw(new byte[]{(byte) 0xAB, 0x55, 0x03, 0x04, 0x34});
        controller.sendRaw(new byte[]{(byte) 0xAA, 0x55, 0x04, 0x04, 0x34});
        // The three are reported as separate broadcasts, in the order sent.
        host.waitUntil("three failures reported", () -> parseFailures().size() == 3);
        List<String> failures = parseFailures();
        // Only the start of each message is checked against the matching error string, in the same
        // order as the frames.
        assertTrue(failures.get(0), failures.get(0).startsWith(host.app().getString(R.string.bt_response_error_crc)));
        assertTrue(failures.get(1), failures.get(1).startsWith(host.app().getString(R.string.bt_response_error_header)));
        assertTrue(failures.get(2), failures.get(2).startsWith(host.app().getString(R.string.bt_response_error_length)));
    }

    /**
     * Collects the parseFailure extra from each broadcast the app has sent so far, in send order,
     * skipping broadcasts that lack it.
     */
    private List<String> parseFailures() {
        List<String> messages = new ArrayList<>();
        for (Intent i : shadowOf(host.app()).getBroadcastIntents()) {
            if (i.hasExtra("parseFailure")) {
                messages.add(i.getStringExtra("parseFailure"));
            }
        }
        return messages;
    }
}
