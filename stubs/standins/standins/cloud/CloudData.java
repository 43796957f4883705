/*
 * Stand-in for the cloud server: loads a data file (JSON) into a CloudStore, for the standalone start
 * (CloudServer.main) or a test. The file gives what in life the cloud learns from its users and devices:
 * users, device classes, devices with their detectors, run values and history, shares, inbox messages
 * and the latest app version. Format: see stubs/standins/cloud-data.json; the keys are
 *   users[]         {uid, phone, username, password, isopt, avatar}
 *   deviceClasses[] {dcid, dcname, iconUrl}
 *   devices[]       {did, sn, owner (uid, 0 = unbound), class, name, status, manufacturerid, address,
 *                    longitude, latitude, iconUrl, projectName, projectAddress, tels[4], connectionType,
 *                    netType, imei, imsi, run{...}, components[] {cid, name, type, typename, battery,
 *                    signal, status, iconUrl}, history[] {type, time, msg}}
 *   shares[]        {gid, target (uid), state pending|accepted|rejected, alias, time}
 *   messages[]      {uid, type, time, msg, class}
 *   version         {latest, apkFile (path relative to the data file)}
 * Times are epoch seconds (0 or absent = now).
 */
package standins.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.annotations.SerializedName;

import standins.cloud.CloudStore.Component;
import standins.cloud.CloudStore.Device;
import standins.cloud.CloudStore.DeviceClass;
import standins.cloud.CloudStore.Msg;
import standins.cloud.CloudStore.Share;
import standins.cloud.CloudStore.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudData {

    static class FileDevice {
        long did;
        String sn;
        int owner;
        @SerializedName("class")
        String dclass;
        String name, manufacturerid, address, iconUrl, projectName, projectAddress;
        String connectionType, netType, imei, imsi;
        Double longitude, latitude;
        int status;
        String[] tels;
        Map<String, Object> run;
        List<Component> components = new ArrayList<Component>();
        List<Msg> history = new ArrayList<Msg>();
    }

    static class FileMessage extends Msg {
        int uid;
    }

    static class FileVersion {
        String latest;
        String apkFile;
    }

    static class FileRoot {
        List<User> users = new ArrayList<User>();
        List<DeviceClass> deviceClasses = new ArrayList<DeviceClass>();
        List<FileDevice> devices = new ArrayList<FileDevice>();
        List<Share> shares = new ArrayList<Share>();
        List<FileMessage> messages = new ArrayList<FileMessage>();
        FileVersion version;
    }

    /** Loads the file into the store and returns a summary of what it loaded. */
    public static String load(CloudStore store, File file) {
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        FileRoot root;
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            root = gson.fromJson(in, FileRoot.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder("[cloud] loaded " + file + "\n");

        for (User u : root.users) {
            store.putUser(u);
            sb.append("  user ").append(u.uid).append(' ').append(u.phone).append(" / ").append(u.password)
                    .append(' ').append(u.username).append('\n');
        }
        for (DeviceClass c : root.deviceClasses) {
            store.addDeviceClass(c.dcid, c.dcname, c.iconUrl);
        }
        sb.append("  device classes:");
        for (DeviceClass c : store.deviceClasses()) {
            sb.append(' ').append(c.dcid).append(' ').append(c.dcname).append(',');
        }
        sb.setLength(sb.length() - 1);
        sb.append('\n');

        for (FileDevice f : root.devices) {
            Device d = store.addDevice(f.did, f.owner, f.dclass, f.name == null ? "" : f.name);
            if (f.sn != null) d.sn = f.sn;
            if (f.manufacturerid != null) d.manufacturerid = f.manufacturerid;
            if (f.address != null) d.address = f.address;
            if (f.iconUrl != null) d.iconUrl = f.iconUrl;
            if (f.projectName != null) d.projectName = f.projectName;
            if (f.projectAddress != null) d.projectAddress = f.projectAddress;
            if (f.connectionType != null) d.connectionType = f.connectionType;
            if (f.netType != null) d.netType = f.netType;
            if (f.imei != null) d.imei = f.imei;
            if (f.imsi != null) d.imsi = f.imsi;
            if (f.tels != null) System.arraycopy(f.tels, 0, d.tels, 0, Math.min(4, f.tels.length));
            d.longitude = f.longitude;
            d.latitude = f.latitude;
            d.status = f.status;
            if (f.run != null) d.run.putAll(f.run);
            for (Component c : f.components) {
                store.putComponent(d.did, c);
            }
            for (Msg m : f.history) {
                CloudStore.addSorted(d.history, CloudStore.msg(m.type, m.time > 0 ? m.time : now, m.msg, d.dclass));
            }
            sb.append("  device ").append(d.did).append(" class ").append(d.dclass).append(" owner ").append(d.owner)
                    .append(' ').append(d.name).append(" status ").append(d.status);
            if (!d.components.isEmpty()) sb.append(", ").append(d.components.size()).append(" detectors");
            if (!d.run.isEmpty()) sb.append(", run ").append(d.run);
            if (d.longitude != null) sb.append(", at ").append(d.longitude).append(',').append(d.latitude);
            sb.append('\n');
        }
        for (Share s : root.shares) {
            Share added = store.addShare(s.gid, s.target, s.state, s.alias);
            if (s.time > 0) added.time = s.time;
            sb.append("  share ").append(s.gid).append(" from ").append(added.owner).append(" to ").append(s.target)
                    .append(' ').append(s.state).append('\n');
        }
        for (FileMessage m : root.messages) {
            CloudStore.addSorted(store.inbox(m.uid), CloudStore.msg(m.type, m.time > 0 ? m.time : now, m.msg, m.dclass));
        }
        if (!root.messages.isEmpty()) sb.append("  ").append(root.messages.size()).append(" inbox messages\n");
        if (root.version != null && root.version.latest != null) {
            byte[] apk = new byte[0];
            if (root.version.apkFile != null) {
                try {
                    apk = Files.readAllBytes(new File(file.getAbsoluteFile().getParentFile(), root.version.apkFile).toPath());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            store.setLatestVersion(root.version.latest, apk);
            sb.append("  latest version ").append(root.version.latest).append(" (").append(apk.length).append(" bytes)\n");
        }
        return sb.toString().trim();
    }
}
