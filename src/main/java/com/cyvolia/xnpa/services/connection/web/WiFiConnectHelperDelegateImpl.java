/*
 * Delegate that hands every scan result list, with the application context supplied at
 * construction, to TaskControl.sendBroadcastForWiFiScanSuccess; the inherited body it calls first
 * is empty.
 */
package com.cyvolia.xnpa.services.connection.web;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.cyvolia.xnpa.services.taskservice.TaskControl;

import java.util.List;

public class WiFiConnectHelperDelegateImpl extends WiFiConnectHelperDelegateAbs {
    private Context mApplicationContext;

    public WiFiConnectHelperDelegateImpl(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Override
    public void onWiFiScanResultChanged(List<ScanResult> scanResultList) {
        super.onWiFiScanResultChanged(scanResultList);
        TaskControl.sendBroadcastForWiFiScanSuccess(mApplicationContext, scanResultList);
    }
}
