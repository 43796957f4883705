/*
 * Integer status codes for a device: offline 0xFF, normal 0, fire 1, malfunction 2.
 */
package com.cyvolia.xnpa.services.mapdevice;

public class DeviceContast {
    public static final Integer DEVICEOFFLINE = 0xFF ;
    public static final Integer DEVICENORMAL = 0 ;
    public static final Integer DEVICEFIRE = 1 ;
    public static final Integer DEVICEMALFUNCTION = 2 ;
}
