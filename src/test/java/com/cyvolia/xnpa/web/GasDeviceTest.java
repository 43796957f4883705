package com.cyvolia.xnpa.web;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.GasDeviceDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gas device's run status (OkGo) and its commands. */
public class GasDeviceTest extends DeviceTestBase {

    /**
     * Device id used to add the device and later to read back its run status and history from the
     * store.
     */
    private static final long GAS = 426001;
    /**
     * Set at the end of setup; dial() finds the gauge view in this activity.
     */
    private GasDeviceDetailsActivity gas;

    /** 厨房燃气: natural gas at 35, its manipulator closed; opened from the home list. */
    @Before
    public void openTheGasDevice() {
        store.addDevice(GAS, addUser(), "426", "厨房燃气");
        Map<String, Object> run = new HashMap<>();
        run.put("gasConcentration", 35);
        run.put("gasPeripheralType", 2);
        run.put("gasPeripheralStatus", 1);
        run.put("flammableGasType", 1);
        run.put("signal", 4);
        store.setRunStatus(GAS, run);
        login(PHONE, PASSWORD);
        clickRow("厨房燃气");
        gas = host.waitFor(GasDeviceDetailsActivity.class);
        // Waiting for the gas type text means the run status has reached the screen before any
        // test reads it.
        host.waitUntil("run status", () -> AppHost.shows("天然气"));
    }

    /** The texts the gauge draws. */
    private List<String> dial() {
        View v = gas.findViewById(R.id.dashboar_view);
        List<String> out = new ArrayList<>();
        // The bitmap gives the canvas the view's size to draw into, so the view must already be
        // laid out with a nonzero width and height.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        // What is left is the value and its caption, for example [35, 燃气浓度] for the concentration
        // set in setup.
        return out.subList(11, out.size()); // after the scale's 0..100
    }

    @Test
    public void showsTheRunStatusOpensTheValveAndFollowsTheDevice() {
        // Run values from setup appear as text: signal 4 shows 强, peripheral type 2 shows 机械手,
        // peripheral status 1 shows 关闭 and gas type 1 shows 天然气.
        assertTrue(AppHost.screen().startsWith("[返回, 厨房燃气, 正常, 信号强度：, 强, 外设类型：, 机械手, 燃气类型：, 天然气, 机械手状态：, 关闭 ,"));
        assertEquals(List.of("35", "燃气浓度"), dial());

        host.click(R.id.bt_open);
        host.waitUntil("valve open", () -> AppHost.shows("机械手状态：, 打开"));
        assertTrue(ShadowToast.showedToast("发送指令成功"));
        // Opening the valve moves gasPeripheralStatus in the store from 1 to 2.
        assertEquals(2, store.runStatus(GAS).get("gasPeripheralStatus"));

        // The device reports fire; the screen's 5 s poll shows it.
        store.setStatus(GAS, CloudStore.ST_FIRE);
        store.setRunStatus(GAS, Collections.singletonMap("gasConcentration", 80));
        // Moving the fake clock by one poll period is what makes the screen fetch the fire status
        // and the concentration of 80.
        host.advance(5000);
        host.waitUntil("fire", () -> AppHost.shows("火警"));
        assertEquals(List.of("80", "燃气浓度"), dial());
    }

    @Test
    public void aCommandTheServerRefusesShowsItsMessage() {
        store.setStatus(GAS, CloudStore.ST_OFFLINE);
        host.click(R.id.rl_xiaoyin);
        // With the device offline, the server's refusal text is shown as a toast rather than a
        // success message.
        host.waitUntil("refused", () -> "设备离线，指令下发失败".equals(ShadowToast.getTextOfLatestToast()));
        // The first history entry is still the offline record, so the refused command added no
        // entry.
        assertEquals("厨房燃气 离线", store.history(GAS).get(0).msg); // nothing was done
    }
}
