package com.cyvolia.xnpa.start;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.components.common.SimplePickerView;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standins.cloud.CloudData;
import standins.cloud.CloudServer;
import standins.cloud.CloudStore;
import standins.devices.BluetoothControllerStandIn;
import standins.devices.DeviceFrames;
import standins.devices.DeviceTcpListener;
import standins.devices.GatewayStandIn;
import standins.devices.HotspotDeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs the app in Robolectric from its launcher intent, with the stand-ins running
 * (the cloud server on 127.0.0.1:5007 with stubs/standins/cloud-data.json, or the -Ddata file, the
 * Bluetooth controller as a bonded device, the hotspot device and the gateway on a local port the
 * device address setting points at), lets the main looper run, and after the launch and after each
 * step writes what each window shows: its visible texts, and a PNG under target/start/; then the
 * requests the app sent to other apps (the installer, the camera, the gallery, the crop app).
 * Steps come from -Dsteps (a file of one step a line, or the steps themselves separated by ';'):
 * tap TEXT | tap #id | type #id TEXT | vcode #id PHONE | back | hold TEXT | pull #id down|up | scroll #id |
 * pick [#id] VALUE | wait MS | until TEXT | scan TEXT | picture COLOR | acl | push JSON | pushed JSON |
 * locate LAT LON | marker TITLE | drag TITLE LAT LON | join controller ID TYPE |
 * join hotspot CTRLNO SERIAL TYPE FEATURE SENSITIVITY; in tap, type and pick, #id:N names the Nth view with that id.
 * Run with mvn -Pstart test; it is not a test, and plain mvn test doesn't compile it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final AppHost host = new AppHost();
    /**
     * Output folder, set with -Dstart.out; it is created at the start of the run.
     */
    private final File out = new File(System.getProperty("start.out", "target/start"));
    /**
     * Numbers every PNG across the whole run, so the file names sort in the order the shots were
     * taken.
     */
    private int shot;
    /** How many of the app's requests to other apps have been printed. */
    private int outside;
    private CloudServer cloud;
    private DeviceTcpListener devices;
    private BluetoothControllerStandIn controller;
    private HotspotDeviceStandIn hotspot;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        CloudStore store = new CloudStore();
        // The data is loaded before the server starts, so the first request already sees it; the
        // line printed is what load returns.
        System.out.println(CloudData.load(store, new File(System.getProperty("data", CloudServer.DEFAULT_DATA))));
        cloud = CloudServer.start(CloudServer.DEFAULT_PORT, store);
        // The devices come before the launch, so the device address setting is written before the
        // app can read it.
        startDevices();

        host.launch();
        show("launch");
        // A step that throws anything other than an exit ends the run; the screens shown so far
        // have been printed, and stop() still runs.
        for (String step : steps()) {
            try {
                run(step.trim());
            } catch (AppHost.ExitCalled e) {
                // The app ended its process (as it does for the installer): what it asked of other
                // apps before reaches them, and the run ends with it.
                host.settle();
                // Calling shutdown here is harmless for @After: calling it again finds an empty
                // stack and no service.
                host.shutdown();
                // Shown after shutdown, so top() is null and the screen reads as ended.
                show(step.trim() + " (the app called " + e.getMessage() + ")");
                return;
            }
            show(step.trim());
        }
    }

    @After
    public void stop() {
        // The app goes first, then the devices and the cloud it talks to.
        host.shutdown();
        controller.unplug();
        devices.stop();
        cloud.stop();
    }

    /** The devices, given a little state of their own, and the host's Wi-Fi: two networks in range. */
    private void startDevices() throws IOException {
        Context app = host.app();
        controller = new BluetoothControllerStandIn();
        controller.setModel("NT9008");
        controller.setProject("幸福小区", "西湖区文三路1号");
        controller.setSlot(1, 4, 0, 2, "客厅");
        controller.setSlot(2, 1, 1, 2, "厨房");
        // The machines that answer a wired registration (machine number, type).
        controller.addWiredMachine(5, 4);
        controller.addWiredMachine(6, 13);
        // The address and name under which the app sees the bonded controller.
        controller.plugInto("00:11:22:33:44:55", "NT9008");
        hotspot = new HotspotDeviceStandIn();
        hotspot.setHotspot("NT-AP-0001", "12345678");
        hotspot.addWirelessDevice(1, 101, 4, 1, 2, "客厅");
        // Fire and history records, a second page of each: the controller's screens show 12 a page,
        // the hotspot device's 4.
        for (int i = 1; i <= 14; i++) {
            controller.addFireAlarm(DeviceFrames.record(1, 4, 1, 0, 2024, 3, i, 9, 7, 4, "客厅"));
            controller.addHistory(DeviceFrames.record(2, 1, i % 2 == 0 ? 24 : 6, 0, 2024, 3, i, 8, 30, 0, "厨房"));
        }
        // The 6 records make one page of 4 and a second page of 2.
        for (int i = 1; i <= 6; i++) {
            hotspot.addFireAlarm(DeviceFrames.record(1, 4, 0x02, 0, 2024, 3, i, 9, 7, 4, "客厅"));
            hotspot.addHistory(DeviceFrames.record(1, 4, i % 2 == 0 ? 0x64 : 0x50, 0, 2024, 3, i, 8, 30, 0, "客厅"));
        }
        GatewayStandIn gateway = new GatewayStandIn();
        gateway.setGatewayId(10003);
        // Port 0 lets the system pick a free port; port() gives the one chosen, and the app's
        // settings are pointed at it.
        devices = DeviceTcpListener.start(0, hotspot, gateway);
        // commit() writes synchronously, so the setting is on disk before the app starts.
        app.getSharedPreferences("SPConfig", Context.MODE_PRIVATE).edit()
                .putString("device.host", "127.0.0.1").putInt("device.port", devices.port()).commit();

        // The user allows what the app asks for.
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The phone's back camera, which the QR capture screen opens.
        ShadowCamera.addCameraInfo(0, backCamera());
        // The media player's part: the fire tone can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fire),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The hotspot's network is both in range and connected; the router's is only in range.
        shadowOf(wifi).setScanResults(new ArrayList<>(java.util.Arrays.asList(network("MyRouter"), network("NT-AP-0001"))));
        shadowOf(wifi).setConnectionInfo(connected("NT-AP-0001"));
    }

    private static android.hardware.Camera.CameraInfo backCamera() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        return info;
    }

    private static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // A fixed BSSID for each SSID: the last byte is |hashCode| % 256 in hex, for example hash
        // -300 gives 2c. Integer.MIN_VALUE, whose abs stays negative, still gives 00.
        r.BSSID = "02:00:00:00:00:" + String.format("%02x", Math.abs(ssid.hashCode()) % 256);
        r.capabilities = "[WPA2-PSK-CCMP]";
        // -50 dBm, a strong signal.
        r.level = -50;
        return r;
    }

    private static android.net.wifi.WifiInfo connected(String ssid) {
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    private List<String> steps() throws IOException {
        String steps = System.getProperty("steps", "");
        File file = new File(steps);
        // A -Dsteps value that names an existing file is read as lines; anything else is split on
        // ';'. An empty value gives no steps, so only the launch is shown.
        String[] split = !steps.isEmpty() && file.isFile()
                ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n") : steps.split(";");
        List<String> list = new ArrayList<>();
        for (String s : split) {
            if (!s.trim().isEmpty() && !s.trim().startsWith("//")) {
                // Kept untrimmed (a \r from Windows line ends included); start() trims before
                // running and showing a step.
                list.add(s);
            }
        }
        return list;
    }

    private void run(String step) throws IOException {
        // The split is at the first space only, so the argument keeps its own spaces: "type #note
        // two words" gives "#note two words".
        String[] w = step.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap":
                if (arg.startsWith("#")) {
                    host.press(view(arg));
                } else {
                    host.clickText(arg);
                }
                break;
            case "hold":
                host.longClickItem(arg);
                break;
            case "pull":
                String[] p = arg.split(" ");
                // Both words are needed; anything but "down" pulls up.
                host.pull((ViewGroup) AppHost.find(id(p[0])), "down".equals(p[1]));
                break;
            case "scroll":
                host.scroll(AppHost.find(id(arg)));
                break;
            case "pick":
                String[] k = arg.split(" ", 2);
                // Without #id, the first shown picker (top window first) takes the whole argument
                // as its value, so a value that starts with '#' is read as an id.
                host.pick((SimplePickerView) (arg.startsWith("#") ? view(k[0])
                        : AppHost.first(v -> v instanceof SimplePickerView)), arg.startsWith("#") ? k[1] : arg);
                break;
            case "type":
                String[] t = arg.split(" ", 2);
                // A type step with no text empties the field.
                host.type((TextView) view(t[0]), t.length > 1 ? t[1] : "");
                break;
            case "vcode":
                // The SMS's part: the code the stand-in sent to that phone.
                String[] v = arg.split(" ", 2);
                // Here the id takes no :N; the first shown view with it gets the code.
                host.type(id(v[0]), cloud.vcode(v[1]));
                break;
            case "back":
                host.back();
                break;
            case "wait":
                // Both the wall clock and the looper move on, in 100 ms slices, and the step
                // blocks that long in real time.
                host.elapse(Long.parseLong(arg));
                break;
            case "until":
                // Gives up after 20 s of wall-clock time and fails with the screen's texts.
                host.waitUntil(arg, () -> AppHost.shows(arg));
                break;
            case "scan":
                // The camera's part: the capture screen returns what it read.
                Activity capture = host.top();
                capture.setResult(Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                        .putExtra(Intents.Scan.RESULT, arg).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
                capture.finish();
                host.settle();
                break;
            case "picture":
                // The camera's or the gallery's part, and the crop app's after it.
                host.picture(Color.parseColor(arg));
                break;
            case "acl":
                controller.aclConnected(host.app());
                host.settle();
                break;
            case "join":
                // The device's part: a wireless device answers the registration window the app opened.
                String[] j = arg.split(" ");
                // Every word after the first must be an integer: two for a controller (ID TYPE),
                // five for a hotspot.
                int[] n = java.util.Arrays.stream(j, 1, j.length).mapToInt(Integer::parseInt).toArray();
                if (!("controller".equals(j[0]) ? controller.wirelessMachineRegisters(n[0], n[1])
                        : hotspot.deviceRegisters(n[0], n[1], n[2], n[3], n[4], ""))) {
                    throw new AssertionError("no link to the " + j[0] + ": " + step);
                }
                break;
            case "push":
            case "pushed":
                // The push service's part: the notification the user opened, or one that arrived.
                host.app().sendBroadcast(new Intent("push".equals(w[0]) ? "cn.jpush.android.intent.NOTIFICATION_OPENED"
                        : "cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                        .setPackage(host.app().getPackageName()).addCategory(host.app().getPackageName())
                        .putExtra("cn.jpush.android.EXTRA", arg));
                host.settle();
                break;
            case "locate":
                // The phone's location fix, which the map hands to the app.
                String[] l = arg.split(" ");
                // Latitude first, then longitude.
                AppHost.map().sendMyLocation(Double.parseDouble(l[0]), Double.parseDouble(l[1]));
                break;
            case "marker":
                AppHost.map().clickMarker(AppHost.marker(arg));
                break;
            case "drag":
                String[] d = arg.split(" ");
                // The title is a single word here, since every space splits.
                AppHost.map().dragMarker(AppHost.marker(d[0]), new LatLng(Double.parseDouble(d[1]), Double.parseDouble(d[2])));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        // Every step ends with a settle, even one that already settled, so the screen shown after
        // it is still.
        host.settle();
    }

    /** The view a step names: #id, or #id:N, the Nth shown view with that id (cards of one layout share ids). */
    private View view(String name) {
        // "#row:2" means id row, the 2nd shown view with it; N counts from 1.
        String[] s = name.split(":");
        return s.length > 1 ? AppHost.find(id(s[0]), Integer.parseInt(s[1])) : AppHost.find(id(s[0]));
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, which finds no view, so the lookup fails
        // with the screen printed.
        return host.app().getResources().getIdentifier(name.substring(1), "id", host.app().getPackageName());
    }

    /** Prints each window's texts (top first) and writes each one as a PNG. */
    private void show(String step) throws IOException {
        System.out.println("== " + step + " ==");
        Activity top = host.top();
        System.out.println("screen: " + (top == null ? "(the app has ended)" : top.getClass().getSimpleName()));
        List<View> windows = AppHost.windows();
        // windows() gives top first; reversed here, the windows print and number from the bottom
        // up, so an activity's PNG comes before its dialog's.
        Collections.reverse(windows);
        for (View w : windows) {
            List<String> texts = new ArrayList<>();
            AppHost.collectTexts(w, texts);
            View content = w.findViewById(android.R.id.content);
            // For an activity's own window only its content is drawn, without the decor's bars; a
            // dialog is drawn whole.
            View drawn = content != null && w.getContext() instanceof Activity ? content : w;
            // For example, the third shot, a dialog over activity X, is 003-X-window.png.
            File png = new File(out, String.format("%03d-%s.png", ++shot, name(w)));
            System.out.println("  " + name(w) + " " + texts + " -> " + png);
            draw(drawn, png);
        }
        if (!AppHost.toasts().isEmpty()) {
            System.out.println("  Toast " + AppHost.toasts());
        }
        View map = AppHost.first(v -> v instanceof MapView);
        if (map != null) {
            List<String> markers = new ArrayList<>();
            for (Marker m : ((MapView) map).getMap().getMapScreenMarkers()) {
                markers.add(m.getTitle() + " " + m.getPosition());
            }
            System.out.println("  map at " + ((MapView) map).getMap().getCameraPosition().target + ", markers " + markers);
        }
        // Prints only the outside requests that are new since the last show.
        for (; outside < host.startedOutside.size(); outside++) {
            System.out.println("  Outside " + host.startedOutside.get(outside).toUri(0));
        }
    }

    private static String name(View window) {
        Activity owner = AppHost.owner(window);
        String name = owner == null ? "Toast" : owner.getClass().getSimpleName();
        // An activity's own decor is named after it; its dialogs and other windows get "-window";
        // a window with no owning activity is called Toast.
        return owner != null && owner.getWindow().peekDecorView() == window ? name : name + "-window";
    }

    private static void draw(View view, File png) throws IOException {
        // Bitmap.createBitmap rejects a 0 width or height, so a window not laid out gets no PNG,
        // although its line is printed.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White under the view, so transparent parts don't come out clear in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
