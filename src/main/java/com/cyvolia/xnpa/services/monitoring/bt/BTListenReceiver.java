/*
 * Turns Bluetooth system broadcasts into calls on one BTListenReceiverDelegate. A caller takes the
 * single shared instance from getInstance, sets a delegate with setDelegate, then calls register
 * with a Context. From then on the system delivers adapter state, discovery, device found, bond
 * state and ACL connect or disconnect broadcasts to onReceive, which reads the intent extras and
 * calls the matching delegate method. Each forward is skipped while no delegate is set, and device
 * broadcasts that carry no BluetoothDevice are dropped. unregister detaches the receiver from the
 * Context again.
 */
package com.cyvolia.xnpa.services.monitoring.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BTListenReceiver extends BroadcastReceiver {

    /**
     * Created lazily by getInstance and shared by every caller, so a delegate set by one caller
     * replaces the delegate for all of them.
     */
    private static BTListenReceiver mInstance ;

    /**
     * Holds only one listener at a time; while it is null, broadcasts still arrive but nothing is
     * forwarded.
     */
    private BTListenReceiverDelegate mDelegate ;
    public void setDelegate(BTListenReceiverDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Private so that the one instance can only come from getInstance.
     */
    private BTListenReceiver() {}
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BTListenReceiver getInstance() {
        if(mInstance == null) {
            mInstance = new BTListenReceiver() ;
        }

        return mInstance ;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() ;
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing EXTRA_STATE reads as STATE_OFF, so such an intent ends up in onBTOFF.
            int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // Any state value other than the four cases below matches nothing and forwards
            // nothing.
            switch (btState) {
                case BluetoothAdapter.STATE_OFF:
                {
                    // 关闭
                    if(mDelegate != null) {
                        mDelegate.onBTOFF();
                    }
                    break ;
                }
                case BluetoothAdapter.STATE_ON:
                {
                    // 打开
                    if(mDelegate != null) {
                        mDelegate.onBTON();
                    }
                    break ;
                }
                case BluetoothAdapter.STATE_TURNING_OFF:
                {
                    // 正在关闭
                    if(mDelegate != null) {
                        mDelegate.onBTturningOFF();
                    }
                    break ;
                }
                case BluetoothAdapter.STATE_TURNING_ON:
                {
                    // 正在打开
                    if(mDelegate != null) {
                        mDelegate.onBTturningON();
                    }
                    break ;
                }
            }
        } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            // 开始扫描蓝牙设备
            if(mDelegate != null) {
                mDelegate.onBTStartDiscovery();
            }
        } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // 结束扫描设备
            if(mDelegate != null) {
                mDelegate.onBTFinishedDiscovery();
            }
        } else if(BluetoothDevice.ACTION_FOUND.equals(action)) {
            // 扫描到一个设备
            // 获取设备对象
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // With no device there is nothing to report, so neither the delegate call nor the UUID
            // fetch runs.
            if(device == null) {
                return ;
            }

            // The delegate hears of the device before fetchUuidsWithSdp asks the remote device for
            // its service UUIDs.
            if(mDelegate != null) {
                mDelegate.onBTFoundOneDevice(device);
            }

            // 获取UUID
            device.fetchUuidsWithSdp();
        } else if(BluetoothDevice.ACTION_UUID.equals(action)) {
            // 获取到一个UUID
        } else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // 接收到一个一个蓝牙配对请求
        } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // 获取设备对象
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if(device == null) {
                return ;
            }

            // A missing EXTRA_BOND_STATE defaults to BOND_NONE, so such an intent is reported
            // through onBTBondFailure.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            switch (bondState) {
                case BluetoothDevice.BOND_BONDED:
                {
                    // 与设备绑定成功
                    if(mDelegate != null) {
                        mDelegate.onBTBondSuccess(device);
                    }
                    break ;
                }
                case BluetoothDevice.BOND_BONDING:
                {
                    // 与设备绑定中
                    if(mDelegate != null) {
                        mDelegate.onBTBonding(device);
                    }
                    break ;
                }
                // BOND_NONE is reported as a failure whatever led to it, including a bond that was
                // removed.
                case BluetoothDevice.BOND_NONE:
                {
                    // 与设备绑定失败
                    if(mDelegate != null) {
                        mDelegate.onBTBondFailure(device);
                    }
                    break ;
                }
            }
        } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // 蓝牙与某个设备的连接通道建立成功
            // 获取设备对象
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Same device check as the other device broadcasts; an intent without a device is
            // ignored.
            if(device == null) {
                return ;
            }

            if(mDelegate != null) {
                mDelegate.onBTDeviceACLConnected(device);
            }
        } else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            // 蓝牙与某个设备的连接通道断开
            // 获取设备对象
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if(device == null) {
                return ;
            }

            if(mDelegate != null) {
                mDelegate.onBTDeviceACLDisconnected(device);
            }
        }
    }

    /**
     * Built once on the first register call and reused by every later call.
     */
    private IntentFilter mIntentFilter ;
    /**
     * Subscribes this receiver to the nine actions added below, using the filter built on the
     * first call.
     */
    public void register(Context context) {
        if(mIntentFilter == null) {
            mIntentFilter = new IntentFilter() ;
            mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED) ; // 蓝牙状态改变广播
            mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED) ; // 扫描开始广播
            mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) ; // 扫描完毕广播
            mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND) ; // 扫描到一个设备广播
            mIntentFilter.addAction(BluetoothDevice.ACTION_UUID) ; // 获取到一个UUID广播
            mIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST) ; // 蓝牙配对请求广播
            mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED) ; // 绑定设备结果广播
            mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED) ; // 连接通道建立广播
            mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED) ; // 连接通道断开广播
        }

        // Without a Handler argument, onReceive runs on the main thread of the registering
        // process.
        context.registerReceiver(this, mIntentFilter);
    }

    public void unregister(Context context) {
        // Any exception, such as unregistering a receiver that is not registered, is printed and
        // swallowed so callers need no check.
        try {
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
