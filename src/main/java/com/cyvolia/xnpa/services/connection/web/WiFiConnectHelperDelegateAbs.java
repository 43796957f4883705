/*
 * Gives the delegate callback an empty default body, so subclasses override only what they need.
 */
package com.cyvolia.xnpa.services.connection.web;

import android.net.wifi.ScanResult;

import java.util.List;

public abstract class WiFiConnectHelperDelegateAbs implements WiFiConnectHelperDelegate {
    @Override
    public void onWiFiScanResultChanged(List<ScanResult> scanResultList) {

    }
}
