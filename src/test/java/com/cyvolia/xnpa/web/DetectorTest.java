/*
 * Opens one detector of the gateway seeded by WebTestBase and checks its info rows and which
 * commands are enabled. It also checks what each command changes: the component's status in the
 * store, a history message, or a failure dialog. A shared gateway's detector shows no command
 * buttons. An expired session returns to the login without changing the detector.
 */
package com.cyvolia.xnpa.web;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebGateDeviceItemActivity;

import org.junit.Test;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One detector: its state and the commands to it. */
public class DetectorTest extends WebTestBase {

    private void detector(String name) {
        gateway();
        host.clickItem(name);
        host.waitFor(WebGateDeviceItemActivity.class);
    }

    private boolean enabled(int id) {
        return top().findViewById(id).isEnabled();
    }

    private String lastEvent() {
        synchronized (store) {
            // The store is locked while it is checked and read, so the app side cannot add an
            // entry in between; entry 0 is the message the tests expect as the latest, and an
            // empty history gives an empty string.
            return store.history(GATE1).isEmpty() ? "" : store.history(GATE1).get(0).msg;
        }
    }

    @Test
    public void selfChecksAndSilencesAWirelessDetectorInFire() {
        detector("一楼大厅");
        assertTrue(AppHost.screen().startsWith("[返回, 一楼大厅, 设备信息, 状态, 火警, 信号, -72dB, 电量, 90%, 呼叫点灯, 自检, 消音]"));
        waitForIcon(top().findViewById(R.id.product_icon_simple_view), R.drawable.place_holder);
        // A detector in fire cannot be called by light, so its call button is disabled.
        assertFalse(enabled(R.id.web_gate_device_call_name));

        host.click(R.id.web_gate_device_test);
        confirm("自检完成，设备处于火警状态");
        host.click(R.id.web_gate_device_make_silence);
        // Silencing is awaited in the store: component 101 of GATE1 back to normal, with a history
        // entry naming the gateway, the detector and the command.
        host.waitUntil("silenced", () -> store.component(GATE1, 101).status == CloudStore.ST_NORMAL);
        assertEquals("一号楼网关 一楼大厅 消音", lastEvent());
    }

    @Test
    public void callsAWiredDetectorByLight() {
        detector("二楼走廊");
        assertTrue(AppHost.screen().startsWith("[返回, 二楼走廊, 设备信息, 状态, 正常, 信号, -, 电量, -,"));
        // A detector in normal state has silencing disabled.
        assertFalse(enabled(R.id.web_gate_device_make_silence));
        host.click(R.id.web_gate_device_call_name);
        host.waitUntil("light", () -> lastEvent().equals("一号楼网关 二楼走廊 呼叫点灯"));
    }

    @Test
    public void aCommandToAnOfflineDetectorShowsWhyItFailed() {
        detector("地下车库");
        host.click(R.id.web_gate_device_test);
        confirm("探测器离线，指令下发失败");
        assertTrue(host.top() instanceof WebGateDeviceItemActivity);
    }

    @Test
    public void aSharedGatewaysDetectorTakesNoCommands() {
        sharedGateway();
        host.clickItem("门厅");
        host.waitFor(WebGateDeviceItemActivity.class);
        // The closing bracket means the dump ends after the battery row, so none of the command
        // buttons is shown.
        assertTrue(AppHost.screen().startsWith("[返回, 门厅, 设备信息, 状态, 正常, 信号, -70dB, 电量, 80%]"));
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginWithoutTheStoredUser() {
        detector("一楼大厅");
        sessionExpires();
        host.click(R.id.web_gate_device_make_silence);
        assertBackAtLoginWithTheUserGone();
        // The detector is still in fire, so the silence command never reached it.
        assertEquals(CloudStore.ST_FIRE, store.component(GATE1, 101).status);
    }
}
