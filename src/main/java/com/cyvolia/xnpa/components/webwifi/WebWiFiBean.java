/*
 * Serializable list row for one scanned Wi-Fi network, pairing an icon resource and the scan
 * result with a per-instance row id.
 */
package com.cyvolia.xnpa.components.webwifi;

import android.net.wifi.ScanResult;

import com.cyvolia.xnpa.R;

import java.io.Serializable;

public class WebWiFiBean implements Serializable {
    private static final long serialVersionUID = 1;
    private static int mWebWiFiDeviceItemID;
    public int iconID = R.drawable.default_wifi_icon;
    /**
     * Drawn from a static counter during construction, so ids run 0, 1, 2 and so on in creation
     * order across the process.
     */
    private int listViewItemID = mWebWiFiDeviceItemID++;
    public ScanResult scanResult;

    public WebWiFiBean() {
    }

    public WebWiFiBean(int iconID, ScanResult scanResult) {
        this.iconID = iconID;
        this.scanResult = scanResult;
    }

    public int getListViewItemID() {
        return this.listViewItemID;
    }
}
