/*
 * Callback contract that WiFiListenReceiver fills from Wi-Fi broadcasts, one method per action:
 * hardware state with old and new WifiManager states, supplicant state and supplicant connect
 * result, network connected or disconnected with its WifiInfo, configured-network ID changes,
 * signal strength, scan results, always-allow-scan and picker requests, saved credential changes,
 * access-point state, and configured network changes. Object arguments come straight from intent
 * extras, so WifiInfo, SupplicantState and WifiConfiguration can arrive as null, while the scan
 * list is read from WifiManager.
 */
package com.cyvolia.xnpa.services.monitoring.web;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface WiFiListenReceiverDelegate {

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
    abstract void onWiFiHardwareStateChanged(int oldstate, int newstate);

    /**
     * 当Wi-Fi连接状态改变时,或者在搜索状态改变时，广播将会被调用
     */
    abstract void onWiFiConnectionStateReceived(SupplicantState supplicantState) ;

    /**
     * WIFI连接成功
     */
    abstract void onWiFiConnected(WifiInfo wifiInfo) ;

    /**
     * 当断开一个WIFI连接时会触发
     */
    abstract void onWiFiDisconnected(WifiInfo wifiInfo) ;

    /**
     * 已配置网络的ID改变时会触发
     */
    abstract void onWiFiIDChanged(WifiInfo wifiInfo) ;

    /**
     * 请求状态改变
     */
    abstract void onWiFiConnectResultReceived(boolean connected) ;

    /**
     * 信号强度变化
     */
    abstract void onWiFiRSSIChanged(int newRssi) ;

    /**
     * WIFI搜索更新
     */
    abstract void onWiFiScanResultChanged(List<ScanResult> scanList) ;

    /**
     * 始终允许扫描
     */
    abstract void onWiFiAroundAlwaysAvaliable() ;

    /**
     * 选择列表
     */
    abstract void onWiFiPickerAvaliable() ;

    /**
     * 添加或删除某连接
     */
    abstract void onWiFiCredentialChanged(String ssid, boolean added) ;

    /**
     * 热点状态改变
     */
    abstract void onWiFiAPStateChanged() ;

    /**
     * 连接配置改变
     */
    abstract void onWiFiConfiguredChanged(WifiConfiguration wifiConfiguration, boolean multiple, int changereason) ;
}
