/*
 * Tests of the messages screen's paging. With 13 stored messages the first page holds 消息13 down to
 * 消息2, pulling up at the end adds 消息1, and after a new message pulling down at the top gives a
 * first page again from 新消息 down to 消息3. rowAtEnd scrolls the way a user would before pulling up,
 * and title reads the title of one row.
 */
package com.cyvolia.xnpa.web;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebMailActivity;

import org.junit.Test;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;

/** The user's messages, twelve a page, with pull to refresh and pull to load more. */
public class MailTest extends UserTestBase {

    /**
     * Set by the test before rowAtEnd is called; rowAtEnd reads it.
     */
    private ListView list;
    private View pullLayout;

    @Test
    public void listsMessagesRefreshesAndLoadsMore() {
        for (int i = 1; i <= 13; i++) {
            store.addMessage(me, CloudStore.MSG_FIRE, "消息" + i, "8");
        }
        home();
        host.click(R.id.user_message_list);
        WebMailActivity mail = host.waitFor(WebMailActivity.class);
        list = mail.findViewById(R.id.web_mail_list);
        pullLayout = mail.findViewById(R.id.refresh_view);
        host.waitUntil("first page", () -> AppHost.shows("消息13"));
        // Twelve of the 13 messages fit the first page, newest first, so the last row is 消息2.
        assertEquals("消息2", rowAtEnd());

        // A negative distance pulls up to load the next page.
        host.drag(pullLayout, -300);
        host.waitUntil("loaded", () -> AppHost.shows("加载成功"));
        assertEquals("消息1", rowAtEnd());

        store.addMessage(me, CloudStore.MSG_INFO, "新消息", "8");
        host.advance(1100);
        list.setSelection(0);
        host.settle();
        host.drag(pullLayout, 300);
        host.waitUntil("refreshed", () -> AppHost.shows("刷新成功"));
        assertEquals("新消息", title(list.getChildAt(0)));
        // The refresh reloads only the first 12: 新消息 and 消息13 down to 消息3.
        assertEquals("消息3", rowAtEnd());
    }

    /** Scrolls to the end of the list, as the user does before pulling up, and reads the last row. */
    private String rowAtEnd() {
        // After scrolling to the last position, the last visible child is the list's last row,
        // which the next line reads.
        list.setSelection(list.getCount() - 1);
        host.settle();
        return title(list.getChildAt(list.getChildCount() - 1));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.common_mail_title)).getText().toString();
    }
}
