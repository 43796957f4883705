/*
 * Turns action-string intents into calls on the Bluetooth, WiFi, DMApkInstallReceiver and push
 * singletons, and into Bluetooth commands through BTSendControl. onHandleIntent compares the
 * action against a chain of string literals, reads that action's extras and forwards them
 * unchanged. Missing int and byte extras default to -1 and booleans to false, and an action that
 * matches no branch is ignored. The service shares one flag, mStoped, with mBTConnectRunnable:
 * startBTConnection connects once and then starts a chain that keeps reconnecting until onDestroy
 * sets the flag. onDestroy also unregisters all three listening receivers.
 */
package com.cyvolia.xnpa.services.taskservice;

import android.content.Intent;

import com.cyvolia.xnpa.components.common.PersistentIntentService;
import com.cyvolia.xnpa.services.appupdate.DMApkInstallReceiver;
import com.cyvolia.xnpa.services.connection.bt.BTConnectHelper;
import com.cyvolia.xnpa.services.connection.bt.BTConnectHelperDelgateImpl;
import com.cyvolia.xnpa.services.connection.web.WiFiConnectHelper;
import com.cyvolia.xnpa.services.connection.web.WiFiConnectHelperDelegateImpl;
import com.cyvolia.xnpa.services.interaction.bt.send.BTSendControl;
import com.cyvolia.xnpa.services.monitoring.bt.BTListenReceiver;
import com.cyvolia.xnpa.services.monitoring.bt.BTListenReceiverDelegateImpl;
import com.cyvolia.xnpa.services.monitoring.web.WiFiListenReceiver;
import com.cyvolia.xnpa.services.monitoring.web.WiFiListenReceiverDelegateImpl;
import com.cyvolia.xnpa.services.pushinfo.PushControl;

/**
 * Extends PersistentIntentService, which supplies the postDelayed method used to schedule the
 * reconnect chain.
 */
public class TaskService extends PersistentIntentService {

    /**
     * Delay handed to postDelayed both for the first scheduling in startBTConnection and for every
     * repost inside mBTConnectRunnable.
     */
    private final long BT_CONNECT_TASK_DELAY = 1000L;

    // 该标志位用于通知BT_CONNECT_TASK任务，服务已经销毁，无需再延时重复了
    private boolean mStoped = false;

    /**
     * Passes the fixed name "TaskService" to the base constructor; the system creates services
     * through this no-argument constructor.
     */
    public TaskService() {
        super("TaskService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every comparison below puts the literal first, so a null action matches no branch and
        // the method returns without doing anything.
        String action = intent.getAction();

        // 注册系统蓝牙操作监听服务
        if ("registerBTListener".equals(action)) {
            // The service itself is the Context the receiver is registered with, and onDestroy
            // unregisters it with this same Context.
            BTListenReceiver.getInstance().register(this);
        }
        // 注销系统蓝牙操作监听
        else if ("unregisterBTListener".equals(action)) {
            BTListenReceiver.getInstance().unregister(this);
        }
        // 注册蓝牙连接代理
        else if ("registerBTDelegate".equals(action)) {
            // A fresh delegate pair is built on each registerBTDelegate intent: the connect
            // delegate wraps this service, and the listen delegate wraps that same connect
            // delegate, so the helper and the receiver route to one shared delegate instance.
            BTConnectHelperDelgateImpl delegateProxy = new BTConnectHelperDelgateImpl(this);
            BTListenReceiverDelegateImpl listenDelegateProxy = new BTListenReceiverDelegateImpl(delegateProxy);
            // 将该代理同时注入Activity<->BTConnect通信Helper
            // 将该代理同时注入系统蓝牙操作监听Receiver
            BTConnectHelper.getInstance().setDelegate(delegateProxy);
            BTListenReceiver.getInstance().setDelegate(listenDelegateProxy);
        }
        // 启动蓝牙连接服务
        else if ("startBTConnection".equals(action)) {
            // Connects once right away rather than waiting for the first delay to pass.
            BTConnectHelper.getInstance().connect(this);
            // The first repeat runs one BT_CONNECT_TASK_DELAY after the immediate connect; from
            // then on the runnable reposts itself until mStoped is true.
            postDelayed(mBTConnectRunnable, BT_CONNECT_TASK_DELAY);
        }
        // 标记登录连接完成
        else if ("markConnectionFinished".equals(action)) {
            // A missing extra reads as false, so the connection is marked unfinished unless the
            // sender sets markConnectionFinishedResult to true.
            boolean isFinish = intent.getBooleanExtra("markConnectionFinishedResult", false);
            BTConnectHelper.getInstance().markConnectionFinished(this, isFinish);
        }
        // 标记登录注销
        else if ("markConnectionDestoryed".equals(action)) {
            BTConnectHelper.getInstance().markConnectionDestoryed(this);
        }
        //=================================================================================================
        // 注册WiFi操作监听服务
        else if ("registerWiFiListener".equals(action)) {
            // Same Context pairing as the Bluetooth receiver: onDestroy unregisters this receiver
            // with this service.
            WiFiListenReceiver.getInstance().register(this);
        }
        // 注销WiFi操作监听
        else if ("unregisterWiFiListener".equals(action)) {
            WiFiListenReceiver.getInstance().unregister(this);
        }
        // 注册WiFi连接代理
        else if ("registerWIFIDelegate".equals(action)) {
            // Same wiring as the Bluetooth branch: the WiFi helper gets the delegate that wraps
            // this service, and the WiFi receiver gets a wrapper around that same delegate.
            WiFiConnectHelperDelegateImpl delegateProxy = new WiFiConnectHelperDelegateImpl(this);
            WiFiListenReceiverDelegateImpl listenDelegateProxy = new WiFiListenReceiverDelegateImpl(delegateProxy);
            // 将该代理同时注入Activity<->WiFiConnect通信Helper
            // 将该代理同时注入系统WiFi操作监听Receiver
            WiFiConnectHelper.getInstance().setDelegate(delegateProxy);
            WiFiListenReceiver.getInstance().setDelegate(listenDelegateProxy);
        }
        // 启动WiFi扫描
        else if ("startWiFiScan".equals(action)) {
            WiFiConnectHelper.getInstance().startScan(this);
        }
        //=================================================================================================
        // 注册安装操作监听服务
        else if ("registerDMListener".equals(action)) {
            // Registered with this service as Context; onDestroy unregisters it whether or not
            // this branch ever ran.
            DMApkInstallReceiver.getInstance().register(this);
        }
        // 注销安装操作监听
        else if ("unregisterDMListener".equals(action)) {
            DMApkInstallReceiver.getInstance().unregister(this);
        }
        //=================================================================================================
        // 初始化推送模块
        else if ("initPUSHModule".equals(action)) {
            // Defaults to false when the sender leaves out initPUSHModuleDebugParam.
            boolean isDebug = intent.getBooleanExtra("initPUSHModuleDebugParam", false);
            // Passes the application Context rather than the service, and the application Context
            // stays valid after this service is destroyed.
            PushControl.init(getApplicationContext(), isDebug);
        }
        //=================================================================================================
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        //BT_SEND_CONTROL任务：发送蓝牙指令
        //=================================================================================================

        //发送读取消防检查记录指令
        else if ("checkFireAlarmRecord".equals(action)) {
            // Both numbers default to -1 when absent and are passed on as they are, with no range
            // check in this class.
            BTSendControl.doCheckFireAlarmRecord(
                    this,
                    intent.getIntExtra("checkFireAlarmNumber", -1),
                    intent.getIntExtra("checkFireAlarmReadCount", -1)
            );
        }
        //=================================================================================================

        //发送读取历史记录指令
        else if ("checkHistoryRecord".equals(action)) {
            // Same shape as the fire-alarm record query: a start number and a read count, each -1
            // when absent.
            BTSendControl.doCheckHistoryRecord(
                    this,
                    intent.getIntExtra("checkHistoryNumber", -1),
                    intent.getIntExtra("checkHistoryReadCount", -1)
            );
        }
        //=================================================================================================

        //发送开始录码
        else if ("startRegWireMachine".equals(action)) {
            BTSendControl.doStartRegWireMachine(this);
        }
        //=================================================================================================

        //发送确定录码
        else if ("confirmFinishRegWireMachine".equals(action)) {
            BTSendControl.doConfirmFinishRegWireMachine(this);
        }
        //=================================================================================================

        //发送录码和删码指令
        else if ("startRegWirelessMachine".equals(action)) {
            BTSendControl.doStartRegWirelessMachine(this);
        }
        //=================================================================================================

        //发送录码和删码指令
        else if ("startDeleteWirelessMachine".equals(action)) {
            BTSendControl.doStartDeleteWirelessMachine(this);
        }
        //=================================================================================================

        //发送录码和删码指令
        else if ("confirmFinishRegWirelessMachine".equals(action)) {
            BTSendControl.doConfirmFinishRegWirelessMachine(this);
        }
        //=================================================================================================

        //发送录码和删码指令
        else if ("endRegDeleteWirelessMachine".equals(action)) {
            BTSendControl.doEndRegDeleteWirelessMachine(this);
        }
        //=================================================================================================

        //发送密码设置指令
        else if ("passwordSettingClientSet".equals(action)) {
            // The level defaults to -1, and getByteArrayExtra gives null for a missing content
            // extra; that null is passed to doPasswordSetting unchanged.
            BTSendControl.doPasswordSetting(
                    this,
                    intent.getByteExtra("passwordSettingLevel", (byte) -1),
                    intent.getByteArrayExtra("passwordSettingContent")
            );
        }
        //=================================================================================================

        //发送系统设置查看指令
        else if ("systemSettingCheckParams".equals(action)) {
            BTSendControl.doSystemSettingCheckParams(this);
        }
        //=================================================================================================

        //发送系统设置指令
        else if ("systemSettingClientSet".equals(action)) {
            // The extra keys differ from the local names: systemSettingNumber feeds panicCode and
            // systemSettingCount feeds contactorHootNumber.
            int panicCode = intent.getIntExtra("systemSettingNumber", -1);
            int contactorHootNumber = intent.getIntExtra("systemSettingCount", -1);
            byte gateRelay1 = intent.getByteExtra("systemSettingRelay1", (byte) -1);
            byte gateRelay2 = intent.getByteExtra("systemSettingRelay2", (byte) -1);
            //将开和合二合为一
            byte gateLevel = (byte) (gateRelay2 | gateRelay1 << 3);
            BTSendControl.doSystemSetting(this, panicCode, contactorHootNumber, gateLevel);
        }
        //=================================================================================================

        //发送配置信息查询指令
        else if ("deviceSettingCheckParams".equals(action)) {
            BTSendControl.doDeviceSettingCheckParams(this, intent.getIntExtra("deviceSettingNumber", -1));
        }
        //=================================================================================================

        //发送配置信息设置指令
        else if ("deviceSettingClientSet".equals(action)) {
            int deviceNumber = intent.getIntExtra("deviceSettingNumber", -1);
            byte deviceType = intent.getByteExtra("deviceSettingType", (byte) -1);
            int deviceFeature = intent.getIntExtra("deviceSettingFeature", -1);
            int deviceSensibility = intent.getIntExtra("deviceSettingSensibility", -1);
            // getStringExtra gives null for a missing place, and that null goes to doDeviceSetting
            // unchanged.
            String devicePlace = intent.getStringExtra("deviceSettingPlace");
            BTSendControl.doDeviceSetting(this, deviceNumber, deviceType, deviceFeature, deviceSensibility, devicePlace);
        }
        //=================================================================================================

        //设备验机操作
        else if ("lightMachineClientSet".equals(action)) {
            BTSendControl.doLightMachine(this, intent.getIntExtra("lightMachineID", -1));
        }
        //=================================================================================================

        //读取设备机主号
        else if ("readMachineClientSet".equals(action)) {
            BTSendControl.doReadMachineID(this);
        }
        //=================================================================================================

        //修改设备机主号
        else if ("writeMachineClientSet".equals(action)) {
            BTSendControl.doWriteMachineID(
                    this,
                    intent.getIntExtra("writeMachineOldID", -1),
                    intent.getIntExtra("writeMachineNewID", -1)
            );
        }
        //=================================================================================================

        //发送时钟设置指令
        else if ("clockSettingClientSet".equals(action)) {
            // getIntArrayExtra gives null when clockSettingTime is absent, and that null is passed
            // on unchanged.
            BTSendControl.doClockSetting(this, intent.getIntArrayExtra("clockSettingTime"));
        }
        //=================================================================================================

        //发送工程设置信息查询指令
        else if ("projectSettingCheckParams".equals(action)) {
            BTSendControl.doProjectSettingCheckParams(this);
        }
        //=================================================================================================

        //发送工程设置信息设置指令
        else if ("projectSettingClientSet".equals(action)) {
            // Name and address are each null when the sender leaves them out.
            BTSendControl.doProjectSetting(
                    this,
                    intent.getStringExtra("projectSettingName"),
                    intent.getStringExtra("projectSettingAddress")
            );
        }
        //=================================================================================================

        //发送删除设置信息查询指令
        else if ("delSettingCheckParams".equals(action)) {
            BTSendControl.doDelSettingCheckParams(this, intent.getIntExtra("delSettingDelIndex", -1));
        }
        //=================================================================================================

        //发送删除设置信息设置指令
        else if ("delSettingClientSet".equals(action)) {
            // Reads the index from the same delSettingDelIndex key that the delete-settings query
            // uses.
            BTSendControl.doDelSetting(
                    this,
                    intent.getIntExtra("delSettingDelIndex", -1),
                    intent.getStringExtra("delSettingContactor1")
            );
        }
        //=================================================================================================

        //发送网络设置查询指令
        else if ("netSettingCheckParams".equals(action)) {
            BTSendControl.doNetSettingCheckParams(this);
        }
        //=================================================================================================

        //发送网络信息设置指令
        else if ("netSettingClientSet".equals(action)) {
            // The port is read as a String extra, so a sender that stores it as an int gets null
            // here.
            BTSendControl.doNetSetting(
                    this,
                    intent.getStringExtra("netSettingDomain"),
                    intent.getStringExtra("netSettingPort")
            );
        }
        //=================================================================================================

        //空码自动检测信息
        else if ("checkEmptyCode".equals(action)) {
            BTSendControl.doCheckEmptyCode(this);
        }
        //=================================================================================================

        //查询分机类型信息
        else if ("checkSubMachineType".equals(action)) {
            BTSendControl.doCheckSubMachineType(this);
        }
        //=================================================================================================

        //查询有线设备工作状态
        else if ("checkDeviceStatus".equals(action)) {
            // The four device queries from here on all read the device number from the same extra
            // key, btWelcomeDeviceNumber.
            BTSendControl.doCheckDeviceStatus(this, intent.getIntExtra("btWelcomeDeviceNumber", -1));
        }
        //=================================================================================================

        //查询有线设备电量信息
        else if ("checkDeviceBattery".equals(action)) {
            BTSendControl.doCheckDeviceBattery(this, intent.getIntExtra("btWelcomeDeviceNumber", -1));
        }
        //=================================================================================================

        //查询有线设备信号信息
        else if ("checkDeviceSignal".equals(action)) {
            BTSendControl.doCheckDeviceSignal(this, intent.getIntExtra("btWelcomeDeviceNumber", -1));
        }
        //=================================================================================================

        //查询无线设备工作状态
        else if ("checkWirelessDeviceStatus".equals(action)) {
            BTSendControl.doCheckWirelessDeviceStatus(this, intent.getIntExtra("btWelcomeDeviceNumber", -1));
        }
        //=================================================================================================

    }

    /**
     * The flag is set before anything else, so mBTConnectRunnable does not repost itself the next
     * time it runs. Receivers are unregistered even if their register intent never arrived, and
     * super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        // 标志服务已经销毁，使得周期任务不再重复
        mStoped = true;
        // Receiver断开注册
        BTListenReceiver.getInstance().unregister(this);
        WiFiListenReceiver.getInstance().unregister(this);
        DMApkInstallReceiver.getInstance().unregister(this);

        super.onDestroy();
    }

    /**
     * BT_CONNECT_TASK任务：周期性执行蓝牙连接
     */
    private Runnable mBTConnectRunnable = new Runnable() {
        // Connects first and checks the flag afterwards, so a run that fires after onDestroy still
        // makes one connect call but schedules no further run.
        public void run() {
            // 执行一次连接
            BTConnectHelper.getInstance().connect(TaskService.this);
            // 如果尚未销毁，则延时时间片
            if (!mStoped) {
                postDelayed(mBTConnectRunnable, BT_CONNECT_TASK_DELAY);
            }
        }
    };

}
