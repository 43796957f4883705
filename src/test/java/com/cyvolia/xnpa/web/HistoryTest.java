/*
 * Tests of the gateway history screen's paging and of an expired session. The paging test stores
 * 15 entries, expects a first page of 12 starting at the newest, 火警15, pulls up at the end to load
 * the other 3 down to 火警1, then adds 故障16 and pulls down at the top. The refresh brings the list
 * back to a first page of 12 that includes the new entry.
 */
package com.cyvolia.xnpa.web;

import android.widget.ListView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebGateDeviceHistoryActivity;
import com.cyvolia.xnpa.components.commonmail.CommonMailBean;

import org.junit.Test;

import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A gateway's history, 12 entries a page. */
public class HistoryTest extends WebTestBase {

    /**
     * The list is looked up on whichever activity is on top, so it can only be used while the
     * history screen is shown.
     */
    private ListView list() {
        return top().findViewById(R.id.web_gate_device_history_list);
    }

    @Test
    public void loadsMoreAtTheEndAndReloadsTheFirstPageOnAPullDown() {
        for (int i = 1; i <= 15; i++) {
            store.addHistory(GATE1, CloudStore.MSG_FIRE, "火警" + i);
        }
        gateway();
        host.click(R.id.web_wifi_gate_device_history);
        host.waitFor(WebGateDeviceHistoryActivity.class);
        host.waitUntil("first page", () -> list().getCount() == 12);
        assertTrue(AppHost.screen().startsWith("[返回, 一号楼网关历史信息, ↓, 下拉刷新, 火警15, "));

        // Position 11 is the last row of the first page, so the upward drag counts as pulling at
        // the end of the list.
        list().setSelection(11);
        host.settle();
        // A negative distance drags up to load the next page; a positive one drags down to
        // refresh.
        host.drag(top().findViewById(R.id.refresh_view), -200);
        host.waitUntil("next page", () -> list().getCount() == 15);
        // Position 14 is the oldest entry, 火警1, so the second page was appended after the first.
        assertEquals("火警1", ((CommonMailBean) list().getItemAtPosition(14)).title);

        store.addHistory(GATE1, CloudStore.MSG_FAULT, "故障16");
        list().setSelection(0);
        host.settle();
        host.drag(top().findViewById(R.id.refresh_view), 200);
        host.waitUntil("first page again", () -> AppHost.shows("刷新成功"));
        // The refresh replaces the list with the first page: 12 rows, not 15 plus one.
        assertEquals(12, list().getCount());
        assertTrue(AppHost.screen().contains("故障16, "));
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginWithoutTheStoredUser() {
        gateway();
        sessionExpires();
        host.click(R.id.web_wifi_gate_device_history);
        assertBackAtLoginWithTheUserGone();
    }
}
