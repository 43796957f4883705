package com.cyvolia.xnpa.web;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebShareDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebSharePeopleActivity;
import com.cyvolia.xnpa.activities.web.WebShareRecordActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Before;
import org.junit.Test;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing gateways with another user; the records of the shares made. */
public class ShareTest extends UserTestBase {

    /**
     * Gateway ids used only by these tests; both belong to `me` after `giveGateways`.
     */
    private static final long GATE1 = 900001, GATE2 = 900002;
    private static final String FRIEND_PHONE = "13900000002";
    private int friend;

    @Before
    public void giveGateways() {
        store.addGateway(GATE1, me, "一号网关");
        store.addGateway(GATE2, me, "二号网关");
        friend = store.addUser(FRIEND_PHONE, "李四", "123456");
    }

    @Test
    public void sharesTheTickedGatewayWithAFriend() {
        // Row 1 of the device list is the second gateway, so the resulting share is for GATE2, as
        // asserted below.
        openPeopleScreenFor(1);
        host.type(R.id.web_share_people_input, FRIEND_PHONE);
        host.click(R.id.web_share_people_action);
        host.waitUntil("success", () -> AppHost.shows("分享成功，请等待好友接受"));
        host.clickText("确定");

        host.waitFor(WebWelcomeActivity.class);
        assertEquals(1, store.shares().size());
        CloudStore.Share share = store.shares().get(0);
        assertEquals(GATE2, share.gid);
        assertEquals(friend, share.target);
        // A new share waits for the friend, so it is stored as "pending".
        assertEquals("pending", share.state);
    }

    @Test
    public void sharingNeedsAGatewayAndAnotherRegisteredUser() {
        // The store starts with exactly this one share; the refused attempts below must leave the
        // count at 1.
        store.addShare(GATE2, friend, "accepted", "二号网关");
        home();
        host.waitUntil("gateways listed", () -> AppHost.shows("二号网关"));
        host.click(R.id.web_welcome_mine_gate_group);
        host.waitFor(WebShareDeviceActivity.class);
        host.click(R.id.default_title_bar_other);
        // Tapping "next" with nothing ticked shows the message without waiting and keeps the
        // device screen on top.
        assertTrue(AppHost.shows("请至少选择一个要分享的设备"));
        host.top(WebShareDeviceActivity.class);

        tick(1);
        host.click(R.id.default_title_bar_other);
        host.waitFor(WebSharePeopleActivity.class);
        host.type(R.id.web_share_people_input, PHONE);
        host.click(R.id.web_share_people_action);
        // The user's own number is refused at once, with no wait for the server, unlike the
        // unregistered number below.
        assertTrue(AppHost.shows("您不能将设备分享给自己。"));
        host.clickText("确定");

        host.type(R.id.web_share_people_input, "13900000009");
        host.click(R.id.web_share_people_action);
        host.waitUntil("server's answer", () -> AppHost.shows("该手机号未注册"));
        host.clickText("确定");
        // After an unregistered number the people screen stays open for another try.
        host.top(WebSharePeopleActivity.class);

        // Already shared with him: the server's code 2 takes the user back home.
        host.type(R.id.web_share_people_input, FRIEND_PHONE);
        host.click(R.id.web_share_people_action);
        host.waitUntil("server's answer", () -> AppHost.shows("设备已分享给该用户"));
        host.clickText("确定");
        host.waitFor(WebWelcomeActivity.class);
        assertEquals(1, store.shares().size());
    }

    @Test
    public void shareRecordsAreListedAndDeleted() {
        store.addShare(GATE1, friend, "accepted", "朋友的网关");
        int other = store.addUser("13900000003", "王五", "123456");
        // Two shares to two users, so the record list starts with two rows.
        store.addShare(GATE2, other, "pending", "二号网关");
        openSettings();
        host.click(R.id.web_user_setting_share_zone);
        WebShareRecordActivity records = host.waitFor(WebShareRecordActivity.class);
        host.waitUntil("records listed", () -> AppHost.shows("分享给您的好友王五"));
        assertTrue(AppHost.shows("分享给您的好友李四"));

        host.click(R.id.default_title_bar_other);
        ListView list = records.findViewById(R.id.web_share_record_list);
        // Row 0 of the record list is the GATE2 share to 王五; deleting it must leave only the
        // friend's share.
        assertEquals("二号网关", ((TextView) list.getChildAt(0).findViewById(R.id.common_mail_title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.common_mail_delete).performClick();
        // Lets the delete click run before the confirmation dialog is checked.
        host.settle();
        assertTrue(AppHost.shows("确定删除这条分享记录吗？"));
        host.clickText("确定");

        host.waitUntil("row removed", () -> !AppHost.shows("分享给您的好友王五"));
        assertEquals(1, store.shares().size());
        assertEquals(friend, store.shares().get(0).target);

        // Pulled down, the list is read again from the server.
        host.drag(records.findViewById(R.id.refresh_view), 300);
        host.waitUntil("refreshed", () -> AppHost.shows("刷新成功"));
        // After the refresh only the remaining share is listed.
        assertEquals(1, list.getCount());
        assertTrue(AppHost.shows("分享给您的好友李四"));
    }

    /** From the app's start: home, "share devices", tick the gateway at row, "next". */
    private void openPeopleScreenFor(int row) {
        home();
        host.waitUntil("gateways listed", () -> AppHost.shows("二号网关"));
        host.click(R.id.web_welcome_mine_gate_group);
        host.waitFor(WebShareDeviceActivity.class);
        tick(row);
        host.click(R.id.default_title_bar_other);
        host.waitFor(WebSharePeopleActivity.class);
    }

    /**
     * Clicks the list row as a user would; `getChildAt` counts only laid-out rows, so the row must
     * be on screen, and `settle` lets the tick take effect before the next tap.
     */
    private void tick(int row) {
        ListView list = top().findViewById(R.id.web_share_device_list);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        host.settle();
    }
}
