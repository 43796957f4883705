/*
 * Callback contract that BTListenReceiver calls for each Bluetooth broadcast it handles: adapter
 * on, off and the two transitions, discovery start and finish, a found device, bond success,
 * bonding and failure, and ACL connect and disconnect. Device callbacks always get a non-null
 * BluetoothDevice, because the receiver drops intents that lack one.
 */
package com.cyvolia.xnpa.services.monitoring.bt;

import android.bluetooth.BluetoothDevice;

public interface BTListenReceiverDelegate {

    /**
     * 蓝牙打开成功
     */
    abstract void onBTON() ;

    /**
     * 蓝牙正在打开
     */
    abstract void onBTturningON() ;

    /**
     * 蓝牙关闭
     */
    abstract void onBTOFF() ;

    /**
     * 蓝牙正在关闭
     */
    abstract void onBTturningOFF() ;

    /**
     * 蓝牙开始扫描
     */
    abstract void onBTStartDiscovery() ;

    /**
     * 蓝牙完成扫描
     */
    abstract void onBTFinishedDiscovery() ;

    /**
     * 蓝牙发现一个设备
     */
    abstract void onBTFoundOneDevice(BluetoothDevice device) ;

    /**
     * 蓝牙绑定设备成功
     */
    abstract void onBTBondSuccess(BluetoothDevice device) ;

    /**
     * 蓝牙绑定设备中
     */
    abstract void onBTBonding(BluetoothDevice device) ;

    /**
     * 蓝牙绑定设前失败
     */
    abstract void onBTBondFailure(BluetoothDevice device) ;

    /**
     * 蓝牙与设置的连接通道建立成功
     */
    abstract void onBTDeviceACLConnected(BluetoothDevice device) ;

    /**
     * 蓝牙与设置的连接通道断开
     */
    abstract void onBTDeviceACLDisconnected(BluetoothDevice device) ;
}
