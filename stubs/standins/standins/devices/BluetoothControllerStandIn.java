/*
 * Stand-in for the fire-alarm controller the app reaches over Bluetooth SPP (NT9008 / NT9008A). It keeps
 * the controller's state (clock, passwords per level, network, project, system, model, 32 device slots,
 * four contact phones, bus ID, registrations, history and fire-alarm records) and answers each query from
 * it, one frame per write with a gap, following the reply rules the app's BTResponseParser reads: the
 * sub-command echoed for 03/06/0D, no marker for 05/08/09/0A, address and index echoed, no reply to the
 * 03 A6 / 03 5B confirms. The wired registration pushes 03 A6 with the machines its caller gave it a
 * while after 03 A5; wirelessMachineRegisters() pushes 03 5B.
 * Under Robolectric plugInto() makes it a bonded device; SppDeviceShadow hands it the streams of the
 * socket the app opens. open() runs it over any pair of streams.
 */
package standins.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standins.devices.DeviceFrames.ASCII;
import static standins.devices.DeviceFrames.GBK;
import static standins.devices.DeviceFrames.field;
import static standins.devices.DeviceFrames.frame;
import static standins.devices.DeviceFrames.text;

public class BluetoothControllerStandIn extends FrameDevice {

    public static final int SLOTS = 32;

    /** One device address (loop point) of the controller. */
    public static class Slot {
        public int type;
        public int feature;
        public int sensitivity;
        public String name = "";
        public int status;
        public int signal;
        public int battery;

        Slot copy() {
            Slot s = new Slot();
            s.type = type;
            s.feature = feature;
            s.sensitivity = sensitivity;
            s.name = name;
            s.status = status;
            s.signal = signal;
            s.battery = battery;
            return s;
        }
    }

    private final Map<Integer, Integer> passwords = new HashMap<>();
    private int number = 1;
    private int count;
    private int relay1;
    private int relay2;
    private String model = "NT9008";
    private final Slot[] slots = new Slot[SLOTS + 1];
    private final String[] phones = {"", "", "", ""};
    private int busId;
    private int busType;
    private final List<int[]> wiredMachines = new ArrayList<>();
    private final List<int[]> registeredWireless = new ArrayList<>();
    private int window;
    private boolean wiredPending;
    private final List<Integer> lit = new ArrayList<>();

    private long wiredDelayMs = 2000;
    private DeviceFrames.Link link;
    private BluetoothDevice device;

    public BluetoothControllerStandIn() {
        for (int i = 1; i <= SLOTS; i++) {
            slots[i] = new Slot();
        }
    }

    // ---- joining the host ----

    /**
     * Makes this controller a bonded classic device named name at mac on the default (shadow) adapter,
     * which it turns on. SppDeviceShadow (registered for every test in src/test/resources/robolectric.properties)
     * hands over the socket the app makes with createInsecureRfcommSocketToServiceRecord.
     */
    public BluetoothDevice plugInto(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(d);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(d);
        shadowAdapter.setBondedDevices(bonded);
        SppDeviceShadow.plug(mac, this);
        device = d;
        return d;
    }

    /** What the host broadcasts when the link to the device comes up. */
    public void aclConnected(Context context) {
        ((ShadowBluetoothDevice) Shadow.extract(device)).setConnected(true);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** What the host broadcasts when the link goes down. */
    public void aclDisconnected(Context context) {
        ((ShadowBluetoothDevice) Shadow.extract(device)).setConnected(false);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Takes the device off the socket hook and closes the open link. */
    public void unplug() {
        if (device != null) {
            SppDeviceShadow.unplug(device.getAddress());
        }
        stop();
    }

    /**
     * Speaks the protocol over a pair of streams (the socket's): frames the app writes come on fromApp,
     * replies go to toApp. A new link replaces the old one.
     */
    public synchronized void open(InputStream fromApp, OutputStream toApp) {
        if (link != null) {
            link.close();
        }
        DeviceFrames.Link l = new DeviceFrames.Link("bt-controller", toApp, DeviceFrames.DEFAULT_GAP_MS, null);
        link = l;
        l.startReader("bt-controller", fromApp, true, f -> handle(f, l), () -> {
        });
    }

    public synchronized void stop() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    /** The radio's part: bytes that reach the app as one read, whether a frame or not (a garbled reply). */
    public synchronized void sendRaw(byte[] bytes) {
        if (link != null) {
            link.send(bytes);
        }
    }

    /** Whether a link is open and the app has not closed it. */
    public synchronized boolean isConnected() {
        return link != null && !link.isClosed();
    }

    /** Delay of the 03 A6 push after 03 A5 (ms); below 0 none is pushed. */
    public synchronized void setWiredRegistrationDelay(long ms) {
        wiredDelayMs = ms;
    }

    // ---- data given by the caller ----

    public synchronized void setSystem(int number, int count, int relay1, int relay2) {
        this.number = number;
        this.count = count;
        this.relay1 = relay1;
        this.relay2 = relay2;
    }

    /** "NT9008" or "NT9008A". */
    public synchronized void setModel(String model) {
        this.model = model;
    }

    /** Settings of address addr (1..32); type 0 leaves it empty. */
    public synchronized void setSlot(int addr, int type, int feature, int sensitivity, String name) {
        Slot s = slots[addr];
        s.type = type;
        s.feature = feature;
        s.sensitivity = sensitivity;
        s.name = name;
    }

    /** What the device at addr reports: status code, signal and battery. */
    public synchronized void setSlotState(int addr, int status, int signal, int battery) {
        Slot s = slots[addr];
        s.status = status;
        s.signal = signal;
        s.battery = battery;
    }

    /** Contact phone idx 0..3 (contact 1, contact 2, property, fire station). */
    public synchronized void setPhone(int idx, String phone) {
        phones[idx] = phone;
    }

    public synchronized void setBus(int id, int type) {
        busId = id;
        busType = type;
    }

    /** A wired machine that registers in the next wired registration (03 A5). */
    public synchronized void addWiredMachine(int id, int type) {
        wiredMachines.add(new int[]{id, type});
    }

    /** Pushes 03 A6 with the wired machines given; false with no link open. */
    private synchronized boolean finishWiredRegistration() {
        wiredPending = false;
        if (!isConnected()) {
            return false;
        }
        List<Object> parts = new ArrayList<>();
        parts.add(0xA6);
        parts.add(wiredMachines.size());
        for (int[] m : wiredMachines) {
            parts.add(m[0]);
            parts.add(m[1]);
        }
        link.send(frame(0x03, parts.toArray()));
        return true;
    }

    /**
     * A wireless machine answers the open window: pushes 03 5B id type; it is added to the registered
     * ones, or taken off them while the delete window is open. False with no link open.
     */
    public synchronized boolean wirelessMachineRegisters(int id, int type) {
        if (!isConnected()) {
            return false;
        }
        if (window == 2) {
            registeredWireless.removeIf(m -> m[0] == id);
        } else {
            registeredWireless.add(new int[]{id, type});
        }
        link.send(frame(0x03, 0x5B, id, type));
        return true;
    }

    // ---- state a test checks ----

    /** Password of a level as written (1234 for "1234"), or -1. */
    public synchronized int getPassword(int level) {
        Integer p = passwords.get(level);
        return p == null ? -1 : p;
    }

    public synchronized int getSystemNumber() {
        return number;
    }

    public synchronized int getSystemCount() {
        return count;
    }

    public synchronized int getRelay1() {
        return relay1;
    }

    public synchronized int getRelay2() {
        return relay2;
    }

    /** A copy of address addr (1..32). */
    public synchronized Slot getSlot(int addr) {
        return slots[addr].copy();
    }

    public synchronized String getPhone(int idx) {
        return phones[idx];
    }

    public synchronized int getBusId() {
        return busId;
    }

    /** {id, type} of the wireless machines registered and not deleted. */
    public synchronized List<int[]> getRegisteredWireless() {
        return new ArrayList<>(registeredWireless);
    }

    /** Wireless window: 0 closed, 1 register, 2 delete. */
    public synchronized int getRegistrationWindow() {
        return window;
    }

    /** Addresses lit by 06 5B, in order. */
    public synchronized List<Integer> getLitAddresses() {
        return new ArrayList<>(lit);
    }

    // ---- the protocol ----

    private synchronized void handle(byte[] f, DeviceFrames.Link l) {
        if (l != link) {
            return;
        }
        received.add(f);
        byte[] p = Arrays.copyOfRange(f, 4, f.length - 1);
        int sub = p.length > 0 ? p[0] & 0xFF : -1;
        if (handleShared(l, f[3], sub, p)) {
            return;
        }
        switch (f[3]) {
            case 0x03:
                registration(l, p, sub);
                break;
            case 0x04:
                if (p.length >= 3) {
                    passwords.put(p[0] & 0xFF, (p[1] & 0xFF) | (p[2] & 0xFF) << 8);
                    l.send(frame(0x04));
                }
                break;
            case 0x05:
                if (p.length >= 4 && (sub == 0xA5 || sub == 0x5A)) {
                    if (sub == 0x5A) {
                        number = p[1] & 0xFF;
                        count = p[2] & 0xFF;
                        relay1 = (p[3] >> 3) & 7;
                        relay2 = p[3] & 7;
                    }
                    l.send(frame(0x05, number, count, relay1 << 3 | relay2));
                }
                break;
            case 0x06:
                device(l, p, sub);
                break;
            case 0x09:
                if (p.length >= 13 && (sub == 0xA5 || sub == 0x5A) && (p[1] & 0xFF) <= 3) {
                    int idx = p[1];
                    if (sub == 0x5A) {
                        phones[idx] = text(p, 2, 11, ASCII);
                    }
                    l.send(frame(0x09, idx, field(phones[idx], ASCII, 11)));
                }
                break;
            case 0x0B: {
                List<Object> parts = new ArrayList<>();
                parts.add(0);
                for (int a = 1; a <= SLOTS; a++) {
                    if (slots[a].type == 0) {
                        parts.add(a);
                    }
                }
                parts.set(0, parts.size() - 1);
                l.send(frame(0x0B, parts.toArray()));
                break;
            }
            case 0x0C:
                l.send(frame(0x0C, field(model, ASCII, 20)));
                break;
            case 0x0D:
                if (p.length >= 2 && inRange(p[1])) {
                    int a = p[1];
                    Slot s = slots[a];
                    if (sub == 0x5B || sub == 0x5E) {
                        // A status never set is the normal one, whose code a wireless device (feature 1) gives as 1.
                        l.send(frame(0x0D, sub, s.status == 0 && s.feature == 1 ? 1 : s.status));
                    } else if (sub == 0x5C) {
                        l.send(frame(0x0D, sub, a, s.battery));
                    } else if (sub == 0x5D) {
                        l.send(frame(0x0D, sub, a, s.signal));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void registration(DeviceFrames.Link l, byte[] p, int sub) {
        if (sub == 0xA5) {
            l.send(frame(0x03, 0xA5));
            wiredPending = true;
            if (wiredDelayMs >= 0) {
                l.later(() -> {
                    synchronized (this) {
                        if (wiredPending && l == link) {
                            finishWiredRegistration();
                        }
                    }
                }, wiredDelayMs);
            }
        } else if (sub == 0x5A && p.length >= 2 && p[1] >= 0 && p[1] <= 2) {
            window = p[1];
            l.send(frame(0x03, 0x5A, window));
        }
        // 03 A6 and 03 5B are the app's confirms: no reply.
    }

    private void device(DeviceFrames.Link l, byte[] p, int sub) {
        if (p.length < 2) {
            return;
        }
        int a = p[1];
        if (sub == 0xA5 && inRange(p[1])) {
            Slot s = slots[a];
            l.send(frame(0x06, 0xA5, a, s.type, s.feature, s.sensitivity, field(s.name, GBK, 16)));
        } else if (sub == 0x5A && p.length >= 21 && inRange(p[1])) {
            setSlot(a, p[2] & 0xFF, p[3] & 0xFF, p[4] & 0xFF, text(p, 5, 16, GBK));
            Slot s = slots[a];
            l.send(frame(0x06, 0x5A, a, s.type, s.feature, s.sensitivity, field(s.name, GBK, 16)));
        } else if (sub == 0x5B && inRange(p[1])) {
            lit.add(a);
            l.send(frame(0x06, 0x5B, a));
        } else if (sub == 0x5C) {
            l.send(frame(0x06, 0x5C, busId, busType));
        } else if (sub == 0x5D && p.length >= 3) {
            busId = p[2] & 0xFF;
            l.send(frame(0x06, 0x5D, busId, busType));
        }
    }

    private static boolean inRange(byte addr) {
        return addr >= 1 && addr <= SLOTS;
    }
}
