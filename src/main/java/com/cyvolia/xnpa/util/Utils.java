/*
 * Turns a device QR text into a bean by splitting it on semicolons and each item at its first
 * equals sign. Unknown keys are skipped, and a repeated key overwrites the earlier value.
 */
package com.cyvolia.xnpa.util;

import android.content.Context;

import com.cyvolia.xnpa.supports.QRCodeEquipInforBean;

/**
 * 扫码相关工具类
 */
public class Utils {

    /**
     * 解析设备二维码内容，格式为以分号分隔的"键=值"，例如：
     * SN=12345678;IMEI=861234567890123;IMSI=460041234567890;IOT=8;OPERATOR=1
     * <br>
     * 未出现的SN、IMEI、IMSI保持为""；IOT未出现时为""（调用者会对IOT调用equals），OPERATOR未出现时为null。
     */
    public static QRCodeEquipInforBean enCodeQRCode(Context context, String qrText) {
        QRCodeEquipInforBean bean = new QRCodeEquipInforBean();
        bean.IOT = "";
        String[] items = qrText.split(";");
        for (String item : items) {
            int index = item.indexOf('=');
            // Items with no '=' or an empty key (index 0) are dropped, e.g. "abc" or "=5".
            if (index <= 0) {
                continue;
            }
            String key = item.substring(0, index).trim();
            // Only the first '=' splits, so "SN=a=b" gives the value "a=b"; key and value are both
            // trimmed.
            String value = item.substring(index + 1).trim();
            if ("SN".equals(key)) {
                bean.SN = value;
            } else if ("IMEI".equals(key)) {
                bean.IMEI = value;
            } else if ("IMSI".equals(key)) {
                bean.IMSI = value;
            } else if ("IOT".equals(key)) {
                bean.IOT = value;
            } else if ("OPERATOR".equals(key)) {
                bean.OPERATOR = value;
            }
        }
        return bean;
    }
}
