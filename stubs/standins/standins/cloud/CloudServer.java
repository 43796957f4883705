/*
 * Stand-in for the cloud server (api.service.example:5007 and api.host.example:5007, and the icon and
 * help hosts, all pointed at 127.0.0.1 by the JVM's hosts file). A small HTTP server on the JDK's
 * HttpServer that answers every path the app calls (matched case-insensitively, on any host name)
 * from the state in a CloudStore, always with HTTP 200 and the {err_code, err_msg, data} envelope the
 * app parses (401 for a missing or unknown token). Besides the API it serves the icons (PNG made in
 * code), the help page /helper.html, the latest version's APK and, since it can't send SMS, the
 * verification code of a phone at GET /standin/vcode?phone=... (also printed, and vcode(phone)).
 * POST /api/user/login (phone, password -> token) is the login the app's start screen sends.
 * Run alone: main(args) starts it on port 5007 with the data file args[0] or stubs/standins/cloud-data.json.
 */
package standins.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standins.cloud.CloudStore.Component;
import standins.cloud.CloudStore.Device;
import standins.cloud.CloudStore.DeviceClass;
import standins.cloud.CloudStore.Msg;
import standins.cloud.CloudStore.Share;
import standins.cloud.CloudStore.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CloudServer {

    public static final int DEFAULT_PORT = 5007;
    public static final String DEFAULT_DATA = "stubs/standins/cloud-data.json";
    /** Host name put into the URLs the server hands out (the APK link). */
    public static final String HOST = "api.service.example";

    private static final String HELP_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>帮助</title></head>\n"
            + "<body>\n<h3>使用帮助</h3>\n"
            + "<p>1. 注册并登录后，在首页点击“添加设备”，扫描设备上的二维码或输入设备号完成绑定。</p>\n"
            + "<p>2. 点击网关可查看其下探测器的状态，并可对探测器消音、自检、呼叫点灯。</p>\n"
            + "<p>3. 在设置中可修改昵称、手机号、密码和头像，并可查看分享记录和消息。</p>\n"
            + "</body></html>\n";

    private final CloudStore store;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** A business error: answered as err_code / err_msg. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private CloudServer(HttpServer http, CloudStore store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server with an empty store on 127.0.0.1:port. */
    public static CloudServer start(int port) {
        return start(port, new CloudStore());
    }

    public static CloudServer start(int port, CloudStore store) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final CloudServer server = new CloudServer(http, store);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    server.handle(ex);
                }
            });
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public CloudStore store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The phone's current verification code (what the SMS would carry), or null. */
    public String vcode(String phone) {
        return store.vcode(phone);
    }

    /** The URL /api/sys/ver hands out for the latest version's APK. */
    public String apkUrl() {
        return "http://" + HOST + ":" + port() + "/standin/apk/app-" + store.latestVersion + ".apk";
    }

    public static void main(String[] args) {
        File file = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
        CloudStore store = new CloudStore();
        if (file.isFile()) {
            System.out.println(CloudData.load(store, file));
        } else {
            System.out.println("[cloud] no data file " + file + ", starting empty");
        }
        CloudServer server = start(DEFAULT_PORT, store);
        System.out.println("[cloud] listening on http://127.0.0.1:" + server.port()
                + " (verification codes: GET /standin/vcode?phone=...)");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String path = rawPath.toLowerCase(Locale.ROOT);
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }

            if (path.startsWith("/api/image/images/")) {
                send(ex, 200, "image/png", CloudImages.png(rawPath));
            } else if (path.equals("/helper.html")) {
                send(ex, 200, "text/html; charset=utf-8", HELP_PAGE.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/standin/vcode")) {
                String code = store.vcode(str(p, "phone"));
                send(ex, 200, "text/plain; charset=utf-8", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/standin/apk/") && store.latestApk != null) {
                send(ex, 200, "application/vnd.android.package-archive", store.latestApk);
            } else if (path.startsWith("/api/")) {
                api(ex, rawPath, path, p);
            } else if (store.knowsIcon(rawPath)) {
                send(ex, 200, "image/png", CloudImages.png(rawPath));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String rawPath, String path, Map<String, String> p) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        try {
            Object data;
            synchronized (store) {
                data = route(path, p, ex.getRequestHeaders().getFirst("token"));
            }
            envelope.put("err_code", 0);
            envelope.put("err_msg", "ok");
            envelope.put("data", data);
        } catch (Fail f) {
            envelope.put("err_code", f.code);
            envelope.put("err_msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.put("err_code", 500);
            envelope.put("err_msg", "服务器内部错误");
        }
        System.out.println("[cloud] " + ex.getRequestMethod() + " " + rawPath + " -> " + envelope.get("err_code")
                + ("ok".equals(envelope.get("err_msg")) ? "" : " " + envelope.get("err_msg")));
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> p, String token) {
        switch (path) {
            case "/api/sys/ver": return version(p);
            case "/api/sys/vcode": return sendVcode(p);
            case "/api/sys/vvcode": return checkVcode(p);
            case "/api/user/register": return register(p);
            case "/api/user/login": return login(p);
            case "/api/user/resetpassword": return resetPassword(p);
            case "/api/device/deviceclasslist": return deviceClassList();
            default: break;
        }
        User u = store.userByToken(token);
        if (u == null) {
            throw new Fail(401, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/api/user/info": return userInfo(u, p);
            case "/api/user/setname": return setName(u, p);
            case "/api/user/setphone": return setPhone(u, p);
            case "/api/user/setpassword": return setPassword(u, p);
            case "/api/user/setheader": return setHeader(u, p);
            case "/api/user/msglist": return msgPage(store.inbox(u.uid), p, true);
            case "/api/device/devicelist": return deviceList(u, p);
            case "/api/device/delgateway": return deleteGateways(u, p);
            case "/api/device/renamegateway": return renameGateway(u, p);
            case "/api/device/adddevice": return addDevice(u, p);
            case "/api/xiaonidevice/adddevice": return addDevice(u, p);
            case "/api/device/devicespoint": return devicePoint(u, p);
            case "/api/device/gateway": return gateway(u, p);
            case "/api/device/componetlist": return componentList(u, p);
            case "/api/device/renamecomponent": return renameComponent(u, p);
            case "/api/device/msglist": return msgPage(readable(u, lng(p, "gid")).history, p, false);
            case "/api/device/getphone": return getPhone(u, p);
            case "/api/device/setphone": return setDevicePhone(u, p);
            case "/api/device/getna": return getNameAddress(u, p);
            case "/api/device/setna": return setNameAddress(u, p);
            case "/api/device/clight": return light(u, p);
            case "/api/device/ctest": return selfTest(u, p);
            case "/api/device/cmute": return mute(u, p);
            case "/api/device/getdevicerunningstatus": return runningStatus(u, p);
            case "/api/device/devicereset": return reset(u, p);
            case "/api/xiaonidevice/devicecommand": return deviceCommand(u, p);
            case "/api/device/arounddevice": return aroundDevices(u, p);
            case "/api/device/sharegateway": return shareGateways(u, p);
            case "/api/device/sharetome": return sharesToMe(u);
            case "/api/device/acceptshare": return acceptShare(u, p);
            case "/api/device/sharemsg": return sharesIMade(u, p);
            case "/api/device/delgatewayshare": return revokeShare(u, p);
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- system and account

    private Object version(Map<String, String> p) {
        String url = "";
        if (store.latestVersion != null && newer(store.latestVersion, str(p, "ver"))) {
            url = apkUrl();
        }
        return obj("url", url);
    }

    private Object sendVcode(Map<String, String> p) {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        store.newVcode(phone);
        return obj();
    }

    private Object checkVcode(Map<String, String> p) {
        if (!store.checkVcode(str(p, "phone"), str(p, "code"), false)) throw new Fail(1, "验证码错误或已过期");
        return obj();
    }

    private Object register(Map<String, String> p) {
        String phone = str(p, "phone");
        if (store.userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
        if (!store.checkVcode(phone, str(p, "vcode"), true)) throw new Fail(1, "验证码错误或已过期");
        store.addUser(phone, str(p, "username"), str(p, "password"));
        return obj();
    }

    private Object login(Map<String, String> p) {
        User u = store.userByPhone(str(p, "phone"));
        if (u == null || !u.password.equals(str(p, "password"))) throw new Fail(1, "手机号或密码错误");
        return obj("token", store.issueToken(u.uid), "username", u.username, "phone", u.phone, "isopt", u.isopt);
    }

    private Object resetPassword(Map<String, String> p) {
        String phone = str(p, "phone");
        User u = store.userByPhone(phone);
        if (u == null) throw new Fail(1, "该手机号未注册");
        if (!store.checkVcode(phone, str(p, "vcode"), true)) throw new Fail(1, "验证码错误或已过期");
        u.password = str(p, "newpwd");
        return obj();
    }

    private Object deviceClassList() {
        List<Object> list = new ArrayList<Object>();
        for (DeviceClass c : store.deviceClasses()) {
            list.add(obj("dcid", c.dcid, "dcname", c.dcname, "iconUrl", c.iconUrl));
        }
        return list;
    }

    private Object userInfo(User u, Map<String, String> p) {
        // The app sends the avatar stamp it has; the image is left out when it is current.
        String img = u.avatarTime.equals(str(p, "imgtime")) ? "" : u.avatar;
        return obj("username", u.username, "phone", u.phone, "isopt", u.isopt, "img", img, "time", u.avatarTime);
    }

    private Object setName(User u, Map<String, String> p) {
        String name = str(p, "username");
        if (name.isEmpty()) throw new Fail(1, "昵称不能为空");
        u.username = name;
        return obj();
    }

    private Object setPhone(User u, Map<String, String> p) {
        String phone = str(p, "phone");
        User other = store.userByPhone(phone);
        if (other != null && other != u) throw new Fail(1, "该手机号已被使用");
        if (!store.checkVcode(phone, str(p, "vcode"), true)) throw new Fail(1, "验证码错误或已过期");
        u.phone = phone;
        return obj();
    }

    private Object setPassword(User u, Map<String, String> p) {
        if (!u.password.equals(str(p, "oldpwd"))) throw new Fail(1, "原密码错误");
        u.password = str(p, "newpwd");
        return obj();
    }

    private Object setHeader(User u, Map<String, String> p) {
        String img = str(p, "img");
        if (img.isEmpty()) throw new Fail(1, "头像不能为空");
        store.setAvatar(u.uid, img);
        return obj();
    }

    // ---------------------------------------------------------------- device lists

    private Object deviceList(User u, Map<String, String> p) {
        boolean pointOnly = "true".equalsIgnoreCase(str(p, "hasPointOnly"));
        List<Object> list = new ArrayList<Object>();
        for (Device d : visible(u, "true".equalsIgnoreCase(str(p, "IsShare")))) {
            if (!pointOnly || d.longitude != null) list.add(deviceItem(u, d));
        }
        return list;
    }

    private Object aroundDevices(User u, Map<String, String> p) {
        double lat = dbl(p, "latitude"), lon = dbl(p, "longitude"), radius = dbl(p, "radius");
        List<Device> all = visible(u, false);
        all.addAll(visible(u, true));
        List<Object> list = new ArrayList<Object>();
        for (Device d : all) {
            if (d.longitude != null && metres(lat, lon, d.latitude, d.longitude) <= radius) {
                list.add(deviceItem(u, d));
            }
        }
        return list;
    }

    /** The user's own devices, or the ones shared to the user and accepted. */
    private List<Device> visible(User u, boolean shared) {
        List<Device> list = new ArrayList<Device>();
        if (shared) {
            for (Share s : store.shares()) {
                if (s.target == u.uid && "accepted".equals(s.state) && store.device(s.gid) != null) {
                    list.add(store.device(s.gid));
                }
            }
        } else {
            for (Device d : store.allDevices()) {
                if (d.owner == u.uid) list.add(d);
            }
        }
        return list;
    }

    private Map<String, Object> deviceItem(User u, Device d) {
        Map<String, Object> m = obj("did", d.did, "name", nameFor(u, d), "address", d.address,
                "deviceclassid", d.dclass, "manufacturerid", d.manufacturerid, "iconUrl", d.iconUrl,
                "status", d.status);
        if (d.longitude != null) {
            m.put("longitude", d.longitude);
            m.put("latitude", d.latitude);
        }
        return m;
    }

    /** The owner's alias for the owner, the sharee's own alias for a sharee. */
    private String nameFor(User u, Device d) {
        Share s = d.owner == u.uid ? null : store.acceptedShare(d.did, u.uid);
        return s == null ? d.name : s.alias;
    }

    private Object deleteGateways(User u, Map<String, String> p) {
        boolean shared = "true".equalsIgnoreCase(str(p, "isshare"));
        List<Long> gids = new ArrayList<Long>();
        for (String gid : str(p, "gids").split(",")) {
            if (gid.trim().isEmpty()) continue;
            long id = parseLong(gid, "gids");
            if (shared) readable(u, id); else owned(u, id);
            gids.add(id);
        }
        for (long gid : gids) {
            Iterator<Share> it = store.shares().iterator();
            while (it.hasNext()) {
                Share s = it.next();
                if (s.gid == gid && (!shared || s.target == u.uid)) it.remove();
            }
            if (!shared) {
                // The owner unbinds it: the device stays known to the cloud, unowned.
                Device d = store.device(gid);
                d.owner = 0;
                d.name = "";
            }
        }
        return obj();
    }

    private Object renameGateway(User u, Map<String, String> p) {
        long gid = lng(p, "gid");
        String alias = str(p, "alias");
        if ("true".equalsIgnoreCase(str(p, "isshare"))) {
            Share s = store.acceptedShare(gid, u.uid);
            if (s == null) throw new Fail(1, "设备不存在或已取消分享");
            s.alias = alias;
        } else {
            owned(u, gid).name = alias;
        }
        return obj();
    }

    // ---------------------------------------------------------------- adding devices

    private Object addDevice(User u, Map<String, String> p) {
        String sn = str(p, "did").trim();
        if (sn.isEmpty()) throw new Fail(1, "设备号不能为空");
        Device known = store.deviceBySn(sn);
        if (known != null && known.owner != 0 && known.owner != u.uid) throw new Fail(1, "该设备已被其他用户绑定");
        Device d = store.bindDevice(sn, u.uid, str(p, "class"));
        d.name = str(p, "alias");
        if (p.containsKey("manufacturer")) d.manufacturerid = str(p, "manufacturer");
        if (p.containsKey("connectionType")) d.connectionType = str(p, "connectionType");
        if (p.containsKey("netType")) d.netType = str(p, "netType");
        if (p.containsKey("imei")) d.imei = str(p, "imei");
        if (p.containsKey("imsi")) d.imsi = str(p, "imsi");
        return obj("did", String.valueOf(d.did));
    }

    private Object devicePoint(User u, Map<String, String> p) {
        Device d = owned(u, lng(p, "did"));
        d.longitude = dbl(p, "longitude");
        d.latitude = dbl(p, "latitude");
        d.address = str(p, "address");
        return obj();
    }

    // ---------------------------------------------------------------- gateway screens

    private Object gateway(User u, Map<String, String> p) {
        Device d = readable(u, lng(p, "gid"));
        return obj("gid", d.did, "name", nameFor(u, d), "isshare", d.owner == u.uid ? 0 : 1);
    }

    private Object componentList(User u, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (Component c : readable(u, lng(p, "gid")).components.values()) {
            list.add(obj("cid", c.cid, "name", c.name, "type", c.type, "typename", c.typename,
                    "battery", c.battery, "signal", c.signal, "status", c.status, "iconUrl", c.iconUrl));
        }
        return list;
    }

    private Object renameComponent(User u, Map<String, String> p) {
        Device d = owned(u, lng(p, "gid"));
        component(d, lng(p, "cid")).name = str(p, "alias");
        return obj();
    }

    private Object getPhone(User u, Map<String, String> p) {
        Device d = readable(u, lng(p, "gid"));
        return obj("tel1", d.tels[0], "tel2", d.tels[1], "tel3", d.tels[2], "tel4", d.tels[3]);
    }

    private Object setDevicePhone(User u, Map<String, String> p) {
        Device d = owned(u, lng(p, "gid"));
        for (int i = 0; i < 4; i++) {
            d.tels[i] = str(p, "tel" + (i + 1));
        }
        return obj();
    }

    private Object getNameAddress(User u, Map<String, String> p) {
        Device d = readable(u, lng(p, "gid"));
        return obj("name", d.projectName, "address", d.projectAddress);
    }

    private Object setNameAddress(User u, Map<String, String> p) {
        Device d = owned(u, lng(p, "gid"));
        d.projectName = str(p, "name");
        d.projectAddress = str(p, "address");
        return obj();
    }

    // ---------------------------------------------------------------- commands

    private Object light(User u, Map<String, String> p) {
        Device d = online(owned(u, lng(p, "gid")));
        Component c = online(component(d, lng(p, "cid")));
        store.event(d, CloudStore.MSG_OPERATION, d.name + " " + c.name + " 呼叫点灯");
        return obj();
    }

    private Object selfTest(User u, Map<String, String> p) {
        Device d = online(owned(u, lng(p, "gid")));
        long cid = lng(p, "cid");
        int status = cid == -1 ? d.status : online(component(d, cid)).status;
        String text;
        switch (status) {
            case CloudStore.ST_NORMAL: text = "自检正常"; break;
            case CloudStore.ST_FIRE: text = "自检完成，设备处于火警状态"; break;
            case CloudStore.ST_FAULT: text = "自检完成，设备故障"; break;
            case CloudStore.ST_ALARM: text = "自检完成，设备处于报警状态"; break;
            default: text = "自检完成，状态" + status; break;
        }
        String what = cid == -1 ? d.name : d.name + " " + d.components.get(cid).name;
        store.event(d, CloudStore.MSG_OPERATION, what + " 自检：" + text);
        return obj("code", status, "text", text);
    }

    /** Silence: cid -1 is the device itself (NB), else one detector of the gateway. */
    private Object mute(User u, Map<String, String> p) {
        Device d = online(owned(u, lng(p, "gid")));
        long cid = lng(p, "cid");
        if (cid == -1) {
            clearAlarm(d);
            store.event(d, CloudStore.MSG_OPERATION, d.name + " 消音");
            return obj();
        }
        Component c = online(component(d, cid));
        if (c.status == CloudStore.ST_FIRE) {
            c.status = CloudStore.ST_NORMAL;
            boolean fireLeft = false;
            for (Component other : d.components.values()) {
                fireLeft |= other.status == CloudStore.ST_FIRE;
            }
            if (!fireLeft && d.status == CloudStore.ST_FIRE) d.status = CloudStore.ST_NORMAL;
        }
        store.event(d, CloudStore.MSG_OPERATION, d.name + " " + c.name + " 消音");
        return obj();
    }

    private Object reset(User u, Map<String, String> p) {
        Device d = online(owned(u, lng(p, "did")));
        clearAlarm(d);
        store.event(d, CloudStore.MSG_OPERATION, d.name + " 复位");
        return obj();
    }

    /** commandValue: 1 self-test, 8 silence, 4 reset, 14 open valve, 13 close valve. */
    private Object deviceCommand(User u, Map<String, String> p) {
        Device d = online(owned(u, lng(p, "gid")));
        int command = (int) lng(p, "commandValue");
        String what;
        switch (command) {
            case 1: what = "自检"; break;
            case 8: clearAlarm(d); what = "消音"; break;
            case 4: clearAlarm(d); what = "复位"; break;
            case 14: valve(d, 2); what = "开阀"; break;
            case 13: valve(d, 1); what = "关阀"; break;
            default: throw new Fail(1, "不支持的指令");
        }
        store.event(d, CloudStore.MSG_OPERATION, d.name + " " + what);
        return obj();
    }

    private void clearAlarm(Device d) {
        if (d.status == CloudStore.ST_FIRE || d.status == CloudStore.ST_ALARM) d.status = CloudStore.ST_NORMAL;
    }

    /** gasPeripheralStatus: 1 closed, 2 open, 3 (or none) not connected. */
    private void valve(Device d, int status) {
        Object current = d.run.get("gasPeripheralStatus");
        if (!(current instanceof Number) || ((Number) current).intValue() == 3) throw new Fail(1, "外设未连接");
        d.run.put("gasPeripheralStatus", status);
    }

    private Object runningStatus(User u, Map<String, String> p) {
        Device d = readable(u, lng(p, "did"));
        Map<String, Object> m = obj("did", String.valueOf(d.did), "cid", "-1", "class", d.dclass,
                "name", nameFor(u, d), "address", d.address,
                "longitude", d.longitude == null ? "" : String.valueOf(d.longitude),
                "latitude", d.latitude == null ? "" : String.valueOf(d.latitude),
                "status", String.valueOf(d.status), "iconUrl", d.iconUrl, "battery", 0, "signal", 0);
        m.putAll(d.run);
        return m;
    }

    // ---------------------------------------------------------------- sharing

    private Object shareGateways(User u, Map<String, String> p) {
        User target = store.userByPhone(str(p, "tagphone"));
        if (target == null) throw new Fail(1, "该手机号未注册");
        if (target == u) throw new Fail(1, "不能分享给自己");
        List<Device> list = new ArrayList<Device>();
        for (String gid : str(p, "gids").split(",")) {
            if (!gid.trim().isEmpty()) list.add(owned(u, parseLong(gid, "gids")));
        }
        int added = 0;
        for (Device d : list) {
            boolean already = false;
            Iterator<Share> it = store.shares().iterator();
            while (it.hasNext()) {
                Share s = it.next();
                if (s.gid != d.did || s.target != target.uid) continue;
                if ("rejected".equals(s.state)) it.remove(); else already = true;
            }
            if (already) continue;
            store.addShare(d.did, target.uid, "pending", d.name);
            store.addMessage(target.uid, CloudStore.MSG_INFO, u.username + "向您分享了设备" + d.name, d.dclass);
            added++;
        }
        if (added == 0) throw new Fail(2, "设备已分享给该用户");
        return obj();
    }

    private Object sharesToMe(User u) {
        List<Object> list = new ArrayList<Object>();
        for (Share s : store.shares()) {
            if (s.target != u.uid || !"pending".equals(s.state)) continue;
            User owner = store.user(s.owner);
            list.add(obj("uid", s.owner, "uname", owner.username, "gid", s.gid, "gname", s.alias,
                    "addtime", s.time, "uheader", owner.avatar));
        }
        return list;
    }

    private Object acceptShare(User u, Map<String, String> p) {
        int owner = (int) lng(p, "uid");
        long gid = lng(p, "gid");
        Share share = null;
        for (Share s : store.shares()) {
            if (s.owner == owner && s.gid == gid && s.target == u.uid && "pending".equals(s.state)) share = s;
        }
        if (share == null) throw new Fail(1, "分享不存在或已处理");
        boolean accept = "true".equalsIgnoreCase(str(p, "accept"));
        share.state = accept ? "accepted" : "rejected";
        if (accept && !str(p, "alias").isEmpty()) share.alias = str(p, "alias");
        Device d = store.device(gid);
        store.addMessage(owner, CloudStore.MSG_INFO,
                u.username + (accept ? "接受了" : "拒绝了") + "您分享的设备" + d.name, d.dclass);
        return obj();
    }

    private Object sharesIMade(User u, Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Share s : store.shares()) {
            if (s.owner != u.uid || "rejected".equals(s.state)) continue;
            User friend = store.user(s.target);
            all.add(0, obj("gid", s.gid, "gname", store.device(s.gid).name, "fuid", s.target,
                    "fname", friend.username, "time", s.time, "fheader", friend.avatar));
        }
        return page(all, p);
    }

    private Object revokeShare(User u, Map<String, String> p) {
        long gid = lng(p, "gid");
        int friend = (int) lng(p, "uid");
        boolean removed = false;
        Iterator<Share> it = store.shares().iterator();
        while (it.hasNext()) {
            Share s = it.next();
            if (s.owner == u.uid && s.gid == gid && s.target == friend) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) throw new Fail(1, "分享记录不存在");
        return obj();
    }

    // ---------------------------------------------------------------- helpers

    private Device owned(User u, long did) {
        Device d = store.device(did);
        if (d == null || d.owner != u.uid) throw new Fail(1, "设备不存在或无权操作");
        return d;
    }

    private Device readable(User u, long did) {
        Device d = store.readable(u.uid, did);
        if (d == null) throw new Fail(1, "设备不存在或已取消分享");
        return d;
    }

    private static Component component(Device d, long cid) {
        Component c = d.components.get(cid);
        if (c == null) throw new Fail(1, "探测器不存在");
        return c;
    }

    private static Device online(Device d) {
        if (d.status == CloudStore.ST_OFFLINE) throw new Fail(1, "设备离线，指令下发失败");
        return d;
    }

    private static Component online(Component c) {
        if (c.status == CloudStore.ST_OFFLINE) throw new Fail(1, "探测器离线，指令下发失败");
        return c;
    }

    private static List<Object> msgPage(List<Msg> msgs, Map<String, String> p, boolean withClass) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Msg m : msgs) {
            Map<String, Object> o = obj("type", m.type, "time", m.time, "msg", m.msg);
            if (withClass) o.put("class", m.dclass);
            all.add(o);
        }
        return page(all, p);
    }

    private static List<Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        int start = p.containsKey("start") ? (int) lng(p, "start") : 0;
        int size = p.containsKey("size") ? (int) lng(p, "size") : 12;
        List<Object> list = new ArrayList<Object>();
        for (int i = Math.max(start, 0); i < all.size() && list.size() < size; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static long lng(Map<String, String> p, String key) {
        return parseLong(str(p, key), key);
    }

    private static long parseLong(String v, String key) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误：" + key);
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误：" + key);
        }
    }

    /** Distance in metres between two points (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** True if version a is newer than b (dotted parts, numbers compared as numbers). */
    static boolean newer(String a, String b) {
        String[] x = a.split("[.\\-_ ]"), y = b.split("[.\\-_ ]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String s = i < x.length ? x[i] : "0", t = i < y.length ? y[i] : "0";
            int c = s.matches("\\d{1,9}") && t.matches("\\d{1,9}")
                    ? Integer.compare(Integer.parseInt(s), Integer.parseInt(t)) : s.compareTo(t);
            if (c != 0) return c > 0;
        }
        return false;
    }

    /** Lenient form/query parsing: split on '&' and the first '=', percent-decode what decodes. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
