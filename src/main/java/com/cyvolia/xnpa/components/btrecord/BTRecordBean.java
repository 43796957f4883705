package com.cyvolia.xnpa.components.btrecord;

import java.io.Serializable;

/**
 * One history record read from the controller.
 */
public class BTRecordBean implements Serializable {
    /**
     * Changing this makes records serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is kept as text exactly as received, with no parsing.
     */
    public String recordID;       // 记录编号
    public String deviceType;     // 部件类型
    public String address;        // 地址
    public String eventType;      // 事件类型
    public String time;           // 发生时间
    public String machineNumber;  // 主机编号
}
