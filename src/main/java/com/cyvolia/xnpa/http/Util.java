/*
 * Device and package helpers: one tells whether a navigation bar takes screen height, and the
 * other fetches this app's PackageInfo through the application context.
 */
package com.cyvolia.xnpa.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cyvolia.xnpa.services.MyApplication;

public class Util {
    /**
     * Reads the full screen size by calling getRealMetrics through reflection and compares its
     * height with getHeight, which leaves out system decoration. For example, 1920 real against
     * 1794 usable gives true, and any reflection failure gives false.
     */
    public static boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        boolean hasNavigationBar = false;
        try {
            // A real screen height larger than the usable height means a navigation bar takes space
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(d, new Object[]{realDisplayMetrics});
            if (realDisplayMetrics.heightPixels != windowManager.getDefaultDisplay().getHeight()) {
                hasNavigationBar = true;
            }
            return hasNavigationBar;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs MyApplication.mApplicationContext to be set. Flags 0 request no extra component lists,
     * and a missing package gives null after the stack trace is printed.
     */
    public static PackageInfo getPackageInfo() {
        Context applicationContext = MyApplication.mApplicationContext;
        PackageManager packageManager = applicationContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
