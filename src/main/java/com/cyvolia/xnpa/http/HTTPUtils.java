/*
 * Builds request parameter containers and maps integer request codes to endpoint URLs for the HTTP
 * layer.
 */
package com.cyvolia.xnpa.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class HTTPUtils {
    /**
     * Returns a new empty map for callers to fill; the package lookup before it requires
     * MyApplication.mApplicationContext to be set.
     */
    public static HashMap<String, String> baseParams() {
        Util.getPackageInfo();
        HashMap<String, String> requestParams = new HashMap<>();
        return requestParams;
    }

    public static JSONObject baseParamsJson() {
        Util.getPackageInfo();
        JSONObject requestParams = new JSONObject();
        return requestParams;
    }

    /**
     * Joins fields and params by index into a query string: fields {a,b} with params {1,x y} give
     * ?a=1&b=x+y. params needs at least as many entries as fields, and empty arrays give just ?.
     */
    private static String urlFormate(String[] fields, String[] params) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        for (int i = 0; i < fields.length; i++) {
            sb.append(fields[i]);
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(params[i], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append("");
            }
            if (i >= 0 && i < fields.length - 1) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * Codes other than the two known ones give an empty string, which OkHttpUtils reports as
     * failure 1001.
     */
    public static String getUrl(int urlType) {
        switch (urlType) {
            case 10001:
                return "http://api.host.example:5007/api/device/getdevicerunningstatus";
            case 10002:
                return "http://api.host.example:5007/api/XiaoNiDevice/DeviceCommand";
            default:
                return "";
        }
    }
}
