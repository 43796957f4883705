package com.cyvolia.xnpa.components.nbdevice;

/**
 * Details and run status of one NB device, one String per key of the server's "data" object.
 */
public class NBInforBean {
    public String device_did;
    public String device_hex_did;
    public String device_cid;
    public String device_class;
    /**
     * Battery and signal start at "0", so a missing key reads as zero instead of null. Fields with
     * no default stay null when their key is absent.
     */
    public String device_battery = "0";     // 电量
    public String device_signal = "0";      // 信号
    public String device_realTimeValue;
    public String device_signal2NoiseRatio;
    public String device_signalPower;
    public String device_name;
    // The address and icon path are used without a null check, so they start empty.
    public String device_address = "";
    public String device_longitude;
    public String device_latitude;
    public String device_status;
    public String device_icon_url = "";

    public NBInforBean() {
    }
}
