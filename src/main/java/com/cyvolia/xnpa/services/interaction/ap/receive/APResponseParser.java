/*
 * Validates incoming AP frames and turns their data sections into broadcasts through TaskControl.
 * parseResponseHexStr is the only public entry point: it checks the frame's header, length byte
 * and CRC8 through checkResponseHexStr, copies the bytes between the task number and the CRC into
 * a new array, and passes the task number and that section to deliverTask. deliverTask picks a
 * parser by task number and, for tasks 3, 6 and 13, by sub-codes at the start of the section.
 * Parsers check lengths with checkDataLength where they call it, decode fixed-width fields, and
 * some send a broadcast; failed checks surface as a thrown Exception.
 */
package com.cyvolia.xnpa.services.interaction.ap.receive;

import android.content.Context;
import android.util.Log;

import com.cyvolia.xnpa.components.apfirelist.ApFireRecBean;
import com.cyvolia.xnpa.components.aphistorylist.ApHistoryRecBean;
import com.cyvolia.xnpa.components.apmain.DeviceInforBean;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CHexConverUtil;
import com.cyvolia.xnpa.supports.CRC8Util;

/**
 * Holds only static methods and no fields, so no state is kept between frames.
 */
public class APResponseParser {
	
	/**
	 * Expects one whole frame in the first length bytes of data: AA 55, a length byte equal to
	 * length - 2, the task number at index 3, the data section, then a CRC8 byte. A 10-byte frame,
	 * for example, carries a 5-byte section at indices 4 to 8 with the CRC at index 9.
	 */
	public static void parseResponseHexStr(Context context, byte[] data, int length) throws Exception {
		
		// Five bytes is the smallest frame: header, length byte, task number and CRC with an empty
		// section.
		if (data == null || length < 5 || length > data.length) {
			System.out.println("帧长不对");
			throw new Exception("帧长不对");
		}
		
		Log.e("receive", CHexConverUtil.byte2HexStr(data, length));
		
		// Task 0x0f marks the logout frame; only a 5-byte copy of its start is passed to the frame
		// check.
		if (data[3] == (byte) 0xf) {
			// 登出帧：只校验前 5 个字节
			byte[] temp = new byte[5];
			System.arraycopy(data, 0, temp, 0, 5);
			// With length - 3 as the checked length, the check passes only for frames of 6 to 8
			// bytes, and it then expects byte 2 to equal length - 5 and reads the CRC from index
			// length - 4 of the copy.
			int dataSectionIndex = checkResponseHexStr(temp, length - 3);
			// Index 3 holds 0x0f on this path, so deliverTask routes the frame to parseAPLogout.
			byte taskNo = temp[dataSectionIndex];
			
			int len = length - 5;
			byte[] dataSection = new byte[len];
			System.arraycopy(data, dataSectionIndex + 1, dataSection, 0, len);
			deliverTask(context, taskNo, dataSection);
		} else {
			int dataSectionIndex = checkResponseHexStr(data, length);
			byte taskNo = data[dataSectionIndex];
			
			// The section excludes the two header bytes, the length byte, the task number and the
			// CRC, hence length - 5.
			int len = length - 5;
			byte[] dataSection = new byte[len];
			System.arraycopy(data, dataSectionIndex + 1, dataSection, 0, len);
			deliverTask(context, taskNo, dataSection);
		}
	}
	
	
	/**
	 * Returns the task-number index, always 3, once every check passes; each failed check prints
	 * its message and throws an Exception with the same text.
	 */
	private static int checkResponseHexStr(byte[] data, int length) throws Exception {

		if (data == null)                { System.out.println("数据为空");  throw new Exception("数据为空"); }
		if (length < 3 || length > data.length) { System.out.println("帧长不对");  throw new Exception("帧长不对"); }
		if (data[0] != (byte)0xaa || data[1] != 0x55) { System.out.println("帧头不对");  throw new Exception("帧头不对"); }
		// The cast keeps only the low eight bits, so for example a 258-byte frame would need 0x00
		// here.
		if (data[2] != (byte)(length - 2)) { System.out.println("帧长不对");  throw new Exception("帧长不对"); }
		// The last byte must match what CRC8Util.calcCrc8 returns for this frame when given 2 and
		// length - 3.
		if (data[length - 1] != CRC8Util.calcCrc8(data, 2, length - 3)) {
			System.out.println("CRC8校验位不对");
			throw new Exception("CRC8校验位不对");
		}
		
		return 3;	
	}
	
	
	/**
	 * A negative needed value, which a negative count byte can produce, throws just as a short
	 * array does.
	 */
	private static void checkDataLength(byte[] data, int needed) throws Exception {
		if (needed < 0 || data == null || data.length < needed) {
			System.out.println("数据长度不对");
			throw new Exception("数据长度不对");
		}
	}
	
	 
	/**
	 * Codes without a matching case, at any level, return without action. Sub-codes compare as
	 * signed bytes, so 90 to 94 are 0x5a to 0x5e and -91 is 0xa5.
	 */
	private static void deliverTask(Context context, byte np, byte[] data) throws Exception {
		
		switch (np) {
			case 1:  parseFireAlarmQueryingResponse(context, data); break;                            // 火警列表查询响应
			case 2:  parseHistoryQueryingResponse(context, data); break;                              // 历史记录查询响应
			case 3:
				// data[0] 为 0x5a 时由 data[1] 区分结束/开始注册/开始删除，0x5b 为注册成功
				checkDataLength(data, 1);
				switch (data[0]) {
					case 90:
						checkDataLength(data, 2);
						switch (data[1]) {
							case 0: parseEndRegDeleteWirelessMachineResponse(context, data); break;   // 结束注册/删除
							case 1: parseRegWirelessMachineInitResponse(context, data); break;        // 开始注册
							case 2: parseDeleteWirelessMachineInitResponse(context, data); break;     // 开始删除
						};
						break;
					case 91: parseRegWirelessMachineSuccessResponse(context, data); break;            // 无线器件注册完成
				};
				break;
			case 4:  parsePasswordSettingResponse(context, data); break;                              // 密码设置
			case 5:  parseSystemSettingResponse(context, data); break;                                // 系统设置
			case 6:
				checkDataLength(data, 1);
				switch (data[0]) {
					// Both 0xa5 and 0x5a carry the same 21-byte device layout but lead to
					// different broadcasts.
					case -91: parseDeviceSettingResponse(context, data); break;
					case 90: parseDeviceSetting(context, data); break;
					case 91: parseLightMachineResponse(context, data); break;
					case 92: parseReadMachineResponse(context, data); break;
					case 93: parseWriteMachineResponse(context, data); break;
				};
				break;                       // 设置器件
			case 7:  parseClockSettingResponse(context, data); break;                                 // AP对时
			case 8:  parseProjectSettingResponse(context, data); break;                               // 工程信息查询
			case 9:  parseDelSettingResponse(context, data); break;                                   // 删除AP机设置
			case 10: parseNetSettingResponse(context, data); break;                                   // 网络设置
			case 11: parseEmptyCodeQueryingResponse(context, data); break;                            // 空编码查询
			case 12: parseSubMachineTypeQueryingResponse(context, data); break;                       // 子机类型查询
			case 13:
				checkDataLength(data, 1);
				switch (data[0]) {
					case 91: parseDeviceStatusQueryingResponse(context, data); break;
					case 92: parseDeviceBatteryQueryingResponse(context, data); break;
					case 93: parseDeviceSignalQueryingResponse(context, data); break;
					case 94: parseWirelessDeviceStatusQueryingResponse(context, data); break;
				};
				break;                       // 状态查询
			case 14: parseAPInfor(context, data); break;                                              // 获取AP机设定信息
			case 15: parseAPLogout(context); break;                                                   // AP已登出APP
			case 16: parseWirelessMachine(context, data); break;                                      // 无线器件列表查询
			default: 
				break;
		}
		
	}
	
	
	

	/**
	 * 发出火警列表查询请求
	 */
	private static void parseFireAlarmQueryingResponse(Context context, byte[] data) throws Exception {
		checkDataLength(data, 3);
		// Start index is little-endian: bytes 0x10 0x01 give 0x0110, which is 272, and record i is
		// broadcast with index start + i.
		int start = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
		byte count = data[2];
		// Each record takes 26 bytes after the 3-byte header, so count 2 needs 55 bytes. A count
		// byte of 0x80 or above is negative, so only 3 bytes are required and the loop broadcasts
		// nothing.
		checkDataLength(data, 3 + Math.max(0, (int) count) * 26);
		// An empty page still sends one broadcast, carrying the start index and a null record.
		if (count == 0) {
			TaskControl.sendBroadcastForFireAlarmQueryingResponseAP(context, start, count, null);
		}
		for (int i = 0; i < count; i++) {
			// Record layout: device number, type, status, sub-status, six time bytes, then a
			// 16-byte GBK address at offset 10.
			int base = 3 + i * 26;
			byte deviceNum = data[base];
			byte deviceType = data[base + 1];
			byte status = data[base + 2];
			byte smallStatus = data[base + 3];
			byte year = data[base + 4];
			byte month = data[base + 5];
			byte day = data[base + 6];
			byte hour = data[base + 7];
			byte minute = data[base + 8];
			byte second = data[base + 9];
			// Each part prints as a signed decimal byte: year 24, month 3, day 7, hour 9, minute
			// 5, second 0 gives "24年3月7日 09:05:00".
			String appendTime = year + "年" + month + "月" + day + "日 " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
			String addressInfo = CHexConverUtil.byte2GBKStr(data, base + 10, 16);
			
			ApFireRecBean fireRecBean = new ApFireRecBean();
			// Device 0 shows as "0"; other numbers are padded to two digits, so 5 becomes "05".
			fireRecBean.setmDevice_num(deviceNum == (byte)0x00 ? "0" : String.format("%02d", deviceNum));
			fireRecBean.setmAddress_info(addressInfo);
			fireRecBean.setmAppend_time(appendTime);
			
			TaskControl.sendBroadcastForFireAlarmQueryingResponseAP(context, start + i, count, fireRecBean);
		}
	}
	
	
	/**
	 * 历史火警查询
	 */
	private static void parseHistoryQueryingResponse(Context context, byte[] data) throws Exception {
		checkDataLength(data, 3);
		// Uses the same start index, count handling and 26-byte record layout as the fire alarm
		// list.
		int start = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
		byte count = data[2];
		checkDataLength(data, 3 + Math.max(0, (int) count) * 26);
		if (count == 0) {
			TaskControl.sendBroadcastForHistoryQueryingResponseAP(context, start, count, null);
		}
		for (int i = 0; i < count; i++) {
			int base = 3 + i * 26;
			byte deviceNum = data[base];
			byte deviceType = data[base + 1];
			byte status = data[base + 2];
			byte smallStatus = data[base + 3];
			byte year = data[base + 4];
			byte month = data[base + 5];
			byte day = data[base + 6];
			byte hour = data[base + 7];
			byte minute = data[base + 8];
			byte second = data[base + 9];
			String appendTime = year + "年" + month + "月" + day + "日 " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
			String addressInfo = CHexConverUtil.byte2GBKStr(data, base + 10, 16);

			ApHistoryRecBean historyRecBean = new ApHistoryRecBean();
			// Device 0 is labelled "本机" here rather than "0".
			historyRecBean.setmDevice_num(deviceNum == (byte)0x00 ? "本机" : String.format("%02d", deviceNum));
			historyRecBean.setmAddress_info(addressInfo);
			// Unsigned, as the list compares it with codes up to 0xCF.
			historyRecBean.setmStatus_code(status & 0xff);
			historyRecBean.setmAppend_time(appendTime);
			TaskControl.sendBroadcastForHistoryQueryingResponseAP(context, start + i, count, historyRecBean);
		}
	}

	/**
	 * 结束注册/删除AP无线器件响应
	 * 
	 * @param data       数据
	 */
	private static void parseFinishRegWireMachineResponse(Context context, byte[] data) throws Exception {
		checkDataLength(data, 2);
		// Pairs of task number and result start at index 2, so count 3 needs 8 bytes.
		int count = data[1];
		checkDataLength(data, 2 + count * 2);
		byte[][] array = new byte[count][2];
		
		for (int i = 0; i < count; i++) {
			int base = 2 + i * 2;
			byte np = data[base];
			byte taskResult = data[base + 1];
			
			array[i][0] = np;
			array[i][1] = taskResult;
		}
	}
	

	private static void parseRegWireMachineInitResponse(Context context, byte[] data) throws Exception {

	}


	/** 
	 * 设置注册AP无线器件响应	
	 **/
	private static void parseRegWirelessMachineInitResponse(Context context, byte[] data) throws Exception {
		TaskControl.sendBroadcastForRegWirelessMachineInitResponse(context);
	}


	/** 
	 * 删除AP无线器件响应	
	 **/
	private static void parseDeleteWirelessMachineInitResponse(Context context, byte[] data) throws Exception {
		TaskControl.sendBroadcastForDeleteWirelessMachineInitResponse(context);
	}
	

	/** 
	 * 结束注册/删除AP无线器件响应	
	 **/
	private static void parseEndRegDeleteWirelessMachineResponse(Context context, byte[] data) throws Exception {
		// The broadcast carries no fields from the section.
		TaskControl.sendBroadcastForEndRegDeleteWirelessMachineResponse(context);
	}
	
	/** 
	 * 注册AP无线器件响应	
	 **/
	private static void parseRegWirelessMachineSuccessResponse(Context context, byte[] data) throws Exception {
		// Needs the 0x5b sub-code plus two serial-number bytes, which are forwarded in their
		// received order.
		checkDataLength(data, 3);
		byte serialNo1 = data[1];
		byte serialNo2 = data[2];
		TaskControl.sendBroadcastForRegWirelessMachineSuccessResponse(context, new byte[]{serialNo1, serialNo2});
	}

	/**
	 * 系统设置
	 */
	private static void parseSystemSettingResponse(Context context, byte[] data) throws Exception {
		// No length check precedes these reads, so a section under 3 bytes raises
		// ArrayIndexOutOfBoundsException, which still propagates through the throws Exception
		// clauses.
		byte alarm_led_status = data[0];
		byte restart_AP_machine = data[1];
		byte normal_user = data[2];
	}
	

	/**
	 * 设置器件-检测
	 */
	private static void parseDeviceSettingResponse(Context context, byte[] data) throws Exception {
		// Layout: sub-code, device number, type, two property bytes, then a 16-byte GBK name from
		// index 5, 21 bytes in all.
		checkDataLength(data, 21);
		byte parameterControlNo = data[1];
		byte parameterType = data[2];
		byte parameterPro1 = data[3];
		byte parameterPro2 = data[4];
		Log.e("蓝牙", "\n ========收到的数据包:========\n器件编号:" + parameterControlNo + "\n器件类型:" + parameterType + "\n\n器件特性:" +  parameterPro1 + "\n\n===============\n");
		String deviceName = CHexConverUtil.byte2GBKStr(data, 5, 16);
		// String.valueOf on a byte gives signed decimal, so 0xC8 arrives as "-56"; the third bean
		// field is always the text "6".
		TaskControl.sendBroadcastForDeviceSettingResponseAP(context, new DeviceInforBean(deviceName, String.valueOf(parameterControlNo), String.valueOf(6), String.valueOf(parameterType), String.valueOf(parameterPro1), String.valueOf(parameterPro2)));
	}
	

	/**
	 * 设置器件
	 */
	private static void parseDeviceSetting(Context context, byte[] data) throws Exception {
		checkDataLength(data, 21);
		byte parameterControlNo = data[1];
		byte parameterType = data[2];
		byte parameterPro1 = data[3];
		byte parameterPro2 = data[4];
		Log.e("蓝牙", "\n ========收到的数据包:========\n器件编号:" + parameterControlNo + "\n器件类型:" + parameterType + "\n\n器件特性:" +  parameterPro1 + "\n\n===============\n");
		String deviceName = CHexConverUtil.byte2GBKStr(data, 5, 16);
		// Same decoding as the 0xa5 case, sent through sendBroadcastForDeviceSettingAP instead.
		TaskControl.sendBroadcastForDeviceSettingAP(context, new DeviceInforBean(deviceName, String.valueOf(parameterControlNo), String.valueOf(6), String.valueOf(parameterType), String.valueOf(parameterPro1), String.valueOf(parameterPro2)));
	}
	

	/**
	 * 控制灯用户修改响应
	 */
	private static void parseLightMachineResponse(Context context, byte[] data) throws Exception {
		// Reads without checkDataLength, so a 1-byte section throws
		// ArrayIndexOutOfBoundsException.
		byte resend = data[1];
	}
	

	/**
	 * 读取用户修改响应
	 */
	private static void parseReadMachineResponse(Context context, byte[] data) throws Exception {
		byte resend = data[1];
		byte txDeviceInfo = data[2];
		
	}
	

	/**
	 * 写用户修改响应
	 */
	private static void parseWriteMachineResponse(Context context, byte[] data) throws Exception {
		byte addData = data[1];
		byte txDeviceInfo = data[2];
	}
	
	
	/**
	 * AP对时响应
	 */
	private static void parseClockSettingResponse(Context context, byte[] data) throws Exception {
		TaskControl.sendBroadcastForClockSettingResponse(context);
	}
	

	/**
	 * 工程信息查询响应
	 */
	private static void parseProjectSettingResponse(Context context, byte[] data) throws Exception {
		// The section holds two 40-byte GBK text fields, sent in order as the broadcast's two
		// strings.
		checkDataLength(data, 80);
		String dataStr = CHexConverUtil.byte2HexStr(data, 0, 40);
		TaskControl.sendBroadcastForProjectSettingResponse(context, CHexConverUtil.byte2GBKStr(data, 0, 40), CHexConverUtil.byte2GBKStr(data, 40, 40));
	}
	

	/**
	 * 删除AP机设置响应
	 */
	private static void parseDelSettingResponse(Context context, byte[] data) throws Exception {	
		byte resend = data[0];
	}
	

	/**
	 * 网络设置响应
	 */
	private static void parseNetSettingResponse(Context context, byte[] data) throws Exception {
		checkDataLength(data, 55);
		// The first 50 bytes and the following 5 bytes are decoded as separate ASCII strings.
		TaskControl.sendBroadcastForNetSettingResponse(context, CHexConverUtil.byte2ASCII(data, 0, 50), CHexConverUtil.byte2ASCII(data, 50, 5));
	}
	
	
	/**
	 * 发出空编码查询响应
	 */
	private static void parseEmptyCodeQueryingResponse(Context context, byte[] data) throws Exception {
		checkDataLength(data, 1);
		// data[0] gives the entry count and each following byte one code, both sign-extended, so
		// 0x90 reads as -112.
		int deviceNo = data[0];
		checkDataLength(data, deviceNo + 1);
		int[] emptyCodeArray = new int[deviceNo];
		for (int i = 0; i < deviceNo; i++) {
			int no = data[i + 1];
			emptyCodeArray[i] = no;
		}
	}
	
	
	/**
	 * 发出子机类型查询响应
	 */
	private static void parseSubMachineTypeQueryingResponse(Context context, byte[] data) throws Exception {
	}
	
	
	/**
	 * 发出器件状态查询请求
	 */
	private static void parseDeviceStatusQueryingResponse(Context context, byte[] data) throws Exception {
		byte status = data[1];
	}
	
	
	/**
	 * 发出主子机电池状态查询请求
	 */
	private static void parseDeviceBatteryQueryingResponse(Context context, byte[] data) throws Exception {
		byte batteryStatus = data[1];
		byte batteryDroppedTime = data[2];
	}
	
	
	/**
	 * 发出主子机信号查询响应
	 */
	private static void parseDeviceSignalQueryingResponse(Context context, byte[] data) throws Exception {
		byte prev = data[1];
		byte back = data[2];
	}
	
	
	/**
	 * 发出AP无线器件状态查询响应
	 */
	private static void parseWirelessDeviceStatusQueryingResponse(Context context, byte[] data) throws Exception {
		byte status = data[1];
	}
	
	
	/**
	 * 密码设置
	 */
	private static void parsePasswordSettingResponse(Context context, byte[] data) throws Exception {
	}
	

	private static void parseAPLogout(Context context) {
		// Broadcasts logout without reading any section bytes.
		TaskControl.senBroadcastForAPLogout(context);
	}
	
	
	private static void parseAPInfor(Context context, byte[] data) throws Exception {
		// Bytes 0 to 19 are decoded as UTF-8 and bytes 20 to 39 as ASCII.
		checkDataLength(data, 40);
		TaskControl.sendBroadcastForAPSetingResponse(context, CHexConverUtil.byte2UTF_8(data, 0, 20), CHexConverUtil.byte2ASCII(data, 20, 20));
	}
	
	
	private static void parseWirelessMachine(Context context, byte[] data) throws Exception {
		checkDataLength(data, 1);
		byte count = data[0];
		// Any negative count makes 1 + count * 2 negative and throws, so at most 127 entries can
		// be read.
		checkDataLength(data, 1 + count * 2);

		byte[] array = new byte[count * 2];
		System.arraycopy(data, 1, array, 0, array.length);
		
		int[] padAllMachine = new int[count];
		// Only the control number of each pair is kept: section 02 05 A1 07 B2 yields {5, 7}.
		for (int i = 0; i < count; i++) {
			int deviceControlNo = array[i * 2];
			int deviceSerialNo = array[i * 2 + 1];
			padAllMachine[i] = deviceControlNo;
		}
		// The raw count byte is passed alongside the array, matching its length after the checks
		// above.
		TaskControl.sendBroadcastForWirelessDeviceListResponse(context, padAllMachine, count);
	}

}
