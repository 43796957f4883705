/*
 * Sets both AMap privacy flags, shown and agreed, through MapsInitializer in one static call.
 */
package com.cyvolia.xnpa;

import android.content.Context;

import com.amap.api.maps.MapsInitializer;

public class SdkInit {

    /**
     * <br>功能简述: 初始化sdk
     */
    public static void init(Context context) {
        //这里要同步设置两个接口
        MapsInitializer.updatePrivacyShow(context,true,true);
        MapsInitializer.updatePrivacyAgree(context,true);
    }
}
