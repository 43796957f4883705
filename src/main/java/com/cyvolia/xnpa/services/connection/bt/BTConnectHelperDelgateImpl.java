/*
 * Remembers the device from the last ACL-connected callback and returns it to
 * BTConnectHelper.connect. It asks TaskControl to tear down the connection when Bluetooth turns
 * off, bonding fails or the device disconnects.
 */
package com.cyvolia.xnpa.services.connection.bt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cyvolia.xnpa.services.taskservice.TaskControl;

public class BTConnectHelperDelgateImpl extends BTConnectHelperDelegateAbs {
	private Context mApplicationContext;
	public BTConnectHelperDelgateImpl(Context ctx) {
		mApplicationContext = ctx;
	}
	@Override
	public void onBTOFF() {
		super.onBTOFF();
		TaskControl.markConnectionDestoryed(mApplicationContext);
	}

	@Override
	public void onBTBondFailure(BluetoothDevice bondFailuredDevice) {
		super.onBTBondFailure(bondFailuredDevice);
		TaskControl.markConnectionDestoryed(mApplicationContext);
	}

	/**
	 * Set on ACL connect and cleared on every ACL disconnect, whichever device the disconnect
	 * names.
	 */
	private BluetoothDevice mReadyDevice;
	@Override
	public void onBTDeviceACLConnected(BluetoothDevice connectedDevice) {
		super.onBTDeviceACLConnected(connectedDevice);
		mReadyDevice = connectedDevice;

		String tip = mReadyDevice.getName() + "已准备好！";
	}

	@Override
	public void onBTDeviceACLDisconnected(BluetoothDevice disconnectedDevice) {
		super.onBTDeviceACLDisconnected(disconnectedDevice);
		
		String tip = "";
		if(mReadyDevice != null) {
			tip = "已经和" + mReadyDevice.getName() + "断开了连接！";
		}
		else {
			tip = "检测到和" + disconnectedDevice.getName() + "断开了连接！";
		}
		// Cleared before the teardown, so checkACLConnectedDevice returns null until the next ACL
		// connect.
		mReadyDevice = null;
		TaskControl.markConnectionDestoryed(mApplicationContext);
		
	}

	@Override
	public BluetoothDevice checkACLConnectedDevice() {
		return mReadyDevice;
	}

}
