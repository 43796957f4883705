/*
 * Reads raw bytes from a Bluetooth stream on its own thread, hands each chunk to BTResponseParser,
 * and reports empty reads and parse failures through TaskControl broadcasts.
 */
package com.cyvolia.xnpa.services.interaction.bt.receive;

import android.content.Context;

import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.Utils;

import java.io.InputStream;

public class BTReceiveThread extends Thread {
	private InputStream mInputStream;
	private Context mApplicationContext;
	
	public BTReceiveThread(Context context, InputStream inputStream) {
		this.mApplicationContext = context;
		this.mInputStream = inputStream;
	}

	@Override
	public void run() {
		byte[] bufTemp = new byte[1024];
		while(true){
			try{
				int receivedBytesCount = 0;
				// Each read of up to 1024 bytes goes to the parser alone, with no joining across
				// reads; 0 or -1 sends the empty broadcast and reads again.
				receivedBytesCount = mInputStream.read(bufTemp);
				if(receivedBytesCount>0){
					byte[] buf_data = new byte[receivedBytesCount];
					System.arraycopy(bufTemp, 0, buf_data, 0, receivedBytesCount);
					doParse(buf_data, buf_data.length);
				}else{
					TaskControl.sendBroadcastForReceivingEmpty(mApplicationContext);
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
	}

	private void doParse(byte[] data, int dataSize){
		try{
			BTResponseParser.parseResponseHexStr(this.mApplicationContext, data, dataSize);
		}catch(Exception e){
			e.printStackTrace();
			String errorMessage = e.getMessage();
			String stackStringInfo = Utils.formatStackTrace(e);
			//判断异常消息是否是资源Id，如果可以解析为资源Id，则将其从表示符转为资源内容
			try{
				// A message made only of digits is taken as a string resource id and replaced by
				// its text; otherwise the original message stays.
				int resourceId = Integer.parseInt(errorMessage);
				errorMessage = mApplicationContext.getResources().getString(resourceId);
			}catch(Exception ee){}
			TaskControl.sendBroadcastForParsingWrong(mApplicationContext, errorMessage + "\n" + stackStringInfo);
		}
	}
}
