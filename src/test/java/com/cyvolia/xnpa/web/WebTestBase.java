package com.cyvolia.xnpa.web;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.supports.Utils;

import org.junit.Before;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the cloud screens' tests, and the data they run on: 张三 owns 一号楼网关 (four
 * detectors: wireless in fire, wired and normal, wireless in fault, wireless offline),
 * 二号楼网关 (offline) and the NB smoke detector 厨房烟感; 李四 offers 张三 his 李四的网关.
 */
public abstract class WebTestBase extends AppTest {

    /**
     * GATE1 and GATE2 appear in assertions; LISI_GATE is the offer ReceivingTest works on.
     */
    protected static final long GATE1 = 1001, GATE2 = 1002, NB = 2001, LISI_GATE = 3001;
    protected int me, lisi;

    @Before
    public void giveData() {
        me = addUser();
        lisi = store.addUser("13800000002", "李四", "123456");
        // GATE1's own status is fire, matching its first detector.
        store.addGateway(GATE1, me, "一号楼网关").status = CloudStore.ST_FIRE;
        store.addComponent(GATE1, 101, "一楼大厅", 1, "烟感探测器", "90%", "-72", CloudStore.ST_FIRE);
        store.addComponent(GATE1, 102, "二楼走廊", 2, "手动报警按钮", "-", "-", CloudStore.ST_NORMAL);
        store.addComponent(GATE1, 103, "三楼仓库", 1, "烟感探测器", "20%", "-80", CloudStore.ST_FAULT);
        store.addComponent(GATE1, 104, "地下车库", 3, "温感探测器", "50%", "-90", CloudStore.ST_OFFLINE);
        // GATE2 is given no detectors.
        store.addGateway(GATE2, me, "二号楼网关").status = CloudStore.ST_OFFLINE;
        store.addDevice(NB, me, "471", "厨房烟感");
        store.addGateway(LISI_GATE, lisi, "李四的网关");
        // This pending share is the only one until a test adds more, so shares().get(0) is this
        // offer.
        store.addShare(LISI_GATE, me, "pending", "李四的网关");
    }

    /** From the app's start: logs in as 张三 and waits for the gateway list. */
    protected void home() {
        login(PHONE, PASSWORD);
        // 一号楼网关 is listed only once the gateway list has loaded.
        host.waitUntil("gateway list", () -> AppHost.findText("一号楼网关") != null);
    }

    /** From the app's start to the gateway screen of 一号楼网关 with its detectors. */
    protected void gateway() {
        home();
        host.clickItem("一号楼网关");
        host.waitUntil("detectors", () -> AppHost.findText("一楼大厅") != null);
    }

    /** 李四's gateway, shared to 张三 and accepted, opened from the home screen's shared tab. */
    protected void sharedGateway() {
        // This adds a second, accepted share next to the pending offer, listed under the alias
        // 隔壁网关.
        store.addShare(LISI_GATE, me, "accepted", "隔壁网关");
        store.addComponent(LISI_GATE, 301, "门厅", 1, "烟感探测器", "80%", "-70", 0);
        home();
        host.click(R.id.web_welcome_other_category_btn);
        host.waitUntil("shared list", () -> AppHost.findText("隔壁网关") != null);
        host.clickItem("隔壁网关");
        host.waitUntil("detectors", () -> AppHost.findText("门厅") != null);
    }

    /** Waits for a dialog with this text and confirms it. */
    protected void confirm(String text) {
        // The dialog's text is part of the wait's name, so a timeout shows which dialog never
        // came.
        host.waitUntil("dialog " + text, () -> AppHost.shows(text));
        host.clickText("确定");
    }

    /**
     * Waits until Glide has put the loaded icon in place of the placeholder (on a failed load the
     * placeholder stays, as no error image is given).
     */
    protected void waitForIcon(ImageView view, int placeholder) {
        host.waitUntil("icon loaded", () -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != placeholder;
        });
    }

    /** The session ends on the server; the next request on the screen gets 401. */
    protected void sessionExpires() {
        store.dropTokens(me);
    }

    /** The 401 dialog, confirmed, leaves the login screen with no stored user. */
    protected void assertBackAtLoginWithTheUserGone() {
        confirm("登录已失效，请重新登录");
        host.waitFor(MainSelectActivity.class);
        assertNull(Utils.restoreObject(host.app(), PersistenceUserBean.class.getName()));
    }

}
