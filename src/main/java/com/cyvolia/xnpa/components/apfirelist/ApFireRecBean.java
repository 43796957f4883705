/*
 * Serializable holder for the four strings that describe one fire record, filled through the
 * four-argument constructor or the setters. Its status value is read and written through the
 * Status_code accessors.
 */
package com.cyvolia.xnpa.components.apfirelist;

import java.io.Serializable;

public class ApFireRecBean implements Serializable {
    private String mAddress_info;
    private String mAppend_time;
    private String mDevice_num;
    private String mStatus;

    public ApFireRecBean() {

    }

    public ApFireRecBean(String address_info, String append_time, String device_num, String status) {
        mAddress_info = address_info;
        mAppend_time = append_time;
        mDevice_num = device_num;
        mStatus = status;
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

    /**
     * Returns the value passed as the constructor's status argument. ApFireRecAdapter never calls
     * it and derives its label from the append time instead.
     */
    public String getmStatus_code() {
        return mStatus;
    }

    public void setmStatus_code(String mStatus) {
        this.mStatus = mStatus;
    }
}
