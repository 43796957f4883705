package com.cyvolia.xnpa.components.btrecord;

import java.io.Serializable;

/**
 * One history record read from the controller; each instance gets a unique row ID from a static
 * counter.
 */
public class BTRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and never reset, so IDs keep rising for the life of the process. It
     * is not synchronized.
     */
    private static int mRecordItemID = 0;
    private int listViewItemID;

    public int getListViewItemID() {
        return listViewItemID;
    }

    public String recordID;       // 记录编号
    public String deviceType;     // 部件类型
    public String address;        // 地址
    public String eventType;      // 事件类型
    public String time;           // 发生时间
    public String machineNumber;  // 主机编号

    public BTRecordBean() {
        // Post-increment, so the first bean gets 0, the next 1, and so on.
        listViewItemID = mRecordItemID++;
    }
}
