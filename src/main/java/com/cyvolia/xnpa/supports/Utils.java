/*
 * Shared helpers: screen and font size conversions, status bar height, a round crop for head
 * images, and object storage in private files. storeObject and restoreObject both go through
 * getAppFileName, so an object stored under a key is read back under the same key, while
 * deleteAppFile takes the already encoded name. initFontScaleRatio must run before
 * getFontScaleRatio returns anything but -1.0.
 */
package com.cyvolia.xnpa.supports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 通用工具类
 */
public class Utils {

    /**
     * TaskService和广播所需名称，由BaseActivity在每个进程中生成一次（初始为null）
     */
    public static String SERVICE_NAME;
    public static String BROADCAST_RECEIVE_NAME;

    /**
     * -1.0 means the ratio has not been computed yet.
     */
    private static double mFontScaleRatio = -1.0;

    public static double getFontScaleRatio() {
        return mFontScaleRatio;
    }

    /**
     * 以320宽度和160dpi为基准计算字号缩放比例（与MyToast相同）
     */
    public static void initFontScaleRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scaleDPI = 160.0F / dm.densityDpi;
        // On a 1080-pixel-wide screen at 480 dpi, scaleDPI is 1/3 and the ratio is 1080 / 320 / 3
        // = 1.125.
        mFontScaleRatio = 1.0F * dm.widthPixels / 320 * scaleDPI;
    }

    /**
     * dp转px，例如密度为3时2dp为6px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity also carries the user's system font size, so the same number in sp can
        // give more pixels than in dp.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取状态栏高度，获取不到时返回0
     */
    public static int getStatusHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 生成圆形头像。返回新的Bitmap，原图由调用者回收。
     */
    public static Bitmap createCircularShadeBitmap(Context context, Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, size, size);
        // The oval must be drawn before the bitmap: SRC_IN keeps source pixels only where the
        // destination already has alpha.
        canvas.drawOval(rectF, paint);
        // 只保留与圆形相交的部分，取原图中间的正方形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is cropped to its centred square; a 200 by 100 image gives size 100, left 50
        // and top 0.
        int left = (src.getWidth() - size) / 2;
        int top = (src.getHeight() - size) / 2;
        Rect srcRect = new Rect(left, top, left + size, top + size);
        canvas.drawBitmap(src, srcRect, new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 异常堆栈转为字符串
     */
    public static String formatStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes every cause in the chain.
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 检查系统中是否有可以处理该Intent的页面
     */
    public static boolean checkIfIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that declare the default category, which is
        // what starting an implicit intent resolves to.
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * 将对象保存到应用私有文件中，文件名为key的Base64编码（Base64.DEFAULT），与deleteAppFile的调用者一致
     *
     * @return 保存是否成功
     */
    public static boolean storeObject(Context context, String key, Object obj) {
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier file under the same name; an object that is not
            // Serializable makes writeObject throw, and the method returns false.
            oos = new ObjectOutputStream(context.openFileOutput(getAppFileName(key), Context.MODE_PRIVATE));
            oos.writeObject(obj);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 读取storeObject保存的对象
     *
     * @return 不存在或无法读取时返回null
     */
    public static Object restoreObject(Context context, String key) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(context.openFileInput(getAppFileName(key)));
            // The caller casts the result; a stored class whose serialVersionUID no longer matches
            // fails here and also yields null.
            return ois.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 删除应用私有文件，fileName为已经编码后的文件名
     */
    public static boolean deleteAppFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    private static String getAppFileName(String key) {
        return Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
    }
}
