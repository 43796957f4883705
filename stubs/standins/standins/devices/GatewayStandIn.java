/*
 * Stand-in for the gateway's Wi-Fi provisioning (the app's WiFiConnectThread; TCP in life at
 * 11.11.11.254:8888, here DeviceTcpListener hands it the connections that start with '@@'). It takes the
 * 90-byte '@@ ... ##' request (header, router SSID and password in 29 UTF-8 bytes each, byte-sum checksum),
 * records the SSID and password, and answers in one write with a 30-byte '@@ ... ##' reply carrying the
 * gateway id (given by its caller) at bytes 12..17, little-endian, and its own byte-sum checksum.
 */
package standins.devices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class GatewayStandIn {

    public static final int REQUEST_LENGTH = 90;
    public static final int REPLY_LENGTH = 30;

    private long gatewayId;
    private String ssid;
    private String password;

    public synchronized void setGatewayId(long id) {
        gatewayId = id;
    }

    /** Router SSID of the last good request, or null. */
    public synchronized String getSsid() {
        return ssid;
    }

    /** Router password of the last good request, or null. */
    public synchronized String getPassword() {
        return password;
    }

    /** Serves one connection whose first bytes (already read) were head. */
    void serve(Socket socket, byte[] head) throws IOException {
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            s.setSoTimeout(10000);
            byte[] req = new byte[REQUEST_LENGTH];
            System.arraycopy(head, 0, req, 0, head.length);
            InputStream in = s.getInputStream();
            int got = head.length;
            while (got < REQUEST_LENGTH) {
                int n = in.read(req, got, REQUEST_LENGTH - got);
                if (n < 0) {
                    return;
                }
                got += n;
            }
            if (req[88] != '#' || req[89] != '#' || req[87] != sum(req, 2, 87)) {
                return;
            }
            byte[] reply = new byte[REPLY_LENGTH];
            synchronized (this) {
                ssid = DeviceFrames.text(req, 29, 29, DeviceFrames.UTF8);
                password = DeviceFrames.text(req, 58, 29, DeviceFrames.UTF8);
                for (int i = 0; i < 6; i++) {
                    reply[12 + i] = (byte) (gatewayId >> (8 * i));
                }
            }
            reply[0] = '@';
            reply[1] = '@';
            reply[REPLY_LENGTH - 3] = sum(reply, 2, REPLY_LENGTH - 3);
            reply[REPLY_LENGTH - 2] = '#';
            reply[REPLY_LENGTH - 1] = '#';
            OutputStream out = s.getOutputStream();
            out.write(reply);
            out.flush();
            // Waits for the app to close its side (it reads once, then closes).
            while (in.read(req) >= 0) {
                // nothing more is expected
            }
        }
    }

    /** Byte sum of [from, to) modulo 256. */
    private static byte sum(byte[] b, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += b[i];
        }
        return (byte) sum;
    }
}
