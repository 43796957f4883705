/*
 * Shows a modal loading dialog with a spinning icon and the loading tip text, and closes it on
 * request or after a timeout. Each public call checks whether it runs on the thread the code
 * treats as the UI thread (id 1). If it does not, it posts the same work to the context's main
 * looper. The static show builds the instance, creates and shows the dialog, and schedules an
 * auto-hide; hide and setOnBackPressed then act on that same dialog field. Showing and dismissing
 * are skipped when the context is an Activity that is finishing.
 */
package com.cyvolia.xnpa.components.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.supports.ThreadUtil;

public class MyLoading
{
    private Context mContext;
    private Dialog mMainThreadLoading;
    /**
     * Default auto-close delay in milliseconds for the two-argument show, so a dialog shown that
     * way closes after 30 seconds if nobody hides it first.
     */
    private static final int SHOW_TIME = 30000;
    /**
     * Copied from show's argument; setOnBackPressed installs its key handler only when this is
     * false.
     */
    private boolean mIsCancelable;
    
    private MyLoading(Context context)
    {
        super();
        this.mContext = context;
    }
    
    /**
     * 显示加载提示框(默认在SHOW_TIME毫秒后自动关闭).
     * @return 加载对话框的实例
     */
    public static MyLoading show(Context ctx, boolean isCancelable)
    {
        // Delegates with SHOW_TIME, e.g. show(ctx, false) hides itself 30000 ms later unless
        // hide() runs first.
        return show(ctx, isCancelable, SHOW_TIME); 
    }
    
    /**
     * 显示加载对话框提示.
     * @param timeout 值小于0时不会自动关闭,值大于等于0时将会在指定毫秒数后自动关闭.
     * @return 加载对话框的实例
     */
    public static MyLoading show(final Context ctx, final boolean isCancelable, int timeout)
    {
        // Resolved before the thread check so both branches pass the same tip text to
        // createRealLoadingInUI.
        final String message = ctx.getResources().getString(R.string.loading_tip);
        // 如果当前已经是主UI线程,直接执行
        boolean isMain = (Thread.currentThread().getId() == 1);
        
        if(isMain)
        {
            final MyLoading myLoading = new MyLoading(ctx);
            myLoading.mMainThreadLoading = myLoading.createRealLoadingInUI(ctx, isCancelable, message);
            myLoading.mIsCancelable = isCancelable;
            
            Activity tmpHostActivity = null;
            if(myLoading.mContext != null && myLoading.mContext instanceof Activity)
            {
                tmpHostActivity = (Activity)myLoading.mContext;
            }
            // A non-Activity context has no finishing state to check, so the dialog is shown
            // unconditionally.
            if(tmpHostActivity != null)
            {
                if(!tmpHostActivity.isFinishing())
                {
                    myLoading.mMainThreadLoading.show();
                }
            }
            else
            {
                myLoading.mMainThreadLoading.show();
            }
            // A negative timeout schedules nothing, so the dialog stays until hide() is called.
            // Zero or more schedules one check, and the isShowing test makes that check do nothing
            // if the dialog was already closed.
            if(timeout >= 0)
            {
                ThreadUtil.postDelayOnUI(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(myLoading.isShowing())
                        {
                            myLoading.hide();
                        }
                    }
                }, timeout);
            }
            return myLoading;
        }
        // Off the UI thread the instance is returned at once and its dialog is only built when the
        // posted runnable runs, so until then isShowing() reports false.
        final MyLoading myLoading = new MyLoading(ctx);
        Handler handler = new Handler(ctx.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                myLoading.mMainThreadLoading =
                        myLoading.createRealLoadingInUI(ctx, isCancelable, message);
                myLoading.mIsCancelable = isCancelable;
                
                Activity tmpHostActivity = null;
                if(myLoading.mContext != null && myLoading.mContext instanceof Activity)
                {
                    tmpHostActivity = (Activity)myLoading.mContext;
                }
                if(tmpHostActivity != null)
                {
                    if(!tmpHostActivity.isFinishing())
                    {
                        myLoading.mMainThreadLoading.show();
                    }
                }
                else
                {
                    myLoading.mMainThreadLoading.show();
                }
            }
        });
        // The timeout goes to the same main-looper handler after the creation runnable posted just
        // above, so it runs only after the dialog has been built.
        if(timeout >= 0)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(myLoading.isShowing())
                    {
                        myLoading.hide();
                    }
                }
            }, timeout);
        }
        return myLoading;
    }
    
    /**
     * True only once the dialog has been created and is on screen; false before an off-thread show
     * has run or after hide().
     */
    public boolean isShowing()
    {
        if(mMainThreadLoading != null && mMainThreadLoading.isShowing())
            return true;
        
        return false;
    }
    
    /**
     * 设置后退键按下时回调的操作.
     * @param backRunnable 后退回调
     */
    public void setOnBackPressed(final Runnable backRunnable)
    {
        // A cancelable dialog keeps the system's own back handling, so the callback is not
        // attached at all.
        if(mIsCancelable)
            return;
        // 如果当前已经是主UI线程,直接执行
        boolean isMain = (Thread.currentThread().getId() == 1);
        
        if(isMain)
        {
            if(mMainThreadLoading != null)
            {
                mMainThreadLoading.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if(keyCode == KeyEvent.KEYCODE_BACK && backRunnable != null
                                && event.getAction() == KeyEvent.ACTION_UP)
                        {
                            backRunnable.run();
                        }
                        // Returning true consumes every key, so back never closes this dialog and
                        // closing is left to hide() or the timeout. The runnable runs only on the
                        // key-up of each back press.
                        return true;
                    }
                });
            }
        }
        else
        {
            // Posting to the main looper means the listener is attached only after any show posted
            // earlier from this thread has created the dialog; if the dialog is still null then,
            // nothing is attached.
            new Handler(mContext.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run() {
                    if(mMainThreadLoading != null)
                    {
                        mMainThreadLoading.setOnKeyListener(new DialogInterface.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                            {
                                if(keyCode == KeyEvent.KEYCODE_BACK && backRunnable != null
                                        && event.getAction() == KeyEvent.ACTION_UP)
                                {
                                    backRunnable.run();
                                }
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * 关闭对话框.
     */
    public void hide()
    {
        // 如果当前已经是主UI线程,直接执行
        boolean isMain = (Thread.currentThread().getId() == 1);
        
        // On the UI thread the dismissal happens immediately. Otherwise it is posted, so a hide()
        // from a worker thread queued after an off-thread show runs once the dialog exists.
        if(isMain)
        {
            if(mMainThreadLoading != null)
            {
                Activity tmpHostActivity = null;
                if(mContext != null && mContext instanceof Activity)
                {
                    tmpHostActivity = (Activity)mContext;
                }
                // Dismissal is skipped for a finishing Activity, matching the check show makes
                // before showing.
                if(tmpHostActivity != null)
                {
                    if(!tmpHostActivity.isFinishing())
                    {
                        mMainThreadLoading.dismiss();
                    }
                }
                else
                {
                    mMainThreadLoading.dismiss();
                }
            }
        }
        else
        {
            // mContext must be non-null here because its main looper is needed to post the
            // dismissal.
            new Handler(mContext.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run() {
                    if(mMainThreadLoading != null)
                    {
                        Activity tmpHostActivity = null;
                        if(mContext != null && mContext instanceof Activity)
                        {
                            tmpHostActivity = (Activity)mContext;
                        }
                        if(tmpHostActivity != null)
                        {
                            if(!tmpHostActivity.isFinishing())
                            {
                                mMainThreadLoading.dismiss();
                            }
                        }
                        else
                        {
                            mMainThreadLoading.dismiss();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Builds but does not show the dialog: inflates the loading layout, applies the MyLoading
     * style and the cancelable flag, and starts the icon animation. It creates views, so it runs
     * only on the UI thread in the callers above.
     */
    private Dialog createRealLoadingInUI(Context context, boolean isCancelable, String message)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View loadingView = inflater.inflate(R.layout.my_loading_layout, null);
        
        Dialog loadingDlg = new Dialog(context, R.style.MyLoading);
        loadingDlg.setCancelable(isCancelable);
        loadingDlg.setContentView(loadingView);
        
        // A null or empty message leaves the tip view with whatever visibility the layout gives
        // it; otherwise the view is made visible and filled.
        if(message != null && !"".equals(message))
        {
            TextView loadingTip = (TextView)loadingView.findViewById(R.id.my_loading_tip);
            loadingTip.setVisibility(View.VISIBLE);
            loadingTip.setText(message);
        }
        ImageView loadingImg = (ImageView)loadingView.findViewById(R.id.my_loading_icon);
        // The animation starts before the dialog is shown, so the icon is already moving when it
        // appears.
        loadingImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.my_loading_anim));
        
        return loadingDlg;
    }
}
