package com.cyvolia.xnpa.bt;

import android.Manifest;
import android.app.Activity;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.bt.BTManagerActivity;
import com.cyvolia.xnpa.activities.bt.BTTipActivity;
import com.cyvolia.xnpa.activities.bt.BTWelcomeActivity;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.common.SimplePickerView;
import com.cyvolia.xnpa.services.connection.bt.BTConnectHelper;
import com.cyvolia.xnpa.services.monitoring.bt.BTListenReceiver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standins.devices.BluetoothControllerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Bluetooth tests: the controller stand-in plugged in as a bonded device, and the way
 * from the app's start to it (main screen, Bluetooth mode, tip screen, the device list).
 */
public abstract class BTTest extends AppTest {

    protected static final String MAC = "00:11:22:33:44:55";

    protected BluetoothControllerStandIn controller;

    @Before
    public void plugController() {
        // A new process: the connection singletons start empty.
        ReflectionHelpers.setStaticField(BTConnectHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BTListenReceiver.class, "mInstance", null);
        controller = new BluetoothControllerStandIn();
        // Tests start with an NT9008; setModel changes that before the app connects.
        controller.plugInto(MAC, "NT9008");
    }

    @After
    public void unplugController() {
        // Unplugged after each test, so the next test plugs a new controller into an empty slot.
        controller.unplug();
    }

    /** From the app's start through the Bluetooth mode button to BTTipActivity. */
    protected BTTipActivity openTip() {
        // The privacy agreement is given beforehand, so no agreement screen stops the launch.
        privacyAgreedBefore();
        host.launch();
        // The start screen moves on 2 s after the update check has answered.
        advanceUntil("the main screen", () -> host.top() instanceof MainSelectActivity);
        host.click(R.id.main_select_bt_mode_btn);
        return host.waitFor(BTTipActivity.class);
    }

    /** The user allows location when the tip screen asks. */
    protected void grantLocation() {
        // Granted before the login click, so the tip screen goes on without a permission dialog.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Through the tip screen (location allowed) to the device list; the link comes up there and the
     * list is read from the controller.
     */
    protected BTWelcomeActivity connect() {
        openTip();
        grantLocation();
        host.click(R.id.btlogin_btn);
        BTWelcomeActivity welcome = host.waitFor(BTWelcomeActivity.class);
        // The link comes up once TaskService listens (on its own thread); it tries to connect every second.
        // The receiver is read, not made: a second one made here would take the listener's place.
        host.waitUntil("TaskService listening", () -> {
            BTListenReceiver receiver = ReflectionHelpers.getStaticField(BTListenReceiver.class, "mInstance");
            return receiver != null && ReflectionHelpers.getField(receiver, "mDelegate") != null;
        });
        // Only raised once the listener exists; raised earlier, the connect event would find no
        // listener.
        controller.aclConnected(host.app());
        // The clock is moved on because connection attempts come once a second.
        advanceUntil("the link up", controller::isConnected);
        waitLoaded("the device list read");
        return welcome;
    }

    /** Connects, then opens a cell of the function grid (主机设置). */
    protected Activity open(String function) {
        connect();
        host.click(R.id.user_info_config);
        host.waitFor(BTManagerActivity.class);
        host.clickItem(function);
        return host.top();
    }

    /** Waits until cond holds, moving the clock on 100 ms at a time. */
    protected void advanceUntil(String what, BooleanSupplier cond) {
        // The condition is checked before each step, so a condition that already holds moves the
        // clock not at all.
        host.waitUntil(what, () -> {
            if (cond.getAsBoolean()) {
                return true;
            }
            host.advance(100);
            return false;
        });
    }

    /** Waits until the screen shows text. */
    protected void waitShows(String text) {
        host.waitUntil("\"" + text + "\" shown", () -> AppHost.shows(text));
    }

    /** In the picker dialog that is open, scrolls to value and confirms. */
    protected void pick(String value) {
        SimplePickerView picker = (SimplePickerView) AppHost.first(v -> v instanceof SimplePickerView);
        // Fails with the screen's text when no picker is open or the value is not offered.
        if (picker == null || !picker.getData().contains(value)) {
            throw new AssertionError("no picker offers \"" + value + "\"\n" + AppHost.screen());
        }
        // After setPosition, settle lets the selection take effect before the confirm reads it.
        picker.setPosition(picker.getData().indexOf(value));
        host.settle();
        host.clickText("确定");
    }

    /** Frames the app sent with this command byte. */
    protected long sent(int cmd) {
        // Byte 3 of a frame is its command; casting to byte makes values above 0x7F compare right,
        // e.g. 0xA5 becomes -91.
        return controller.getReceived().stream().filter(f -> f[3] == (byte) cmd).count();
    }

    /** Frames the app sent with this command and sub-command byte. */
    protected long sent(int cmd, int sub) {
        // Only frames longer than 5 bytes are checked for a sub-command in byte 4; shorter ones
        // never count.
        return controller.getReceived().stream().filter(f -> f[3] == (byte) cmd && f.length > 5 && f[4] == (byte) sub).count();
    }
}
