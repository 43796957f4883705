/*
 * Sends a network name and password to a device over TCP and reports the outcome through
 * TaskControl broadcasts. run connects, writes one framed packet, waits, reads the reply and
 * decodes a six-byte value with parseReceive. Any exception becomes a failure broadcast, and the
 * finally block closes streams and socket. setWiFiScanResult and setPassword belong before start;
 * a null there ends as a failure broadcast.
 */
package com.cyvolia.xnpa.services.connection.web;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.util.SPUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WiFiConnectThread extends Thread {
    private Context mApplicationContext;
    // The device's fixed address, unless the settings "device.host" / "device.port" name another.
    private final String WIFI_CONNECT_DST_NAME = SPUtil.getString("device.host", "11.11.11.254");
    /**
     * Both settings are read when the thread object is built, so a changed host or port applies
     * from the next connect call.
     */
    private final int WIFI_CONNECT_DST_PORT = SPUtil.getInt("device.port", 8888);
    private final int WIFI_CONNECT_TIMEOUT = 10000;
    private ScanResult mWiFiScanResult;
    private String mPassword;

    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private Socket mSocket;

    public WiFiConnectThread(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public void setWiFiScanResult(ScanResult wiFiScanResult) {
        mWiFiScanResult = wiFiScanResult;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void run() {
        try {
            InetSocketAddress address = new InetSocketAddress(WIFI_CONNECT_DST_NAME, WIFI_CONNECT_DST_PORT);
            mSocket = new Socket();
            // Each read blocks for at most one second; a silent device raises a timeout that
            // becomes a failure broadcast.
            mSocket.setSoTimeout(1000);
            mSocket.connect(address, WIFI_CONNECT_TIMEOUT);
            mInputStream = new DataInputStream(mSocket.getInputStream());
            mOutputStream = new DataOutputStream(mSocket.getOutputStream());
            byte[] data = new byte[128];
            int index = 0;
            // Frame layout: six header bytes, eighteen '@' bytes, five fixed bytes, 29 SSID bytes,
            // 29 password bytes, a checksum byte and two '#' bytes, 90 in all.
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = 0x00;
            data[index++] = 0x00;
            data[index++] = 0x01;
            data[index++] = 0x01;

            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';
            data[index++] = '@';

            data[index++] = '<';
            data[index++] = 0x00;
            data[index++] = 0x01;
            data[index++] = (byte) 0xFE;
            data[index++] = 0x01;

            int sendLength = 29;

            // The UTF-8 SSID is cut to 29 bytes or padded with zeros; "ab" becomes 'a', 'b' and
            // then 27 zero bytes.
            byte[] ssidBytes = new byte[sendLength];
            byte[] tmpSsid = null;
            tmpSsid = mWiFiScanResult.SSID.getBytes("UTF-8");
            System.arraycopy(tmpSsid, 0, ssidBytes, 0, Math.min(ssidBytes.length, tmpSsid.length));
            for (int i = 0; i < sendLength; i++) {
                data[index++] = ssidBytes[i];
            }

            byte[] passwordBytes = new byte[sendLength];
            byte[] tmpPassword = null;
            tmpPassword = mPassword.getBytes("UTF-8");
            System.arraycopy(tmpPassword, 0, passwordBytes, 0, Math.min(passwordBytes.length, tmpPassword.length));
            for (int i = 0; i < sendLength; i++) {
                data[index++] = passwordBytes[i];
            }

            // Adds the signed bytes at indexes 2 to 86, skipping the leading "@@"; only the low
            // eight bits are sent, so a sum of 300 (0x12C) gives 0x2C.
            int sum = 0;
            for (int i = 2; i < index; i++) {
                sum += data[i];
            }

            data[index++] = (byte)(sum & 0xFF);
            data[index++] = '#';
            data[index++] = '#';

            // The two-second pause gives the device time to answer before the first read.
            mOutputStream.write(data, 0, index);
            Thread.sleep(2000);

            byte[] buffer = new byte[256];
            int length = 0;
            int sLen = 64;
            int len = 0;
            // Reads up to 64 bytes at offset length, repeating only while a read returns zero
            // bytes.
            while (len == 0) {
                len = mInputStream.read(buffer, length, sLen);
                length += len;
            }
            // A malformed reply yields -1, which is broadcast the same way as a decoded value.
            long ip = parseReceive(buffer, length);
            TaskControl.sendBroadcastForWifiConnectSuccess(mApplicationContext, ip);
        } catch (Exception e) {
            TaskControl.sendBroadcastForWifiConnectFailure(mApplicationContext, e.getMessage());
        } finally {
            closeConnection();
        }
    }

    /**
     * Also called from WiFiConnectHelper on another thread; each resource is closed if it was
     * opened, and an IOException skips the remaining closes.
     */
    public void closeConnection() {
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }

            if (mOutputStream != null) {
                mOutputStream.close();
            }

            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only replies of at least 30 bytes that start with "@@" and end with "##", whose byte
     * at len-3 equals the low eight bits of the sum of bytes 2 to len-4; otherwise it returns -1.
     */
    private long parseReceive(byte[] receive, int len) {
        if (len < 30) {
            return -1;
        }
        if ((receive[0] != '@') || (receive[1] != '@')) {
            return -1;
        }
        if ((receive[len - 2] != '#') || (receive[len - 1] != '#')) {
            return -1;
        }

        int sum = 0;
        for (int i = 2; i < len - 3; i++) {
            sum += receive[i];
        }

        if (receive[len - 3] != (byte)(sum & 0xFF)) {
            return -1;
        }

        // Bytes 12..17 hold the value, least significant byte first
        long ip = 0;
        // Each step ORs in one byte and shifts left by 8, so byte 12=0x01, byte 13=0x02 and zeros
        // elsewhere give 0x0201, which is 513.
        ip = (ip | (receive[17] & 0xFF)) << 8;
        ip = (ip | (receive[16] & 0xFF)) << 8;
        ip = (ip | (receive[15] & 0xFF)) << 8;
        ip = (ip | (receive[14] & 0xFF)) << 8;
        ip = (ip | (receive[13] & 0xFF)) << 8;
        ip = (ip | (receive[12] & 0xFF));

        return ip;
    }
}
