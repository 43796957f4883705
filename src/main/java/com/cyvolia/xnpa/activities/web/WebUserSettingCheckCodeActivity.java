/*
 * Confirms a phone-number change with a verification code. It shows the new number from the
 * launching intent, and on submit it posts that number with the trimmed code and the user's token
 * to the set-phone endpoint in a WebTask. The response goes through WebHttpResponseParser's
 * format, OK, token and server checks; each failure hides the loading indicator and stops. On
 * success it sets the push alias to the new number and shows a dialog. Confirming writes the
 * number into the stored PersistenceUserBean and the in-memory bean, returns that bean as the
 * result, and calls clearActivitiesUtil with WebUserSettingActivity.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.services.pushinfo.PushControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import org.json.JSONObject;

/**
 * 云服务-用户设置进入的更换手机号码Activity
 */
public class WebUserSettingCheckCodeActivity extends RootActivity implements View.OnClickListener {

    /** 接口URL：修改手机号码 */
    private final String URL_UPDATE_PHONE = "/api/user/setphone";
    /** 取消按钮 */
    private Button mCancelBtn;
    /** 验证输入控件 */
    private EditText mVerifyCodeInput;
    /** 提交按钮 */
    private Button mSubmitBtn;

    /** 用户信息载体 */
    private CommonUserBean mUserBean;
    /** 用户新手机号码 */
    private String mNewPhoneNumberStr;

    /**
     * Intent extra key for the new phone number; that number is displayed, sent to the server and
     * saved after success.
     */
    public static final String USER_NEW_PHONE_NUMBER = "user_new_phone_number";


    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Otherwise it's null.
     * <p>
     * Always followed by {@link #onStart}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_user_setting_check_code_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        {
            // handle received data from external intent.
            Intent intent = getIntent();
            // mUserBean supplies the token header on submit, so sending a request needs this extra
            // to have been provided.
            if (intent.hasExtra("webIntentUserBean")) {
                mUserBean = (CommonUserBean) intent.
                        getSerializableExtra("webIntentUserBean");
            }

            if (intent.hasExtra(USER_NEW_PHONE_NUMBER)) {
                mNewPhoneNumberStr = intent.getStringExtra(USER_NEW_PHONE_NUMBER);
            }
        }

        {
            // init title bar.
            RelativeLayout titleZone = (RelativeLayout) findViewById(R.id.title_bar);
            titleZone.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
            TextView titleView
                    = (TextView) titleZone.findViewById(R.id.default_title_bar_title);
            titleView.setText(R.string.web_user_setting_check_code_activity_title);
            titleView.setTextColor(
                    getResources().getColor(R.color.web_model_title_bar_title_color));

            mCancelBtn
                    = (Button) titleZone.findViewById(R.id.default_title_bar_cancel);
            mCancelBtn.setOnClickListener(this);
        }

        {
            TextView phoneView = (TextView) findViewById(R.id.web_user_setting_check_code_phone_number);
            // Displays the same string that is later sent as the phone body parameter and stored
            // after success.
            phoneView.setText(mNewPhoneNumberStr);
        }

        {
            mVerifyCodeInput
                    = (EditText) findViewById(R.id.web_user_setting_check_code_content_input);
            mVerifyCodeInput.setOnFocusChangeListener(this);
        }

        {
            mSubmitBtn
                    = (Button) findViewById(R.id.web_user_setting_check_code_submit);
            mSubmitBtn.setOnClickListener(this);
        }
    }

    /**
     * Implement this method to handle click events for many types of views.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.web_user_setting_check_code_submit:
                // Trimmed, so spaces around the code are not sent and whitespace-only input counts
                // as empty; a true result from CheckUtil.isEmpty ends the click without a request.
                final String verifyCodeStr = mVerifyCodeInput.getText().toString().trim();
                if (CheckUtil.isEmpty(this, verifyCodeStr, "验证码")) {
                    return;
                }

                WebTask task = new WebTask() {
                    // req and myLoading are shared by run and the callbacks, so onSuccess reads
                    // the response from the same request object that run posted.
                    WebHttpPostReq req;
                    MyLoading myLoading;
                    @Override
                    public void run() throws Exception {
                        // The loading indicator is created in run before the request, and every
                        // exit from onSuccess and onFailure hides it.
                        myLoading = MyLoading.show(WebUserSettingCheckCodeActivity.this,
                                false, 30000);
                        req = new WebHttpPostReq();
                        req.setBodyParam("phone", mNewPhoneNumberStr);
                        req.setBodyParam("vcode", verifyCodeStr);
                        // The user's token travels as a request header, while the phone and code
                        // travel in the body.
                        req.setReqHeadParam("token", mUserBean.token);
                        String url = URL_UPDATE_PHONE;
                        // The response is not returned here; onSuccess reads it from
                        // req.responseContent.
                        req.post(url, null, null);
                    }

                    @Override
                    public void onSuccess() {
                        JSONObject responseObj
                                = WebHttpResponseParser.parseResponse(req.responseContent);
                        // A response that fails the format check ends here, before the OK, token
                        // and server checks.
                        if (!WebHttpResponseParser.
                                globalCheckResponseJsonFormat(
                                        WebUserSettingCheckCodeActivity.this, responseObj)) {
                            myLoading.hide();
                            return;
                        }

                        boolean isOK = WebHttpResponseParser.
                                globalCheckResponseJsonOK(
                                        WebUserSettingCheckCodeActivity.this, responseObj);
                        // For a non-OK response, err_msg is shown only when the token check passes
                        // and the server check reports true; every other case just hides the
                        // loading and returns.
                        if (!isOK) {
                            boolean isTokenOK = WebHttpResponseParser.
                                    globalCheckResponseJsonToken(
                                            WebUserSettingCheckCodeActivity.this, responseObj);
                            if (isTokenOK) {
                                boolean isServer = WebHttpResponseParser.
                                        globalCheckResponseJsonServer(
                                                WebUserSettingCheckCodeActivity.this, responseObj);
                                if (isServer) {
                                    int errCode = responseObj.optInt(
                                            "err_code", -1);
                                    String errMsg = responseObj.optString(
                                            "err_msg");
                                    MyDialog.quickShow(WebUserSettingCheckCodeActivity.this, errMsg);
                                    myLoading.hide();
                                    return;
                                }
                            }
                            myLoading.hide();
                            return;
                        }

                        {
                            // set push alias.
                            PushControl.setAlias(WebUserSettingCheckCodeActivity.this,
                                    mNewPhoneNumberStr);
                            myLoading.hide();
                            MyDialog.Builder builder
                                    = new MyDialog.Builder(WebUserSettingCheckCodeActivity.this);
                            builder.setTitle(R.string.common_tip).
                                    setMessage(R.string.web_user_setting_check_code_updated_tip).
                                    setPositiveButton(R.string.common_confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The click handler posts the storage update and
                                                    // navigation through ThreadUtil.postOnUI.
                                                    ThreadUtil.postOnUI(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The persisted copy is updated only when one is
                                                            // restored; a failed store shows the no-IO-authority
                                                            // toast, but the in-memory update and navigation
                                                            // still run.
                                                            Object bean = Utils.restoreObject(
                                                                    WebUserSettingCheckCodeActivity.this,
                                                                    PersistenceUserBean.class.getName());
                                                            if (bean != null) {
                                                                PersistenceUserBean userBean
                                                                        = (PersistenceUserBean) bean;
                                                                userBean.phone = mNewPhoneNumberStr;
                                                                if (!Utils.storeObject(
                                                                        WebUserSettingCheckCodeActivity.this,
                                                                        PersistenceUserBean.class.getName(),
                                                                        userBean)) {
                                                                    MyToast.makeText(
                                                                            WebUserSettingCheckCodeActivity.this,
                                                                            R.string.common_error_no_io_authority,
                                                                            2000).show();
                                                                }
                                                            }
                                                            // The result uses the webIntentUserBean key, the
                                                            // same key WebUserSettingActivity.onActivityResult
                                                            // reads to refresh its name and phone.
                                                            mUserBean.phone = mNewPhoneNumberStr;
                                                            Intent resultIntent = new Intent();
                                                            resultIntent.putExtra(
                                                                    "webIntentUserBean",
                                                                    mUserBean);
                                                            setResult(RESULT_OK, resultIntent);

                                                            // setResult runs before clearActivitiesUtil, so the
                                                            // result is in place before leaving.
                                                            clearActivitiesUtil(
                                                                    WebUserSettingActivity.class);
                                                        }
                                                    });
                                                }
                                            });
                            MyDialog dialog = builder.create();
                            // Back and outside touches cannot close this dialog, so confirming is
                            // the only way forward after a successful change.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failure only hides the loading; no message is shown here.
                        myLoading.hide();
                    }
                };
                WebTaskHelper.getInstance().execute(task);
                break;
        }
    }




    private void obtainVerifyCode() {
    }

}
