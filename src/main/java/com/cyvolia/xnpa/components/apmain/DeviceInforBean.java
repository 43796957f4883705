/*
 * Serializable holder of six string properties for one device: address text, address code, command
 * code, type, feature and sensibility. ApMainAdapter reads only the address text and address code;
 * the rest are carried for callers. Values are stored as given with no parsing or checks, so any
 * of them may be null.
 */
package com.cyvolia.xnpa.components.apmain;

import java.io.Serializable;

public class DeviceInforBean implements Serializable {
    private String mDevice_address_str;
    private String mDevice_address_code;
    private String mCommand_code;
    private String mDevice_type;
    private String mDevice_feature;
    private String mDevice_sensibility;
    /**
     * The parameter order differs from the assignment order, but each value still lands in its
     * matching field. Callers must pass the address text before the address code.
     */
    public DeviceInforBean(String device_address_str,String device_address_code,String command_code, String device_type,String device_feature,String device_sensibility){
        mDevice_address_code = device_address_code;
        mDevice_address_str = device_address_str;
        mCommand_code = command_code;
        mDevice_type = device_type;
        mDevice_feature = device_feature;
        mDevice_sensibility = device_sensibility;
    }
    public String getmDevice_address_str() {
        return mDevice_address_str;
    }

    public void setmDevice_address_str(String mDevice_address_str) {
        this.mDevice_address_str = mDevice_address_str;
    }

    public String getmDevice_address_code() {
        return mDevice_address_code;
    }

    public void setmDevice_address_code(String mDevice_address_code) {
        this.mDevice_address_code = mDevice_address_code;
    }

    public String getmCommand_code() {
        return mCommand_code;
    }

    public void setmCommand_code(String mCommand_code) {
        this.mCommand_code = mCommand_code;
    }

    public String getmDevice_type() {
        return mDevice_type;
    }

    public void setmDevice_type(String mDevice_type) {
        this.mDevice_type = mDevice_type;
    }

    public String getmDevice_feature() {
        return mDevice_feature;
    }

    /**
     * Setter for mDevice_feature, the value read back through getmDevice_feature.
     */
    public void setmDevice_deature(String mDevice_feature) {
        this.mDevice_feature = mDevice_feature;
    }

    public String getmDevice_sensibility() {
        return mDevice_sensibility;
    }

    public void setmDevice_sensibility(String mDevice_sensibility) {
        this.mDevice_sensibility = mDevice_sensibility;
    }

}
