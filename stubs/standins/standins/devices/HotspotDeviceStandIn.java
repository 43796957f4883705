/*
 * Stand-in for the home fire-alarm host reached over its own Wi-Fi hotspot (the AP variant of the device
 * protocol, TCP in life at 11.11.11.254:8888; here DeviceTcpListener hands it the connections that start
 * with AA 55). It keeps the clock, the hotspot SSID and key, network, project, the wireless device list
 * (control number, serial) with each device's settings, and the history and fire records it is given,
 * and answers each query from them the way the app's APResponseParser reads it: one frame per write with
 * a gap, no marker for 08/0A/0E/10, the 07 clock reply, and the 0F exit answered with the 5-byte 0F frame
 * plus 3 pad bytes in one write (the only form the app's parser accepts). deviceRegisters() pushes 03 5B.
 */
package standins.devices;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standins.devices.DeviceFrames.GBK;
import static standins.devices.DeviceFrames.UTF8;
import static standins.devices.DeviceFrames.field;
import static standins.devices.DeviceFrames.frame;
import static standins.devices.DeviceFrames.text;

public class HotspotDeviceStandIn extends FrameDevice {

    /** A wireless device of the host: its control number, serial and settings. */
    public static class WirelessDevice {
        public int ctrlNo;
        public int serial;
        public int type;
        public int feature;
        public int sensitivity;
        public String name = "";
        /** In the list 10 5A returns (false once deleted). */
        public boolean listed;

        WirelessDevice copy() {
            WirelessDevice d = new WirelessDevice();
            d.ctrlNo = ctrlNo;
            d.serial = serial;
            d.type = type;
            d.feature = feature;
            d.sensitivity = sensitivity;
            d.name = name;
            d.listed = listed;
            return d;
        }
    }

    private String ssid = "";
    private String key = "";
    private final Map<Integer, WirelessDevice> devices = new LinkedHashMap<>();
    private int window;
    private int exits;
    private final List<DeviceFrames.Link> links = new ArrayList<>();

    /** Serves one connection whose first bytes (already read) were head. */
    void serve(Socket socket, byte[] head) throws IOException {
        socket.setTcpNoDelay(true);
        DeviceFrames.Link l;
        synchronized (this) {
            l = new DeviceFrames.Link("hotspot-device", socket.getOutputStream(), DeviceFrames.DEFAULT_GAP_MS, socket);
            links.add(l);
        }
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(head), socket.getInputStream());
        l.startReader("hotspot-device", in, false, f -> handle(f, l), () -> {
            synchronized (this) {
                links.remove(l);
            }
        });
    }

    /** Closes every open connection. */
    public synchronized void stop() {
        for (DeviceFrames.Link l : new ArrayList<>(links)) {
            l.close();
        }
        links.clear();
    }

    public synchronized boolean isConnected() {
        return !links.isEmpty();
    }

    // ---- data given by the caller ----

    public synchronized void setHotspot(String ssid, String key) {
        this.ssid = ssid;
        this.key = key;
    }

    /** A wireless device already registered (listed). */
    public synchronized void addWirelessDevice(int ctrlNo, int serial, int type, int feature, int sensitivity, String name) {
        WirelessDevice d = new WirelessDevice();
        d.ctrlNo = ctrlNo;
        d.serial = serial;
        d.type = type;
        d.feature = feature;
        d.sensitivity = sensitivity;
        d.name = name;
        d.listed = true;
        devices.put(ctrlNo, d);
    }

    /**
     * A new device answers the open window: it is listed with these settings (taken off the list while
     * the delete window is open) and 03 5B ctrlNo serial is pushed. False with no connection.
     */
    public synchronized boolean deviceRegisters(int ctrlNo, int serial, int type, int feature, int sensitivity, String name) {
        if (window != 2) {
            addWirelessDevice(ctrlNo, serial, type, feature, sensitivity, name);
        }
        return deviceRegisters(ctrlNo);
    }

    /** A device already known answers the open window (the delete window takes it off the list). */
    public synchronized boolean deviceRegisters(int ctrlNo) {
        WirelessDevice d = devices.get(ctrlNo);
        if (links.isEmpty() || d == null) {
            return false;
        }
        d.listed = window != 2;
        for (DeviceFrames.Link l : links) {
            l.send(frame(0x03, 0x5B, ctrlNo, d.serial));
        }
        return true;
    }

    // ---- state a test checks ----

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getKey() {
        return key;
    }

    /** A copy of the device with this control number, or null. */
    public synchronized WirelessDevice getDevice(int ctrlNo) {
        WirelessDevice d = devices.get(ctrlNo);
        return d == null ? null : d.copy();
    }

    /** Copies of the listed devices, in order. */
    public synchronized List<WirelessDevice> getListedDevices() {
        List<WirelessDevice> list = new ArrayList<>();
        for (WirelessDevice d : devices.values()) {
            if (d.listed) {
                list.add(d.copy());
            }
        }
        return list;
    }

    /** Registration window: 0 closed, 1 register, 2 delete. */
    public synchronized int getRegistrationWindow() {
        return window;
    }

    /** How many 0F exits the app sent. */
    public synchronized int getExitCount() {
        return exits;
    }

    // ---- the protocol ----

    private synchronized void handle(byte[] f, DeviceFrames.Link l) {
        received.add(f);
        byte[] p = Arrays.copyOfRange(f, 4, f.length - 1);
        int sub = p.length > 0 ? p[0] & 0xFF : -1;
        if (handleShared(l, f[3], sub, p)) {
            return;
        }
        switch (f[3]) {
            case 0x03:
                // 03 5B is the app's confirm of a push: no reply.
                if (sub == 0x5A && p.length >= 2 && p[1] >= 0 && p[1] <= 2) {
                    window = p[1];
                    l.send(frame(0x03, 0x5A, window));
                }
                break;
            case 0x06:
                device(l, p, sub);
                break;
            case 0x0E:
                if (p.length >= 41 && (sub == 0xA5 || sub == 0x5A)) {
                    if (sub == 0x5A) {
                        ssid = text(p, 1, 20, UTF8);
                        key = text(p, 21, 20, UTF8);
                    }
                    l.send(frame(0x0E, field(ssid, UTF8, 20), field(key, UTF8, 20)));
                }
                break;
            case 0x0F:
                exits++;
                l.send(DeviceFrames.bytes(frame(0x0F), new byte[3]));
                break;
            case 0x10:
                if (sub == 0x5A) {
                    List<Object> parts = new ArrayList<>();
                    parts.add(0);
                    for (WirelessDevice d : devices.values()) {
                        if (d.listed) {
                            parts.add(d.ctrlNo);
                            parts.add(d.serial);
                        }
                    }
                    parts.set(0, (parts.size() - 1) / 2);
                    l.send(frame(0x10, parts.toArray()));
                }
                break;
            default:
                break;
        }
    }

    private void device(DeviceFrames.Link l, byte[] p, int sub) {
        if (p.length < 2) {
            return;
        }
        int ctrlNo = p[1] & 0xFF;
        WirelessDevice d = devices.get(ctrlNo);
        if (sub == 0xA5 && d != null) {
            l.send(frame(0x06, 0xA5, ctrlNo, d.type, d.feature, d.sensitivity, field(d.name, GBK, 16)));
        } else if (sub == 0x5A && p.length >= 21) {
            if (d == null) {
                d = new WirelessDevice();
                d.ctrlNo = ctrlNo;
                devices.put(ctrlNo, d);
            }
            d.type = p[2] & 0xFF;
            d.feature = p[3] & 0xFF;
            d.sensitivity = p[4] & 0xFF;
            d.name = text(p, 5, 16, GBK);
            // Written with type 0 (the list's delete) the device leaves the list.
            d.listed = d.type != 0;
            l.send(frame(0x06, 0x5A, ctrlNo, d.type, d.feature, d.sensitivity, field(d.name, GBK, 16)));
        }
    }
}
