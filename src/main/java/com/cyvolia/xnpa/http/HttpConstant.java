/*
 * Request codes that HTTPUtils.getUrl turns into endpoint URLs.
 */
package com.cyvolia.xnpa.http;

public class HttpConstant {
    public static final int URL_DEVICE_COMMAND = 10002;
    public static final int URL_DEVICE_RUN_STATUS = 10001;
}
