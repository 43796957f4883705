package com.cyvolia.xnpa.components.btregisterdevice;

/**
 * One device reported by the controller after bus registration: its ID as an unsigned decimal
 * string and its type name.
 */
public class BTRegisterDeviceBean {
    public String deviceID;     // 设备编号
    public String deviceType;   // 设备类型

    /**
     * Values are stored as given, with no null check or parsing.
     */
    public BTRegisterDeviceBean(String deviceID, String deviceType) {
        this.deviceID = deviceID;
        this.deviceType = deviceType;
    }
}
