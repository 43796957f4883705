/*
 * Part of the device stand-ins: the one TCP listener behind the address the app's APConnectThread and
 * WiFiConnectThread both connect to (11.11.11.254:8888 in life; here 127.0.0.1 and a port its caller
 * gives, 0 = any). It accepts several connections at once and tells them apart by their first bytes:
 * AA 55 goes to the hotspot device (HotspotDeviceStandIn), '@@' to the gateway provisioning
 * (GatewayStandIn); anything else is closed.
 */
package standins.devices;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class DeviceTcpListener {

    private final HotspotDeviceStandIn hotspot;
    private final GatewayStandIn gateway;
    private final ServerSocket server;
    private final List<Socket> sockets = new ArrayList<>();

    private DeviceTcpListener(int port, HotspotDeviceStandIn hotspot, GatewayStandIn gateway) throws IOException {
        this.hotspot = hotspot;
        this.gateway = gateway;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public static DeviceTcpListener start(int port, HotspotDeviceStandIn hotspot, GatewayStandIn gateway) throws IOException {
        DeviceTcpListener listener = new DeviceTcpListener(port, hotspot, gateway);
        Thread t = new Thread(listener::acceptLoop, "device-listener");
        t.setDaemon(true);
        t.start();
        return listener;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        hotspot.stop();
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                break;
            }
            synchronized (sockets) {
                sockets.add(s);
            }
            Thread t = new Thread(() -> dispatch(s), "device-connection");
            t.setDaemon(true);
            t.start();
        }
    }

    private void dispatch(Socket s) {
        boolean kept = false;
        try {
            InputStream in = s.getInputStream();
            byte[] head = new byte[2];
            int got = 0;
            while (got < 2) {
                int n = in.read(head, got, 2 - got);
                if (n < 0) {
                    return;
                }
                got += n;
            }
            if (head[0] == (byte) 0xAA && head[1] == 0x55) {
                hotspot.serve(s, head);
                kept = true;
            } else if (head[0] == '@' && head[1] == '@') {
                gateway.serve(s, head);
            }
        } catch (IOException ignored) {
        } finally {
            if (!kept) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                synchronized (sockets) {
                    sockets.remove(s);
                }
            }
        }
    }
}
