package com.cyvolia.xnpa.services.taskservice;

import android.content.Intent;

/**
 * Implementations are called from TaskBridge.onReceive, so they run on whatever thread delivers
 * that receiver's broadcasts.
 */
public interface TaskBridgeDelegate {

    /**
     * handle intent message
     *
     * @param intent, message received
     */
    void handleReceiveMessage(Intent intent);

}
