/*
 * Turns Wi-Fi system broadcasts into calls on one WiFiListenReceiverDelegate, in the same pattern
 * as the Bluetooth receiver: one shared instance from getInstance, a delegate set with
 * setDelegate, and register adding this receiver to a Context for twelve actions. onReceive checks
 * the action against each case in turn, pulls the relevant extras and forwards them, skipping
 * every forward while the delegate is null. A finished scan carries no results in its intent, so
 * they are read from the WifiManager held by WiFiConnectHelper. Three actions are matched by
 * literal strings rather than WifiManager constants.
 */
package com.cyvolia.xnpa.services.monitoring.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyvolia.xnpa.services.connection.web.WiFiConnectHelper;

import java.util.List;

public class WiFiListenReceiver extends BroadcastReceiver {

    /**
     * Created lazily by getInstance and shared, so setDelegate from any caller replaces the
     * delegate for all.
     */
    private static WiFiListenReceiver mInstance ;

    private WiFiListenReceiverDelegate mDelegate ;
    public void setDelegate(WiFiListenReceiverDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Private so that the one instance can only come from getInstance.
     */
    private WiFiListenReceiver() {}
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static WiFiListenReceiver getInstance() {
        if(mInstance == null) {
            mInstance = new WiFiListenReceiver() ;
        }

        return mInstance ;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() ;
        if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // WIFI开关状态改变
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Both states default to WIFI_STATE_UNKNOWN when their extra is missing; the previous
            // state is passed first, the new one second.
            int preState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            if(mDelegate != null) {
                mDelegate.onWiFiHardwareStateChanged(preState, state);
            }
        } else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // 网络状态改变
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Without NetworkInfo the connection state cannot be read, so the broadcast is
            // dropped.
            if(networkInfo == null) {
                return ;
            }

            // Not checked, so the delegate can receive null if the intent carries no WifiInfo.
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            NetworkInfo.State state = networkInfo.getState() ;
            // Only CONNECTED and DISCONNECTED are forwarded; CONNECTING, DISCONNECTING, SUSPENDED
            // and UNKNOWN fall through and nothing is called.
            switch (state) {
                case CONNECTED:
                {
                    // 连接成功或切换WIFI热点
                    if(mDelegate != null) {
                        mDelegate.onWiFiConnected(wifiInfo);
                    }
                    break ;
                }
                case DISCONNECTED:
                {
                    // 断开连接
                    if(mDelegate != null) {
                        mDelegate.onWiFiDisconnected(wifiInfo);
                    }
                    break ;
                }
            }
        } else if(WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
            // 已配置网络的ID发生改变
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

            if(mDelegate != null) {
                mDelegate.onWiFiIDChanged(wifiInfo);
            }
        } else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // 请求或参与的一个连接状态改变
            SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE) ;

            // newState is forwarded unchecked and is null when the intent lacks EXTRA_NEW_STATE.
            if(mDelegate != null) {
                mDelegate.onWiFiConnectionStateReceived(newState);
            }
        } else if(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
            // 请求或参与的一个连接状态改变，true:连接成功，false:断开连接
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

            // A missing extra reads as false, which the delegate receives the same way as a
            // disconnect.
            if(mDelegate != null) {
                mDelegate.onWiFiConnectResultReceived(connected);
            }
        } else if(WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // 信号强度发生改变
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -55) ;

            // When EXTRA_NEW_RSSI is absent, -55 is forwarded as the new strength.
            if(mDelegate != null) {
                mDelegate.onWiFiRSSIChanged(rssi);
            }
        } else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // 接入点扫描完毕
            WifiManager wifiManager = WiFiConnectHelper.getInstance().getWiFiManager();
            // If the helper has no WifiManager, the finished scan is dropped and the delegate
            // hears nothing.
            if(wifiManager == null) {
                return ;
            }

            // Reads the results the system holds at the moment this broadcast is handled.
            List<ScanResult> resultList = wifiManager.getScanResults() ;
            if(mDelegate != null) {
                mDelegate.onWiFiScanResultChanged(resultList);
            }
        } else if(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE.equals(action)) {
            // 请求始终允许扫描
            if(mDelegate != null) {
                mDelegate.onWiFiAroundAlwaysAvaliable();
            }
        } else if(WifiManager.ACTION_PICK_WIFI_NETWORK.equals(action)) {
            // 系统即将弹出WIFI选择器
            if(mDelegate != null) {
                mDelegate.onWiFiPickerAvaliable();
            }
        } else if("android.net.wifi.WIFI_CREDENTIAL_CHANGED".equals(action)) {
             // 保存过的某个热点配置被改变
            String ssid = intent.getStringExtra("ssid") ;
            // An et extra of 0, or no et extra at all, is forwarded as added = true; any other
            // value as false.
            int eventType = intent.getIntExtra("et", 0) ;

            if(mDelegate != null) {
                mDelegate.onWiFiCredentialChanged(ssid, eventType == 0);
            }
        } else if("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // WiFi热点WiFiAP改变
            if(mDelegate != null) {
                mDelegate.onWiFiAPStateChanged() ;
            }
         } else if("android.net.wifi.CONFIGURED_NETWORKS_CHANGE".equals(action)) {
            // 接入点集合Configration发生改变
            WifiConfiguration wifiConfiguration = intent.getParcelableExtra("wifiConfiguration");
            // Missing extras default to false and 0, and the configuration itself is null when
            // absent.
            boolean multiple = intent.getBooleanExtra("multipleChanges", false) ;
            int changereason = intent.getIntExtra("changeReason", 0);

            if(mDelegate != null) {
                mDelegate.onWiFiConfiguredChanged(wifiConfiguration, multiple, changereason);
            }
        }
    }

    private IntentFilter mIntentFilter ;
    public void register(Context context) {
        // Built once on the first register call and reused by every later call.
        if(mIntentFilter == null) {
            mIntentFilter = new IntentFilter() ;
            mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) ; // WIFI开关广播
            mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) ; // 网络状态改变广播
            mIntentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION) ; // 已配置网络的ID改变广播
            mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ; // 请求或参与的一个连接状态改变广播
            mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION) ; // 请求或参与的一个连接状态成功或断开广播
            mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION) ; // 信号强度改变广播
            mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ; // 接入点扫描完毕改变广播
            mIntentFilter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE) ; // 请求始终允许扫描
            mIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK) ; // WIFI连接选择改变广播
            mIntentFilter.addAction("android.net.wifi.WIFI_CREDENTIAL_CHANGED") ; // 添加删除remove or addr某个热点的连接广播
            mIntentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED") ; // WIFI热点状态改变广播
            mIntentFilter.addAction("android.net.wifi.CONFIGURED_NETWORKS_CHANGE") ; // 接入点集合Configration发生改变
        }

        // Without a Handler argument, onReceive runs on the main thread of the registering
        // process.
        context.registerReceiver(this, mIntentFilter);
    }

    public void unregister(Context context) {
        try {
            // Any exception, such as unregistering a receiver that is not registered, is printed
            // and swallowed.
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
