/*
 * Drives the record, fire-alarm and empty-code screens against a controller fed through
 * addHistory, addFireAlarm and setSlot, then reads what the screen shows. Paging is followed
 * through the two page-navigation views, which hold the first and last record number on screen,
 * and through pull, which drags a list zone up past its end to load more or down past its start to
 * refresh. sent counts the query frames the app sent, so a refresh that only shows a tip can be
 * told from one that asks again.
 */
package com.cyvolia.xnpa.bt;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;

import org.junit.Test;

import standins.devices.DeviceFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Records, fire alarms, empty codes. */
public class BTRecordsTest extends BTTest {

    @Test
    public void historyRecordsArePagedTwelveAtATime() {
        // Fourteen records: twelve fill the first page, which leaves two for one load more.
        for (int i = 1; i <= 14; i++) {
            // The six numbers before the address are the record time (year, month, day, hour,
            // minute, second), so record 1 shows as 2024年3月5日 09:07:01, and i also numbers the
            // addresses 地址01 to 地址14.
            controller.addHistory(DeviceFrames.record(2, 4, 1, 31, 2024, 3, 5, 9, 7, i, String.format("地址%02d", i)));
        }
        open("记录查询");
        waitPages("1", "12");
        String screen = AppHost.screen();
        for (String text : new String[]{"0001", "02", "光电感烟探测器", "地址01", "火警主电故障", "2024年3月5日 09:07:01"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }

        // Load more brings records 13 and 14, so the range reads 13 to 14; a second load more
        // finds nothing and shows the last-page tip.
        pull(R.id.bt_record_querying_list_zone, R.id.bt_record_querying_list, true);
        waitPages("13", "14");
        assertTrue(AppHost.shows("地址14"));
        pull(R.id.bt_record_querying_list_zone, R.id.bt_record_querying_list, true);
        assertTrue(AppHost.shows("已经是最后一页了！"));

        // Refreshing from the top goes back to records 1 to 12.
        pull(R.id.bt_record_querying_list_zone, R.id.bt_record_querying_list, false);
        waitPages("1", "12");
    }

    @Test
    public void fireAlarmsAreListed() {
        controller.addFireAlarm(DeviceFrames.record(0, 0, 1, 0, 2024, 3, 5, 9, 7, 4, "控制器"));
        controller.addFireAlarm(DeviceFrames.record(3, 13, 90, 0, 2024, 12, 31, 23, 59, 59, "厨房"));
        open("火警查询");
        waitPages("1", "2");
        String screen = AppHost.screen();
        for (String text : new String[]{"0001", "本机", "火警", "控制器", "0002", "03", "手报", "可燃气体报警", "2024年12月31日 23:59:59"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }

        pull(R.id.bt_fire_alarm_querying_list_zone, R.id.bt_fire_alarm_querying_list, false);
        assertTrue(AppHost.shows("已经是第一页了！"));
        // The refresh on the first page only shows a tip, so the count of 0x01 frames stays at the
        // one query made on opening.
        assertEquals(1, sent(0x01));
    }

    @Test
    public void refreshAfterALoadMoreThatBringsNothingStaysOnTheFirstPage() {
        // With exactly 12 records, load more brings none; refresh then tips the first page, rows stay
        for (int i = 1; i <= 12; i++) {
            controller.addHistory(DeviceFrames.record(2, 4, 1, 31, 2024, 3, 5, 9, 7, i, "地址" + i));
            controller.addFireAlarm(DeviceFrames.record(3, 13, 90, 0, 2024, 3, 5, 9, 7, i, "厨房" + i));
        }
        open("记录查询");
        // Records are queried with command byte 0x02 and fire alarms with 0x01, the bytes sent
        // counts.
        firstPageStays(R.id.bt_record_querying_list_zone, R.id.bt_record_querying_list, 0x02);
        // Back to the function grid, so the fire-alarm screen opens on the link already up.
        host.back();
        host.clickItem("火警查询");
        firstPageStays(R.id.bt_fire_alarm_querying_list_zone, R.id.bt_fire_alarm_querying_list, 0x01);
    }

    @Test
    public void emptyCodesAreShownInTheGrid() {
        controller.setSlot(1, 4, 0, 2, "大厅");
        controller.setSlot(3, 13, 0, 1, "走廊");
        open("空码查询");
        // Waits until a cell as far as 30 is on screen before any colour is read.
        waitShows("30");
        // Slots 1 and 3 were set and show opaque red; slot 2 between them and the last cell 32
        // were not and show 0xFF47B985.
        assertEquals(0xFFFF0000, cellColour("1"));
        assertEquals(0xFF47B985, cellColour("2"));
        assertEquals(0xFFFF0000, cellColour("3"));
        assertEquals(0xFF47B985, cellColour("32"));
    }

    /**
     * On these screens the current-page and total-page views hold the first and last record number
     * shown, e.g. 13 and 14 after one load more.
     */
    private void waitPages(String first, String last) {
        host.waitUntil("records " + first + " to " + last, () ->
                text(R.id.page_navi_current_page).equals(first) && text(R.id.page_navi_total_page).equals(last));
    }

    /** Loads more past the 12 shown (none come), then back at the top refreshes: the first-page tip, the same 12 rows. */
    private void firstPageStays(int zoneId, int listId, int cmd) {
        waitPages("1", "12");
        pull(zoneId, listId, true);
        // Two frames: the query on opening and the load more, which returns nothing.
        host.waitUntil("load more asked", () -> sent(cmd) == 2);
        ((ListView) host.top().findViewById(listId)).setSelection(0);
        pull(zoneId, listId, false);
        assertTrue(AppHost.shows("已经是第一页了！"));
        waitPages("1", "12");
        // The list still holds the 12 rows: the empty load more neither added nor dropped any.
        assertEquals(12, ((ListView) host.top().findViewById(listId)).getCount());
    }

    private String text(int id) {
        // Looked up on the top activity at each call, since the screen can change between waits.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private static int cellColour(String code) {
        // The cell background is a ColorDrawable whose getColor gives ARGB, so red reads as
        // 0xFFFF0000.
        return ((ColorDrawable) AppHost.findText(code).getBackground()).getColor();
    }

    /** Drags the list up past its end (load more) or down past its start (refresh), then lets go. */
    private void pull(int zoneId, int listId, boolean up) {
        // A moment after the last pull: its bar has closed.
        host.advance(2000);
        ListView list = host.top().findViewById(listId);
        if (up) {
            // Brings the last row into view and lets layout finish, so the drag starts with the
            // list already at its end.
            list.setSelection(list.getCount() - 1);
            host.settle();
        }
        host.drag(host.top().findViewById(zoneId), up ? -600 : 600);
    }
}
