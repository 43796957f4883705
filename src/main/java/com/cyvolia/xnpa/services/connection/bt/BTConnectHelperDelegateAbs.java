/*
 * Gives every BTConnectHelperDelegate method an empty body, with checkACLConnectedDevice returning
 * null, so subclasses override only the callbacks they need.
 */
package com.cyvolia.xnpa.services.connection.bt;

import android.bluetooth.BluetoothDevice;

public abstract class BTConnectHelperDelegateAbs implements BTConnectHelperDelegate {

	@Override
	public void onBTOFF() {
	
		
	}

	@Override
	public void onBTBondFailure(BluetoothDevice bondFailuredDevice) {
		
		
	}

	@Override
	public void onBTDeviceACLConnected(BluetoothDevice connectedDevice) {
		
		
	}

	@Override
	public void onBTDeviceACLDisconnected(BluetoothDevice disconnectedDevice) {


	}

	@Override
	public BluetoothDevice checkACLConnectedDevice() {
		return null;
	}

}
