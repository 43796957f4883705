/*
 * Runs WebTask objects one at a time on a single background HandlerThread, in the order execute
 * posts them, and holds shared web constants such as the URL prefix. When run or onSuccess throws,
 * it calls onFailure and broadcasts a network error carrying the exception message, and onFinish
 * always follows.
 */
package com.cyvolia.xnpa.services.interaction.web;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

/**
 * WEB管理 
 */
public class WebTaskHelper {
	public static final String WEB_URL_PERFIX = "http://api.vendor.example:5007";
	public static final int WEB_LOADING_TIMEOUT = 30 * 1000; // 30sec
	public static final int WEB_USER_INFO_UPDATED_REQUEST_CODE = 100;
	public static final int WEB_WIFI_DEVICE_UPDATED_REQUEST_CODE = 200;
	public static final int WEB_GATE_REFLASH_FAILED_REQUEST_CODE = 300;
	public static final String WEB_INTENT_USER_BEAN = "webIntentUserBean"; 
	
	private static WebTaskHelper mInstance;
	
	/**
	 * web请求线程组件
	 */
	private final String WEB_TASK_THREAD_NAME = "webTaskThreadName";
	private HandlerThread mWebTaskThread;
	private Handler mWebTaskHandler;
	
	/**
	 * The instance, and with it the background thread, is created on the first call and reused
	 * afterward.
	 */
	public static WebTaskHelper getInstance() {
		if (mInstance == null) {
			mInstance = new WebTaskHelper();
		}
		return mInstance;
	}
	
	private WebTaskHelper() {
		// 初始化web请求线程
		mWebTaskThread = new HandlerThread(WEB_TASK_THREAD_NAME);
		mWebTaskThread.start();
		mWebTaskHandler = new Handler(mWebTaskThread.getLooper());
	}
	
	public void execute(final WebTask task) {
		if (task == null) {
			return;
		}
		// A null task is ignored; otherwise the task waits behind any earlier tasks still queued
		// on the handler thread.
		mWebTaskHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
					task.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from onFailure and onFinish are swallowed, so they never leave
					// the posted Runnable and the broadcast is still sent.
					try {task.onFailure(e);} catch (Exception ex) {}
					TaskControl.sendBroadcastForNetworkError(ThreadUtil.applicationContext, 
							e.getMessage());
				} finally {
					try {task.onFinish();} catch (Exception ex) {}
				}
			}
		});
	}
}
