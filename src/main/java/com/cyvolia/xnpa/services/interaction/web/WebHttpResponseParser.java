/*
 * Turns a raw response body into a JSONObject and checks its err_code field; each check returns
 * true when the response may be processed further. The format checks catch a missing JSON object
 * or a missing err_code. The token check reacts to code 401 by signing the user out, and the
 * server check reacts to code 500. Failed checks show a dialog; variants taking a Runnable show a
 * dialog that cannot be cancelled and run the action only after the user confirms. The code checks
 * read jobj without a null test, so callers run a format check first.
 */
package com.cyvolia.xnpa.services.interaction.web;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.services.pushinfo.PushControl;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.Utils;

import org.json.JSONObject;

public class WebHttpResponseParser {

	public static final String ERROR_CODE = "err_code";
	public static final String ERROR_MESSAGE = "err_msg";
	public static final String DATA = "data";

	/**
	 * Decodes with the platform default charset; null content or text that is not a JSON object
	 * gives null instead of an exception.
	 */
	public static JSONObject parseResponse(byte[] content) {
		try {
			String out = new String(content);
			return new JSONObject(out);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 全局检查响应JSON数据格式
	 * 仅弹出提示
	 */
	public static boolean globalCheckResponseJsonFormat(Context context, JSONObject jobj) {
		if (jobj == null) {
			MyDialog.quickShow(context, R.string.common_error_web_api_response_json_null);
			return false;
		}
		if ( !jobj.has(ERROR_CODE) ) {
			MyDialog.quickShow(context, R.string.common_error_web_api_response_json_format_wrong);
			return false;
		}
		return true;
	}
	
	/**
	 * 全局检查响应JSON数据格式
	 * 弹窗确认后执行action
	 */
	public static boolean globalCheckResponseJsonFormat(final Context context, JSONObject jobj, final Runnable action) {
		// Without an action this falls back to the plain variant, which only shows a quick
		// message.
		if (action == null) {
			return globalCheckResponseJsonFormat(context, jobj);
		}
		if (jobj == null) {
			MyDialog.Builder builder = new MyDialog.Builder(context);
			builder.setTitle(R.string.common_tip)
			.setMessage(R.string.common_error_web_api_response_json_null)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					action.run();
				}
			});
			MyDialog md = builder.create();
			// Together these keep the dialog open until the confirm button is pressed, so the back
			// key or a touch outside cannot skip the action.
			md.setCancelable(false);
			md.setCanceledOnTouchOutside(false);
			md.show();
			return false;
		}
		if ( !jobj.has(ERROR_CODE) ) {
			MyDialog.Builder builder = new MyDialog.Builder(context);
			builder.setTitle(R.string.common_tip)
			.setMessage(R.string.common_error_web_api_response_json_format_wrong)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					action.run();
				}
			});
			MyDialog md = builder.create();
			md.setCancelable(false);
			md.setCanceledOnTouchOutside(false);
			md.show();
			return false;
		}
		return true;
	}
	
	/**
	 * optInt returns -1 when err_code is absent or not numeric, so only an explicit 0 passes.
	 */
	public static boolean globalCheckResponseJsonOK(final Context context, JSONObject jobj) {
		int errCode = jobj.optInt(ERROR_CODE, -1);
		if (errCode == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean globalCheckResponseJsonToken(final Context context, JSONObject jobj) {
		return globalCheckResponseJsonToken(context, jobj, null);
	}
	
	public static boolean globalCheckResponseJsonToken(final Context context, JSONObject jobj, final Runnable action) {
		int errCode = jobj.optInt(ERROR_CODE, -1);
		String errMessage = jobj.optString(ERROR_MESSAGE, "");
		// For 401 the push alias and the stored user file are removed at once, before the dialog
		// appears; the dialog shows the server's err_msg.
		if (errCode == 401) {
			PushControl.deleteAlias(context);
			// 删除本地保存的用户信息
			String userInfoBeanName = Base64.encodeToString(PersistenceUserBean.class.getName().getBytes(), Base64.DEFAULT);
			Utils.deleteAppFile(context, userInfoBeanName);
			MyDialog.Builder builder = new MyDialog.Builder(context);
			builder.setTitle(R.string.common_tip)
			.setMessage(errMessage)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The wrong-token broadcast is sent only after the user confirms, followed by
					// the optional action.
					TaskControl.sendBroadcastForWrongToken(context);
					if (action != null) {
						action.run();
					}
				}
			});
			MyDialog md = builder.create();
			md.setCancelable(false);
			md.setCanceledOnTouchOutside(false);
			md.show();
			return false;
		} else {
			// Any code other than 401, including a missing one, counts as a valid token.
			return true;
		}
	}
	
	public static boolean globalCheckResponseJsonServer(Context context, JSONObject jobj) {
		int errCode = jobj.optInt(ERROR_CODE, -1);
		String errMessage = jobj.optString(ERROR_MESSAGE, "");
		// Only code 500 is reported, showing its err_msg, or an empty string when that is absent.
		if (errCode == 500) {
			MyDialog.quickShow(context, errMessage);
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean globalCheckResponseJsonServer(final Context context, JSONObject jobj, final Runnable action) {
		if (action == null) {
			return globalCheckResponseJsonServer(context, jobj);
		}
		int errCode = jobj.optInt(ERROR_CODE, -1);
		String errMessage = jobj.optString(ERROR_MESSAGE, "");
		if (errCode == 500) {
			MyDialog.Builder builder = new MyDialog.Builder(context);
			builder.setTitle(R.string.common_tip)
			.setMessage(errMessage)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					action.run();
				}
			});
			MyDialog md = builder.create();
			md.setCancelable(false);
			md.setCanceledOnTouchOutside(false);
			md.show();
			return false;
		} else {
			return true;
		}
	}
}
