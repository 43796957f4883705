// Stand-in for the JPush SDK's JPushInterface: there is no push server, so the calls only
// record the alias for tests to read.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static synchronized void setDebugMode(boolean debug) {
    }

    public static synchronized void init(Context context) {
    }

    public static synchronized void setAlias(Context context, int seq, String newAlias) {
        alias = newAlias;
    }

    public static synchronized void deleteAlias(Context context, int seq) {
        alias = null;
    }

    public static synchronized String getAlias() {
        return alias;
    }
}
