/*
 * Gives every WiFiListenReceiverDelegate callback an empty body, so a subclass such as
 * WiFiListenReceiverDelegateImpl overrides only the Wi-Fi events it needs and silently ignores the
 * others. The parameter lists match the interface exactly, including the old state before the new
 * one for hardware changes.
 */
package com.cyvolia.xnpa.services.monitoring.web;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

/**
 * Declared abstract although it has no abstract methods, so it can only be used through a
 * subclass, and a subclass calling super from any override gets a no-op. A method added to
 * WiFiListenReceiverDelegate also needs an empty body here, or each concrete subclass has to
 * implement it itself.
 */
public abstract class WiFiListenReceiverDelegateAbs implements WiFiListenReceiverDelegate {

    /**
     * Wi-Fi网卡启动或关闭
     *
     * @param oldstate WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING,
     *                 WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED,
     *                 WifiManager.WIFI_STATE_UNKNOWN
     * @param newstate WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING,
     *                 WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED,
     *                 WifiManager.WIFI_STATE_UNKNOWN
     */
    @Override
    public void onWiFiHardwareStateChanged(int oldstate, int newstate) {

    }

    /**
     * 当Wi-Fi连接状态改变时,或者在搜索状态改变时，广播将会被调用
     *
     * @param supplicantState
     */
    @Override
    public void onWiFiConnectionStateReceived(SupplicantState supplicantState) {

    }

    /**
     * WIFI连接成功
     *
     * @param wifiInfo
     */
    @Override
    public void onWiFiConnected(WifiInfo wifiInfo) {

    }

    /**
     * 当断开一个WIFI连接时会触发
     */
    @Override
    public void onWiFiDisconnected(WifiInfo wifiInfo) {

    }

    /**
     * 已配置网络的ID改变时会触发
     */
    @Override
    public void onWiFiIDChanged(WifiInfo wifiInfo) {

    }

    /**
     * 请求状态改变
     */
    @Override
    public void onWiFiConnectResultReceived(boolean connected) {

    }

    /**
     * 信号强度变化
     */
    @Override
    public void onWiFiRSSIChanged(int newRssi) {

    }

    /**
     * WIFI搜索更新
     *
     * @param scanList
     */
    @Override
    public void onWiFiScanResultChanged(List<ScanResult> scanList) {

    }

    /**
     * 始终允许扫描
     */
    @Override
    public void onWiFiAroundAlwaysAvaliable() {

    }

    /**
     * 选择列表
     */
    @Override
    public void onWiFiPickerAvaliable() {

    }

    /**
     * 添加或删除某连接
     *
     * @param ssid
     * @param added
     */
    @Override
    public void onWiFiCredentialChanged(String ssid, boolean added) {

    }

    /**
     * 热点状态改变
     */
    @Override
    public void onWiFiAPStateChanged() {

    }

    /**
     * 连接配置改变
     *
     * @param wifiConfiguration
     * @param multiple
     * @param changereason
     */
    @Override
    public void onWiFiConfiguredChanged(WifiConfiguration wifiConfiguration, boolean multiple, int changereason) {

    }
}
