/*
 * Tests the bus settings of the Bluetooth path, each part entered through openBus with the zone to
 * tap. Before the screen opens, the controller is given wired machines, slots or bus values. After
 * each action the test checks the text on screen and either the controller's own record or the
 * count of frames of a given command sent to it.
 */
package com.cyvolia.xnpa.bt;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.bt.BTBusRegisterActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bus: wired and wireless registration, read ID, write ID, light a machine. */
public class BTBusTest extends BTTest {

    /**
     * Opens the bus settings and taps one of its zones, given as a view id.
     */
    private void openBus(int zone) {
        open("总线设置");
        host.click(zone);
    }

    @Test
    public void wiredRegistrationListsTheMachinesAndConfirms() {
        controller.addWiredMachine(5, 4);
        controller.addWiredMachine(200, 13);
        // The 300 ms delay keeps the in-progress text up long enough to be checked right after the
        // tap.
        controller.setWiredRegistrationDelay(300);
        openBus(R.id.bt_bus_auto_register_zone);
        host.click(R.id.bt_bus_register_start_wire_btn);
        assertTrue(AppHost.shows("正在注册，请稍候…"));

        waitShows("有线设备注册完成！");
        String screen = AppHost.screen();
        // Both addresses and their type names must appear. The failure message carries the whole
        // screen text, so a miss shows what was there.
        for (String text : new String[]{"5", "光电感烟探测器", "200", "手报"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        // After the list, exactly one frame of command 0x03, sub-command 0xA6, must go to the
        // controller.
        host.waitUntil("the push confirmed", () -> sent(0x03, 0xA6) == 1);
    }

    @Test
    public void wirelessMachinesAreRegisteredThenDeleted() {
        openBus(R.id.bt_bus_auto_register_zone);
        host.click(R.id.bt_bus_register_wireless_group);
        host.click(R.id.bt_bus_register_start_wireless_btn);
        waitShows("主机已响应，请操作无线设备");
        // The machine at address 9 with type 25 answers the open window and is then shown by its
        // type's name.
        controller.wirelessMachineRegisters(9, 25);
        waitShows("家用光电");
        assertTrue(AppHost.shows("9"));
        // Leaving is refused while the window is open.
        host.back();
        // Back is refused while the window is open: the warning shows and the register screen must
        // still be on top.
        assertTrue(AppHost.shows("正在执行注册任务，请结束后再退出！"));
        host.top(BTBusRegisterActivity.class);

        host.clickText("结束注册");
        waitShows("主机已结束无线设备的注册或删除");
        assertEquals(0, controller.getRegistrationWindow());
        // The registered entry is the pair given above, address 9 and type 25.
        assertArrayEquals(new int[]{9, 25}, controller.getRegisteredWireless().get(0));
        // Exactly one 0x03/0x5B frame follows the wireless registration, the same pair the AP add
        // screen sends.
        assertEquals(1, sent(0x03, 0x5B));

        host.clickText("开始删除");
        // Delete is window 2, as on the hotspot path. The same machine answering it removes its
        // registration.
        host.waitUntil("delete window open", () -> controller.getRegistrationWindow() == 2);
        controller.wirelessMachineRegisters(9, 25);
        waitShows("家用光电");
        host.clickText("结束删除");
        host.waitUntil("window closed", () -> controller.getRegistrationWindow() == 0);
        assertTrue(controller.getRegisteredWireless().isEmpty());
    }

    @Test
    public void busIdIsReadAndWritten() {
        controller.setBus(17, 4);
        openBus(R.id.bt_bus_read_id_zone);
        host.click(R.id.bt_bus_read_id_btn);
        waitShows("17");
        host.clickText("返回");

        host.click(R.id.bt_bus_write_id_zone);
        // Tapping 12 picks the new ID from those offered, and the controller must then hold bus ID
        // 12.
        host.clickText("12");
        host.click(R.id.bt_bus_write_id_btn);
        waitShows("写入ID成功！");
        assertEquals(12, controller.getBusId());
    }

    @Test
    public void onlyWiredMachinesAreLit() {
        controller.setSlot(1, 4, 0, 2, "大厅");
        controller.setSlot(2, 25, 1, 1, "厨房");
        openBus(R.id.bt_bus_light_machine_zone);
        waitShows("2");
        // Only addresses 1 and 2 have slots, so 3 must never be listed.
        assertEquals(null, AppHost.findText("3"));

        host.clickText("1");
        host.click(R.id.bt_bus_light_machine_fire);
        waitShows("器件点亮成功！");
        // Address 1 is lit and is the only address the controller has lit.
        assertEquals(Arrays.asList(1), controller.getLitAddresses());
        host.clickText("确定");

        // The fire button takes one tap a second.
        host.advance(1100);
        // Both the scheduler's clock and wall time move past a second, so the button's
        // once-a-second limit lets the next tap through whichever clock it reads.
        AppHost.sleep(1100);
        host.clickText("2");
        host.click(R.id.bt_bus_light_machine_fire);
        // Address 2 is refused with its characteristic in the message, and the list of lit
        // addresses is unchanged.
        waitShows("该器件特性为1，不能点亮！");
        assertEquals(Collections.singletonList(1), controller.getLitAddresses());
    }
}
