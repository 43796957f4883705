/*
 * What the two device stand-ins that speak the AA 55 frame protocol have in common (the Bluetooth
 * controller and the hotspot device): the clock, network, project, fire-alarm and history records
 * they keep, the frames they got, and the replies to 01, 02, 07, 08 and 0A, which are the same on
 * both links.
 */
package standins.devices;

import java.util.ArrayList;
import java.util.List;

import static standins.devices.DeviceFrames.GBK;
import static standins.devices.DeviceFrames.UTF8;
import static standins.devices.DeviceFrames.field;
import static standins.devices.DeviceFrames.frame;
import static standins.devices.DeviceFrames.text;

public abstract class FrameDevice {

    int[] clock;
    String domain = "";
    String port = "";
    String projectName = "";
    String projectAddress = "";
    final List<byte[]> fireAlarms = new ArrayList<>();
    final List<byte[]> history = new ArrayList<>();
    final List<byte[]> received = new ArrayList<>();

    // ---- data given by the caller ----

    public synchronized void setNetwork(String domain, String port) {
        this.domain = domain;
        this.port = port;
    }

    public synchronized void setProject(String name, String address) {
        projectName = name;
        projectAddress = address;
    }

    /** A 26-byte record (DeviceFrames.record) of the fire-alarm list. */
    public synchronized void addFireAlarm(byte[] record) {
        fireAlarms.add(record);
    }

    /** A 26-byte record (DeviceFrames.record) of the history list. */
    public synchronized void addHistory(byte[] record) {
        history.add(record);
    }

    // ---- state a test checks ----

    /** {year, month, day, hour, minute, second} last set, or null. */
    public synchronized int[] getClock() {
        return clock == null ? null : clock.clone();
    }

    public synchronized String getDomain() {
        return domain;
    }

    public synchronized String getPort() {
        return port;
    }

    public synchronized String getProjectName() {
        return projectName;
    }

    public synchronized String getProjectAddress() {
        return projectAddress;
    }

    /** Every frame the app sent, in order. */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    // ---- the protocol ----

    /**
     * Answers the commands both links share, from the payload p (sub = its first byte); false for any
     * other command. Called with this device's lock held.
     */
    boolean handleShared(DeviceFrames.Link l, int cmd, int sub, byte[] p) {
        switch (cmd) {
            case 0x01:
                DeviceFrames.sendRecords(l, 0x01, fireAlarms, p);
                return true;
            case 0x02:
                DeviceFrames.sendRecords(l, 0x02, history, p);
                return true;
            case 0x07:
                if (p.length >= 6) {
                    clock = new int[]{2000 + p[0], p[1], p[2], p[3], p[4], p[5]};
                    l.send(frame(0x07));
                }
                return true;
            case 0x08:
                if (p.length >= 81 && (sub == 0xA5 || sub == 0x5A)) {
                    if (sub == 0x5A) {
                        projectName = text(p, 1, 40, GBK);
                        projectAddress = text(p, 41, 40, GBK);
                    }
                    l.send(frame(0x08, field(projectName, GBK, 40), field(projectAddress, GBK, 40)));
                }
                return true;
            case 0x0A:
                if (p.length >= 56 && (sub == 0xA5 || sub == 0x5A)) {
                    if (sub == 0x5A) {
                        domain = text(p, 1, 50, UTF8);
                        port = text(p, 51, 5, UTF8);
                    }
                    l.send(frame(0x0A, field(domain, UTF8, 50), field(port, UTF8, 5)));
                }
                return true;
            default:
                return false;
        }
    }
}
