/*
 * Shows a custom banner-style toast: a full-width coloured TextView added directly to the window
 * manager at the top of the screen and removed after a short or long duration. makeText builds the
 * view and its layout parameters. show adds the view, records the instance in the shared
 * HISTORY_ITEMS list and schedules a delayed runnable that removes the view only if the instance
 * is still recorded. HideAllToastsRunnable uses the same list to hide every recorded toast and
 * clear it, which turns the pending timers into no-ops. Work done off the thread with id 1 is
 * posted to the context's main looper, and makeText must run before show on the same object.
 */
package com.cyvolia.xnpa.components.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyToast
{
    private static final boolean USE_SYSTEM_TOAST = false;
    
    /**
     * Durations in milliseconds that also act as selectors: makeText maps any requested time to
     * one of these two.
     */
    public static final int LENGTH_SHORT = 2000;
    public static final int LENGTH_LONG = 3500;
    
    private int mToastTime = LENGTH_SHORT;
    private TextView mMainThreadToast;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private Toast mToast;
    
    /**
     * Toasts whose views are currently added to the window. show adds this instance, and either
     * the delayed removal or HideAllToastsRunnable takes it out again.
     */
    static final List<MyToast> HISTORY_ITEMS = new ArrayList<MyToast>();
    
    private MyToast(Context context)
    {
        super();
        this.mContext = context;
    }
    
    /**
     * show a popup toast
     * 
     * @param ctx context
     * @param resId string resource id of the content
     * @param showTime time to show toast
     */
    public static MyToast makeText(Context ctx, int resId, int showTime)
    {
        // Returns null instead of throwing when the resource lookup or toast creation fails, so
        // callers must check before calling show().
        try
        {
            String strContent = ctx.getResources().getString(resId);
            return makeText(ctx, strContent, showTime);
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * show a popup toast
     * 
     * @param context context
     * @param text content in str
     * @param showTime time to show toast
     */
    public static MyToast makeText(final Context context, final String text, final int showTime)
    {
        // 判断是否是在主线程中,如果不是就丢入到主线程,是就直接执行.
        boolean isMainThread = (Thread.currentThread().getId() == 1);
        
        if(isMainThread)
        {
            MyToast toast = new MyToast(context);
            // Only an exact LENGTH_LONG keeps the long time; anything else, e.g. 5000 or 1000,
            // becomes LENGTH_SHORT (2000 ms).
            toast.mToastTime = (showTime == LENGTH_LONG) ? LENGTH_LONG : LENGTH_SHORT;
            toast.mMainThreadToast = toast.createRealToastInUI(context, text);
            return toast;
        }
        else
        {
            // The instance is returned before its view exists. The view is built when the posted
            // runnable runs, and that happens before any show() later posted from the same thread
            // to the same looper.
            final MyToast toast = new MyToast(context);
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    toast.mToastTime = (showTime == LENGTH_LONG) ? LENGTH_LONG : LENGTH_SHORT;
                    toast.mMainThreadToast = toast.createRealToastInUI(context, text);
                }
            });
            return toast;
        }
    }
    
    /**
     * Adds the view built by makeText to the window and schedules its removal after mToastTime, so
     * the view and layout params from makeText must already have been created.
     */
    public void show()
    {
        // 判断是否是在主线程中,如果不是就丢入到主线程,是就直接执行.
        boolean isMainThread = (Thread.currentThread().getId() == 1);
        
        if(isMainThread)
        {
            Activity tmpHostActivity = null;
            if(mContext instanceof Activity)
            {
                tmpHostActivity = (Activity)mContext;
            }
            if(tmpHostActivity != null)
            {
                // A finishing Activity gets no toast at all: nothing is added, recorded or
                // scheduled.
                if(!tmpHostActivity.isFinishing())
                {
                    mWindowManager.addView(mMainThreadToast, mLayoutParams);
                    // Recording right after addView lets the timer and HideAllToastsRunnable tell
                    // whether this toast is still considered shown.
                    HISTORY_ITEMS.add(this);
                    ThreadUtil.postDelayOnUI(new Runnable()
                    {
                        public void run()
                        {
                            // If HideAllToastsRunnable already hid this toast and cleared the
                            // list, this check fails and removeView is not called a second time.
                            if(HISTORY_ITEMS.contains(MyToast.this))
                            {
                                Activity tmpHostActivity = null;
                                if(mContext instanceof Activity)
                                {
                                    tmpHostActivity = (Activity)mContext;
                                }
                                if(tmpHostActivity != null)
                                {
                                    // If the Activity is finishing when the timer fires, the view
                                    // is not removed here; only the reference is dropped before
                                    // the entry leaves the list.
                                    if(!tmpHostActivity.isFinishing())
                                    {
                                        mWindowManager.removeView(mMainThreadToast);
                                    }
                                    else
                                    {
                                        // 如果当前Activity已经消失
                                        // 清空引用,避免内存泄露
                                        mMainThreadToast = null;
                                    }
                                }
                                else
                                {
                                    mWindowManager.removeView(mMainThreadToast);
                                }
                                // The entry leaves the list whichever branch ran above.
                                HISTORY_ITEMS.remove(MyToast.this);
                            }
                        }
                    }, mToastTime);
                }
            }
            else
            {
                // A non-Activity context, such as an application context, skips the finishing
                // check and is always shown.
                mWindowManager.addView(mMainThreadToast, mLayoutParams);
                HISTORY_ITEMS.add(this);
                ThreadUtil.postDelayOnUI(new Runnable()
                {
                    public void run()
                    {
                        if(HISTORY_ITEMS.contains(MyToast.this))
                        {
                            Activity tmpHostActivity = null;
                            if(mContext instanceof Activity)
                            {
                                tmpHostActivity = (Activity)mContext;
                            }
                            if(tmpHostActivity != null)
                            {
                                if(!tmpHostActivity.isFinishing())
                                {
                                    mWindowManager.removeView(mMainThreadToast);
                                }
                                else
                                {
                                    // 如果当前Activity已经消失
                                    // 清空引用,避免内存泄露
                                    mMainThreadToast = null;
                                }
                            }
                            else
                            {
                                mWindowManager.removeView(mMainThreadToast);
                            }
                            HISTORY_ITEMS.remove(MyToast.this);
                        }
                    }
                }, mToastTime);
            }
        }
        else
        {
            // Kept final so the delayed removal below reuses the same main-looper handler.
            final Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.post(new Runnable()
            {
                public void run()
                {
                    Activity tmpHostActivity = null;
                    if(mContext instanceof Activity)
                    {
                        tmpHostActivity = (Activity)mContext;
                    }
                    if(tmpHostActivity != null)
                    {
                        if(!tmpHostActivity.isFinishing())
                        {
                            mWindowManager.addView(mMainThreadToast, mLayoutParams);
                            HISTORY_ITEMS.add(MyToast.this);
                            // Same timed removal as the UI-thread branch, scheduled on the
                            // main-looper handler instead of ThreadUtil.
                            mainHandler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    if(HISTORY_ITEMS.contains(MyToast.this))
                                    {
                                        Activity tmpHostActivity = null;
                                        if(mContext instanceof Activity)
                                        {
                                            tmpHostActivity = (Activity)mContext;
                                        }
                                        if(tmpHostActivity != null)
                                        {
                                            if(!tmpHostActivity.isFinishing())
                                            {
                                                mWindowManager.removeView(mMainThreadToast);
                                            }
                                            else
                                            {
                                                // 如果当前Activity已经消失
                                                // 清空引用,避免内存泄露
                                                mMainThreadToast = null;
                                            }
                                        }
                                        else
                                        {
                                            mWindowManager.removeView(mMainThreadToast);
                                        }
                                        HISTORY_ITEMS.remove(MyToast.this);
                                    }
                                }
                            }, mToastTime);
                        }
                    }
                    else
                    {
                        mWindowManager.addView(mMainThreadToast, mLayoutParams);
                        HISTORY_ITEMS.add(MyToast.this);
                        mainHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if(HISTORY_ITEMS.contains(MyToast.this))
                                {
                                    Activity tmpHostActivity = null;
                                    if(mContext instanceof Activity)
                                    {
                                        tmpHostActivity = (Activity)mContext;
                                    }
                                    if(tmpHostActivity != null)
                                    {
                                        if(!tmpHostActivity.isFinishing())
                                        {
                                            mWindowManager.removeView(mMainThreadToast);
                                        }
                                        else
                                        {
                                            // 如果当前Activity已经消失
                                            // 清空引用,避免内存泄露
                                            mMainThreadToast = null;
                                        }
                                    }
                                    else
                                    {
                                        mWindowManager.removeView(mMainThreadToast);
                                    }
                                    HISTORY_ITEMS.remove(MyToast.this);
                                }
                            }
                        }, mToastTime);
                    }
                }
            });
        }
    }
    
    /**
     * Sizes the toast from the display: full screen width, a height of 0.078125 of the screen
     * height, and text scaled against a 320-pixel-wide, 160 dpi screen. For a 720x1280 display at
     * 320 dpi the height is (int)(1280*0.078125) = 100 px, the ratio is 720/320*(160/320) = 1.125,
     * and the text size is 15*1.125 = 16.875 sp.
     */
    private TextView createRealToastInUI(Context context, String text)
    {
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int hight = dm.heightPixels;
        int densityDPI = dm.densityDpi;
        // densityDpi is an int, so the 160.0F literal forces float division; 240 dpi gives about
        // 0.667 rather than 0.
        float scaleDPI = 160.0F / densityDPI;
        // 以320宽度和160dpi为基准缩放字号
        double finalRatio = 1.0F * width / 320 * scaleDPI;
        
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = width;
        if(context instanceof Activity)
        {
            Utils.getStatusHeight((Activity)context);
            mLayoutParams.height = (int)(hight * 0.078125F);
        }
        else
        {
            Utils.dip2px(context, 25.0F);
            mLayoutParams.height = (int)(hight * 0.078125F);
        }
        mLayoutParams.windowAnimations = R.style.MyToast;
        // The window takes no touches and no focus, so taps pass to the app underneath and input
        // focus stays where it was; the screen also stays on while the toast is displayed.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                              | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                              | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // TOP gravity together with the full width places the banner across the top edge of the
        // screen.
        mLayoutParams.gravity = Gravity.TOP;
        
        TextView toastView = new TextView(context);
        toastView.getPaint().setAntiAlias(true);
        // Centred gravity with zero padding keeps the text centred in the whole banner area.
        toastView.setGravity(Gravity.CENTER);
        toastView.setPadding(0, 0, 0, 0);
        toastView.setBackgroundColor(Color.parseColor("#FF47B985"));
        toastView.setTextColor(Color.WHITE);
        toastView.setTextSize((float)(15 * finalRatio));
        toastView.setText(text);
        
        return toastView;
    }
    
    /**
     * Removes the view at once without touching HISTORY_ITEMS; HideAllToastsRunnable clears the
     * list itself afterwards. It makes no thread check, so it should run on the UI thread where
     * the view was added.
     */
    final void hide()
    {
        Activity tmpHostActivity = null;
        if(mContext instanceof Activity)
        {
            tmpHostActivity = (Activity)mContext;
        }
        if(tmpHostActivity != null)
        {
            // For a finishing Activity the view is not removed; only the reference is cleared.
            if(!tmpHostActivity.isFinishing())
            {
                mWindowManager.removeView(mMainThreadToast);
            }
            else
            {
                // 如果当前Activity已经消失
                // 清空引用,避免内存泄露
                mMainThreadToast = null;
            }
        }
        else
        {
            mWindowManager.removeView(mMainThreadToast);
        }
    }
    
    public static void releaseResources()
    {
    }
}
