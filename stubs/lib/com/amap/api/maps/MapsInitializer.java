// Stand-in for the AMap SDK's MapsInitializer: there is no privacy check to pass, so the flags the
// app sets are taken and dropped.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {

    public static synchronized void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
