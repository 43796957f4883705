package com.cyvolia.xnpa.web;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.services.pushinfo.PushControl;
import com.cyvolia.xnpa.supports.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the cloud screens' tests, and the data they run on: 张三 owns 一号楼网关 (four
 * detectors: wireless in fire, wired and normal, wireless in fault, wireless offline),
 * 二号楼网关 (offline) and the NB smoke detector 厨房烟感; 李四 offers 张三 his 李四的网关.
 */
public abstract class WebTestBase extends AppTest {

    protected static final long GATE1 = 1001, GATE2 = 1002, NB = 2001, LISI_GATE = 3001;
    protected int me, lisi;

    @Before
    public void giveData() {
        ReflectionHelpers.setStaticField(PushControl.class, "mHasNewMail", false);
        ReflectionHelpers.setStaticField(PushControl.class, "mHasNewShare", false);
        me = addUser();
        lisi = store.addUser("13800000002", "李四", "123456");
        store.addGateway(GATE1, me, "一号楼网关").status = CloudStore.ST_FIRE;
        store.addComponent(GATE1, 101, "一楼大厅", 1, "烟感探测器", "90%", "-72", CloudStore.ST_FIRE);
        store.addComponent(GATE1, 102, "二楼走廊", 2, "手动报警按钮", "-", "-", CloudStore.ST_NORMAL);
        store.addComponent(GATE1, 103, "三楼仓库", 1, "烟感探测器", "20%", "-80", CloudStore.ST_FAULT);
        store.addComponent(GATE1, 104, "地下车库", 3, "温感探测器", "50%", "-90", CloudStore.ST_OFFLINE);
        store.addGateway(GATE2, me, "二号楼网关").status = CloudStore.ST_OFFLINE;
        store.addDevice(NB, me, "471", "厨房烟感");
        store.addGateway(LISI_GATE, lisi, "李四的网关");
        store.addShare(LISI_GATE, me, "pending", "李四的网关");
    }

    @After
    public void dropGlide() {
        Glide.tearDown();
    }

    /** From the app's start: logs in as 张三 and waits for the gateway list. */
    protected void home() {
        login(PHONE, PASSWORD);
        host.waitUntil("gateway list", () -> AppHost.findText("一号楼网关") != null);
    }

    /** From the app's start to the gateway screen of 一号楼网关 with its detectors. */
    protected void gateway() {
        home();
        clickRow("一号楼网关");
        host.waitUntil("detectors", () -> AppHost.findText("一楼大厅") != null);
    }

    /** The list row that shows text, as the list holds it: [list, row]. */
    protected static View[] row(String text) {
        TextView v = AppHost.findText(text);
        if (v == null) {
            throw new AssertionError("no row shows \"" + text + "\"\n" + AppHost.screen());
        }
        View child = v;
        ViewParent p = v.getParent();
        while (!(p instanceof ListView)) {
            child = (View) p;
            p = p.getParent();
        }
        return new View[]{(View) p, child};
    }

    /** Taps the list row that shows text. */
    protected void clickRow(String text) {
        View[] r = row(text);
        ListView list = (ListView) r[0];
        int pos = list.getPositionForView(r[1]);
        list.performItemClick(r[1], pos, list.getItemIdAtPosition(pos));
        host.settle();
    }

    /** Long-presses the list row that shows text. */
    protected void longClickRow(String text) {
        View[] r = row(text);
        ListView list = (ListView) r[0];
        int pos = list.getPositionForView(r[1]);
        list.getOnItemLongClickListener().onItemLongClick(list, r[1], pos, list.getItemIdAtPosition(pos));
        host.settle();
    }

    /**
     * Drags a finger over the view from its middle by dy pixels (down if positive) in four moves,
     * then lifts it, as a pull to refresh (dy > 0) or to load more (dy < 0).
     */
    protected void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.settle();
    }

    /** Types into the EditText with this id in the topmost window that has one (dialogs too). */
    protected void typeIn(int id, String text) {
        for (View w : AppHost.windows()) {
            View v = w.findViewById(id);
            if (v != null && v.isShown()) {
                ((TextView) v).setText(text);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no input " + id + "\n" + AppHost.screen());
    }

    /** Waits for a dialog with this text and confirms it. */
    protected void confirm(String text) {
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

    /** The push service's broadcast for a notification that arrived (new message or share). */
    protected void notificationReceived(String extra) {
        Intent i = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        i.addCategory(host.app().getPackageName());
        i.setPackage(host.app().getPackageName());
        i.putExtra("cn.jpush.android.EXTRA", extra);
        host.app().sendBroadcast(i);
        host.settle();
    }
}
