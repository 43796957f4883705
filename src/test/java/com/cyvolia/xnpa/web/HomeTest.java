/*
 * Tests of the home screen: the user's name and avatar, the gateway rows with their states and
 * icons, the shared list, timed refreshes, renaming, delete mode with its marks, the new-message
 * and new-share marks, the double back press to quit, a pushed gateway and session expiry. rows()
 * reads the row texts out of the flattened screen dump, and resOf() gives the resource an
 * ImageView's drawable came from. Store changes made after the screen loaded show up only through
 * a refresh, a timer tick or a broadcast push.
 */
package com.cyvolia.xnpa.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebGateDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebMailActivity;
import com.cyvolia.xnpa.activities.web.WebShareDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Test;

import java.util.Base64;

import standins.cloud.CloudImages;
import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen. */
public class HomeTest extends WebTestBase {

    /**
     * Takes the text after the first "删除, " (4 characters) up to the next ']', so "…, 删除, 一号楼网关,
     * 火警]" gives "一号楼网关, 火警".
     */
    private static String rows() {
        String s = AppHost.screen();
        return s.substring(s.indexOf("删除, ") + 4, s.indexOf(']', s.indexOf("删除, ")));
    }

    /**
     * Uses Robolectric's shadow to read the resource id the drawable was created from, which tells
     * the marked and unmarked backgrounds apart.
     */
    private int resOf(int viewId) {
        return shadowOf(((ImageView) top().findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheUserHisGatewaysWithTheirStatesAndTheirIcons() {
        byte[] avatar = CloudImages.png(7);
        // The store keeps the avatar as a Base64 string, so the PNG bytes are encoded first.
        store.setAvatar(me, Base64.getEncoder().encodeToString(avatar));
        home();

        assertTrue(AppHost.shows("张三"));
        // Each row is a name followed by its state.
        assertEquals("一号楼网关, 火警, 二号楼网关, 离线, 厨房烟感, 正常", rows());
        // The avatar drawn round from the 48 px image the server gave (the default icon is 64 px).
        Bitmap shown = ((BitmapDrawable) ((ImageView) top().findViewById(R.id.user_icon_img)).getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        ListView list = top().findViewById(R.id.web_welcome_mine_device_list);
        // Rows 0 and 2, 一号楼网关 and 厨房烟感 in the order above, are expected to end up with this
        // drawable.
        waitForIcon(list.getChildAt(0).findViewById(R.id.common_gate_icon), R.drawable.demo_icon_home_03);
        waitForIcon(list.getChildAt(2).findViewById(R.id.common_gate_icon), R.drawable.demo_icon_home_03);

        // The share is added after the home screen has loaded, so it only appears once the shared
        // tab fetches its list.
        store.addShare(LISI_GATE, me, "accepted", "隔壁网关");
        host.click(R.id.web_welcome_other_category_btn);
        host.waitUntil("shared list", () -> AppHost.shows("隔壁网关"));
        assertEquals("隔壁网关, 正常", rows());
    }

    @Test
    public void theStateBadgeAndTheShareTickLieInsideTheirRows() {
        home();
        View row = ((ListView) top().findViewById(R.id.web_welcome_mine_device_list)).getChildAt(0);
        // The state badge's right edge must not pass the row's width.
        assertTrue(row.findViewById(R.id.common_gate_status).getRight() <= row.getWidth());
        host.click(R.id.web_welcome_mine_gate_group);
        row = ((ListView) host.waitFor(WebShareDeviceActivity.class).findViewById(R.id.web_share_device_list)).getChildAt(0);
        // A nonzero width shows the share tick was laid out inside its row.
        assertTrue(row.findViewById(R.id.common_gate_mark).getWidth() > 0);
    }

    @Test
    public void refreshesTheStatesEveryFiveSecondsWhileInFront() {
        home();
        store.setStatus(GATE2, CloudStore.ST_NORMAL);
        store.addGateway(1003, me, "三号楼网关").status = CloudStore.ST_FAULT;
        // The condition only holds after a timed refresh has fetched both the changed state of
        // 二号楼网关 and the new 三号楼网关 added at the end.
        host.waitUntil("timer refresh", () -> rows().equals("一号楼网关, 火警, 二号楼网关, 正常, 厨房烟感, 正常, 三号楼网关, 故障"));
    }

    @Test
    public void renamesAGatewayByALongPress() {
        home();
        host.longClickItem("二号楼网关");
        host.type(R.id.web_welcome_gate_rename_input, "东区网关");
        host.clickText("确定");
        confirm("名称修改成功");

        assertEquals("东区网关", store.device(GATE2).name);
        assertTrue(rows().startsWith("一号楼网关, 火警, 东区网关, 离线"));
    }

    @Test
    public void deletesTheMarkedGatewaysAfterConfirming() {
        home();
        // Delete mode turns each row click into a mark instead of opening the gateway.
        host.click(R.id.web_welcome_mine_delete_group);
        host.clickItem("二号楼网关");
        host.clickItem("厨房烟感");
        host.click(R.id.web_welcome_bottom_delete);
        host.clickText("确定");
        host.waitUntil("deleted", () -> AppHost.shows("删除成功"));

        // An owner of 0 in the store means the device is no longer bound to any user.
        assertEquals(0, store.device(GATE2).owner);
        assertEquals(0, store.device(NB).owner);
        assertEquals(me, store.device(GATE1).owner);
        // Dismissing the success dialog leaves only the unmarked gateway in the list.
        host.clickText("确定");
        assertEquals("一号楼网关, 火警", rows());
    }

    @Test
    public void theMarksOfTheDeleteModeOutlastAVisitToTheMessagesAndTheTimer() {
        // Marks set in delete mode stay through another screen and a 5 s refresh, and are deleted.
        home();
        host.click(R.id.web_welcome_mine_delete_group);
        host.clickItem("二号楼网关");
        host.click(R.id.user_message_list);
        host.waitFor(WebMailActivity.class);
        host.back();
        // Six seconds is more than one 5-second refresh period, so the list has been refreshed at
        // least once while marks were set.
        host.elapse(6000);
        host.click(R.id.web_welcome_bottom_delete);
        host.clickText("确定");
        host.waitUntil("deleted", () -> AppHost.shows("删除成功"));

        assertEquals(0, store.device(GATE2).owner);
        assertEquals(me, store.device(GATE1).owner);
    }

    @Test
    public void marksNewMessagesAndNewSharesUntilTheyAreOpened() {
        home();
        // With no new messages the messages button shows its empty background.
        assertEquals(R.drawable.web_welcome_msg_empty_list_bg_drawable, resOf(R.id.user_message_list));

        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"isShare\":false}");
        assertEquals(R.drawable.web_welcome_msg_avaliable_list_bg_drawable, resOf(R.id.user_message_list));
        // A push carrying "share":1 marks the received-shares icon on the shared tab.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"share\":1,\"isShare\":false}");
        host.click(R.id.web_welcome_other_category_btn);
        assertEquals(R.drawable.web_welcome_other_receive_avaliable_drawable, resOf(R.id.receive_image));

        host.click(R.id.user_message_list);
        host.waitFor(WebMailActivity.class);
        host.back();
        // Opening the messages and coming back clears the new-message mark.
        assertEquals(R.drawable.web_welcome_msg_empty_list_bg_drawable, resOf(R.id.user_message_list));
        host.click(R.id.web_welcome_other_receive_group);
        host.back();
        assertEquals(R.drawable.web_welcome_other_receive_drawable, resOf(R.id.receive_image));
    }

    @Test
    public void aNotificationWithoutExtrasStillMarksNewMessages() {
        // A received notification that carries no custom JSON still shows the new-message mark.
        home();
        // The broadcast carries only a notification id, with no extra JSON.
        host.app().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .addCategory(host.app().getPackageName()).setPackage(host.app().getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        host.settle();
        assertEquals(R.drawable.web_welcome_msg_avaliable_list_bg_drawable, resOf(R.id.user_message_list));
    }

    @Test
    public void backTwiceWithinTwoAndAHalfSecondsQuitsTheApp() {
        home();
        host.back();
        assertTrue(AppHost.shows("再按一次退出应用"));
        // 2.6 s is past the 2.5 s window, so the next back shows the hint again instead of
        // quitting; only the third back quits.
        AppHost.sleep(2600);
        host.back();
        assertTrue(host.top() instanceof WebWelcomeActivity);
        host.back();
        assertNull(host.top());
    }

    @Test
    public void aPushedGatewayOpensOnceAfterTheFirstLoad() {
        home();
        // Shutting down and creating a new AppHost starts the app as a fresh process, which the
        // opened notification then launches.
        host.shutdown();
        host = new AppHost();
        Intent i = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        i.addCategory(host.app().getPackageName());
        i.setPackage(host.app().getPackageName());
        // gid 1002 is the gateway the test expects to open as 二号楼网关.
        i.putExtra("cn.jpush.android.EXTRA", "{\"gid\":1002,\"cid\":5,\"isShare\":false}");
        host.app().sendBroadcast(i);
        host.waitFor(WebGateDeviceActivity.class);
        host.waitUntil("gateway", () -> AppHost.shows("二号楼网关"));

        host.back();
        host.click(R.id.web_welcome_mine_reflash_group);
        host.waitUntil("list", () -> rows().startsWith("一号楼网关"));
        // The pushed gateway opened only once; the refreshed home list does not open it again.
        assertFalse(host.top() instanceof WebGateDeviceActivity);
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginWithoutTheStoredUser() {
        home();
        sessionExpires();
        // The refresh is the first request after expiry and is the one that sends the user back to
        // the login.
        host.click(R.id.web_welcome_mine_reflash_group);
        assertBackAtLoginWithTheUserGone();
    }
}
