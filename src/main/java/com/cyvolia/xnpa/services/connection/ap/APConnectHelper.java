/*
 * Holds a lazily created shared helper that owns at most one APConnectThread: connect closes and
 * replaces any running one, disConnect closes it, and sendData forwards bytes to it.
 */
package com.cyvolia.xnpa.services.connection.ap;

import android.content.Context;

public class APConnectHelper {
	
	public static final String DEVICE_TYPE = "devicetype";
	public static final String DEVICE_GID = "devicegid";
	
	private APConnectThread mConnectThread;
	/**
	 * Public flag set true before each send is attempted and reset to false only if the forwarding
	 * call throws.
	 */
	public static boolean isConnect = false;

	private static APConnectHelper mInstance;
	public static APConnectHelper getInstance() {
		if(mInstance == null) {
			mInstance = new APConnectHelper();
		}
		return mInstance;
	}
	
	public void connect(Context context) {
		if (mConnectThread != null) {
			mConnectThread.closeConnection();
			mConnectThread = null;
		}
		
		mConnectThread = new APConnectThread(context);
		mConnectThread.start();
		
	}
	
	public void disConnect() {
		if (mConnectThread != null) {
			mConnectThread.closeConnection();
		}
		mConnectThread = null;
	}
	
	public void sendData(byte[] data, int length) {
		if (mConnectThread != null) {
			try {
				isConnect = true;
				mConnectThread.sendByteMsg(data, length);
			} catch (Exception e) {
				isConnect = false;
			}

		}
	}
	
}
