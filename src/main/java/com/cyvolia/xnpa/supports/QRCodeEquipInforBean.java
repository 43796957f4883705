/*
 * Serializable holder for five equipment fields; SN, IMEI and IMSI start empty, while IOT and
 * OPERATOR start null.
 */
package com.cyvolia.xnpa.supports;

import java.io.Serializable;

public class QRCodeEquipInforBean implements Serializable{

    public String IOT;
    public String OPERATOR;
    public String SN = "";
    public String IMEI = "";
    public String IMSI = "";

    public QRCodeEquipInforBean() {
    }
}
