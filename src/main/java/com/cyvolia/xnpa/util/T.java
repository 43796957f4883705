/*
 * Shows a short toast with the given message on the given context, keeping no state.
 */
package com.cyvolia.xnpa.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
