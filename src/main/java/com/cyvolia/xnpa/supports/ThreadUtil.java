/*
 * Keeps one static Handler for posting work to the main thread, plus one earlier Handler to fall
 * back to. The static block starts it on the main Looper, so posts work before any registration.
 * registerNewMainHandler shifts the current Handler into the fallback slot, and
 * restoreLastMainHandler moves it back.
 */
package com.cyvolia.xnpa.supports;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    public static Context applicationContext;

    private static Handler mCurrentMainHandler;
    private static Handler mLastMainHandler;

    /**
     * 注册可用于UI更新的新Handler，Current将会被设置为该Handler，而上一个Current将被设置为Last。该机制用于在Activity销毁后，自动恢复至上一个Activity负责UI处理的对象
     *
     * @param newMainHandler 新UI操作的Handler
     */
    public static void registerNewMainHandler(Handler newMainHandler) {
        if (newMainHandler != null) {
            mLastMainHandler = mCurrentMainHandler;
            mCurrentMainHandler = newMainHandler;
        }
    }

    /**
     * 恢复上一个handler
     */
    public static void restoreLastMainHandler() {
        // Only one level is kept: after registering A then B, restoring gives A, and restoring
        // again still gives A.
        mCurrentMainHandler = mLastMainHandler;
    }

    public static void postOnUI(Runnable runnable) {
        mCurrentMainHandler.post(runnable);
    }

    public static void postDelayOnUI(Runnable runnable, int delayMillis) {
        mCurrentMainHandler.postDelayed(runnable, delayMillis);
    }


    static {
        if (mCurrentMainHandler == null) {
            Looper mainLooper = Looper.getMainLooper();
            mCurrentMainHandler = new Handler(mainLooper);
        }
    }
}
