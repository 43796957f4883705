// Stand-in for the JPush SDK's JPushInterface: there is no push server, so the calls only
// record the debug flag, the init state, the alias and its sequence for tests to read.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean inited;
    private static String alias;
    private static int sequence;

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        inited = true;
    }

    public static synchronized void setAlias(Context context, int seq, String newAlias) {
        sequence = seq;
        alias = newAlias;
    }

    public static synchronized void deleteAlias(Context context, int seq) {
        sequence = seq;
        alias = null;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized boolean isInited() {
        return inited;
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized int getSequence() {
        return sequence;
    }
}
