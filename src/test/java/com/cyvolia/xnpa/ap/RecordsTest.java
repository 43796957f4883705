/*
 * Covers the fire-alarm and history record screens, which read records from the device four to a
 * page and load more on a pull from the bottom. The records are built with DeviceFrames.record and
 * stored on the device before the screens open. rows() counts the list adapter's items on the top
 * screen, and icon() reads which drawable resource a row's status image came from. The last test
 * covers a record screen that another activity hides and then uncovers: it must ask the device for
 * its first page again but still list those four rows once.
 */
package com.cyvolia.xnpa.ap;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.ap.ApFireRecActivity;
import com.cyvolia.xnpa.activities.ap.ApHistoryRecActivity;
import com.cyvolia.xnpa.activities.ap.ApSetActivity;
import com.cyvolia.xnpa.activities.web.WebCodeInputActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standins.devices.DeviceFrames.record;

/** The device's fire alarm and history records, four at a time. */
public class RecordsTest extends ApTestBase {

    @Test
    public void showsTheFireAlarmsFourAtATimeAndLoadsTheRest() {
        for (int i = 1; i <= 6; i++) {
            device.addFireAlarm(record(i, 4, 1, 0, 2024, 3, i, 9, 7, 4, "火警位置" + i));
        }
        openApSettings();
        host.click(R.id.ap_set_fire_history_reco);
        host.waitFor(ApFireRecActivity.class);
        host.waitUntil("first page", () -> rows() == 4);
        assertTrue(AppHost.shows("火警位置1"));
        // Device number 1 is shown padded to two digits, as 01.
        assertTrue(AppHost.shows("器件编号：01"));
        assertTrue(AppHost.shows("发生时间：24年3月1日 09:07:04"));
        assertFalse(AppHost.shows("火警位置5"));

        // false pulls from the bottom, which loads the next page, and the two records left bring
        // the count from 4 to 6.
        host.pull(host.top().findViewById(R.id.refresh_view), false);
        host.waitUntil("the rest", () -> rows() == 6);
    }

    @Test
    public void showsTheHistoryWithItsIconsAndLoadsTheRestOnce() {
        // A record with device number 0 is shown as 本机 rather than as a number.
        device.addHistory(record(0, 0, 0xCF, 0, 2024, 3, 1, 8, 0, 0, "历史位置1"));
        device.addHistory(record(2, 4, 0x02, 0, 2024, 3, 2, 8, 0, 0, "历史位置2"));
        for (int i = 3; i <= 6; i++) {
            device.addHistory(record(i, 4, 0x50, 0, 2024, 3, i, 8, 0, 0, "历史位置" + i));
        }
        openApSettings();
        host.click(R.id.ap_set_history_reco);
        host.waitFor(ApHistoryRecActivity.class);
        host.waitUntil("first page", () -> rows() == 4);
        assertTrue(AppHost.shows("器件编号：本机"));
        // The first two rows differ from the rest, and each must get its own icon. The icon is
        // checked by the resource its drawable came from, not by pixels.
        assertEquals(R.drawable.ap_history_inspect, icon(0));
        assertEquals(R.drawable.ap_history_fire, icon(1));

        host.pull(host.top().findViewById(R.id.refresh_view), false);
        host.waitUntil("the rest", () -> rows() >= 6);
        // Once the rest has arrived, another second passes to show that no extra page follows; the
        // count must stay at 6.
        host.advance(1000);
        assertEquals(6, rows());
    }

    @Test
    public void aRecordScreenCoveredAndShownAgainListsItsFirstPageOnce() {
        // Fire alarms, then history: back from a screen on top, the first page is listed once.
        for (int i = 1; i <= 5; i++) {
            device.addFireAlarm(record(i, 4, 1, 0, 2024, 3, i, 9, 7, 4, "火警位置" + i));
            device.addHistory(record(i, 4, 0x50, 0, 2024, 3, i, 8, 0, 0, "历史位置" + i));
        }
        openApSettings();
        host.click(R.id.ap_set_fire_history_reco);
        host.waitFor(ApFireRecActivity.class);
        // The command byte passed here is the one whose frames count as first-page requests: 0x01
        // on the fire screen and 0x02 on the history screen.
        coverAndComeBack(0x01);

        host.click(R.id.default_title_bar_cancel);
        host.waitFor(ApSetActivity.class);
        host.click(R.id.ap_set_history_reco);
        host.waitFor(ApHistoryRecActivity.class);
        coverAndComeBack(0x02);
    }

    /** After the first page, another screen opens on top and closes: the page is read again, shown once. */
    private void coverAndComeBack(int cmd) {
        host.waitUntil("first page", () -> rows() == 4);
        // Any activity started on top hides the record screen. Cancelling it brings the screen
        // back, which sends the first-page request a second time.
        host.start(new Intent(host.app(), WebCodeInputActivity.class));
        host.click(R.id.default_title_bar_cancel);
        host.waitUntil("first page asked again", () -> count(cmd) == 2);
        host.waitUntil("first page again", () -> rows() >= 4);
        host.elapse(1000);
        // After a second more, any second copy of the page would have been added, so the count
        // must still be 4, not 8.
        assertEquals(4, rows());
    }

    private int rows() {
        // getCount counts adapter items, not drawn children, so rows off the screen count too.
        return ((ListView) host.top().findViewById(R.id.rec_list_view)).getCount();
    }

    private int icon(int row) {
        ListView list = host.top().findViewById(R.id.rec_list_view);
        ImageView v = list.getChildAt(row).findViewById(R.id.status_image_view);
        // Robolectric's drawable shadow keeps the resource id the drawable was made from, which
        // the history test compares against the expected icons.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
