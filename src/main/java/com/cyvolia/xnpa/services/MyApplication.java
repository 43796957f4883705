/*
 * Sets up process-wide state when the app starts: it keeps static handles to itself and its
 * context, initializes SPUtil, installs a crash handler and configures the OkGo HTTP client.
 * SdkInit runs only after the stored "is.first" flag has been set to false. addActivity and
 * removeActivity maintain a shared list that finishAllActivity walks. When a thread without its
 * own handler throws, the crash handler saves the stack traces to a file, finishes every listed
 * activity, starts GlobalMainActivity in a new task and then kills the current process.
 */
package com.cyvolia.xnpa.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.cyvolia.xnpa.SdkInit;
import com.cyvolia.xnpa.activities.main.GlobalMainActivity;
import com.cyvolia.xnpa.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 自定义Application
 */
public class MyApplication extends Application {

    /**
     * Static copy of the application context, assigned in onCreate and null before it runs.
     */
    public static Context mApplicationContext;
    /**
     * Instance returned by getInstance; null until onCreate has run.
     */
    private static MyApplication mAPP;
    /**
     * Created in onCreate, so addActivity, removeActivity or finishAllActivity called before
     * onCreate would hit a null list.
     */
    private List<Activity> mActivityList;

    @Override
    public void onCreate() {
        super.onCreate();
        mAPP = this;
        mApplicationContext = getApplicationContext();
        mActivityList = new ArrayList<>();
        // SPUtil has to be initialized first because SPUtil.getBoolean is read two lines below.
        SPUtil.initContext(this);
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        // With no stored value the default is true, so SdkInit is skipped until the flag has been
        // saved as false.
        if (!SPUtil.getBoolean("is.first", true)) {
            SdkInit.init(this);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read, write and connect timeouts are each 30000 ms, which is 30 seconds.
        builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        // With no cache and a retry count of 0, each request goes to the network exactly once.
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)               //不使用缓存
                .setCacheTime(-1)
                .setRetryCount(0);                              //不重连

    }

    /**
     * 单例模式中获取唯一的MyApplication实例
     *
     * @return mAPP
     */
    public static MyApplication getInstance() {
        return mAPP;
    }

    /**
     * 移除单个Activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // Removes only the first matching entry if the same activity was added more than once.
        mActivityList.remove(activity);
    }


    /**
     * 添加Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // Does not check for duplicates, so adding the same activity twice lists it twice.
        mActivityList.add(activity);
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivity() {
        // Null entries are skipped; finish only asks each activity to close and does not take it
        // out of the list.
        for (Activity activity : mActivityList) {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * 处理全局异常的捕获
     */
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {

            // The trace is saved first so the report exists even if the later steps fail.
            saveCatchInfo2File(e);
            finishAllActivity();

            Intent intent = new Intent(mAPP, GlobalMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // The process is killed only after the activity start has been requested.
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    /**
     * 将错误报告写入到文件
     */
    private String saveCatchInfo2File(Throwable ex) {

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints the top-level trace, and the loop then appends each cause's trace in order down
        // the chain.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            // The name follows year-month-day-hour-minute-second plus ".txt", so two crashes
            // within the same second write to the same file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String fileName = sdf.format(new Date()) + ".txt";
            System.out.println("fileName:" + fileName);
            // When external storage is not mounted, nothing is written, but the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/NEATcrash/";

                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        // Returns an empty string when the directory cannot be created, unlike the
                        // null returned after an exception.
                        return "";
                    }
                }
                System.out.println("filePath + fileName:" + path + fileName);
                FileOutputStream fos = new FileOutputStream(path + fileName);
                // getBytes uses the platform default charset.
                fos.write(result.getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            System.out.println("an error occured while writing file..." + e.getMessage());
        }

        // Reached only when an exception was caught while writing the file.
        return null;
    }

}
