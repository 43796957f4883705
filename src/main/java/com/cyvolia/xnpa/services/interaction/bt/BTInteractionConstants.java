/*
 * Holds the fixed values for the Bluetooth exchange: frame header bytes, stored info file names,
 * request codes, and tables that turn numeric device codes into Chinese display labels. Each table
 * is a HashMap built once, in declaration order, by its own private init method when the class
 * loads. The wire-device table works both ways: getDeviceTypeString maps a code to its label and
 * getDeviceTypeValue maps a label back to its code.
 */
package com.cyvolia.xnpa.services.interaction.bt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTInteractionConstants {
	//蓝牙命令常量
	/**
	 * 蓝牙数据串头字节0
	 */
	public static final byte HEAD_BYTE_0 = (byte)0xaa;
	/**
	 * 蓝牙数据串头字节1
	 */
	public static final byte HEAD_BYTE_1 = (byte)0x55;
	
	/**
	 * 设备信息文件名称
	 */
	public static final String DEVICE_INFO_FILE_NAME = "BTDIF";
	/**
	 * 设备地址信息文件项目名称
	 */
	public static final String DEVICE_INFO_FILE_ITEM_ADDRESS = "BTDADD";
	
	/**
	 * 编辑展示界面请求即时浏览模板的请求号
	 */
	public static final int BROWSE_TEMPLET_REQUEST_CODE = 200;
	
	//模板相关常量
	/**
	 * 模板信息文件名称
	 */
	public static final String TEMPLET_INFO_FILE_NAME = "BTTIF";
	/**
	 * 模板信息索引文件名称
	 */
	public static final String TEMPLET_INFO_FILE_NAME_INDEX = "BTTIFI";
	
	
	
	
	
	
	//错误信息注册
	/**
	 * 高级别错误信息注册表
	 */
	public static final Map<Integer,String> LEVEL1_ERROR_MAP1 = initHighLevelErrorMap();
	
	/**
	 * Codes are sparse, so a code not listed here, such as 2, gets null from get.
	 */
	private static Map<Integer,String> initHighLevelErrorMap(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(0, "正常");
		map.put(1, "火警");
		map.put(6, "器件故障");
		map.put(7, "模块故障");
		map.put(24, "故障恢复");
		map.put(45, "系统故障");
		map.put(46, "系统故障恢复");
		map.put(49, "复位");
		map.put(50, "开机时间");
		map.put(51, "关机时间");
		map.put(58, "消声操作");
		map.put(61, "密码输入错误");
		map.put(90, "可燃气体报警");
		return map;
	}
	
	/**
	 * 低级别错误信息注册表
	 */
	public static final Map<Integer,String> LEVEL2_ERROR_MAP1 = initLowLevelErrorMap();
	
	/**
	 * Code 45 is also in the high-level table with another label, so the table must be chosen by
	 * level, not by code alone.
	 */
	private static Map<Integer,String> initLowLevelErrorMap(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(19, "总线故障");
		map.put(31, "主电故障");
		map.put(33, "备电故障");
		map.put(34, "备电欠压");
		map.put(42, "线路故障");
		map.put(43, "GSM故障");
		map.put(44, "无线模块故障");
		map.put(45, "SIM卡故障");
		map.put(36, "TCP传输故障");
		map.put(35, "IP连接故障");
		return map;
	}
	
	
	//器件类型注册
	private static final Map<Integer,String> WIRE_DEVICE_TYPE_MAP = initWireDeviceTypeMap();
	
	/**
	 * Keys are the device's type codes, not positions: 4 is the smoke detector and 24 to 27 are
	 * the household series.
	 */
	private static Map<Integer,String> initWireDeviceTypeMap(){
		Map<Integer,String> map = new HashMap<>();
		map.put(0, "无器件");
		map.put(1, "差定温探测器");
		map.put(4, "光电感烟探测器");
		map.put(5, "光温复合");
		map.put(9, "可燃气体");
		map.put(12, "报警输入模块");
		map.put(13, "手报");
		
		map.put(24, "家用火灾报警控制器");
		map.put(25, "家用光电");
		map.put(26, "家用手报");
		map.put(27, "家用感温");
		
		return map;
	}
	
	private static final Map<Integer,String> WIRELESS_DEVICE_TYPE_MAP = initWirelessDeviceTypeMap();
	
	
	private static Map<Integer,String> initWirelessDeviceTypeMap(){
		Map<Integer,String> map = new HashMap<>();
		map.put(0x5b, "无线光电感烟探测器");
		
		return map;
	}
	
	
	public static final Map<Integer,String> PASSWORD_LEVEL_MAP = initPasswordLevelMap();
	
	private static Map<Integer,String> initPasswordLevelMap(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(1, "级别1");
		map.put(2, "级别2");
		return map;
	}
	
	public static final Map<Integer,String> DELAY1_OUTPUT_CTRL_MAP = initDelay1OutputControlMap();
	
	private static Map<Integer,String> initDelay1OutputControlMap(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(0, "任意火警");
		map.put(1, "两个火警");
		map.put(2, "任意故障");
		return map;
	}
	
	/**
	 * Differs from the 9008A table below only by code 3, input monitoring.
	 */
	public static final Map<Integer,String> DELAY2_OUTPUT_CTRL_MAP_9008 = initDelay2OutputControlMap9008();
	
	private static Map<Integer,String> initDelay2OutputControlMap9008(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(0, "任意火警");
		map.put(1, "两个火警");
		map.put(2, "任意故障");
		map.put(3, "输入监测");
		return map;
	}
	
	public static final Map<Integer,String> DELAY2_OUTPUT_CTRL_MAP_9008A = initDelay2OutputControlMap9008A();
	
	private static Map<Integer,String> initDelay2OutputControlMap9008A(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(0, "任意火警");
		map.put(1, "两个火警");
		map.put(2, "任意故障");
		return map;
	}
	
	/**
	 * Wireless status codes start at 1, while wire status codes below start at 0 and then jump to
	 * 6, 22 and 23.
	 */
	public static final Map<Integer,String> WIRELESS_DEVICE_STATUS_MAP = initWirelessDeviceStatusMap();
	
	private static Map<Integer,String> initWirelessDeviceStatusMap(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(1, "正常");
		map.put(2, "故障");
		map.put(3, "欠压");
		map.put(4, "火警");
		map.put(5, "失败");
		return map;
	}
	
	public static final Map<Integer,String> WIRE_DEVICE_STATUS_MAP = initWireDeviceStatusMap();
	
	private static Map<Integer,String> initWireDeviceStatusMap(){
		Map<Integer,String> map = new HashMap<Integer,String>();
		map.put(0, "正常");
		map.put(1, "火警");
		map.put(6, "器件故障");
		map.put(22, "类型不符");
		map.put(23, "自检故障");
		return map;
	}
	
	
	/**
	 * Returns a new mutable list each call; positions are not type codes, since index 2 is the
	 * smoke detector whose code is 4, so a picked label must go through getDeviceTypeValue.
	 */
	public static List<String> createNT9008DeviceTypeNameList(){
		List<String> list = new ArrayList<String>();
		list.add("无器件");
		list.add("差定温探测器");
		list.add("光电感烟探测器");
		list.add("光温复合");
		list.add("可燃气体");
		list.add("报警输入模块");
		list.add("手报");
		list.add("家用光电");
		list.add("家用手报");
		list.add("家用感温");
		return list;
	}
	
	public static List<String> createNT9008ADeviceTypeNameList(){
		List<String> list = new ArrayList<String>();
		list.add("无器件");
		list.add("差定温探测器");
		list.add("光电感烟探测器");
		list.add("光温复合");
		list.add("可燃气体");
		list.add("报警输入模块");
		list.add("手报");
		list.add("家用光电");
		list.add("家用手报");
		list.add("家用感温");
		return list;
	}
	
	/**
	 * 根据类型名称获取类型序列
	 * @param deviceTypeName
	 * @return 负数：无效类型名称；非负数：类型序列
	 */
	public static int getDeviceTypeValue(String deviceTypeName){
		// HashMap.containsValue is false for null, so a null name yields -1 without reaching
		// equals; otherwise the scan returns the key of the matching label, so "手报" gives 13.
		if(BTInteractionConstants.WIRE_DEVICE_TYPE_MAP.containsValue(deviceTypeName)){
			for(Map.Entry<Integer, String> entry: WIRE_DEVICE_TYPE_MAP.entrySet()){
				if(deviceTypeName.equals(entry.getValue())){
					return entry.getKey();
				}
			}
		}
		//上述查找不到时返回-1
		return -1;
	}
	
	/**
	 * Example: 5 gives the combined light-and-heat label, while 2 falls through.
	 */
	public static String getDeviceTypeString(int deviceType){
		// Codes that are unknown map to "-" rather than null.
		if(BTInteractionConstants.WIRE_DEVICE_TYPE_MAP.containsKey(deviceType)){
			return WIRE_DEVICE_TYPE_MAP.get(deviceType);
		}
		return "-";
	}
	
	public static final int BT_WELCOME_RELOAD_REQUEST_CODE = 200;

	public static final int ADD_NEW_TEMPLET_REQUEST_CODE = 100;
}
