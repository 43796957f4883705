/*
 * Callback contract for receiving the latest list of Wi-Fi scan results.
 */
package com.cyvolia.xnpa.services.connection.web;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WiFiConnectHelperDelegate {
    void onWiFiScanResultChanged(List<ScanResult> scanResultList);
}
