/*
 * Checks leaving AP mode from the settings menu. Once the warning is confirmed, the app goes home
 * and the device gets exactly one exit. In the second test the device is still sending frames when
 * the logout comes, and the TCP link must close all the same.
 */
package com.cyvolia.xnpa.ap;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Leaving the device (AP mode) from its settings. */
public class LogoutTest extends ApTestBase {

    @Test
    public void loggingOutTellsTheDeviceAndReturnsHome() {
        openApSettings();
        host.click(R.id.ap_set_logout);
        // Logout only shows a warning at first; the confirm below carries it out.
        assertTrue(AppHost.shows(host.app().getString(R.string.ap_logout_warning_tip)));
        host.clickText(host.app().getString(R.string.common_confirm));

        host.waitFor(WebWelcomeActivity.class);
        host.waitUntil("device told", () -> device.getExitCount() == 1);
        // The home screen shows the user's name from addUser, 张三.
        host.waitUntil("home shown", () -> AppHost.shows("张三"));
    }

    @Test
    public void loggingOutClosesTheLinkToTheDeviceThoughItAnswersLate() {
        // The device still busy sending when the logout comes: the app's connection is closed all the same.
        device.addWirelessDevice(5, 0x25, 4, 1, 2, "走廊烟感");
        openApSettings();
        host.click(R.id.ap_set_logout);
        // Device 5 answers five times in a row, so the device is still sending when the logout is
        // confirmed.
        for (int i = 0; i < 5; i++) {
            device.deviceRegisters(5);
        }
        host.clickText(host.app().getString(R.string.common_confirm));

        host.waitFor(WebWelcomeActivity.class);
        host.waitUntil("device told", () -> device.getExitCount() == 1);
        host.waitUntil("link closed", () -> !device.isConnected());
    }
}
