/*
 * Handles broadcasts from the JPush SDK and picks a branch by the intent action. A received
 * notification is parsed for share flags. Then, through ThreadUtil.postOnUI, it sets PushControl's
 * static new-share and new-mail flags and sends TaskControl broadcasts, skipping them while a flag
 * is already set. An opened notification has its JSON extra parsed into device and event fields
 * and launches EmptyTransparentActivity with them. Other actions are only logged, and any
 * exception thrown inside onReceive is caught with no further action.
 */
package com.cyvolia.xnpa.services.pushinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolia.xnpa.activities.main.EmptyTransparentActivity;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-NEAT";

	public JPushMyReceiver() {
	}
	
	
	/**
	 * Receives JPush broadcasts and dispatches them by action.
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch reads the extras Bundle. An exception here, including one thrown by
		// printBundle, ends handling of this broadcast.
		try {
			Bundle bundle = intent.getExtras();
			Log.d(TAG, "[JPushMyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.d(TAG, "[JPushMyReceiver] 接收Registration Id : " + regId);
				
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[JPushMyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[JPushMyReceiver] 接收到推送下来的通知");
				// The notification ID is only logged; nothing else uses it.
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Log.d(TAG, "[JPushMyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

				/** 处理新事务到达(新邮件/新共享) */
				handleNewMailArrived(context, bundle);
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Log.d(TAG, "[JPushMyReceiver] 用户点击打开了通知");
				/** 推送消息后跳转页面 */
				processCustomActivity(context, bundle);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Log.d(TAG, "[JPushMyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.w(TAG, "[JPushMyReceiver]" + intent.getAction() +" connected state change to "+connected);
				
			} else {
				Log.d(TAG, "[JPushMyReceiver] Unhandled intent - " + intent.getAction());	
			}			
		} catch (Exception e) {
		}

	}
	private void processCustomActivity(Context context, Bundle bundle)
	{
		if(bundle == null){return;}
		String extra = bundle.getString("cn.jpush.android.EXTRA");
		try {
			// gid and cid stay 0 when their keys are absent. When a key is present but not
			// convertible to a long, the value becomes -999, which still passes the nonzero test
			// below.
			long gid = 0;
			long cid = 0;
			String eventType = null;
			String dclass = null;
			String address = null;
			String time = null;
			String latitude = null;
			String longitude = null;
			boolean sharePush = false;

			JSONObject jo = new JSONObject(extra);
			if(jo.has("gid")){
				gid = jo.optLong("gid", -999);
			}
			if(jo.has("cid")){
				cid = jo.optLong("cid", -999);
			}
			//eventType::事件类型,dclass::设备类型 address::事件发生的地点 time::事件发生的时间 latitude::事件发生的坐标 纬度longitude::事件发生的坐标 经度
			if(jo.has("eventType")){
				eventType = jo.optString("eventType", "");
			}
			if(jo.has("dclass")){
				dclass = jo.optString("dclass", "");
			}
			if(jo.has("address")){
				address = jo.optString("address", "");
			}
			if(jo.has("time")){
				time = jo.optString("time", "");
			}
			if(jo.has("latitude")){
				latitude = jo.optString("latitude", "");
			}
			if(jo.has("longitude")){
				longitude = jo.optString("longitude", "");
			}
			// A payload without isShare opens nothing and also skips the closing log; for example,
			// {"gid":5,"cid":7} returns here.
			if(jo.has("isShare")){//没有 isShare 字段则不处理
				sharePush = jo.optBoolean("isShare");
				Log.e("push", "=================isShare:     "+sharePush);
			}
			else return;
			Log.e("stats", "【[[[[[开始]]]]]】");

			// Device class 471 launches only for event type 1 and carries the full event fields;
			// gid and cid are not checked in this branch.
			if(dclass != null && dclass.equals("471")){
				if(eventType.equals("1")){
					Intent intent = new Intent(context, EmptyTransparentActivity.class);
					// NEW_TASK lets a non-Activity context start an activity; CLEAR_TOP closes
					// activities stacked above an existing EmptyTransparentActivity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("push_flag", true);
					intent.putExtra("d_class", dclass);
					intent.putExtra("event_type", eventType);
					intent.putExtra("address", address);
					intent.putExtra("time", time);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("push_device_isshare", sharePush);
					intent.putExtra("push_cid", cid);
					intent.putExtra("push_gid", gid);
					
					context.startActivity(intent);
				}
			}
			else{
				// Any other class, including a missing dclass, needs both ids nonzero; for
				// example, {"gid":5,"cid":7,"isShare":false} launches with gid 5, cid 7 and share
				// false.
				if(gid != 0 && cid != 0){
					Intent intent = null;
					intent = new Intent(context, EmptyTransparentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("push_flag", true);
					intent.putExtra("push_gid", gid);
					intent.putExtra("push_cid", cid);
					intent.putExtra("push_device_isshare", sharePush);
					context.startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e("stats", "【over】");
	}
	/**
	 * Handle the new mail notification.
	 * @param context
	 * @param extras
	 */
	private void handleNewMailArrived(final Context context, Bundle extras) {
		boolean blShare = false;
		boolean blIsShare = false;
		String extra = "";
		
		if(null != extras)
		{
			extra = extras.getString("cn.jpush.android.EXTRA", "");
			try {
				JSONObject jo = new JSONObject(extra);
				// A share is detected by the presence of the key alone, whatever its value. A
				// parse failure leaves both flags false, so only the mail path runs.
				blShare = jo.has("share") ? true : false;
				blIsShare = jo.has("isShare") ? jo.optBoolean("isShare", false) : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// These are copied into finals so the anonymous Runnable can capture them.
		final boolean shareFlag = blShare;
		final boolean isMineFlag = blIsShare;

		ThreadUtil.postOnUI(new Runnable() {
			
			@Override
			public void run() {
				// When a share is already pending, the run returns before the mail check, so no
				// mail broadcast is sent for this notification either.
				if(shareFlag)
				{
					if(PushControl.isNewShareAvaliable())
					{
						return;
					}
					PushControl.markNewShareAvaliable(true);
					TaskControl.sendBroadcastForNewShareArrived(context);
				}
				// The flag acts as a debounce: only the first notification since it was last
				// cleared sends a broadcast. The second argument below is the payload's isShare
				// value.
				if(PushControl.isNewMailAvaliable())
				{
					return;
				}
				PushControl.markNewMailAvaliable(true);
				//第二个参数表明是不是自己的设备（自己的设备true表示有新事务，非自己的表示共享是否有新事务）
				TaskControl.sendBroadcastForNewMailArrived(context, isMineFlag);				
			}
		});

	}
	
 
	// 打印所有的 intent extra 数据
	private String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Each value is read by the type of its key: NOTIFICATION_ID as int, CONNECTION_CHANGE as
		// boolean, EXTRA expanded field by field from its JSON, and everything else as String.
		for (String key : bundle.keySet()) {
			if ("cn.jpush.android.NOTIFICATION_ID".equals(key)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if("cn.jpush.android.CONNECTION_CHANGE".equals(key)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if ("cn.jpush.android.EXTRA".equals(key)) {
				// An absent or empty extra is logged and left out of the returned text.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
