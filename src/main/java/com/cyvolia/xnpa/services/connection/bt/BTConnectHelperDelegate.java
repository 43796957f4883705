/*
 * Callbacks for Bluetooth state changes, plus checkACLConnectedDevice, which
 * BTConnectHelper.connect uses as its first source of an already connected device, with null
 * meaning none.
 */
package com.cyvolia.xnpa.services.connection.bt;

import android.bluetooth.BluetoothDevice;

public interface BTConnectHelperDelegate {
	
	void onBTOFF();
	void onBTBondFailure(BluetoothDevice bondFailuredDevice);
	void onBTDeviceACLConnected(BluetoothDevice connectedDevice);
	void onBTDeviceACLDisconnected(BluetoothDevice disconnectedDevice);
	public BluetoothDevice checkACLConnectedDevice();
}
