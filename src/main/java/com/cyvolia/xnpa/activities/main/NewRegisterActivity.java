/*
 * Collects a phone number, a verification code, a user name and a password, and registers a new
 * account through two POST requests. onClick validates the fields with CheckUtil, then calls
 * obtainVerifyCode or confirmRegister. Each of those builds a WebTask that shows a loading
 * indicator in run, posts form fields and parses the JSON reply in onSuccess. A successful code
 * request starts mVerifyCodeCtrlTask, a once-per-second countdown on the obtain button whose
 * counter, mVerifyCodeLimitTime, is also read by onDestroy. A successful registration shows a
 * dialog whose button calls clearActivitiesUtil with MainSelectActivity.
 */
package com.cyvolia.xnpa.activities.main;

import android.content.DialogInterface;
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
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

public class NewRegisterActivity extends RootActivity implements View.OnClickListener {
    /**
     * Relative paths passed to WebHttpPostReq.post: the code request sends only phone, while the
     * register request sends phone, vcode, username and password.
     */
    private final String URL_VERIFY_CODE = "/api/sys/vcode";
    private final String URL_NEW_REGISTER = "/api/user/register";
    /**
     * Countdown length in ticks of 1000 ms each, so after a successful code request the obtain
     * button stays disabled for about 60 seconds.
     */
    private final int VERIFY_CODE_EXPIRE_TIME = 60;

    private Button mCancelBtn;
    private EditText mTelnumberInput;
    private EditText mVerifyCodeInput;
    private Button mObtainVerifyCodeBtn;
    private EditText mUserNameInput;
    private EditText mUserPasswordInput;
    private Button mConfirmRegisterBtn;
    /**
     * Remaining countdown seconds; it holds VERIFY_CODE_EXPIRE_TIME whenever no countdown is
     * running, which is how onDestroy tells an active countdown apart.
     */
    private int mVerifyCodeLimitTime = VERIFY_CODE_EXPIRE_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_new_register_activity_layout);

        setStatusBarColorID(R.color.main_model_theme_color);

        // The title bar is a shared layout, so its title and cancel button are looked up inside it
        // by the default_title_bar ids rather than from the activity root.
        registerTitleBarID(R.id.title_bar);
        RelativeLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.main_model_theme_color));
        TextView titleBarTitle = titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.new_register_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.main_model_title_bar_title_color));
        mCancelBtn = titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mTelnumberInput = findViewById(R.id.new_register_telnumber_input);
        mVerifyCodeInput = findViewById(R.id.new_register_verify_code_input);
        mObtainVerifyCodeBtn = findViewById(R.id.new_register_obtain_verify_code_Btn);
        mUserNameInput = findViewById(R.id.new_register_user_name_input);
        mUserPasswordInput =  findViewById(R.id.new_register_user_password_input);
        mConfirmRegisterBtn = findViewById(R.id.new_register_confirm_Btn);
        // Only the obtain, confirm and cancel buttons get listeners; the inputs are read when a
        // click happens.
        mObtainVerifyCodeBtn.setOnClickListener(this);
        mConfirmRegisterBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // A value other than 60 means a countdown tick is scheduled; forcing it to 0 makes that
        // next tick take the reset branch of mVerifyCodeCtrlTask, which posts no further tick.
        if (mVerifyCodeLimitTime != VERIFY_CODE_EXPIRE_TIME) mVerifyCodeLimitTime = 0;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each branch returns at the first CheckUtil check that reports a problem, so one problem
        // is reported per click; these checks read the untrimmed text.
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.new_register_obtain_verify_code_Btn:
                /**
                 * 手机号不为空且格式正确
                 */
                if (CheckUtil.isEmpty(NewRegisterActivity.this, mTelnumberInput.getText().toString(), "手机号")) {
                    return;
                }
                if (CheckUtil.isNotMobilePhone(NewRegisterActivity.this, mTelnumberInput.getText().toString(), "手机号")) {
                    return;
                }
                obtainVerifyCode();
                break;
            case R.id.new_register_confirm_Btn:
                if (CheckUtil.isEmpty(NewRegisterActivity.this, mTelnumberInput.getText().toString(), "手机号")) {
                    return;
                }
                if (CheckUtil.isNotMobilePhone(NewRegisterActivity.this, mTelnumberInput.getText().toString(), "手机号")) {
                    return;
                }
                if (CheckUtil.isEmpty(NewRegisterActivity.this, mVerifyCodeInput.getText().toString(), "验证码")) {
                    return;
                }
                if (CheckUtil.isEmpty(NewRegisterActivity.this, mUserNameInput.getText().toString(), "用户名")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(NewRegisterActivity.this, mUserNameInput.getText().toString(), "用户名")) {
                    return;
                }
                // The user name must pass the special-character check and CheckUtil.isNotInRange
                // with bounds 1 and 20; the password below uses bounds 6 and 20.
                if (CheckUtil.isNotInRange(NewRegisterActivity.this, mUserNameInput.getText().toString(), 1, 20, "用户名")) {
                    return;
                }
                if (CheckUtil.isEmpty(NewRegisterActivity.this, mUserPasswordInput.getText().toString(), "密码")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(NewRegisterActivity.this, mUserPasswordInput.getText().toString(), "密码")) {
                    return;
                }
                if (CheckUtil.isNotInRange(NewRegisterActivity.this, mUserPasswordInput.getText().toString(), 6, 20, "密码")) {
                    return;
                }
                confirmRegister();
                break;
        }
    }

    /**
     * 获取验证码请求
     */
    private void obtainVerifyCode() {
        // The phone is trimmed here, so input that is empty only after trimming stops with the
        // empty-number tip instead of sending a request.
        final String phoneNumberStr = mTelnumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumberStr)) {
            MyDialog.quickShow(NewRegisterActivity.this, R.string.new_register_telnumber_empty_tip);
            return;
        }

        WebTask webTask = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                // The loading indicator is shown inside run, and every exit of onSuccess and of
                // onFailure hides it, so any branch added later must hide it too.
                myLoading = MyLoading.show(NewRegisterActivity.this, false, 30 * 1000);

                req = new WebHttpPostReq();
                req.setBodyParam("phone", phoneNumberStr);
                req.post(URL_VERIFY_CODE, null, null);
            }

            @Override
            public void onSuccess() {
                // The reply is checked in order: JSON format, then OK status. On a non-OK reply
                // err_msg is shown only when the token and server checks also pass; otherwise the
                // loading is just hidden.
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(NewRegisterActivity.this, jsonObject)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(NewRegisterActivity.this, jsonObject)) {
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(NewRegisterActivity.this, jsonObject) && WebHttpResponseParser.globalCheckResponseJsonServer(NewRegisterActivity.this, jsonObject)) {
                        jsonObject.optInt("err_code", -1);
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(NewRegisterActivity.this, errMsg);
                        myLoading.hide();
                    } else {
                        myLoading.hide();
                    }
                    return;
                }

                // The countdown starts only when the OK reply carries a data key; without it the
                // button stays enabled and nothing else is shown.
                if (jsonObject.has("data")) {
                    myLoading.hide();
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting to 60 before the first run makes the button show 60 first;
                            // each tick then decrements, so it shows 60, 59, … 1, and at 0 the
                            // button is re-enabled.
                            mVerifyCodeLimitTime = VERIFY_CODE_EXPIRE_TIME;
                            mObtainVerifyCodeBtn.setEnabled(false);
                            mVerifyCodeCtrlTask.run();
                        }
                    });
                } else {
                    myLoading.hide();
                }
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(webTask);
    }

    /**
     * 确认注册请求
     */
    private void confirmRegister() {
        // All four fields are trimmed and rechecked with TextUtils.isEmpty, each with its own
        // string-resource tip, before any request is built; the trimmed values are what gets sent.
        final String telnumber = mTelnumberInput.getText().toString().trim();
        final String verifyCode = mVerifyCodeInput.getText().toString().trim();
        final String userName = mUserNameInput.getText().toString().trim();
        final String password = mUserPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(telnumber)) {
            MyDialog.quickShow(NewRegisterActivity.this, R.string.new_register_telnumber_empty_tip);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            MyDialog.quickShow(NewRegisterActivity.this, R.string.new_register_verify_code_empty_tip);
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            MyDialog.quickShow(NewRegisterActivity.this, R.string.new_register_user_name_empty_tip);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MyDialog.quickShow(NewRegisterActivity.this, R.string.new_register_user_password_empty_tip);
            return;
        }

        WebTask webTask = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(NewRegisterActivity.this, false, 30 * 1000);

                req = new WebHttpPostReq();
                req.setBodyParam("phone", telnumber);
                req.setBodyParam("vcode", verifyCode);
                req.setBodyParam("username", userName);
                req.setBodyParam("password", password);
                req.post(URL_NEW_REGISTER, null, null);
            }

            @Override
            public void onSuccess() {
                // The reply handling matches obtainVerifyCode: a format check, then an OK check,
                // with err_msg shown only when the token and server checks pass.
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(NewRegisterActivity.this, jsonObject)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(NewRegisterActivity.this, jsonObject)) {
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(NewRegisterActivity.this, jsonObject) && WebHttpResponseParser.globalCheckResponseJsonServer(NewRegisterActivity.this, jsonObject)) {
                        jsonObject.optInt("err_code", -1);
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(NewRegisterActivity.this, errMsg);
                        myLoading.hide();
                    } else {
                        myLoading.hide();
                    }
                    return;
                }

                // On an OK reply the loading is hidden first, then the success dialog's button
                // posts clearActivitiesUtil(MainSelectActivity.class) through ThreadUtil.postOnUI.
                myLoading.hide();
                MyDialog.quickShow(NewRegisterActivity.this, R.string.new_register_confirm_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                clearActivitiesUtil(MainSelectActivity.class);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(webTask);
    }

    /**
     * This is the countdown step posted through ThreadUtil. It writes the remaining seconds
     * followed by the new_register_retain_verify_code text into the button, decrements the counter
     * and reposts itself 1000 ms later. At 0 it resets the counter to VERIFY_CODE_EXPIRE_TIME,
     * re-enables the button, restores its label and stops reposting.
     */
    private Runnable mVerifyCodeCtrlTask = new Runnable() {

        @Override
        public void run() {
            if (mVerifyCodeLimitTime == 0) {
                mVerifyCodeLimitTime = VERIFY_CODE_EXPIRE_TIME;
                mObtainVerifyCodeBtn.setEnabled(true);
                mObtainVerifyCodeBtn.setText(R.string.new_register_obtain_verify_code);
            } else {
                String obtain_verify_code = getResources().getString(R.string.new_register_retain_verify_code);
                mObtainVerifyCodeBtn.setText(mVerifyCodeLimitTime + obtain_verify_code);
                mVerifyCodeLimitTime--;
                ThreadUtil.postDelayOnUI(mVerifyCodeCtrlTask, 1000);
            }
        }
    };
}
