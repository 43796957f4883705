package com.cyvolia.xnpa.components.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cyvolia.xnpa.services.taskservice.TaskControl;

/**
 * 与IntentService类似的服务,只是处理完请求后不会自行停止.
 */
public abstract class PersistentIntentService extends Service
{
    /**
     * Declared volatile because they are set in onCreate and read by post() and postDelayed()
     * callers on other threads.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    private boolean mRedelivery;

    /**
     * Handles one intent at a time on the worker thread, in arrival order.
     */
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Any exception from onHandleIntent is broadcast with its message, which may be null,
            // and the worker keeps serving later intents.
            try
            {
                onHandleIntent((Intent)msg.obj);
            }
            catch(Exception e)
            {
                String error = e.getMessage();
                TaskControl.sendBroadcastForBTError(getApplicationContext(), error);
            }
        }
    }

    /**
     * Sets intent redelivery preferences.
     *
     * <p>If enabled is true,
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_REDELIVER_INTENT}.
     *
     * <p>If enabled is false (the default),
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_NOT_STICKY}.
     */
    public void setIntentRedelivery(boolean enabled)
    {
        mRedelivery = enabled;
    }

    public PersistentIntentService(String name)
    {
        super();
        mName = name;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // One worker thread per service instance, named after mName.
        HandlerThread thread = new HandlerThread("PersistentIntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Hands the intent to {@link #onHandleIntent} on the worker thread.
     * @see android.app.Service#onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        onStart(intent, startId);
        // Nothing here calls stopSelf, so the service stays alive between intents until stopped
        // from outside. Redelivery must be set before the start that should use it.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Quitting the looper drops queued intents and pending posts, so tasks posted after this
        // never run.
        mServiceLooper.quit();
    }

    /**
     * This service provides no binding, so this returns null.
     *
     * @see android.app.Service#onBind
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, on a worker thread that runs
     * independently from other application logic.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    protected abstract void onHandleIntent(Intent intent);
    
    /**
     * 丢掉某个任务到该服务线程执行
     * 
     * @param r 那个任务
     */
    protected void post(Runnable r)
    {
        // Before onCreate the handler is null and the task is dropped without notice.
        if(mServiceHandler != null)
        {
            mServiceHandler.post(r);
        }
    }
    
    /**
     * 丢掉某个任务到该服务线程执行.
     * 
     * @param r 那个任务
     * @param millis 多少毫秒后执行该任务
     */
    protected void postDelayed(Runnable r, long millis)
    {
        if (mServiceHandler != null)
        {
            mServiceHandler.postDelayed(r, millis);
        }
    }
}
