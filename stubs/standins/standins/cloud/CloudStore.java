/*
 * Stand-in for the cloud server: its in-memory state. It keeps the users, verification codes, tokens,
 * devices (gateways, NB and gas devices) with their detectors (components), shares, gateway history,
 * user inboxes, device classes and the latest app version. CloudServer reads and changes it for the
 * app's requests; a test (or CloudData, from a data file) gives it what in life comes from the devices:
 * addDevice / addComponent / setStatus / setRunStatus / addHistory / setPoint.
 * Every gateway event goes to the gateway's history and to the inbox of its owner and accepted sharees.
 */
package standins.cloud;

import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudStore {

    // Message types (icon choice in the app): 0 info, 1 fire, 2 fault, 3 offline, 4 operation, 5 alarm.
    public static final int MSG_INFO = 0, MSG_FIRE = 1, MSG_FAULT = 2, MSG_OFFLINE = 3, MSG_OPERATION = 4, MSG_ALARM = 5;
    // Status values: 0 normal, 1 fire, 2 fault, 5 alarm, 255 offline.
    public static final int ST_NORMAL = 0, ST_FIRE = 1, ST_FAULT = 2, ST_ALARM = 5, ST_OFFLINE = 255;

    private static final long VCODE_LIFE_MS = 10 * 60 * 1000L;

    public static class User {
        public int uid;
        public String phone;
        public String username;
        public String password;
        public boolean isopt;
        public String avatar = "";        // Base64 image, "" = none
        public String avatarTime = "0";   // epoch millis of the last setheader
    }

    public static class Component {
        public long cid;
        public String name = "";
        public int type;
        public String typename = "";
        public String battery = "";
        public String signal = "-";       // "-" = wired
        public int status;
        public String iconUrl;
    }

    public static class Msg {
        public int type;
        public long time;                 // seconds
        public String msg;
        @SerializedName("class")
        public String dclass = "";
    }

    public static class Share {
        public long gid;
        public int owner;
        public int target;
        public String state;              // pending | accepted | rejected
        public String alias;              // the target's name for the gateway
        public long time;                 // seconds
    }

    public static class DeviceClass {
        public String dcid;
        public String dcname;
        public String iconUrl;
    }

    public static class Device {
        public long did;
        public String sn;                 // the id the app bound it with (may be non-numeric)
        public int owner;                 // 0 = not bound
        public String dclass;
        public String manufacturerid = "0";
        public String connectionType = "", netType = "", imei = "", imsi = "";
        public String name = "";          // owner's alias
        public String address = "";
        public Double longitude, latitude;
        public String projectName = "", projectAddress = "";
        public String[] tels = {"", "", "", ""};
        public int status;
        public String iconUrl;
        public final Map<String, Object> run = new LinkedHashMap<String, Object>();
        public final Map<Long, Component> components = new LinkedHashMap<Long, Component>();
        public final List<Msg> history = new ArrayList<Msg>();
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> vcodes = new HashMap<String, String>();
    private final Map<String, Long> vcodeExpiry = new HashMap<String, Long>();
    private final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();
    private final Map<String, DeviceClass> classes = new LinkedHashMap<String, DeviceClass>();
    private final List<Share> shares = new ArrayList<Share>();
    private final Map<Integer, List<Msg>> inboxes = new HashMap<Integer, List<Msg>>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1;
    private long nextDid = 900001;
    String latestVersion;
    byte[] latestApk;

    // ---------------------------------------------------------------- users, tokens, codes

    public synchronized int addUser(String phone, String username, String password) {
        User u = new User();
        u.phone = phone;
        u.username = username;
        u.password = password;
        return putUser(u).uid;
    }

    synchronized User putUser(User u) {
        if (u.uid <= 0) {
            u.uid = nextUid;
        }
        nextUid = Math.max(nextUid, u.uid + 1);
        users.put(u.uid, u);
        return u;
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** A new token for the user (tokens never expire). */
    public synchronized String issueToken(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** The user's sessions end (as when the server expires them): the next request gets 401. */
    public synchronized void dropTokens(int uid) {
        Iterator<Integer> it = tokens.values().iterator();
        while (it.hasNext()) {
            if (it.next() == uid) it.remove();
        }
    }

    synchronized User userByToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    public synchronized void setAvatar(int uid, String base64) {
        User u = users.get(uid);
        u.avatar = base64;
        u.avatarTime = String.valueOf(System.currentTimeMillis());
    }

    /** Makes a new 6-digit code for the phone (the stand-in can't send SMS, so it prints it). */
    synchronized String newVcode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        vcodes.put(phone, code);
        vcodeExpiry.put(phone, System.currentTimeMillis() + VCODE_LIFE_MS);
        System.out.println("[cloud] verification code for " + phone + ": " + code);
        return code;
    }

    /** The phone's current (unexpired) code, or null. */
    public synchronized String vcode(String phone) {
        Long expiry = vcodeExpiry.get(phone);
        if (expiry == null || expiry < System.currentTimeMillis()) return null;
        return vcodes.get(phone);
    }

    synchronized boolean checkVcode(String phone, String code, boolean consume) {
        String current = vcode(phone);
        if (current == null || !current.equals(code)) return false;
        if (consume) {
            vcodes.remove(phone);
            vcodeExpiry.remove(phone);
        }
        return true;
    }

    // ---------------------------------------------------------------- device classes, version

    public synchronized void addDeviceClass(String dcid, String dcname, String iconUrl) {
        DeviceClass c = new DeviceClass();
        c.dcid = dcid;
        c.dcname = dcname;
        c.iconUrl = iconUrl;
        classes.put(dcid, c);
    }

    synchronized List<DeviceClass> deviceClasses() {
        return new ArrayList<DeviceClass>(classes.values());
    }

    /** The version /api/sys/ver offers to older apps, and the bytes served as its APK. */
    public synchronized void setLatestVersion(String version, byte[] apk) {
        latestVersion = version;
        latestApk = apk;
    }

    // ---------------------------------------------------------------- devices and components

    /** A device known to the cloud; ownerUid 0 = not bound yet (adddevice binds it). */
    public synchronized Device addDevice(long did, int ownerUid, String dclass, String name) {
        Device d = new Device();
        d.did = did;
        d.sn = String.valueOf(did);
        d.owner = ownerUid;
        d.dclass = dclass;
        d.name = name;
        d.iconUrl = classIcon(dclass);
        devices.put(did, d);
        nextDid = Math.max(nextDid, did + 1);
        return d;
    }

    public Device addGateway(long did, int ownerUid, String name) {
        return addDevice(did, ownerUid, "8", name);
    }

    public synchronized Device device(long did) {
        return devices.get(did);
    }

    /** The device bound by this id (its sn, or its did), or null. */
    public synchronized Device deviceBySn(String sn) {
        for (Device d : devices.values()) {
            if (sn.equals(d.sn)) return d;
        }
        try {
            return devices.get(Long.parseLong(sn));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Binds (or makes) the device the app sent by its id; a non-numeric id gets a new numeric did. */
    synchronized Device bindDevice(String sn, int owner, String dclass) {
        Device d = deviceBySn(sn);
        if (d == null) {
            long did;
            try {
                did = Long.parseLong(sn);
                if (did <= 0 || devices.containsKey(did)) did = nextDid;
            } catch (NumberFormatException e) {
                did = nextDid;
            }
            d = addDevice(did, 0, dclass, "");
            d.sn = sn;
        }
        d.owner = owner;
        if (dclass != null && !dclass.isEmpty()) {
            d.dclass = dclass;
            d.iconUrl = classIcon(dclass);
        }
        return d;
    }

    synchronized List<Device> allDevices() {
        return new ArrayList<Device>(devices.values());
    }

    String classIcon(String dclass) {
        DeviceClass c = classes.get(dclass);
        if (c != null && c.iconUrl != null) return c.iconUrl;
        return "/api/image/images/" + (dclass != null && dclass.matches("\\d+") ? dclass : "0");
    }

    public synchronized void setPoint(long did, double longitude, double latitude, String address) {
        Device d = devices.get(did);
        d.longitude = longitude;
        d.latitude = latitude;
        d.address = address;
    }

    public synchronized Component addComponent(long gid, long cid, String name, int type, String typename,
                                               String battery, String signal, int status) {
        Component c = new Component();
        c.cid = cid;
        c.name = name;
        c.type = type;
        c.typename = typename;
        c.battery = battery;
        c.signal = signal;
        c.status = status;
        return putComponent(gid, c);
    }

    synchronized Component putComponent(long gid, Component c) {
        if (c.iconUrl == null) c.iconUrl = "/api/image/images/" + c.type;
        devices.get(gid).components.put(c.cid, c);
        return c;
    }

    public synchronized Component component(long gid, long cid) {
        Device d = devices.get(gid);
        return d == null ? null : d.components.get(cid);
    }

    /** The device reports a new status; a change is written to history and inboxes. */
    public synchronized void setStatus(long did, int status) {
        Device d = devices.get(did);
        if (d.status != status) {
            d.status = status;
            event(d, statusMsgType(status), d.name + " " + statusText(status));
        }
    }

    /** Merges run values (NB: hexdid, battery, signal...; gas: gasConcentration, gasPeripheralStatus...). */
    public synchronized void setRunStatus(long did, Map<String, ?> values) {
        devices.get(did).run.putAll(values);
    }

    public synchronized Map<String, Object> runStatus(long did) {
        return devices.get(did).run;
    }

    // ---------------------------------------------------------------- history and inboxes

    /** A gateway event: into its history and the inboxes of its owner and accepted sharees. */
    public synchronized void addHistory(long did, int type, String msg) {
        event(devices.get(did), type, msg);
    }

    synchronized void event(Device d, int type, String text) {
        Msg m = msg(type, System.currentTimeMillis() / 1000, text, d.dclass);
        addSorted(d.history, m);
        if (d.owner != 0) addSorted(inbox(d.owner), m);
        for (Share s : shares) {
            if (s.gid == d.did && "accepted".equals(s.state)) addSorted(inbox(s.target), m);
        }
    }

    public synchronized List<Msg> history(long did) {
        return devices.get(did).history;
    }

    public synchronized void addMessage(int uid, int type, String text, String dclass) {
        addSorted(inbox(uid), msg(type, System.currentTimeMillis() / 1000, text, dclass));
    }

    public synchronized List<Msg> inbox(int uid) {
        List<Msg> list = inboxes.get(uid);
        if (list == null) {
            list = new ArrayList<Msg>();
            inboxes.put(uid, list);
        }
        return list;
    }

    static Msg msg(int type, long time, String text, String dclass) {
        Msg m = new Msg();
        m.type = type;
        m.time = time;
        m.msg = text;
        m.dclass = dclass == null ? "" : dclass;
        return m;
    }

    // Newest first; the sort is stable, so same-second entries keep the newest on top.
    static void addSorted(List<Msg> list, Msg m) {
        list.add(0, m);
        Collections.sort(list, new Comparator<Msg>() {
            @Override
            public int compare(Msg a, Msg b) {
                return Long.compare(b.time, a.time);
            }
        });
    }

    static int statusMsgType(int status) {
        switch (status) {
            case ST_FIRE: return MSG_FIRE;
            case ST_FAULT: return MSG_FAULT;
            case ST_ALARM: return MSG_ALARM;
            case ST_OFFLINE: return MSG_OFFLINE;
            default: return MSG_INFO;
        }
    }

    static String statusText(int status) {
        switch (status) {
            case ST_NORMAL: return "恢复正常";
            case ST_FIRE: return "火警";
            case ST_FAULT: return "故障";
            case ST_ALARM: return "报警";
            case ST_OFFLINE: return "离线";
            default: return "状态" + status;
        }
    }

    // ---------------------------------------------------------------- shares

    public synchronized Share addShare(long gid, int targetUid, String state, String alias) {
        Share s = new Share();
        s.gid = gid;
        s.owner = devices.get(gid).owner;
        s.target = targetUid;
        s.state = state;
        s.alias = alias;
        s.time = System.currentTimeMillis() / 1000;
        shares.add(s);
        return s;
    }

    public synchronized List<Share> shares() {
        return shares;
    }

    synchronized Share acceptedShare(long gid, int target) {
        for (Share s : shares) {
            if (s.gid == gid && s.target == target && "accepted".equals(s.state)) return s;
        }
        return null;
    }

    /** Whether some device class, device or component uses this icon path. */
    synchronized boolean knowsIcon(String path) {
        for (DeviceClass c : classes.values()) {
            if (path.equals(c.iconUrl)) return true;
        }
        for (Device d : devices.values()) {
            if (path.equals(d.iconUrl)) return true;
            for (Component c : d.components.values()) {
                if (path.equals(c.iconUrl)) return true;
            }
        }
        return false;
    }

    /** The device if the user owns it or holds an accepted share of it, else null. */
    synchronized Device readable(int uid, long did) {
        Device d = devices.get(did);
        if (d == null) return null;
        if (d.owner == uid || acceptedShare(did, uid) != null) return d;
        return null;
    }
}
