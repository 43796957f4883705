/*
 * Passes four Bluetooth events from the listening receiver on to a BTConnectHelperDelegate:
 * adapter off, bond failure, and ACL connect and disconnect. Every other callback keeps the empty
 * body from BTListenReceiverDelegateAbs, so found devices, discovery and bonding progress stop
 * here.
 */
package com.cyvolia.xnpa.services.monitoring.bt;

import android.bluetooth.BluetoothDevice;

import com.cyvolia.xnpa.services.connection.bt.BTConnectHelperDelegate;

public class BTListenReceiverDelegateImpl extends BTListenReceiverDelegateAbs {

    /**
     * May be null, in which case each override does nothing beyond its super call.
     */
    private BTConnectHelperDelegate mConnectHelperDelegate ;
    public BTListenReceiverDelegateImpl(BTConnectHelperDelegate delegate) {
        mConnectHelperDelegate = delegate ;
    }

    /**
     * The super calls reach the empty base bodies, so the only effect of each override is the
     * forward to the connect helper.
     */
    @Override
    public void onBTOFF() {
        super.onBTOFF();
        if(mConnectHelperDelegate != null) {
            mConnectHelperDelegate.onBTOFF();
        }
    }

    /**
     * 蓝牙绑定设前失败
     *
     * @param device
     */
    @Override
    public void onBTBondFailure(BluetoothDevice device) {
        super.onBTBondFailure(device);

        if(mConnectHelperDelegate != null) {
            mConnectHelperDelegate.onBTBondFailure(device);
        }
    }

    /**
     * 蓝牙与设置的连接通道建立成功
     *
     * @param device
     */
    @Override
    public void onBTDeviceACLConnected(BluetoothDevice device) {
        super.onBTDeviceACLConnected(device);

        if(mConnectHelperDelegate != null) {
            mConnectHelperDelegate.onBTDeviceACLConnected(device);
        }
    }

    /**
     * 蓝牙与设置的连接通道断开
     *
     * @param device
     */
    @Override
    public void onBTDeviceACLDisconnected(BluetoothDevice device) {
        super.onBTDeviceACLDisconnected(device);

        if(mConnectHelperDelegate != null) {
            mConnectHelperDelegate.onBTDeviceACLDisconnected(device);
        }
    }
}
