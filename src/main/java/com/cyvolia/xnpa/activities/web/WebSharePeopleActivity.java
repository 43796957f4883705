/*
 * Takes a phone number and shares the gates chosen on the previous screen with it. The
 * comma-separated gate IDs arrive under GATE_IDS_CONTENT and the user bean under
 * "webIntentUserBean". On the share button, the input goes through the CheckUtil checks and a
 * self-share check. A WebTask run by WebTaskHelper then posts tagphone and gids, with the token
 * header, to URL_SHARE_GATE_INFO. The task's onSuccess inspects the response through
 * WebHttpResponseParser. Both a successful share and err_code 2 end with a dialog whose button
 * calls clearActivitiesUtil(WebWelcomeActivity.class).
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

public class WebSharePeopleActivity extends RootActivity implements
		View.OnClickListener
{

	/**
	 * Extra key for the comma-joined gate ID string that WebShareDeviceActivity writes, for
	 * example "3,7". It is sent unchanged as the gids body parameter.
	 */
	public static final String GATE_IDS_CONTENT = "gate_IDs_content";

	/**
	 * Relative path handed to req.post.
	 */
	private final String URL_SHARE_GATE_INFO = "/api/device/sharegateway";

	private Button mCancelBtn;
	private Button mShareActionBtn;
	private EditText mFriendInfoInput;

	/**
	 * Null when the extra is absent; the share button then does nothing.
	 */
	private CommonUserBean mUserBean;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_share_people_activity_layout);
		setStatusBarColorID(R.color.web_model_theme_color);

		registerTitleBarID(R.id.title_bar);

		Intent callIntent = getIntent();

		if (callIntent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) callIntent
					.getSerializableExtra("webIntentUserBean");
		}

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.web_model_theme_color));

		TextView titleText = (TextView) titleBar
				.findViewById(R.id.default_title_bar_title);
		titleText.setText(R.string.web_share_people_activity_title);
		titleText.setTextColor(getResources().getColor(
				R.color.web_model_title_bar_title_color));

		mCancelBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		mFriendInfoInput = (EditText) findViewById(R.id.web_share_people_input);
		mFriendInfoInput.setOnFocusChangeListener(this);

		mShareActionBtn = (Button) findViewById(R.id.web_share_people_action);
		mShareActionBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int viewID = v.getId();

		switch (viewID) {

		case R.id.default_title_bar_cancel:
			finish();
			break;

		case R.id.web_share_people_action:

			// A missing user bean or a missing gate ID string ends the click silently, without any
			// message.
			if (mUserBean == null) {
				return;
			}

			Intent callIntent = getIntent();
			String gids = callIntent.getStringExtra(GATE_IDS_CONTENT);

			if (TextUtils.isEmpty(gids)) {
				return;
			}

			String friendInfoStr = mFriendInfoInput.getText().toString().trim();

			// Each CheckUtil call returns true when the input fails its check, and the click then
			// stops. The string argument is the field label passed to CheckUtil.
			if (CheckUtil.isEmpty(this, friendInfoStr, "手机号")) {
				return;
			}

			if (CheckUtil.isNotMobilePhone(this, friendInfoStr, "手机号")) {
				return;
			}

			// Compares the trimmed input with the logged-in user's phone, so the user cannot share
			// with their own number.
			if(friendInfoStr.equals(mUserBean.phone)) {
				MyDialog.quickShow(this, "您不能将设备分享给自己。");
				return;
			}

			WebTask shareTask = new WebTask() {

				// Both fields are assigned in run() and read in onSuccess and onFailure, so they
				// rely on run() having executed first. The loading indicator is shown with a 30000
				// timeout.
				MyLoading myLoading;
				WebHttpPostReq req;

				@Override
				public void run() throws Exception {
					myLoading = MyLoading.show(WebSharePeopleActivity.this, false, 30000);

					req = new WebHttpPostReq();

					req.setBodyParam("tagphone", friendInfoStr);
					req.setBodyParam("gids", gids);
					// The session token goes in a request header, not in the body.
					req.setReqHeadParam("token", mUserBean.token);

					req.post(URL_SHARE_GATE_INFO, null, null);
				}

				@Override
				public void onSuccess() {

					JSONObject respObj = WebHttpResponseParser.parseResponse(req.responseContent);

					// Checks run in a fixed order: format, then OK, then token and server. A
					// failed format, token or server check hides the loading and stops without
					// handling an error code here.
					if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebSharePeopleActivity.this, respObj)) {
						myLoading.hide();
						return;
					}

					if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebSharePeopleActivity.this, respObj)) {

						if (!WebHttpResponseParser.globalCheckResponseJsonToken(
								WebSharePeopleActivity.this, respObj)
								|| !WebHttpResponseParser
								.globalCheckResponseJsonServer(
										WebSharePeopleActivity.this, respObj)) {
							myLoading.hide();
							return;
						}

						// Defaults to -1 when the field is missing, so a missing code never
						// matches the err_code 2 branch.
						int errCode = respObj.optInt("err_code", -1);
						String errMsg = respObj.optString("err_msg");

						// err_code 2 shows the server message with a button that clears back to
						// WebWelcomeActivity. Any other code only shows the message and hides the
						// loading.
						if (errCode == 2) {

							MyDialog.quickShow(WebSharePeopleActivity.this, errMsg, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									ThreadUtil.postOnUI(new Runnable() {

										@Override
										public void run() {
											clearActivitiesUtil(WebWelcomeActivity.class);
										}

									});
								}

							});

						} else {

							MyDialog.quickShow(WebSharePeopleActivity.this, errMsg);
							myLoading.hide();
						}

						return;

					}

					// On success the loading is hidden first. Confirming the success dialog then
					// clears the stack back to WebWelcomeActivity through a runnable posted with
					// ThreadUtil.postOnUI.
					myLoading.hide();

					MyDialog.quickShow(WebSharePeopleActivity.this, R.string.web_share_people_share_success_tip, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							ThreadUtil.postOnUI(new Runnable() {

								@Override
								public void run() {
									clearActivitiesUtil(WebWelcomeActivity.class);
								}

							});

						}

					});
				}

				@Override
				public void onFailure(Exception e) {
					// A failed request only hides the loading. No message is shown and the input
					// is kept, so the user can retry.
					myLoading.hide();
				}

			};

			WebTaskHelper.getInstance().execute(shareTask);
			break;
		}
	}

	private boolean checkFriendInfo(String friendInfoStr)
	{
		return !"".equals(friendInfoStr);
	}

}
