/*
 * Tests of a gateway's details screen, built on WebTestBase's stored users and gateways and its
 * helpers that open screens. They cover the detector rows with state, signal and battery, renaming
 * a detector by long press, the absent settings on a shared gateway, closing a gateway whose share
 * was withdrawn, and an expired session.
 */
package com.cyvolia.xnpa.web;

import android.widget.ListView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebGateDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A gateway and its detectors. */
public class GatewayTest extends WebTestBase {

    @Test
    public void showsTheGatewaysDetectorsAndRenamesOne() {
        gateway();
        // A detector with no signal or battery value shows "-" for both.
        assertTrue(AppHost.screen().startsWith("[返回, 一号楼网关, 火警, 一楼大厅, 信号：-72dB, 电量：90%, "
                + "正常, 二楼走廊, 信号：-, 电量：-, 故障, 三楼仓库, 信号：-80dB, 电量：20%, "
                + "离线, 地下车库, 信号：-90dB, 电量：50%, 网关设置, 历史信息]"));
        ListView list = top().findViewById(R.id.web_wifi_gate_device_list);
        // The first detector row's icon has to end up as this drawable resource.
        waitForIcon(list.getChildAt(0).findViewById(R.id.device_icon_simple_drawee_view), R.drawable.demo_icon_home_03);

        host.longClickItem("三楼仓库");
        host.type(R.id.web_gate_device_rename_input, "三楼库房");
        host.clickText("确定");
        confirm("名称修改成功");
        // Component 103 of the first gateway is the row that was shown as 三楼仓库.
        assertEquals("三楼库房", store.component(GATE1, 103).name);
        assertTrue(AppHost.shows("故障, 三楼库房"));
    }

    @Test
    public void aSharedGatewayHasNoSettings() {
        sharedGateway();
        assertTrue(AppHost.shows("历史信息"));
        assertFalse(AppHost.shows("网关设置"));
    }

    @Test
    public void aGatewayNoLongerSharedClosesAndTheSharedListReloads() {
        store.addShare(LISI_GATE, me, "accepted", "隔壁网关");
        home();
        host.click(R.id.web_welcome_other_category_btn);
        host.waitUntil("shared list", () -> AppHost.findText("隔壁网关") != null);
        // Clearing the shares after the list has loaded leaves the row on screen while the server
        // no longer knows the share.
        store.shares().clear();
        host.clickItem("隔壁网关");
        confirm("设备不存在或已取消分享");
        host.waitFor(WebWelcomeActivity.class);
        // The text disappearing is the sign that the shared list was fetched again after the
        // gateway screen closed.
        host.waitUntil("shared list reloaded", () -> AppHost.findText("隔壁网关") == null);
        assertFalse(AppHost.shows("隔壁网关"));
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginWithoutTheStoredUser() {
        home();
        // The session expires before the click, so the gateway screen's first request meets the
        // expired session.
        sessionExpires();
        host.clickItem("一号楼网关");
        host.waitFor(WebGateDeviceActivity.class);
        assertBackAtLoginWithTheUserGone();
    }
}
