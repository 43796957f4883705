/*
 * Checks and requests Android runtime permissions for the camera and for location. Each check
 * counts any result other than -1 (PackageManager.PERMISSION_DENIED) as granted. Each request
 * casts the Context to Activity, so callers must pass an Activity, and the result comes back to it
 * with the request code that the method passes.
 */
package com.cyvolia.xnpa.supports;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限检查与请求工具类
 */
public class PermissionUtil extends Activity {

    private final int LOCATION_REQUEST_CODE = 1;

    /**
     * Order matters in isLocationGroupAvable: fine location is checked first, so its rationale
     * toast wins when both permissions have one.
     */
    private static String[] locationPermiss = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean isCameraAvable(Context context) {
        return -1 != ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 2);
    }

    public static boolean isGPSAvable(Context context) {
        return -1 != ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestGPSPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1315);
    }

    public static boolean isLocationAvable(Context context) {
        return -1 != ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocationPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    /**
     * Returns true once coarse or fine location is granted. Otherwise, if the system says a
     * rationale should be shown for either, it toasts and returns false without asking. Only when
     * neither has a rationale does it request both with code 1. Example: both denied and fine has
     * a rationale, so the GPS toast shows and nothing is requested.
     */
    public static boolean isLocationGroupAvable(Context context) {
        Activity activity = (Activity) context;

        if (isLocationAvable(context)) {
            return true;
        }

        for (String premiss : locationPermiss) {
            if (-1 != ContextCompat.checkSelfPermission(context, premiss)) {
                // 在检查位置权限时，如果GPS+位置中有一项已授权，则可用
                return true;
            } else {
                // 在检查位置权限时，如果GPS或位置中有一项曾被拒绝，则提示用户
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, premiss)) {
                    if (premiss == Manifest.permission.ACCESS_COARSE_LOCATION) {
                        Toast.makeText(context, "定位权限已被禁止使用，请到权限管理中开启权限！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "GPS权限已被禁止使用，请到权限管理中开启权限！", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            }
        }

        {
            // 在检查位置权限时，如果GPS+位置中全部未授权，则主动请求权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        }
    }
}
