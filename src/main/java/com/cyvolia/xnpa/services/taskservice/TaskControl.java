/*
 * Packs UI requests into Intents for TaskService and sends the results back to the UI as app-local
 * broadcasts. Every request method builds an explicit Intent that names TaskService and sets an
 * action string, adds any arguments as extras, and calls startService; the service tells requests
 * apart only by that action string. Every broadcast method gets its Intent from
 * newBroadcastIntent, so all UI messages share one action, and a receiver must tell them apart by
 * which extra key is present. Many request/response pairs use the same extra keys, so the keys and
 * their value types on both sides must stay in step.
 */
package com.cyvolia.xnpa.services.taskservice;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.cyvolia.xnpa.components.apfirelist.ApFireRecBean;
import com.cyvolia.xnpa.components.aphistorylist.ApHistoryRecBean;
import com.cyvolia.xnpa.components.apmain.DeviceInforBean;
import com.cyvolia.xnpa.components.btfirealarm.BTFireAlarmBean;
import com.cyvolia.xnpa.components.btrecord.BTRecordBean;
import com.cyvolia.xnpa.supports.Utils;

import java.util.ArrayList;
import java.util.List;

/*
 * 任务控制器(一般由Activity使用)
 * 
 * 说明：do/register等方法通过Intent启动TaskService执行任务；sendBroadcastFor等方法向界面发送广播。
 */
public class TaskControl {
	
	//----注册蓝牙监听器
	public static void registerBTListener(final Context context) {
		// startService creates TaskService if it is not running, then delivers this Intent. The
		// action string is the whole request; no extras are attached.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("registerBTListener");
		context.startService(mI);
	}
	
	/**
	 * The action string must match the one the service checks. Intent actions are compared
	 * case-sensitively.
	 */
	public static void unregisterBTListener(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("unregisterBTListener");
		context.startService(mI);
	}
	
	//----注册BT代理
	public static void registerBTDelegate(final Context context) {
		// Same pattern as the listener calls. Only the action string differs.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("registerBTDelegate");
		context.startService(mI);
	}
	
	//----启动BT连接(设备没有蓝牙适配器时直接返回)
	public static void startBTConnection(final Context context) {
		// getDefaultAdapter returns null on hardware without Bluetooth.
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returning here means no Intent reaches the service and no broadcast is sent. The caller
        // gets no signal that nothing happened.
        if(btAdapter == null) return;
		Intent intent = new Intent(context, TaskService.class);
		intent.setAction("startBTConnection");
		context.startService(intent);
	}
	
	//完成连接
	public static void markConnectionFinished(final Context context, final boolean finishResult) {
		// Unlike most requests, this one carries a boolean result, under a key derived from the
		// action name.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("markConnectionFinished");
		// The receiving side has to read this with getBooleanExtra. A missing key yields whatever
		// default that call supplies.
		mI.putExtra("markConnectionFinishedResult", finishResult);
		context.startService(mI);
	}
	
	//标记连接已销毁
	public static void markConnectionDestoryed(final Context context) {
		// The action keeps the spelling "Destoryed" exactly. The service has to compare against
		// this same string.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("markConnectionDestoryed");
		context.startService(mI);
	}

	//----注册WiFi监听器
	public static void registerWiFiListener(final Context context) {
		// Starts the Wi-Fi listener request the same way as the Bluetooth one, with no extras.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("registerWiFiListener");
		context.startService(mI);
	}
	
	/**
	 * Counterpart of registerWiFiListener; only the action string differs.
	 */
	public static void unregisterWiFiListener(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("unregisterWiFiListener");
		context.startService(mI);
	}
	
	//----注册WiFi代理
	public static void registerWiFiDelegate(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// The action spells "WIFI" in capitals although the method name does not. Because actions
		// compare case-sensitively, the receiving side must use this exact spelling.
		mI.setAction("registerWIFIDelegate");
		context.startService(mI);
	}

	/**
	 * Asks the service to start a Wi-Fi scan; no parameters are passed.
	 */
	public static void startWiFiScan(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("startWiFiScan");
		context.startService(mI);
	}
	
	//----注册DM Listener
	public static void registerDMListener(final Context context) {
		// Another action-only request, with no extras.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("registerDMListener");
		context.startService(mI);
	}
	
	//----注销DM Listener
	public static void unregisterDMListener(final Context context) {
		// Action-only counterpart of registerDMListener.
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("unregisterDMListener");
		context.startService(mI);
	}
		
	//----初始化推送模块(PUSHModule)
	public static void initPushModule(final Context context, final boolean isDebug) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("initPUSHModule");
		// The debug flag travels as a boolean extra, so it has to be read with getBooleanExtra.
		mI.putExtra("initPUSHModuleDebugParam", isDebug);
		context.startService(mI);
	}
	
	//---------------------------//
	
	//界面广播只投递给本应用
	private static Intent newBroadcastIntent(final Context context) {
		// Every UI broadcast uses this one action taken from Utils. Receivers registered for it
		// see all of them and must branch on the extra keys.
		Intent intent = new Intent(Utils.BROADCAST_RECEIVE_NAME);
		// setPackage limits delivery to receivers inside this application's package, so receivers
		// in other apps do not get these broadcasts.
		intent.setPackage(context.getPackageName());
		return intent;
	}
	
	//发送失败
	public static void sendBroadcastForSendingFailure(final Context context, final String commandResult) {
		Intent mI = newBroadcastIntent(context);
		// The failure text travels as a String under sendFailure.
		mI.putExtra("sendFailure", commandResult);
		context.sendBroadcast(mI);
	}
	
	//接收到空包
	public static void sendBroadcastForReceivingEmpty(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// The value is always true; a receiver can simply test that the key is present.
		mI.putExtra("receiveEmpty", true);
		context.sendBroadcast(mI);
	}
	
	//下发的命令参数为空
	public static void sendBroadcastForEmptyParams(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// The key emptyParams (plural, boolean) is separate from emptyParam below (singular, int).
		// A receiver must check them by these exact names and types.
		mI.putExtra("emptyParams", true);
		context.sendBroadcast(mI);
	}
	
	//下发的命令参数为空
	public static void sendBroadcastForEmptyParam(final Context context, final int paramResult) {
		Intent mI = newBroadcastIntent(context);
		// This variant carries an int code instead of a flag, so it has to be read with
		// getIntExtra.
		mI.putExtra("emptyParam", paramResult);
		context.sendBroadcast(mI);
	}
		
	//Activity的蓝牙开始连接
	public static void sendBroadcastForActivityBTStartConnect(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Each of the three Bluetooth state broadcasts sets a different boolean key. Exactly one
		// key is present per broadcast.
		mI.putExtra("activityBTStartConnect", true);
        context.sendBroadcast(mI);	
	}
	
	//Activity的蓝牙已连接
	public static void sendBroadcastForActivityBTConnected(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Paired with activityBTStartConnect and activityBTDisconnected; the key alone identifies
		// the state.
		mI.putExtra("activityBTConnected", true);
        context.sendBroadcast(mI);
	}
	
	//Activity的蓝牙已断开
	public static void sendBroadcastForActivityBTDisconnected(final Context context)
	{
		Intent mI = newBroadcastIntent(context);
		// The disconnected state is signalled the same way, by a boolean key set to true.
		mI.putExtra("activityBTDisconnected", true);
        context.sendBroadcast(mI);
	}
	
	//发送扫描到的WiFi列表
	public static void sendBroadcastForWiFiScanSuccess(final Context context, List<ScanResult> scanList) {
		Intent mI = newBroadcastIntent(context);
		// The cast requires callers to pass an actual ArrayList. Any other List implementation
		// throws ClassCastException here. ScanResult is Parcelable, so the list is read back with
		// getParcelableArrayListExtra.
		mI.putParcelableArrayListExtra("activityWiFiScanResult",(ArrayList<ScanResult>)scanList);
		context.sendBroadcast(mI);
	}
		
	//Web API token错误
	public static void sendBroadcastForWrongToken(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only broadcast; the key name itself is the message.
		mI.putExtra("webAPItokenWrong", true);
		context.sendBroadcast(mI);
	}
	
	//本地APK可用
	public static void sendBroadcastForLocalApkAvaliable(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only broadcast; the receiver tests for this key.
		mI.putExtra("localApkAvaliable", true);
		context.sendBroadcast(mI);
	}
	
	//WiFi连接成功
	public static void sendBroadcastForWifiConnectSuccess(final Context context, long connectTime) {
		Intent mI = newBroadcastIntent(context);
		// connectTime is a long, so it has to be read with getLongExtra. Reading it as an int
		// returns the default value.
		mI.putExtra("wifiConnectSuccess", connectTime);
		context.sendBroadcast(mI);
	}
	
	//WiFi连接失败
	public static void sendBroadcastForWifiConnectFailure(final Context context, String gateID) {
		Intent mI = newBroadcastIntent(context);
		// The gate ID is sent as a String here, although jumpToGateDevice carries a long gate ID.
		mI.putExtra("wifiConnectFailure", gateID);
		context.sendBroadcast(mI);
	}
	
	//跳转到Web欢迎界面
	public static void sendBroadcastForJumpToWebWelcome(final Context context) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("jumpToWebWelcome", true);
		context.sendBroadcast(mI);
	}
	
	//跳转到网关设备界面
	public static void sendBroadcastForJumpToGateDevice(final Context context, long gate_id,boolean isdevice_share) {
		Intent mI = newBroadcastIntent(context);
		// The key jumpToGateDevice holds the long gate ID, not a flag. Its presence also marks
		// which broadcast this is.
		mI.putExtra("jumpToGateDevice", gate_id);
		// The share flag uses its own key, separate from push_device_isshare in the NB location
		// broadcast.
		mI.putExtra("notification_device_isshare", isdevice_share);
		context.sendBroadcast(mI);
	}
	
	//跳转到NB定位界面
	public static void sendBroadcastForJumpToNBLocation(final Context context, String nbLocation, String event_type, String address,
														String time, String latitude, String longitude, boolean isdevice_share, long gid, long cid) {
		Intent mI = newBroadcastIntent(context);
		// The key jumpToNbLocation holds the nbLocation string. Its presence identifies this
		// broadcast among the others sharing the action.
		mI.putExtra("jumpToNbLocation", nbLocation);
		mI.putExtra("event_type", event_type);
		mI.putExtra("address", address);
		mI.putExtra("time", time);
		mI.putExtra("latitude", latitude);
		mI.putExtra("longitude", longitude);
		// The key names differ from the argument names (push_ prefix). For example, isdevice_share
		// is stored as push_device_isshare.
		mI.putExtra("push_device_isshare",isdevice_share);
		// cid and gid are longs and must be read with getLongExtra. They are stored cid first, but
		// extras are looked up by key, so order does not matter.
		mI.putExtra("push_cid", cid);
		mI.putExtra("push_gid", gid);
		context.sendBroadcast(mI);
	}
	
	//新邮件到达
	public static void sendBroadcastForNewMailArrived(final Context context, boolean isAlarm) {
		Intent mI = newBroadcastIntent(context);
		// The flag marks the broadcast; whether the mail is an alarm travels separately as
		// newMailArrivedType.
		mI.putExtra("newMailArrived", true);
		// isAlarm is stored as a boolean under newMailArrivedType.
		mI.putExtra("newMailArrivedType", isAlarm);
		context.sendBroadcast(mI);
	}
	
	//新的分享通知
	public static void sendBroadcastForNewShareArrived(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only broadcast marking a new share notification.
		mI.putExtra("newShareArrived", true);
		context.sendBroadcast(mI);
	}
	
	/***
	 *  手机网络错误处理
	 *  msg 错误提示信息
	 * ***/
	public static void sendBroadcastForNetworkError(final Context context, String msg) {
		Intent mI = newBroadcastIntent(context);
		// The message string is the payload. Its key, networkError, also serves as the broadcast's
		// marker.
		mI.putExtra("networkError", msg);
		context.sendBroadcast(mI);
	}
	
	/***
	 *  蓝牙错误处理
	 *  msg 错误提示信息
	 * ***/
	public static void sendBroadcastForBTError(final Context context, String msg) {
		Intent mI = newBroadcastIntent(context);
		// Same pattern as networkError, under the btError key.
		mI.putExtra("btError", msg);
		context.sendBroadcast(mI);
	}
	
	/***
	 *  AP端回传连接状态
	 *  msg 提示信息，errorCode 类型代码
	 * ***/
	public static void sendBroadcastForAPConnectStatus(final Context context, String msg, int errorCode) {
		Intent mI = newBroadcastIntent(context);
		// The message and the int code use two keys. A receiver can detect the broadcast by
		// apConnectResult and then read apConnectResultCode with getIntExtra.
		mI.putExtra("apConnectResult", msg);
		mI.putExtra("apConnectResultCode", errorCode);
		context.sendBroadcast(mI);
	}
	
	/***
	 *  APP信息发送给AP出现错误
	 *  msg 错误提示信息
	 * ***/
	public static void sendBroadcastForAPSendMsgStatus(final Context context, String msg) {
		Intent mI = newBroadcastIntent(context);
		// The error text is both the payload and the marker, under apSendError.
		mI.putExtra("apSendError", msg);
		context.sendBroadcast(mI);
	}
	 
	/***
	 *  AP登出
	 **/
	public static void senBroadcastForAPLogout(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Receivers can detect logout by the presence of apLogout; the value carries no
		// information.
		mI.putExtra("apLogout", "");
		context.sendBroadcast(mI);
	}
	
	//---------------------------//
	//查询火警记录
	public static void doCheckFireAlarmRecord(final Context context, final int recordNumber, final int readCount) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("checkFireAlarmRecord");
		// recordNumber and readCount are both ints, under keys that the response broadcast reuses.
		mI.putExtra("checkFireAlarmNumber", recordNumber);
		mI.putExtra("checkFireAlarmReadCount", readCount);
		context.startService(mI);
	}
	
	//火警记录查询的响应
	public static void sendBroadcastForFireAlarmQueryingResponse(final Context context, int lengthAncher, int offsetAncher, BTFireAlarmBean bean) {
		Intent mI = newBroadcastIntent(context);
		// The marker key starts with a capital F, unlike most others. Because keys are
		// case-sensitive, receivers must match it exactly.
		mI.putExtra("FireAlarmQueryingResponse", true);
		// The response puts lengthAncher and offsetAncher under the same keys the request used for
		// recordNumber and readCount.
		mI.putExtra("checkFireAlarmNumber", lengthAncher);
		mI.putExtra("checkFireAlarmReadCount", offsetAncher);
		// The bean goes through putExtra's Parcelable or Serializable overload. BTFireAlarmBean
		// must implement one of those for this line to compile.
		mI.putExtra("checkFireAlarmBean", bean);
		context.sendBroadcast(mI);
	}
	
	//AP
	public static void sendBroadcastForFireAlarmQueryingResponseAP(final Context context, int lengthAncher, int offsetAncher, ApFireRecBean bean) {
		Intent mI = newBroadcastIntent(context);
		// The AP variant uses exactly the same keys as the Bluetooth one. A receiver can tell them
		// apart only by the runtime type of the bean under checkFireAlarmBean.
		mI.putExtra("FireAlarmQueryingResponse", true);
		mI.putExtra("checkFireAlarmNumber", lengthAncher);
		mI.putExtra("checkFireAlarmReadCount", offsetAncher);
		mI.putExtra("checkFireAlarmBean", bean);
		context.sendBroadcast(mI);
	}
	
	//查询历史记录
	public static void doCheckHistoryRecord(final Context context, final int recordNumber, final int readCount) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("checkHistoryRecord");
		// Same request shape as the fire alarm query, with history-specific keys.
		mI.putExtra("checkHistoryNumber", recordNumber);
		mI.putExtra("checkHistoryReadCount", readCount);
		context.startService(mI);
	}
	
	//历史记录查询的响应
	public static void sendBroadcastForHistoryQueryingResponse(final Context context, int lengthAncher, int offsetAncher, BTRecordBean bean) {
		Intent mI = newBroadcastIntent(context);
		// The response reuses the request's count and offset keys, as the fire alarm response
		// does.
		mI.putExtra("historyQueryingResponse", true);
		mI.putExtra("checkHistoryNumber", lengthAncher);
		mI.putExtra("checkHistoryReadCount", offsetAncher);
		// BTRecordBean must be Parcelable or Serializable for this putExtra call to compile.
		mI.putExtra("checkHistoryBean", bean);
		context.sendBroadcast(mI);
	}
	
	//AP-历史记录查询的响应
	public static void sendBroadcastForHistoryQueryingResponseAP(final Context context, int lengthAncher, int offsetAncher, ApHistoryRecBean bean) {
		Intent mI = newBroadcastIntent(context);
		// Identical keys to the Bluetooth history response. Only the bean's type,
		// ApHistoryRecBean, differs.
		mI.putExtra("historyQueryingResponse", true);
		mI.putExtra("checkHistoryNumber", lengthAncher);
		mI.putExtra("checkHistoryReadCount", offsetAncher);
		mI.putExtra("checkHistoryBean", bean);
		context.sendBroadcast(mI);
	}


	/*
	 * 有线机器注册_起
	 */

	public static void doStartRegWireMachine(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Opens the wired registration sequence; the service receives only the action.
		mI.setAction("startRegWireMachine");
		context.startService(mI);
	}
	
	//向界面回传开始注册有线机器的响应
	public static void sendBroadcastForRegWireMachineInitResponse(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only acknowledgement that wired registration has started.
		mI.putExtra("startRegWireMachineResponse", true);
		context.sendBroadcast(mI);
	}
	
	//向界面回传完成注册有线机器的响应
	public static void sendBroadcastForFinishRegWireMachineResponse(final Context context, final byte[][] array) {
		Intent mI = newBroadcastIntent(context);
		// The flag marks completion; the collected info travels under a second key.
		mI.putExtra("finishRegWireMachineResponse", true);
		// There is no byte[][] overload, so the two-dimensional array goes through the
		// Serializable overload. It has to be read with getSerializableExtra and cast back to
		// byte[][].
		mI.putExtra("finishRegWireMachineInfoArray",array);	
		context.sendBroadcast(mI);
	}
	
	public static void doConfirmFinishRegWireMachine(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Sends the confirmation step of wired registration as a separate, parameterless action.
		mI.setAction("confirmFinishRegWireMachine");
		context.startService(mI);
	}
	
	/*
	 * 有线机器注册_止
	 */
	
	/*
	 * 无线机器注册/删除_起
	 */
	
	public static void doStartRegWirelessMachine(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Registration and deletion start with different actions but end with the shared
		// endRegDeleteWirelessMachine action below.
		mI.setAction("startRegWirelessMachine");
		context.startService(mI);
	}
	
	public static void doStartDeleteWirelessMachine(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Action-only request that starts wireless deletion.
		mI.setAction("startDeleteWirelessMachine");
		context.startService(mI);
	}
	
	//向界面回传开始注册无线机器的响应
	public static void sendBroadcastForRegWirelessMachineInitResponse(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only acknowledgement for the start of wireless registration.
		mI.putExtra("startRegWirelessMachineResponse", true);
		context.sendBroadcast(mI);
	}
	
	//向界面回传开始删除无线机器的响应
	public static void sendBroadcastForDeleteWirelessMachineInitResponse(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Separate flag from the registration one, so the UI can tell which mode started.
		mI.putExtra("startDeleteWirelessMachineResponse", true);
		context.sendBroadcast(mI);
	}

	public static void sendBroadcastForRegWirelessMachineSuccessResponse(final Context context, final byte[] info) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("regWirelessMachineSuccessResponse", true);
		// A single byte array, unlike the byte[][] used for wired machines. It is read with
		// getByteArrayExtra.
		mI.putExtra("finishRegWirelessMachineInfo",info);
		context.sendBroadcast(mI);
	}
	
	public static void doConfirmFinishRegWirelessMachine(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Action-only confirmation step for wireless registration.
		mI.setAction("confirmFinishRegWirelessMachine");
		context.startService(mI);
	}
	
	public static void doEndRegDeleteWirelessMachine(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// One action ends both a registration and a deletion session.
		mI.setAction("endRegDeleteWirelessMachine");
		context.startService(mI);
	}
	
	//向界面回传结束注册/删除无线机器的响应
	public static void sendBroadcastForEndRegDeleteWirelessMachineResponse(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only acknowledgement that the registration or deletion session has ended.
		mI.putExtra("endRegDeleteWirelessMachineResponse", true);
		context.sendBroadcast(mI);
	}
	
	/*
	 * 无线机器注册/删除_止
	 */

	/*
	 * 密码设置_起
	 */
	
	public static void doPasswordSetting(final Context context, final byte passwordSettingLevel, final byte[] passwordSettingContent) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("passwordSettingClientSet");
		// The level is a byte, so the receiving side must read it with getByteExtra. Reading it as
		// an int returns the default.
		mI.putExtra("passwordSettingLevel", passwordSettingLevel);
		// The password content travels as a raw byte array.
		mI.putExtra("passwordSettingContent", passwordSettingContent);
		context.startService(mI);
	}
	
	//向界面回传密码设置的响应
	public static void sendBroadcastForPasswordSettingResponse(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// The response carries no values; the flag alone acknowledges the setting.
		mI.putExtra("passwordSettingResponse", true);
		context.sendBroadcast(mI);
	}
	
	/*
	 * 密码设置_止
	 */
	
	/*
	 * 系统设置_起
	 */
	
	public static void doCheckSystemParams(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// The parameter check carries no extras; only the action selects it.
		mI.setAction("systemSettingCheckParams");
		context.startService(mI);
	}
	
	public static void doSystemSetting(final Context context, final int systemSettingNumber, final int systemSettingCount, final byte systemSettingRelay1, final byte systemSettingRelay2) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("systemSettingClientSet");
		mI.putExtra("systemSettingNumber", systemSettingNumber);
		mI.putExtra("systemSettingCount", systemSettingCount);
		// The two relay values are bytes, while the number and count are ints. Each has to be read
		// with the matching typed getter.
		mI.putExtra("systemSettingRelay1", systemSettingRelay1);
		mI.putExtra("systemSettingRelay2", systemSettingRelay2);
		context.startService(mI);
	}
	
	//向界面回传系统设置的响应
	public static void sendBroadcastForSystemSettingResponse(final Context context, final int systemSettingNumber, final int systemSettingCount, final byte systemSettingRelay1, final byte systemSettingRelay2) {
		Intent mI = newBroadcastIntent(context);
		// The response repeats the request's keys with the same types, so one reader can handle
		// both Intents.
		mI.putExtra("systemSettingResponse", true);
		mI.putExtra("systemSettingNumber", systemSettingNumber);
		mI.putExtra("systemSettingCount", systemSettingCount);
		mI.putExtra("systemSettingRelay1", systemSettingRelay1);
		mI.putExtra("systemSettingRelay2", systemSettingRelay2);
		context.sendBroadcast(mI);
	}
	
	/*
	 * 系统设置_止
	 */
	
	/*
	 * 设备设置_起
	 */
	
	public static void doCheckDeviceParams(final Context context, final int deviceSettingNumber) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("deviceSettingCheckParams");
		// The device number is an int here, under the same key the response uses.
		mI.putExtra("deviceSettingNumber", deviceSettingNumber);
		context.startService(mI);
	}
	
	public static void doDeviceSetting(final Context context, final int deviceSettingNumber, final byte deviceSettingType, final int deviceSettingFeature, final int deviceSettingSensibility, final String deviceSettingPlace) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("deviceSettingClientSet");
		mI.putExtra("deviceSettingNumber", deviceSettingNumber);
		// Type is a byte while feature and sensibility are ints in the request. The response below
		// sends all four numeric values as bytes.
		mI.putExtra("deviceSettingType", deviceSettingType);
		mI.putExtra("deviceSettingFeature", deviceSettingFeature);
		mI.putExtra("deviceSettingSensibility", deviceSettingSensibility);
		// The place is a String and may be null if the caller passes null.
		mI.putExtra("deviceSettingPlace", deviceSettingPlace);
		context.startService(mI);
	}
	
	//向界面回传设备设置的响应
	public static void sendBroadcastForDeviceSettingResponse(final Context context, final byte deviceSettingNumber, final byte deviceSettingType, final byte deviceSettingFeature, final byte deviceSettingSensibility, final String deviceSettingPlace) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("deviceSettingResponse", true);
		// Under the same key names, this response stores bytes where the request stored ints for
		// number, feature and sensibility. Broadcast receivers must use getByteExtra for these
		// four fields.
		mI.putExtra("deviceSettingNumber", deviceSettingNumber);
		mI.putExtra("deviceSettingType", deviceSettingType);
		mI.putExtra("deviceSettingFeature", deviceSettingFeature);
		mI.putExtra("deviceSettingSensibility", deviceSettingSensibility);
		mI.putExtra("deviceSettingPlace", deviceSettingPlace);
		context.sendBroadcast(mI);
	}
	
	/*
	 * 设备设置_止
	 */
	
	//AP 发送广播
	public static void sendBroadcastForDeviceSettingAP(final Context context, DeviceInforBean DeviceInforBean){
		Intent mI = newBroadcastIntent(context);
		// The string deviceSettingClientSet appears here as an extra key, not an action. It
		// matches the action name used by doDeviceSetting, but the two are read in different
		// places.
		mI.putExtra("deviceSettingClientSet", true);
		// DeviceInforBean must be Parcelable or Serializable for this overload to compile.
		mI.putExtra("deviceSettingBean", DeviceInforBean);
		context.sendBroadcast(mI);
	}
	
	//AP 向界面回传设备设置的响应
	public static void sendBroadcastForDeviceSettingResponseAP(final Context context, DeviceInforBean DeviceInforBean) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("deviceSettingResponse", true);
		// This uses the same deviceSettingResponse flag as the Bluetooth response, but puts the
		// data under deviceSettingResponseBean. A receiver checks which payload key is present to
		// choose between them.
		mI.putExtra("deviceSettingResponseBean", DeviceInforBean);
		context.sendBroadcast(mI);
	}
	/*
	 * 导灯_起
	 */
	public static void doLightUpMachine(final Context context, final int lightMachineID) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("lightMachineClientSet");
		// The ID is an int, echoed back under the same key in the response.
		mI.putExtra("lightMachineID", lightMachineID);
		context.startService(mI);
	}
	//向界面回传导灯的响应
	public static void sendBroadcastForLightMachineResponse(final Context context, final int lightMachineID) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("lightMachineResponse", true);
		// The response reuses lightMachineID, so the UI can match it against the request.
		mI.putExtra("lightMachineID", lightMachineID);
		context.sendBroadcast(mI);
	}
	/*
	 * 导灯_止
	 */
	
	/*
	 * 读ID_起
	 */
	public static void doReadID(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Reading an ID needs no argument; the service receives only the action.
		mI.setAction("readMachineClientSet");
		context.startService(mI);
	}
	//向界面回传读ID的响应
	public static void sendBroadcastForReadMachineResponse(final Context context, final int readMachineNewID, final int readMachineNewType) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("readMachineResponse", true);
		// The read ID and type come back as two int extras.
		mI.putExtra("readMachineNewID", readMachineNewID);
		mI.putExtra("readMachineNewType", readMachineNewType);
		context.sendBroadcast(mI);
	}
	/*
	 * 读ID_止
	 */
	
	/*
	 * 写ID_起
	 */
	public static void doWriteID(final Context context, final int writeMachineOldID, final int writeMachineNewID) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("writeMachineClientSet");
		// Both the old and the new ID are sent so the service knows which device to change and to
		// what.
		mI.putExtra("writeMachineOldID", writeMachineOldID);
		mI.putExtra("writeMachineNewID", writeMachineNewID);
		context.startService(mI);
	}
	//向界面回传设置 ID 的响应
	public static void sendBroadcastForWriteMachineResponse(final Context context, final int writeMachineNewID, final int writeMachineNewType) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("writeMachineResponse", true);
		// The response reports the new ID and type under write-specific keys, separate from the
		// read keys.
		mI.putExtra("writeMachineNewID", writeMachineNewID);
		mI.putExtra("writeMachineNewType", writeMachineNewType);
		context.sendBroadcast(mI);
	}
	/*
	 * 写ID_止
	 */
	
	/*
	 * 时钟设置_起
	 */
	public static void doClockSetting(final Context context, final int[] clockSettingTime) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("clockSettingClientSet");
		// The clock values travel as an int[] and are read with getIntArrayExtra. The array's
		// length is not checked here.
		mI.putExtra("clockSettingTime", clockSettingTime);
		context.startService(mI);
	}
	//向界面回传时钟设置的响应
	public static void sendBroadcastForClockSettingResponse(final Context context) {
		Intent mI = newBroadcastIntent(context);
		// Flag-only acknowledgement of the clock setting.
		mI.putExtra("clockSettingResponse", true);
		context.sendBroadcast(mI);
	}
	/*
	 * 时钟设置_止
	 */
	
	/*
	 * 工程设置_起
	 */
	public static void doCheckProjectParams(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Action-only request for the current project parameters.
		mI.setAction("projectSettingCheckParams");
		context.startService(mI);
	}
		
	public static void doProjectSetting(final Context context, final String projectSettingName, final String projectSettingAddress) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("projectSettingClientSet");
		// The name and address are Strings under the same keys the response uses.
		mI.putExtra("projectSettingName", projectSettingName);
		mI.putExtra("projectSettingAddress", projectSettingAddress);
		context.startService(mI);
	}
		
	//向界面回传工程设置的响应
	public static void sendBroadcastForProjectSettingResponse(final Context context, final String projectSettingName, final String projectSettingAddress) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("projectSettingResponse", true);
		// The response echoes the project strings under the request's keys.
		mI.putExtra("projectSettingName", projectSettingName);
		mI.putExtra("projectSettingAddress", projectSettingAddress);
		context.sendBroadcast(mI);
	}	
	/*
	 * 工程设置_止
	 */		
	
	/*
	 * AP WiFi设置
	 */
	public static void sendBroadcastForAPSetingResponse(final Context context, String apSSID, String apPassword) {
		Intent mI = newBroadcastIntent(context);
		// The apWifi flag marks the broadcast; the SSID and password follow as Strings.
		mI.putExtra("apWifi", true);
		mI.putExtra("apSsidStr", apSSID);
		mI.putExtra("apPasswordStr", apPassword);
		context.sendBroadcast(mI);
	}
	
	/*
	 * 删除人员设置_起
	 */
	public static void doCheckDelParams(final Context context, final int delSettingDelIndex) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("delSettingCheckParams");
		// The index is an int under the key shared with doDelSetting and the response.
		mI.putExtra("delSettingDelIndex", delSettingDelIndex);
		context.startService(mI);
	}
	
	public static void doDelSetting(final Context context, final int delSettingDelIndex, final String delSettingContactor1) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("delSettingClientSet");
		// The index and the contact string travel together under the same keys the response uses.
		mI.putExtra("delSettingDelIndex", delSettingDelIndex);
		mI.putExtra("delSettingContactor1", delSettingContactor1);
		context.startService(mI);
	}
			
	//向界面回传删除人员设置的响应
	public static void sendBroadcastForDelSettingResponse(final Context context, final int delSettingDelIndex, final String delSettingContactor1) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("delSettingResponse", true);
		// The response carries the same two keys and types as the request.
		mI.putExtra("delSettingDelIndex", delSettingDelIndex);
		mI.putExtra("delSettingContactor1", delSettingContactor1);
		context.sendBroadcast(mI);
	}
	/*
	 * 删除人员设置_止
	 */
				
	/*
	 * 网络设置(设置域名与端口）_起
	 */
	public static void doCheckNetParams(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Action-only request for the current network parameters.
		mI.setAction("netSettingCheckParams");
		context.startService(mI);
	}
		
	public static void doNetSetting(final Context context, final String netSettingDomain, final String netSettingPort) {
		Intent mI = new Intent(context,TaskService.class);
		mI.setAction("netSettingClientSet");
		mI.putExtra("netSettingDomain", netSettingDomain);
		// The port is passed as a String, not an int, so it must be read with getStringExtra.
		mI.putExtra("netSettingPort", netSettingPort);
		context.startService(mI);
	}
			
	//向界面回传网络设置的响应
	public static void sendBroadcastForNetSettingResponse(final Context context, final String netSettingDomain, final String netSettingPort) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("netSettingResponse", true);
		mI.putExtra("netSettingDomain", netSettingDomain);
		// The response returns the domain and port as Strings, like the request.
		mI.putExtra("netSettingPort", netSettingPort);
		context.sendBroadcast(mI);
	}
	/*
	 * 网络设置(设置域名与端口）_止
	 */
	
	/*
	 * 检查空码_起
	 */
	public static void doCheckEmptyCode(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Action-only request; the empty-code results come back in a separate broadcast.
		mI.setAction("checkEmptyCode");
		context.startService(mI);
	}
		
	//向界面回传检查空码的所有信息
	public static void sendBroadcastForEmptyCodeQueryingResponse(final Context context, final int checkEmptyCodeTotal, final int[] checkEmptyCodeArray) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("emptyCodeQueryingResponse", true);
		// The total and the array are sent separately; nothing here checks that the total equals
		// the array's length.
		mI.putExtra("checkEmptyCodeTotal", checkEmptyCodeTotal);
		// The codes travel as an int[] and are read with getIntArrayExtra.
		mI.putExtra("checkEmptyCodeArray", checkEmptyCodeArray);
		context.sendBroadcast(mI);
	}
	/*
	 * 检查空码_止
	 */
	
	/*
	 * 检查子机类型_起
	 */
	public static void doCheckSubMachineType(final Context context) {
		Intent mI = new Intent(context,TaskService.class);
		// Action-only request for the sub-machine type.
		mI.setAction("checkSubMachineType");
		context.startService(mI);
	}
		
	public static void sendBroadcastForSubMachineTypeQueryingResponse(final Context context, final String mechineType) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("subMachineTypeQueryingResponse", true);
		// The type is returned as a String name rather than a numeric code.
		mI.putExtra("checkSubMachineTypeName", mechineType);
		context.sendBroadcast(mI);
	}
	/*
	 * 检查子机类型_止
	 */
	
	/*
	 * 向蓝牙发送命令_起
	 */
	
	//----设备状态
	public static void doCheckDeviceStatus(final Context context, final int src) {
		Intent intent = new Intent(context, TaskService.class);
		intent.setAction("checkDeviceStatus");
		// Status, battery, signal and wireless status requests all put the device number under
		// btWelcomeDeviceNumber. Each service action reads that same key.
		intent.putExtra("btWelcomeDeviceNumber", src);
		context.startService(intent);
	}
			
	public static void sendBroadcastForDeviceStatusQueryingResponse(final Context context, final byte status) {
		Intent mI = newBroadcastIntent(context);
		mI.putExtra("checkDeviceStatusResponse", true);
		// The status is a byte, so it has to be read with getByteExtra.
		mI.putExtra("btWelcomeDeviceStatus", status);
		context.sendBroadcast(mI);
	}
	
	//----电量
		public static void doCheckDeviceBattery(final Context context, final int src) {
			Intent intent = new Intent(context, TaskService.class);
			intent.setAction("checkDeviceBattery");
			// Battery requests reuse btWelcomeDeviceNumber for the device number.
			intent.putExtra("btWelcomeDeviceNumber", src);
			context.startService(intent);
		}
				
		public static void sendBroadcastForDeviceBatteryQueryingResponse(final Context context, final int number, final int battery) {
			Intent mI = newBroadcastIntent(context);
			mI.putExtra("checkDeviceBatteryResponse", true);
			// Unlike the status response, this one echoes the device number. The UI can then match
			// the battery value to the device it asked about.
			mI.putExtra("btWelcomeDeviceNumber", number);
			mI.putExtra("btWelcomeDeviceBattery", battery);
			context.sendBroadcast(mI);
		}
	
	//----信号
		public static void doCheckDeviceSignal(final Context context, final int src) {
			Intent intent = new Intent(context, TaskService.class);
			intent.setAction("checkDeviceSignal");
			// Signal requests reuse the same device-number key.
			intent.putExtra("btWelcomeDeviceNumber", src);
			context.startService(intent);
		}
				
		public static void sendBroadcastForDeviceSignalQueryingResponse(final Context context, final int number, final int signal) {
			Intent mI = newBroadcastIntent(context);
			mI.putExtra("checkDeviceSignalResponse", true);
			// Echoes the device number with the signal value, as the battery response does.
			mI.putExtra("btWelcomeDeviceNumber", number);
			mI.putExtra("btWelcomeDeviceSignal", signal);
			context.sendBroadcast(mI);
		}
		
	//----WirelessDevice状态
		public static void doCheckWirelessDeviceStatus(final Context context, final int src) {
			Intent intent = new Intent(context, TaskService.class);
			intent.setAction("checkWirelessDeviceStatus");
			// Wireless status requests also reuse the shared device-number key.
			intent.putExtra("btWelcomeDeviceNumber", src);
			context.startService(intent);
		}
				
		public static void sendBroadcastForWirelessDeviceStatusQueryingResponse(final Context context, final byte status) {
			Intent mI = newBroadcastIntent(context);
			mI.putExtra("checkWirelessDeviceStatusResponse", true);
			// Wired and wireless status responses both store the status under
			// btWelcomeDeviceStatus. Only the marker key tells them apart.
			mI.putExtra("btWelcomeDeviceStatus", status);
			context.sendBroadcast(mI);
		}
		
		public static void sendBroadcastForWirelessDeviceListResponse(final Context context, final int[] array, final int index) {
			Intent mI = newBroadcastIntent(context);
			mI.putExtra("apWirelessDeviceResponse", true);
			// Despite "ByteArr" in the key, the value is an int[] and must be read with
			// getIntArrayExtra.
			mI.putExtra("apWirelessDeviceByteArr", array);
			// The count is an int under its own key and is not checked against the array length.
			mI.putExtra("apWirelessDeviceCount", index);
			context.sendBroadcast(mI);
		}
	
	/*
	 * 向蓝牙发送命令_止
	 */

	/***
	 *  蓝牙响应数据解析失败
	 *  commandResult 失败信息
	 * ***/
	public static void sendBroadcastForParsingWrong(final Context context, final String commandResult) {
		Intent mI = newBroadcastIntent(context);
		// The failure text is both the payload and the marker, under parseFailure.
		mI.putExtra("parseFailure", commandResult);
		context.sendBroadcast(mI);
	}
	
	//---------------------------//
	/*
	 * 空实现的方法_起
	 */
	
	public static void sendBroadcastForHardwareResponse(final Context context, final String msmResult) {
	}
	
	public static void sendBroadcastForSendingSuccess(final Context context, final String commandResult) {
	}
	
	/*
	 * 空实现的方法_止
	 */
	//---------------------------//

}
