/*
 * Base for the app's activities: it sets up process-wide helpers on first create, keeps a callback
 * broadcast receiver registered while the activity is active, and unwinds the back stack to a
 * chosen activity. clearActivitiesUtil records a target class, and optionally a delegate, in
 * static fields shared by every instance and then finishes the caller. Each activity below then
 * checks those fields in onResume and finishes itself, until the target class or
 * MainSelectActivity resumes; that activity runs the delegate and clears the fields. Pressing Back
 * on MainSelectActivity asks before ending the process.
 */
package com.cyvolia.xnpa.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.services.MyApplication;
import com.cyvolia.xnpa.services.taskservice.TaskBridge;
import com.cyvolia.xnpa.services.taskservice.TaskBridgeDelegate;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import java.util.Random;

/**
 * <h3>类的描述</h3>
 * 1）使当前Activity销毁前，可以停留在某个指定的Activity之中
 * 2）统一Activity切换动画
 * 3）focus改变之后，使编辑框中的文字始终在尾部最后面显示
 * <br>
 */
public abstract class BaseActivity extends Activity implements TaskBridgeDelegate, View.OnFocusChangeListener {
    /**
     * Fallback stop point of the unwinding: onResume never finishes an activity of this class, and
     * it is the only class where Back asks to quit.
     */
    private static final Class<? extends Activity> mStartActivityClass = MainSelectActivity.class;
    /**
     * Static so the target outlives the activity that set it and is read by whichever activity
     * resumes next; null means no unwinding is in progress.
     */
    private static Class<? extends Activity> mFinalKeepActivityClass;
    /**
     * Callback to run where unwinding stops; set together with the target above and cleared at the
     * same point.
     */
    private static FinalKeepActivityJumpDelegate mFinalKeepActivityDelegate;

    /**
     * Receiver for broadcasts with the action Utils.BROADCAST_RECEIVE_NAME; registered in onCreate
     * and onResume, unregistered in onPause and onDestroy.
     */
    private TaskBridge mTaskBridge;
    /**
     * Request code used when RootActivity starts WebWelcomeActivity for a result.
     */
    protected final int QUIT_APP_REQUEST_CODE = 100;
    protected final String QUIT_APP_REQUEST_INTENT = "quitAPPRequestIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.最开始初始化系统实例服务
        if (ThreadUtil.applicationContext == null) {
            // Stored once, by the first activity created; the application context is kept, which
            // lives as long as the process rather than this activity.
            ThreadUtil.applicationContext = getApplicationContext();
        }

        //2.初始化字体尺寸比例
        if (Utils.getFontScaleRatio() == -1.0) {
            // -1.0 marks the ratio as not yet computed, so it is measured only once per process.
            Utils.initFontScaleRatio(this);
        }

        //3.移除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //4.初始化TaskService和广播所需名称（随机生成，仅在尚未设置时生成一次）
        initUtilParams();

        //5.初始化TaskBridge实例
        mTaskBridge = new TaskBridge(this);
        // The filter reads Utils.BROADCAST_RECEIVE_NAME, so initUtilParams must run before this.
        registerBroadcastReceiver();

        // Tracked by MyApplication until onDestroy removes it.
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();


        registerBroadcastReceiver();

        /*
        最终管理停留Activity的级别管理规定：
            1）无保留Activity
                停留在当前Activity，若有回调则在此回调并清除。
            2）带有保留Activity，即mFinalKeepActivityClass不为null
                保留带有mFinalKeepActivityClass的Activity即可，即停留在mFinalKeepActivityClass中。再次级别是MainSelectActivity
         */
        Class<? extends Activity> clazz1 = getClass();
        // Worked case: the stack is MainSelect, A, B, C and C calls clearActivitiesUtil(A.class,
        // d). C finishes; B resumes, is neither A nor MainSelect, so it finishes too; A resumes,
        // matches, so d receives A and both fields reset. If A is not in the stack,
        // MainSelectActivity stops the chain instead and d receives it.
        if (mFinalKeepActivityClass == null) {
            // No target but a pending delegate: run it here once and drop it.
            if (mFinalKeepActivityDelegate != null) {
                mFinalKeepActivityDelegate.onStoppedInActivity(this);
                mFinalKeepActivityDelegate = null;
            }
        } else {
            if (!mFinalKeepActivityClass.equals(clazz1) && !clazz1.equals(mStartActivityClass)) {
                // Finishing makes the next activity down resume and repeat this check.
                finish();
            } else {
                if (mFinalKeepActivityDelegate != null) {
                    mFinalKeepActivityDelegate.onStoppedInActivity(this);
                }
                // Cleared even when there is no delegate, so later resumes behave normally.
                mFinalKeepActivityClass = null;
                mFinalKeepActivityDelegate = null;
            }
        }
    }

    @Override
    protected void onPause() {
        unregisterBroadcastReceiver();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(this);

        // onPause has usually unregistered already; the helper's catch absorbs the resulting
        // exception.
        unregisterBroadcastReceiver();
        MyToast.releaseResources();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        //统一Activity切换动画
        getWindow().getAttributes().windowAnimations = R.style.DefaultActivityChangeAnim;
    }

    @Override
    public void onBackPressed() {
        Class<? extends Activity> clazz1 = getClass();
        // Only on MainSelectActivity does Back ask to quit; elsewhere it behaves as usual.
        if (mStartActivityClass.equals(clazz1)) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.common_tip).setMessage(R.string.main_select_exit_tip).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            }).setNegativeButton(R.string.common_cancel, null);
            MyDialog dialog = builder.create();
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Moves the caret to the end of an edit box when it gains focus, e.g. text "abc" gets
        // selection 3; null or empty text is left alone.
        if (hasFocus && view instanceof EditText) {
            EditText editText = (EditText)view;
            Editable editable = editText.getText();
            if (editable == null) {
                return;
            }
            final String content = editable.toString();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // Posted so it runs after the current focus handling rather than inside it.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(content.length());
                }
            });
        }
    }


    protected void setStatusBarColorID(int colorID) {
        try {
            getResources().getColor(colorID);
        } catch (Exception e) {
        }
    }

    protected void registerTitleBarID(int id) {
        View titleLayout = findViewById(id);
        if (titleLayout == null) {
            return;
        }
    }

    /**
     * Unwinds to clazz and calls delegate where it stops. A null clazz does nothing and never
     * calls delegate. If this activity already is clazz, or is MainSelectActivity, delegate runs
     * on this at once and nothing finishes.
     */
    protected void clearActivitiesUtil(Class<? extends Activity> clazz, FinalKeepActivityJumpDelegate delegate) {
        Class<? extends Activity> clazz1 = getClass();
        if (clazz == null) {
            return;
        }

        if (clazz.equals(clazz1)) {
            if (delegate != null) {
                delegate.onStoppedInActivity(this);
            }
            return;
        }

        if (clazz1.equals(mStartActivityClass)) {
            if (delegate != null) {
                delegate.onStoppedInActivity(this);
            }
            return;
        }

        //仅当不是mStartActivity和当前Activity也不是保留Activity才会执行下面语句
        mFinalKeepActivityClass = clazz;
        mFinalKeepActivityDelegate = delegate;
        // Finishing hands over to onResume of the activity below, which continues the chain.
        finish();
    }

    /**
     * 仅销毁不打开Activity，停留在此处
     * @param clazz
     */
    protected void clearActivitiesUtil(Class<? extends Activity> clazz) {
        // Same stop rules as the overload above, but it sets no delegate and calls none.
        Class<? extends Activity> cls1 = getClass();

        if (clazz == null) {
            return;
        }

        if (clazz.equals(cls1)) {
            return;
        }

        if (cls1.equals(mStartActivityClass)) {
            return;
        }

        mFinalKeepActivityClass = clazz;
        finish();
    }

    protected void markSelfStartActivity() {
    }

    protected void markSelfStartActivity(Class<? extends Activity> clazz) {
    }

    /**
     * 初始化TaskService和广播所需名称（随机生成）
     */
    private void initUtilParams() {
        // Both names are static and set only while null, so each is made once per process and
        // every activity registers for the same action; a random number sits between the package
        // name and the suffix, e.g. package name, then 0.4271, then TaskService.
        Random r = new Random();
        String packageName = getPackageName();
        if (Utils.SERVICE_NAME == null) {
            Utils.SERVICE_NAME = packageName.concat(String.valueOf(r.nextFloat())).concat("TaskService");
        }
        if (Utils.BROADCAST_RECEIVE_NAME == null) {
            Utils.BROADCAST_RECEIVE_NAME = packageName.concat(String.valueOf(r.nextDouble())).concat("CallbackBroadcastReceiver");
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Utils.BROADCAST_RECEIVE_NAME);
        // mTaskBridge is the receiver, so broadcasts with this action reach this activity's
        // TaskBridge.
        registerReceiver(mTaskBridge, filter);
    }

    private void unregisterBroadcastReceiver() {
        // unregisterReceiver throws if the receiver is not registered, as when onDestroy follows
        // onPause; the catch ignores this.
        try {
            unregisterReceiver(mTaskBridge);
        } catch (Exception e) {
        }
    }



    /**
     * 在 clearActivitiesUtil 方法之中使用
     */
    protected interface FinalKeepActivityJumpDelegate {

        //在真正停留的 Activity 之中调用回调方法
        void onStoppedInActivity(Activity activity);

    }
}
