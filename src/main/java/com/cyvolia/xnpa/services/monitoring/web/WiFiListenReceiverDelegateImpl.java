/*
 * Forwards only scan results from the Wi-Fi listener to a WiFiConnectHelperDelegate; every other
 * Wi-Fi callback keeps its empty base body.
 */
package com.cyvolia.xnpa.services.monitoring.web;

import android.net.wifi.ScanResult;

import com.cyvolia.xnpa.services.connection.web.WiFiConnectHelperDelegate;

import java.util.List;

public class WiFiListenReceiverDelegateImpl extends WiFiListenReceiverDelegateAbs{

    /**
     * When null, scan results stop here after the no-op super call.
     */
    private WiFiConnectHelperDelegate mConnectHelperDelegate ;
    public WiFiListenReceiverDelegateImpl(WiFiConnectHelperDelegate delegate) {
        mConnectHelperDelegate = delegate ;
    }

    @Override
    public void onWiFiScanResultChanged(List<ScanResult> scanList) {
        super.onWiFiScanResultChanged(scanList);
        if(mConnectHelperDelegate != null) {
            mConnectHelperDelegate.onWiFiScanResultChanged(scanList);
        }
    }
}
