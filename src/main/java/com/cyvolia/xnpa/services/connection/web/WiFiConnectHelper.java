/*
 * Starts Wi-Fi scans and runs one device-provisioning attempt at a time through a single shared
 * instance. startScan stores the WifiManager, switches Wi-Fi on if it is off and asks for a scan.
 * connect starts a WiFiConnectThread that carries the chosen network and password, and
 * closeConnect closes the socket of the current thread.
 */
package com.cyvolia.xnpa.services.connection.web;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

public class WiFiConnectHelper {
    private WiFiConnectHelperDelegate mDelegate;
    private WifiManager mWiFiManager;
    private static WiFiConnectHelper mInstance;

    public void setDelegate(WiFiConnectHelperDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Null until startScan has run.
     */
    public WifiManager getWiFiManager() {
        return mWiFiManager;
    }

    private WiFiConnectThread mConnectThread;

    private WiFiConnectHelper() {
    }

    /**
     * Created on the first call and reused after that.
     */
    public static WiFiConnectHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WiFiConnectHelper();
        }
        return mInstance;
    }

    public void startScan(Context context) {
        mWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWiFiManager == null) {
            return;
        }
        if (!mWiFiManager.isWifiEnabled()) {
            mWiFiManager.setWifiEnabled(true);
        }
        mWiFiManager.startScan();
    }

    public void connect(Context context, ScanResult scanResult, String password) {
        // The streams and socket of the previous thread are closed before its reference is dropped
        // and a new attempt starts.
        if (mConnectThread != null) {
            mConnectThread.closeConnection();
            mConnectThread = null;
        }
        mConnectThread = new WiFiConnectThread(context);
        mConnectThread.setWiFiScanResult(scanResult);
        mConnectThread.setPassword(password);
        mConnectThread.start();
    }

    public void closeConnect() {
        if (mConnectThread == null) {
            return;
        }
        mConnectThread.closeConnection();
    }
}
