/*
 * Reads and writes one private preferences file through a static application context. initContext
 * must run first, since every accessor goes through getSP and mContext stays null until then.
 */
package com.cyvolia.xnpa.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置保存工具类（持有Application的Context）
 */
public class SPUtil {

    private static final String FILE_NAME = "SPConfig";
    private static Context mContext;

    /**
     * 在Application的onCreate中调用一次
     */
    public static void initContext(Context context) {
        // Keeping the application context rather than the caller's keeps a finished page from
        // being held here.
        mContext = context.getApplicationContext();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // commit writes to disk before returning; its success result is dropped.
        getSP().edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defaultValue) {
        return getSP().getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    private static SharedPreferences getSP() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
