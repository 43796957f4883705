/*
 * Lazily created singleton over the private SharedPreferences file "DMSP", used here to hold
 * values such as the saved download id. Each put commits synchronously and returns the same
 * instance so calls can be chained, while each get hands back the caller's default when the key is
 * absent.
 */
package com.cyvolia.xnpa.services.appupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存工具类
 */
public class DMSpUtils {

    /**
     * Built from the context of the first getInstance call; contexts passed in later calls are not
     * used.
     */
    private static DMSpUtils mInstance;

    private final String FILE_NAME = "DMSP";
    private SharedPreferences mSP;

    private DMSpUtils(Context context) {
        mSP = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DMSpUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DMSpUtils(context);
        }
        return mInstance;
    }

    public DMSpUtils putInt(String key, int value) {
        // commit writes to disk synchronously on the calling thread, and its boolean result is not
        // returned.
        mSP.edit().putInt(key, value).commit();
        return this;
    }

    public int getInt(String key, int defaultValue) {
        return mSP.getInt(key, defaultValue);
    }

    public DMSpUtils putLong(String key, long value) {
        mSP.edit().putLong(key, value).commit();
        return this;
    }

    /**
     * The boxed default is unboxed, so passing null throws a NullPointerException.
     */
    public long getLong(String key, Long defaultValue) {
        return mSP.getLong(key, defaultValue);
    }

    public DMSpUtils putFloat(String key, float value) {
        mSP.edit().putFloat(key, value).commit();
        return this;
    }

    /**
     * The boxed default is unboxed on the way in as well, so passing null throws here too.
     */
    public Float getFloat(String key, Float defaultValue) {
        return mSP.getFloat(key, defaultValue);
    }

    public DMSpUtils putBoolean(String key, boolean value) {
        mSP.edit().putBoolean(key, value).commit();
        return this;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return mSP.getBoolean(key, defaultValue);
    }

    public DMSpUtils putString(String key, String value) {
        mSP.edit().putString(key, value).commit();
        return this;
    }

    public String getString(String key, String defaultValue) {
        return mSP.getString(key, defaultValue);
    }

    public void remove(String key) {
        // The contains check skips opening an editor and committing when the key is absent.
        if (isExist(key)) {
            SharedPreferences.Editor editor = mSP.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public boolean isExist(String key) {
        return mSP.contains(key);
    }


}
