/*
 * Opens an RFCOMM link to one device address on a background thread, then reads through a
 * BTReceiveThread and writes through sendByteMsg. The constructor only creates the socket. run
 * connects it, falling back to a reflected channel-1 socket if needed, and then starts the receive
 * thread. It then saves the address so BTConnectHelper can find the device again, and reports the
 * result through TaskControl.markConnectionFinished. Each send is reported as a success broadcast
 * with the bytes in hex, or as a failure broadcast with the stack trace.
 */
package com.cyvolia.xnpa.services.connection.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cyvolia.xnpa.services.interaction.bt.receive.BTReceiveThread;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CHexConverUtil;
import com.cyvolia.xnpa.supports.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BTConnectThread extends Thread {

	/**
	 * The well-known Serial Port Profile service UUID.
	 */
	private static final UUID BT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// 需要连接到BT设备
	private String mRecordedDeviceMAC;
	public String getRecordedDeviceMAC() {
		return mRecordedDeviceMAC;
	}
	
	private BluetoothDevice mDevice;
	private BluetoothSocket mSocket;
	private Context mApplcationContext;

	private InputStream mInputStream;
	private OutputStream mOutputStream;

	private BTReceiveThread mReceiveThread;

	public BTConnectThread(Context context, String recordedDeviceMAC) {
		super();

		mApplcationContext = context;
		mRecordedDeviceMAC = recordedDeviceMAC;

		mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
				mRecordedDeviceMAC);

		// 这里可以根据API 版本选择连接嘍
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		try {
			// API level 10 and above use an insecure socket, which does not require an
			// authenticated link. Older levels use the secure socket.
			if (sdkVersion >= 10) {
				mSocket = mDevice
						.createInsecureRfcommSocketToServiceRecord(BT_UUID);
			} else {
				mSocket = mDevice.createRfcommSocketToServiceRecord(BT_UUID);
			}
		} catch (IOException e) {
			// A socket creation failure is reported at once as a failed connect through
			// TaskControl.
			TaskControl.markConnectionFinished(mApplcationContext, false);
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		boolean success = false;
		try {
			// Blocks until the link is up or the attempt fails.
			mSocket.connect();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
			//Force reconnections.
			success = false;
			// Fallback opens an RFCOMM socket directly on channel 1 through a hidden method;
			// success is set only once its connect returns.
			try {
				Method plainMethod = mDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				mSocket = (BluetoothSocket) plainMethod.invoke(mDevice, 1);
				mSocket.connect();
				success = true;
			} catch (Exception e1) {
				e1.printStackTrace();
				success = false;
			}
		}
		
		// Both attempts failed, so the failure is reported and run stops before any stream is
		// opened.
		if(!success) {
			/* Stop Here and Notify Destory */
			TaskControl.markConnectionFinished(mApplcationContext, false);
			return;
		}
		
		
		// Device types other than classic, LE and dual keep this initial text.
		String tip = Build.VERSION.SDK_INT < 18 ? "系统版本小于18，无法检测" : "未知";
		int type = mDevice.getType();
		if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
			tip = "仅支持通用蓝牙(BR/EDR)";
		} else if (type == BluetoothDevice.DEVICE_TYPE_LE) {
			tip = "仅支持低功耗蓝牙(LE-only)";
		} else if (type == BluetoothDevice.DEVICE_TYPE_DUAL) {
			tip = "既支持通用蓝牙，又支持低功耗蓝牙(BR/EDR/LE)";
		}
		BluetoothDevice device = mDevice;
		final String bluetoothText = "====================" + "\n"
				+ "设备名称：" + device.getName() + "\n" + "设备地址："
				+ device.getAddress() + "\n" + "蓝牙支持情况：" + tip + "\n"
				+ "====================";

		try {

			// -----------------------------------------
			// 连接成功，开始传输数据
			// -----------------------------------------
			mInputStream = mSocket.getInputStream();
			mOutputStream = mSocket.getOutputStream();

			mReceiveThread = new BTReceiveThread(mApplcationContext,
					mInputStream);
			mReceiveThread.start();
			
			// The address is saved before success is reported, so the third lookup step of
			// BTConnectHelper.connect can find this device by address on a later call.
			saveConnectedDeviceAddress();
			
			TaskControl.markConnectionFinished(mApplcationContext, true);

		} catch (Exception e) {
			// Any stream or receive-thread failure closes whatever was opened and reports a failed
			// connect.
			e.printStackTrace();
			closeConnection();
			TaskControl.markConnectionFinished(mApplcationContext, false);
		}
	}

	public void sendByteMsg(byte[] info, int size) {
		if (mOutputStream != null) {
			try {
				mOutputStream.write(info, 0, size);
				// Success is broadcast with exactly the first size bytes, shown in hex.
				TaskControl.sendBroadcastForSendingSuccess(mApplcationContext, CHexConverUtil.byte2HexStr(info, 0, size));
			} catch (Exception e) {
				e.printStackTrace();
				TaskControl.sendBroadcastForSendingFailure(mApplcationContext, Utils.formatStackTrace(e));
			} finally {
				try {
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void closeConnection() {
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			if (mOutputStream != null) {
				mOutputStream.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}

			mReceiveThread = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the address under the same preferences file and key that BTConnectHelper.connect
	 * reads in its third step. commit writes synchronously.
	 */
	private void saveConnectedDeviceAddress() {
		SharedPreferences preferences = mApplcationContext.getSharedPreferences("BTDIF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("BTDADD", mRecordedDeviceMAC);
		editor.commit();
	}

}
