/*
 * Opens a TCP socket to the Wi-Fi device on a background thread, hands its input stream to an
 * APReceiveThread for reading, and writes outgoing bytes to its output stream. sendByteMsg does
 * nothing until run has connected, since the streams stay null before then. closeConnection closes
 * the input stream, output stream, socket and receive thread in that order. Connect results and
 * failed sends are reported as broadcasts through TaskControl.
 */
package com.cyvolia.xnpa.services.connection.ap;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.cyvolia.xnpa.services.interaction.ap.receive.APReceiveThread;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.util.SPUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 连接Wi-Fi模块，不区热点&主机。
 */

public class APConnectThread extends Thread {

	// The device's fixed address, unless the settings "device.host" / "device.port" name another.
	private final String WIFI_CONNECT_DST_NAME = SPUtil.getString("device.host", "11.11.11.254");
	private final int WIFI_CONNECT_DST_PORT = SPUtil.getInt("device.port", 8888);
	/**
	 * Ten seconds in milliseconds, the limit passed to Socket.connect.
	 */
	private final int WIFI_CONNECT_TIMEOUT = 10 * 1000;

	// 连接上 AP / 热点
	private Context xmApplicationContext;
	private ScanResult mWiFiScanResult;
	private String mPassword;

	// Socket Client
	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	private APReceiveThread mReceiverThread;

	private Context mApplicationContext;

	public APConnectThread(Context context) {
		super();
		mApplicationContext = context;
	}

	public void run() {
		try {
			SocketAddress inetSocketAddress = new InetSocketAddress(
					WIFI_CONNECT_DST_NAME,
					WIFI_CONNECT_DST_PORT);
			mSocket = new Socket();
			mSocket.setSoTimeout(WIFI_CONNECT_TIMEOUT * 1000);
			// Blocks for up to WIFI_CONNECT_TIMEOUT. Any failure here or earlier in run lands in
			// the catch and is broadcast with status 1.
			mSocket.connect(inetSocketAddress, WIFI_CONNECT_TIMEOUT);

			mInputStream = new DataInputStream(mSocket.getInputStream());
			mOutputStream = new DataOutputStream(mSocket.getOutputStream());
			
			mReceiverThread = new APReceiveThread(mApplicationContext, mInputStream);
			mReceiverThread.start();
			
			// Status 0 marks success and is sent only after the receive thread has started.
			TaskControl.sendBroadcastForAPConnectStatus(mApplicationContext, "连接成功", 0);
		} catch (Exception e) {
			TaskControl.sendBroadcastForAPConnectStatus(mApplicationContext, "与网关连接失败，请查看是否已经连接网关WiFi", 1);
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

			// The receive thread is asked to stop only if the earlier closes raised no
			// IOException, because an exception jumps straight to the catch.
			if(mReceiverThread != null){
				mReceiverThread.closeReceive();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendByteMsg(byte[] data, int length) {
		if (mOutputStream != null) {
			try {
				// Writes exactly length bytes from the start of data. A length above data.length
				// throws, and that is reported as a send-failure broadcast.
				mOutputStream.write(data, 0, length);
			} catch (Exception e) {
				e.printStackTrace();
				TaskControl.sendBroadcastForAPSendMsgStatus(mApplicationContext,
						"与家用主机传输失败,请重新连接！" + e.toString());
			} finally {
				try {
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
