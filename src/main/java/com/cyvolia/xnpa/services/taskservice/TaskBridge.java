package com.cyvolia.xnpa.services.taskservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class TaskBridge
 *
 * extends {@link BroadcastReceiver}
 */

public class TaskBridge extends BroadcastReceiver {

    /**
     * Null is accepted here and onReceive then drops every broadcast, so a receiver built without
     * a delegate stays registered but does nothing.
     */
    private TaskBridgeDelegate mDelegate;

    /**
     * Constructor
     *
     * @param delegate, receiver of the handled messages
     */
    public TaskBridge(TaskBridgeDelegate delegate) {
        mDelegate = delegate;
    }


    /**
     * handle intent message
     *
     * @param context, context
     * @param intent, message received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context argument is never passed on, so the delegate only ever sees the intent.
        if (mDelegate != null)
            mDelegate.handleReceiveMessage(intent);
    }

}
