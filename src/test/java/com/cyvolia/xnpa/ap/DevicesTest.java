/*
 * Exercises the device-management screens reached from the AP settings. Each test opens the add or
 * delete window on the device, has a wireless device answer it, and checks what the app shows and
 * what it writes back. The device's registration window tells which mode is open: 1 for add, 2 for
 * delete, 0 closed. The device's per-address names and listed flags show the effect of each step.
 * List refreshes go through a pull on the AP main screen, whose list frames count(0x10) tallies.
 */
package com.cyvolia.xnpa.ap;

import android.widget.EditText;
import android.widget.ListView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.ap.ApDeviceManagerActionActivity;
import com.cyvolia.xnpa.activities.ap.ApDeviceManagerMainActivity;
import com.cyvolia.xnpa.activities.ap.ApMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device's wireless devices: list, add (and name), delete. */
public class DevicesTest extends ApTestBase {

    @Test
    public void addsAWirelessDeviceThatAnswersAndNamesIt() {
        openDeviceManager();
        host.click(R.id.add_device_image_view);
        host.waitFor(ApDeviceManagerActionActivity.class);
        assertTrue(AppHost.shows("停止添加"));
        // The add screen puts the device in window 1. The delete tests expect 2, and stopping
        // expects 0.
        assertEquals(1, device.getRegistrationWindow());

        // The device answers the add window as address 9 with an empty name, which is why the app
        // then asks for a name in a dialog.
        assertTrue(device.deviceRegisters(9, 0x31, 4, 1, 2, ""));
        host.waitUntil("device shown", () -> AppHost.shows("地址编号:9"));
        assertTrue(AppHost.shows("器件类型:4"));
        assertTrue(AppHost.shows("灵敏度:2"));
        // The app answers the new device with a frame of command 0x03 and sub-command 0x5B.
        // Waiting here keeps the naming step after it.
        host.waitUntil("push confirmed", () -> received(0x03, 0x5B));

        nameDialogInput().setText("卧室烟感");
        host.clickText("确定");
        // The wait reads the name from the device entry at address 9, not from the screen, so it
        // proves the name was written.
        host.waitUntil("name written", () -> "卧室烟感".equals(device.getDevice(9).name));
        host.waitUntil("dialog closed", () -> !AppHost.shows("请为新添加的器件命名"));
        assertTrue(AppHost.shows("卧室烟感"));

        host.click(R.id.ap_device_stop_btn);
        host.waitFor(ApDeviceManagerMainActivity.class);
        // Stopping closes the window on the device, back to 0.
        assertEquals(0, device.getRegistrationWindow());

        // Back on the list, a pull reads it again.
        host.click(R.id.default_title_bar_cancel);
        // The first cancel leaves the manager for the settings, and this one leaves the settings
        // for the device list.
        host.click(R.id.default_title_bar_cancel);
        host.waitFor(ApMainActivity.class);
        // The list was read before device 9 joined, so only the new read that the pull starts can
        // bring its name in.
        host.pull(host.top().findViewById(R.id.refresh_view), true);
        host.waitUntil("new device listed", () -> AppHost.shows("卧室烟感"));
        assertTrue(AppHost.shows("地址编号:9"));
    }

    @Test
    public void cancellingTheNameNamesTheDeviceByItsAddress() {
        openDeviceManager();
        host.click(R.id.add_device_image_view);
        host.waitFor(ApDeviceManagerActionActivity.class);
        device.deviceRegisters(9, 0x31, 4, 1, 2, "");
        host.waitUntil("device shown", () -> AppHost.shows("地址编号:9"));
        // The returned input is not used here; the call only waits for the naming dialog to
        // appear.
        nameDialogInput();
        host.clickText("取消");
        // Cancelling still writes a name, the address as text, so device 9 is named "9".
        host.waitUntil("name written", () -> "9".equals(device.getDevice(9).name));
    }

    @Test
    public void deletesTheDeviceThatAnswersTheDeleteWindow() {
        device.addWirelessDevice(5, 0x25, 4, 1, 2, "走廊烟感");
        openDeviceManager();
        host.click(R.id.delete_device_image_view);
        host.waitFor(ApDeviceManagerActionActivity.class);
        assertTrue(AppHost.shows("停止删除"));
        // The delete screen opens window 2 on the device.
        assertEquals(2, device.getRegistrationWindow());

        // Device 5 answers the delete window. The screen shows it by its stored name, and the
        // device no longer lists it.
        device.deviceRegisters(5);
        host.waitUntil("device shown", () -> AppHost.shows("走廊烟感"));
        assertTrue(AppHost.shows("地址编号:5"));
        assertTrue(device.getListedDevices().isEmpty());

        host.click(R.id.default_title_bar_cancel);
        host.waitFor(ApDeviceManagerMainActivity.class);
        // Leaving by cancel, rather than by a stop button, must also close the window on the
        // device.
        host.waitUntil("window closed", () -> device.getRegistrationWindow() == 0);
    }

    @Test
    public void aPullReadsTheListAgainAndALongPressDeletesARow() {
        device.addWirelessDevice(3, 0x21, 4, 1, 2, "客厅烟感");
        openApMain();
        host.waitUntil("device list", () -> AppHost.shows("客厅烟感"));
        // Device 7 is added after the first read, so it can only appear once the pull reads the
        // list again.
        device.addWirelessDevice(7, 0x22, 1, 1, 1, "厨房温感");
        // The screen draws while the replies come in, one device after another.
        host.pull(host.top().findViewById(R.id.refresh_view), true);
        // Each check moves time on by 20 ms, so the replies, one per device, keep arriving while
        // the screen redraws.
        host.waitUntil("joined device listed", () -> {
            host.advance(20);
            return AppHost.shows("厨房温感");
        });
        // A long press on the row asks for confirmation. Confirming unlists device 7 on the device
        // and drops its row, which leaves only device 3.
        host.longClickItem("厨房温感");
        assertTrue(AppHost.shows("确定要删除该器件？"));
        host.clickText("确定");

        host.waitUntil("row gone", () -> !AppHost.shows("厨房温感"));
        assertTrue(AppHost.shows("客厅烟感"));
        assertFalse(device.getDevice(7).listed);
        assertEquals(1, device.getListedDevices().size());
    }

    @Test
    public void aPullAfterTheLastDeviceIsDeletedShowsNoRows() {
        // The device deleted on the delete screen is still listed until a pull reads the empty list.
        device.addWirelessDevice(5, 0x25, 4, 1, 2, "走廊烟感");
        openDeviceManager();
        host.click(R.id.delete_device_image_view);
        host.waitFor(ApDeviceManagerActionActivity.class);
        device.deviceRegisters(5);
        host.waitUntil("device deleted", () -> AppHost.shows("走廊烟感"));

        // Three cancels lead from the delete screen through the manager and the settings back to
        // the device list.
        host.click(R.id.default_title_bar_cancel);
        host.click(R.id.default_title_bar_cancel);
        host.click(R.id.default_title_bar_cancel);
        host.waitFor(ApMainActivity.class);
        // The list still holds the deleted device from its earlier read.
        assertTrue(AppHost.shows("走廊烟感"));
        host.pull(host.top().findViewById(R.id.refresh_view), true);
        // The second list frame (the first came when the list opened) shows that the pull read
        // again before the rows are counted. The empty reply must empty the list.
        host.waitUntil("listing read again", () -> count(0x10) == 2);
        host.waitUntil("no rows", () -> ((ListView) host.top().findViewById(R.id.device_list_view)).getCount() == 0);
    }

    /**
     * Shared path through the settings to the manager, where the add and delete buttons are.
     */
    private void openDeviceManager() {
        openApSettings();
        host.click(R.id.ap_set_device_manager);
        host.waitFor(ApDeviceManagerMainActivity.class);
    }

    /** The input of the naming dialog the add screen opens. */
    private EditText nameDialogInput() {
        host.waitUntil("name asked", () -> AppHost.shows("请为新添加的器件命名"));
        // The naming dialog is the first window that AppHost reports, so its input is looked up
        // there rather than in the activity's own views.
        return AppHost.windows().get(0).findViewById(R.id.web_welcome_gate_rename_input);
    }
}
