/*
 * Picks the Bluetooth device to talk to and keeps one BTConnectThread to it, in a lazily created
 * singleton. connect looks for a device in three steps: first the delegate's ACL-connected device,
 * then bonded devices checked through hidden adapter and device methods, then the address saved
 * under BTDIF/BTDADD. While a thread is connecting, mIsConnecting blocks a second connect and any
 * teardown. markConnectionFinished clears that flag and then either broadcasts success or tears
 * the connection down. setDelegate must be called before connect, because connect uses the
 * delegate without a null check.
 */
package com.cyvolia.xnpa.services.connection.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.cyvolia.xnpa.services.taskservice.TaskControl;

import java.lang.reflect.Method;
import java.util.Set;

public class BTConnectHelper {

	private BTConnectHelperDelegate mDelegate;
	public void setDelegate(BTConnectHelperDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}

	private BTConnectThread mConnectThread;
	
	/**
	 * True from the start of a BTConnectThread until markConnectionFinished runs.
	 */
	private boolean mIsConnecting;
	public void markConnectionFinished(Context context, boolean success) {
		mIsConnecting = false;
		if(!success) {
			/** 连接失败 */
			markConnectionDestoryed(context);
		}
		else {
			/**连接成功*/
			TaskControl.sendBroadcastForActivityBTConnected(context);
		}
	}
	public void markConnectionDestoryed(Context context) {
		// A teardown requested mid-connect is ignored, which is why markConnectionFinished clears
		// the flag before calling this on failure.
		if(mIsConnecting) {
			return;
		}
		if(mConnectThread != null) {
			mConnectThread.closeConnection();
		}
		mConnectThread = null;
		
		TaskControl.sendBroadcastForActivityBTDisconnected(context);
	}
	
	private static BTConnectHelper mInstance;
	private BTConnectHelper() {
		
	}
	public static BTConnectHelper getInstance() {
		if(mInstance == null) {
			mInstance = new BTConnectHelper();
		}
		return mInstance;
	}
	
	public void connect(Context context) {
		
		//1. 检测出来已经连接的设备。无论配对不配对都要检测的。
		BluetoothDevice connectedDevice = mDelegate.checkACLConnectedDevice();
		//2. 如果是空，通过反射尝试查找已连接的设备。
		if (connectedDevice == null) {
			/*如果没有连接到的设备，通过反射查看 当前连接状态*/
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter != null) {
				try {
					// getConnectionState and isConnected are not public SDK methods, so they are
					// reached by reflection. Any reflection error is swallowed and leaves
					// connectedDevice null.
					Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
					method.setAccessible(true);
					int state = (int) method.invoke(mAdapter, (Object[]) null);
					if (state == BluetoothAdapter.STATE_CONNECTED) {
						Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
						for (BluetoothDevice device : devices) {
							Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
							isConnectedMethod.setAccessible(true);
							boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
							if (isConnected) {
								connectedDevice = device;
								break;
							}

						}
					}
				} catch (Exception e) {
				}
			}
		}
		//3. 如果在第1、2步都没有找到有连接的设备，在本地查询保存的设备地址。
		if(connectedDevice == null){
			String deviceAdress = context.getSharedPreferences("BTDIF", Context.MODE_PRIVATE).getString("BTDADD", null);
			if(deviceAdress != null) {
				Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						if (deviceAdress.equals(device.getAddress())) {
							connectedDevice = device;
							break;
						}
					}
				}
			}
		}
		// No candidate was found in any step, so any existing connection is dropped and no new one
		// is started.
		if(connectedDevice == null){
			if(mConnectThread != null){
				mConnectThread.closeConnection();
				mConnectThread = null;
			}
			return;
		}

		// A new thread is started only when none exists, its recorded address is null, or that
		// address differs from this device's address. A matching address keeps the current thread,
		// and a connect already in progress makes this call return.
		String deviceAdress = connectedDevice.getAddress();
		//4，检测到符合的设备，检查当前连接是否匹配，不匹配再连接
		if (mConnectThread == null || (mConnectThread != null && mConnectThread.getRecordedDeviceMAC() == null)
				|| (mConnectThread != null && !mConnectThread.getRecordedDeviceMAC().equals(deviceAdress))) {
			try {
				if(mIsConnecting) {
					return;
				}
				mIsConnecting = true;
				mConnectThread = null;
				mConnectThread = new BTConnectThread(
						context.getApplicationContext(), deviceAdress);
				mConnectThread.start();
			} catch (Exception e) {
			}
		}
	}
	
	
	
	public void sendInfo(byte[] info, int length) {
		if (mConnectThread != null) {
			mConnectThread.sendByteMsg(info, length);
		}
	}
}
