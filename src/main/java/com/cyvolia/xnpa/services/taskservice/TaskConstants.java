/*
 * Collects the fixed string names used across the task service package: request and response
 * names, event names, and the keys for the values that travel with them. The class has no methods
 * and no state, and every field is a public static final String. The Java compiler therefore
 * copies each literal into every class that reads it, so a changed value only reaches those
 * callers once they are recompiled. Where a trailing comment follows a name, it records the kind
 * of value that goes with it, such as a String, an int or a byte array.
 */
package com.cyvolia.xnpa.services.taskservice;

/**
 * Nothing here is created or changed at run time, so the class brings no threading or lifetime
 * rules with it.
 */
public class TaskConstants {

    /**
     * String comparison is case-sensitive, so code matching this name must use "TaskService"
     * exactly as written here, with its capital T and S.
     */
    public final static String TASK_SERVICE_NAME = "TaskService";

    /**
     * public
     */
    public final static String TASK_COMMON_JUMP_TO_GATE_DEVICE = "jumpToGateDevice";
    public final static String TASK_COMMON_JUMP_TO_NB_LOCATION = "jumpToNbLocation";
    public final static String TASK_COMMON_JUMP_TO_WEB_WELCOME = "jumpToWebWelcome";

    public final static String TASK_COMMON_NEW_MAIL_ARRIVED = "newMailArrived";
    public final static String TASK_COMMON_NEW_SHARE_ARRIVED = "newShareArrived";

    /**
     * The value starts with the same "newMailArrived" text as the name above it, so a prefix test
     * such as startsWith would match both names, while equals tells them apart.
     */
    public final static String TASK_COMMON_NEW_MAIL_TYPE = "newMailArrivedType";

    public final static String TASK_COMMON_ERROR_TOKEN_WRONG = "webAPItokenWrong";         // no param
    public final static String TASK_COMMON_SEND_FAILURE = "sendFailure";                  // no param
    public final static String TASK_COMMON_SEND_SUCCESS = "sendSuccess";                  // no param
    public final static String TASK_COMMON_RECEIVE_EMPTY = "receiveEmpty";               // no param
    /**
     * "emptyParam" and "emptyParams" differ only by a final s, and their trailing comments say
     * only the second carries a String, so a handler must check each one with an exact match.
     */
    public final static String TASK_COMMON_ERROR_EMPTY_PARAM = "emptyParam";              // no param
    public final static String TASK_COMMON_NETWORK_ERROR = "networkError";                // no param
    public final static String TASK_COMMON_ERROR_EMPTY_PARAMS = "emptyParams";            // String param
    /**
     * The value is "parseFailure", not the wording of the field name, so a text search for the
     * value has to use this literal.
     */
    public final static String TASK_COMMON_ERROR_PARSE_RESPONSE = "parseFailure";         // String param

    public final static String TASK_COMMON_BT_ERROR = "btError";                          // no param
    public final static String TASK_COMMON_WIFI_CONNECT_FAILURE = "wifiConnectFailure";   // no param
    public final static String TASK_COMMON_WIFI_CONNECT_SUCCESS = "wifiConnectSuccess";   // no param
    /**
     * The trailing comment says this name comes with a byte array.
     */
    public final static String TASK_COMMON_HARDWARE_RESPONSE = "hardwareResponse";        // byteArrParam
    public final static String TASK_COMMON_LOCAL_APK_AVALIABLE = "localApkAvaliable";


    /**
     * main publics, intent's filter appended
     */
    public final static String TASK_REGISTER_BT_DELEGATE = "registerBTDelegate";
    /**
     * The register and unregister values differ only by the "un" prefix, so a contains or endsWith
     * test on "registerBTListener" would also match "unregisterBTListener".
     */
    public final static String TASK_REGISTER_BT_LISTENER = "registerBTListener";
    public final static String TASK_UNREGISTER_BT_LISTENER = "unregisterBTListener";

    /**
     * The field is named TASK_ACIVITY_BT_CONNECTED while its two neighbours use TASK_ACTIVITY_, so
     * callers must use this exact field name; all three values begin with "activityBT".
     */
    public final static String TASK_ACIVITY_BT_CONNECTED = "activityBTConnected";        // no param
    public final static String TASK_ACTIVITY_BT_DISCONNECTED = "activityBTDisconnected";  // no param
    public final static String TASK_ACTIVITY_BT_START_CONNECT = "activityBTStartConnect";  // no param


    public final static String TASK_REGISTER_WIFI_DELEGATE = "registerWIFIDelegate";

    public final static String TASK_ACTIVITY_WIFI_SCAN_RESULT = "activityWiFiScanResult";


    /**
     * hardware controller
     */
    public final static String TASK_REGISTER_DM_LISTENER = "registerDMListener";
    public final static String TASK_UNREGISTER_DM_LISTENER = "unregisterDMListener";

    /**
     * According to the trailing comments, the device number comes as a String, while the status,
     * signal and battery values that follow come as ints.
     */
    public final static String TASK_BT_WELCOME_DEVICE_NUMBER = "btWelcomeDeviceNumber";      // String param
    public final static String TASK_BT_WELCOME_DEVICE_STATUS = "btWelcomeDeviceStatus";      // int param
    public final static String TASK_BT_WELCOME_DEVICE_SIGNAL = "btWelcomeDeviceSignal";      // int param
    public final static String TASK_BT_WELCOME_DEVICE_BATTERY = "btWelcomeDeviceBattery";     // int param

    /**
     * Each check request here is marked as sending a byte array; of the three responses, the
     * status response carries no value and the signal and battery responses carry an int.
     */
    public final static String TASK_CHECK_DEVICE_STATUS = "checkDeviceStatus";                      // byteArrParam
    public final static String TASK_CHECK_DEVICE_STATUS_RESPONSE = "checkDeviceStatusResponse";     // no param
    public final static String TASK_CHECK_DEVICE_SIGNAL = "checkDeviceSignal";                      // byteArrParam
    public final static String TASK_CHECK_DEVICE_SIGNAL_RESPONSE = "checkDeviceSignalResponse";     // intParam
    public final static String TASK_CHECK_DEVICE_BATTERY = "checkDeviceBattery";                    // byteArrParam
    public final static String TASK_CHECK_DEVICE_BATTERY_RESPONSE = "checkDeviceBatteryResponse";   // intParam

    /**
     * The request value ends in "ClientSet" but its response ends in "Response" without it, so
     * "lightMachineClientSet" pairs with "lightMachineResponse". The read, write, clock, delete,
     * device, net, password, project and system groups below follow the same pattern.
     */
    public final static String TASK_LIGHT_MACHINE = "lightMachineClientSet";                      // byteArrParam
    public final static String TASK_LIGHT_MACHINE_RESPONSE = "lightMachineResponse";     // no param
    public final static String TASK_LIGHT_MACHINE_ID = "lightMachineID";                    // stringParam

    public final static String TASK_READ_MACHINE = "readMachineClientSet";                      // byteArrParam
    public final static String TASK_READ_MACHINE_RESPONSE = "readMachineResponse";     // no param
    /**
     * The field name has no "New" in it, but the value is "readMachineNewID".
     */
    public final static String TASK_READ_MACHINE_ID = "readMachineNewID";                    // stringParam
    public final static String TASK_READ_MACHINE_TYPE = "readMachineNewType";                // intParam

    public final static String TASK_WRITE_MACHINE = "writeMachineClientSet";                      // byteArrParam
    public final static String TASK_WRITE_MACHINE_RESPONSE = "writeMachineResponse";     // no param
    /**
     * A write names both the old and the new ID as Strings and, on the next lines, a new type as
     * an int.
     */
    public final static String TASK_WRITE_MACHINE_OLD_ID = "writeMachineOldID";                    // stringParam
    public final static String TASK_WRITE_MACHINE_NEW_ID = "writeMachineNewID";                    // stringParam
    public final static String TASK_WRITE_MACHINE_NEW_TYPE = "writeMachineNewType";                // intParam

    public final static String TASK_CHECK_WIRELESS_DEVICE_STATUS = "checkWirelessDeviceStatus";                      // byteArrParam
    public final static String TASK_CHECK_WIRELESS_DEVICE_STATUS_RESPONSE = "checkWirelessDeviceStatusResponse";     // no param

    public final static String TASK_START_WIFI_SCAN = "startWiFiScan";

    public final static String TASK_REGISTER_WIFI_LISTENER = "registerWiFiListener";
    public final static String TASK_UNREGISTER_WIFI_LISTENER = "unregisterWiFiListener";
    public final static String TASK_AP_WIFI_SSID = "apSsidStr";                              // String param
    public final static String TASK_AP_WIFI_PASSWORD = "apPasswordStr";                      // String param
    public final static String TASK_AP_WIFI = "apWifi";                                      // String param
    /**
     * The two query requests are marked as byte arrays, the result comes as an int array, and the
     * querying response is marked null, which means it carries no value.
     */
    public final static String TASK_CHECK_EMPTY_CODE = "checkEmptyCode";                            // byteArrParam
    public final static String TASK_CHECK_EMPTY_CODE_TOTAL = "checkEmptyCodeTotal";                  // byteArrParam
    public final static String TASK_CHECK_EMPTY_CODE_ARRAY = "checkEmptyCodeArray";                  // intArray
    public final static String TASK_CHECK_EMPTY_CODE_QUERYING_RESPONSE = "emptyCodeQueryingResponse";                  // null
    public final static String TASK_CHECK_FIRE_ALARM_RECORD = "checkFireAlarmRecord";                  // byteArrayParam
    public final static String TASK_CHECK_FIRE_ALARM_BEAN = "checkFireAlarmBean";                  // fireAlarmBeanParam
    public final static String TASK_CHECK_FIRE_ALARM_READ_COUNT = "checkFireAlarmReadCount";                  // byteArrayParam
    public final static String TASK_CHECK_FIRE_ALARM_NUMBER = "checkFireAlarmNumber";                  // stringArrayParam
    /**
     * This value starts with a capital letter, "FireAlarmQueryingResponse", while the history and
     * sub-machine responses start in lowercase, so it must be matched exactly as written.
     */
    public final static String TASK_CHECK_FIRE_ALARM_QUERYING_RESPONSE = "FireAlarmQueryingResponse";                  // null
    /**
     * The history names mirror the fire alarm ones above: a byte array record and read count, a
     * bean, a string array of numbers and a response with no value.
     */
    public final static String TASK_CHECK_HISTORY_RECORD = "checkHistoryRecord";                  // byteArrayParam
    public final static String TASK_CHECK_HISTORY_BEAN = "checkHistoryBean";                  // HistoryBeanParam
    public final static String TASK_CHECK_HISTORY_READ_COUNT = "checkHistoryReadCount";                  // byteArrayParam
    public final static String TASK_CHECK_HISTORY_NUMBER = "checkHistoryNumber";                  // stringArray
    public final static String TASK_CHECK_HISTORY_QUERYING_RESPONSE = "historyQueryingResponse";                  // null
    public final static String TASK_CHECK_SUB_MACHINE_TYPE = "checkSubMachineType";                  // byteArray
    public final static String TASK_CHECK_SUB_MACHINE_TYPE_NAME = "checkSubMachineTypeName";                  // int array
    public final static String TASK_CHECK_SUB_MACHINE_TYPE_RESPONSE = "subMachineTypeQueryingResponse";                  // null

    /**
     * The wired registration names run start, start response, finish response, info array and
     * confirm, and only the finish step has an info-array name.
     */
    public final static String TASK_START_REG_WIRE_MACHINE = "startRegWireMachine";
    public final static String TASK_START_REG_WIRE_MACHINE_RESPONSE = "startRegWireMachineResponse";
    public final static String TASK_FINISH_REG_WIRE_MACHINE_RESPONSE = "finishRegWireMachineResponse";
    public final static String TASK_FINISH_REG_WIRE_MACHINE_INFO_ARRAY = "finishRegWireMachineInfoArray";
    public final static String TASK_CONFIRM_FINISH_REG_WIRE_MACHINE = "confirmFinishRegWireMachine";

    /**
     * The wireless registration group adds a success response and a separate delete flow. The
     * delete flow has a start, a start response, an end and an end response.
     */
    public final static String TASK_START_REG_WIRELESS_MACHINE = "startRegWirelessMachine";
    public final static String TASK_START_REG_WIRELESS_MACHINE_RESPONSE = "startRegWirelessMachineResponse";
    public final static String TASK_FINISH_REG_WIRELESS_MACHINE_INFO = "finishRegWirelessMachineInfo";
    public final static String TASK_CONFIRM_FINISH_REG_WIRELESS_MACHINE = "confirmFinishRegWirelessMachine";
    public final static String TASK_REG_WIRELESS_MACHINE_SUCCESS_RESPONSE = "regWirelessMachineSuccessResponse";
    public final static String TASK_START_DELETE_WIRELESS_MACHINE = "startDeleteWirelessMachine";
    public final static String TASK_START_DELETE_WIRELESS_MACHINE_RESPONSE = "startDeleteWirelessMachineResponse";
    public final static String TASK_END_REG_DELETE_WIRELESS_MACHINE = "endRegDeleteWirelessMachine";
    public final static String TASK_END_REG_DELETE_WIRELESS_MACHINE_RESPONSE = "endRegDeleteWirelessMachineResponse";

    public final static String TASK_INIT_PUSH_MODULE = "initPUSHModule";
    public final static String TASK_INIT_PUSH_MODULE_DEBUG_PARAM = "initPUSHModuleDebugParam";

    public final static String TASK_START_BT_CONNECTION = "startBTConnection";
    public final static String TASK_MARK_CONNECTION_FINISHED = "markConnectionFinished";
    public final static String TASK_MARK_CONNECTION_DESTORYED = "markConnectionDestoryed";
    public final static String TASK_MARK_CONNECTION_FINISHED_RESULT = "markConnectionFinishedResult";

    /**
     * The AP names cover the connect result code and result, the wireless device response together
     * with its byte array and count, and a logout and a send error.
     */
    public final static String TASK_AP_CONNECT_CODE = "apConnectResultCode";
    public final static String TASK_AP_CONNECT_RESULT = "apConnectResult";
    public final static String TASK_AP_WIRELESS_DEVICE_RESPONSE = "apWirelessDeviceResponse";
    public final static String TASK_AP_WIRELESS_DEVICE_BYTE_ARR = "apWirelessDeviceByteArr";
    public final static String TASK_AP_WIRELESS_DEVICE_COUNT = "apWirelessDeviceCount";
    public final static String TASK_AP_LOGOUT = "apLogout";
    public final static String TASK_AP_SEND_ERROR = "apSendError";

    public final static String TASK_CLOCK_SETTING = "clockSettingClientSet";
    public final static String TASK_CLOCK_SETTING_TIME_PARAM = "clockSettingTime";
    public final static String TASK_CLOCK_SETTING_RESPONSE = "clockSettingResponse";
    /**
     * The delete setting group names an index key, a response, a check-params name and a contactor
     * key.
     */
    public final static String TASK_DEL_SETTING = "delSettingClientSet";
    public final static String TASK_DEL_SETTING_DEL_INDEX = "delSettingDelIndex";
    public final static String TASK_DEL_SETTING_RESPONSE = "delSettingResponse";
    public final static String TASK_DEL_SETTING_CHECK_PARAMS = "delSettingCheckParams";
    /**
     * The value ends in the digit 1, "delSettingContactor1", which the field name does not show.
     */
    public final static String TASK_DEL_SETTING_CONTACTOR_PARAM = "delSettingContactor1";
    public final static String TASK_DEVICE_SETTING = "deviceSettingClientSet";
    public final static String TASK_DEVICE_SETTING_TYPE_PARAM = "deviceSettingType";
    public final static String TASK_DEVICE_SETTING_NUMBER_PARAM = "deviceSettingNumber";
    public final static String TASK_DEVICE_SETTING_FEATURE_PARAM = "deviceSettingFeature";
    public final static String TASK_DEVICE_SETTING_SENSIBILITY_PARAM = "deviceSettingSensibility";
    public final static String TASK_DEVICE_SETTING_PLACE_PARAM = "deviceSettingPlace";
    public final static String TASK_DEVICE_SETTING_RESPONSE = "deviceSettingResponse";
    /**
     * The device setting group has two bean names: one for the response bean and, further down,
     * one plain bean.
     */
    public final static String TASK_DEVICE_SETTING_RESPONSE_BEAN = "deviceSettingResponseBean";
    public final static String TASK_DEVICE_SETTING_CHECK_PARAMS = "deviceSettingCheckParams";
    public final static String TASK_DEVICE_SETTING_BEAN = "deviceSettingBean";
    public final static String TASK_NET_SETTING = "netSettingClientSet";
    public final static String TASK_NET_SETTING_DOMAIN_PARAM = "netSettingDomain";
    public final static String TASK_NET_SETTING_PORT_PARAM = "netSettingPort";
    public final static String TASK_NET_SETTING_RESPONSE = "netSettingResponse";
    public final static String TASK_NET_SETTING_CHECK_PARAMS = "netSettingCheckParams";
    /**
     * Unlike the delete, device, net, project and system groups, the password group has no
     * check-params name; it has only content and level keys and a response.
     */
    public final static String TASK_PASSWORD_SETTING = "passwordSettingClientSet";
    public final static String TASK_PASSWORD_SETTING_CONTENT_PARAM = "passwordSettingContent";
    public final static String TASK_PASSWORD_SETTING_LEVEL_PARAM = "passwordSettingLevel";
    public final static String TASK_PASSWORD_SETTING_RESPONSE = "passwordSettingResponse";
    public final static String TASK_PROJECT_SETTING = "projectSettingClientSet";
    public final static String TASK_PROJECT_SETTING_NAME_PARAM = "projectSettingName";
    public final static String TASK_PROJECT_SETTING_ADDRESS_PARAM = "projectSettingAddress";
    public final static String TASK_PROJECT_SETTING_RESPONSE = "projectSettingResponse";
    public final static String TASK_PROJECT_SETTING_CHECK_PARAMS = "projectSettingCheckParams";
    public final static String TASK_SYSTEM_SETTING = "systemSettingClientSet";
    public final static String TASK_SYSTEM_SETTING_NUMBER_PARAM = "systemSettingNumber";
    public final static String TASK_SYSTEM_SETTING_COUNT_PARAM = "systemSettingCount";
    /**
     * The relay keys are the only names in the system group that end in a digit,
     * "systemSettingRelay1" and "systemSettingRelay2".
     */
    public final static String TASK_SYSTEM_SETTING_RELAY1_PARAM = "systemSettingRelay1";
    public final static String TASK_SYSTEM_SETTING_RELAY2_PARAM = "systemSettingRelay2";
    public final static String TASK_SYSTEM_SETTING_RESPONSE = "systemSettingResponse";
    public final static String TASK_SYSTEM_SETTING_CHECK_PARAMS = "systemSettingCheckParams";

    /**
     * This value is written in lowercase with underscores, unlike the camelCase values above, so
     * any code that builds or matches it must use exactly "notification_device_isshare".
     */
    public final static String NOTIFICATION_DEVICE_ISSHARE = "notification_device_isshare";

}
