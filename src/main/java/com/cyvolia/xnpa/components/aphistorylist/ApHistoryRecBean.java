/*
 * Serializable record for one history row: address text, time text, device number text and an
 * integer status code that ApHistoryRecAdapter maps to an icon.
 */
package com.cyvolia.xnpa.components.aphistorylist;

import java.io.Serializable;

public class ApHistoryRecBean implements Serializable {
    private String mAddress_info;
    private String mAppend_time;
    private String mDevice_num;
    private int mStatus_code;
    public ApHistoryRecBean(String address_info,String append_time,String device_num,int code){
        mAddress_info = address_info;
        mAppend_time = append_time;
        mDevice_num = device_num;
        mStatus_code = code;
    }
    /**
     * Leaves every field at its default: null for the strings and 0 for the status code. A row
     * built from this bean shows no icon unless setters fill the fields in.
     */
    public ApHistoryRecBean(){

    }
    public String getmAddress_info() {
        return mAddress_info;
    }

    public void setmAddress_info(String mAddress_info) {
        this.mAddress_info = mAddress_info;
    }

    public String getmAppend_time() {
        return mAppend_time;
    }

    public void setmAppend_time(String mAppend_time) {
        this.mAppend_time = mAppend_time;
    }

    public String getmDevice_num() {
        return mDevice_num;
    }

    public void setmDevice_num(String mDevice_num) {
        this.mDevice_num = mDevice_num;
    }

    public int getmStatus_code() {
        return mStatus_code;
    }

    public void setmStatus_code(int mStatus_code) {
        this.mStatus_code = mStatus_code;
    }
}
