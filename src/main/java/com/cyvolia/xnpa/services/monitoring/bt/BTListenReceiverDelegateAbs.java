/*
 * Gives every BTListenReceiverDelegate callback an empty body, so a subclass overrides only the
 * Bluetooth events it needs and silently ignores the rest.
 */
package com.cyvolia.xnpa.services.monitoring.bt;

import android.bluetooth.BluetoothDevice;

/**
 * Declared abstract although it has no abstract methods, so it can only be used through a
 * subclass; a subclass that calls super from any override gets a no-op. A method added to
 * BTListenReceiverDelegate also needs an empty body here, or each concrete subclass has to
 * implement it itself.
 */
public abstract class BTListenReceiverDelegateAbs implements BTListenReceiverDelegate {

    /**
     * 蓝牙打开成功
     */
    @Override
    public void onBTON() {

    }

    /**
     * 蓝牙正在打开
     */
    @Override
    public void onBTturningON() {

    }

    /**
     * 蓝牙关闭
     */
    @Override
    public void onBTOFF() {

    }
    /**
     * 蓝牙正在关闭
     */
    @Override
    public void onBTturningOFF() {

    }

    /**
     * 蓝牙开始扫描
     */
    @Override
    public void onBTStartDiscovery() {

    }

    /**
     * 蓝牙完成扫描
     */
    @Override
    public void onBTFinishedDiscovery() {

    }

    /**
     * 蓝牙发现一个设备
     *
     * @param device
     */
    @Override
    public void onBTFoundOneDevice(BluetoothDevice device) {

    }

    /**
     * 蓝牙绑定设备成功
     *
     * @param device
     */
    @Override
    public void onBTBondSuccess(BluetoothDevice device) {

    }

    /**
     * 蓝牙绑定设备中
     *
     * @param device
     */
    @Override
    public void onBTBonding(BluetoothDevice device) {

    }

    /**
     * 蓝牙绑定设前失败
     *
     * @param device
     */
    @Override
    public void onBTBondFailure(BluetoothDevice device) {

    }

    /**
     * 蓝牙与设置的连接通道建立成功
     *
     * @param device
     */
    @Override
    public void onBTDeviceACLConnected(BluetoothDevice device) {

    }

    /**
     * 蓝牙与设置的连接通道断开
     *
     * @param device
     */
    @Override
    public void onBTDeviceACLDisconnected(BluetoothDevice device) {

    }
}
