/*
 * Wraps JPush SDK calls for debug mode, init and alias set or delete. It also holds two
 * process-wide static flags that JPushMyReceiver reads and sets to suppress repeated new-mail and
 * new-share broadcasts. Writes to the flags go through ThreadUtil.postOnUI, while reads return the
 * fields directly.
 */
package com.cyvolia.xnpa.services.pushinfo;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.cyvolia.xnpa.supports.ThreadUtil;

/**
 * 推送事务管理类
 *
 */
public class PushControl {

	/**
	 * setAlias 使用的序号
	 */
	private static final int PUSH_SEQUENCE_NUMBER = (int) System.currentTimeMillis();

	/**
	 * 有新的终端信息事务到达：无论是自己的终端还是共享的终端
	 */
	private static boolean mHasNewMail = false;
	
	/**
	 * 有新的共享请求到达.
	 */
	private static boolean mHasNewShare = false;
	
	/**标记是否有新的事务到达**/
	public static void markNewMailAvaliable(final boolean available)
	{
		// The assignment runs inside the posted Runnable rather than on the caller's thread.
		ThreadUtil.postOnUI(new Runnable() {
			
			@Override
			public void run() {
				mHasNewMail = available;
			}
		});
		
	}

	/** 标记是否有新的共享请求到达 */
	public static void markNewShareAvaliable(final boolean available)
	{
		ThreadUtil.postOnUI(new Runnable() {
			
			@Override
			public void run() {
				mHasNewShare = available;
			}
		});		
	}
	/**判断是否有新的事务到达
	 * @return true: 有新的事务到达
	 */
	public static boolean isNewMailAvaliable()
	{
		return mHasNewMail;
	}
	
	/**判断是否有新的共享请求到达 */
	public static boolean isNewShareAvaliable()
	{
		return mHasNewShare;		
	}
	
	/**
	 * 调试
	 * @param openDebug
	 */
	public static void setDebugMode(boolean openDebug)
	{
		JPushInterface.setDebugMode(openDebug);
	}
	
	public static void init(Context context) {
		JPushInterface.init(context);// 初始化推送服务
	}
	public static void init(Context context, boolean debug) {
		// Debug mode is applied before init so that it covers initialisation.
		JPushInterface.setDebugMode(debug);
		JPushInterface.init(context);// 初始化推送服务
	}

	public static void setAlias(Context context, String alias){
		// The sequence number is the class-load time truncated to int and stays the same for the
		// whole process.
		JPushInterface.setAlias(context,PUSH_SEQUENCE_NUMBER,alias);
	}
	public static void deleteAlias(Context context){
	    // Deletion uses the fixed sequence 1000 rather than PUSH_SEQUENCE_NUMBER.
	    JPushInterface.deleteAlias(context,1000);
	}
}
