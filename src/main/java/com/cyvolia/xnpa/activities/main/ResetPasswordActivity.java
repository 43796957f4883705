/*
 * Sets a new password for the phone number and verification code passed in through the intent
 * extras TEL_NUMBER and VERIFY_CODE. onCreate reads those extras into fields and displays the
 * number. onClick checks both password inputs with CheckUtil and requires them to match before
 * doResetPassword posts phone, vcode and newpwd in a WebTask. On an OK reply it deletes an app
 * file named from PersistenceUserBean's class name, then shows a non-cancelable dialog whose
 * confirm button calls clearActivitiesUtil with MainSelectActivity.
 */
package com.cyvolia.xnpa.activities.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import org.json.JSONObject;

public class ResetPasswordActivity extends RootActivity implements View.OnClickListener {
    private final String URL_RESET_PASSWORD = "/api/user/resetpassword";

    /**
     * These are the intent extra keys a caller uses to pass the phone number and the verification
     * code; a missing extra leaves the matching field null.
     */
    public final static String TEL_NUMBER = "tel_number";
    public final static String VERIFY_CODE = "verify_code";

    private Button mCancelBtn;
    private EditText mFirstInput;
    private EditText mConfirmInput;
    private Button mConfirmResetBtn;

    private String mTelnumber;
    private String mVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_reset_password_activity_layout);

        setStatusBarColorID(R.color.main_model_theme_color);

        registerTitleBarID(R.id.title_bar);

        //初始化数据
        Intent intent = getIntent();
        // Both values are kept in fields because doResetPassword reads them later, when it builds
        // the request.
        if (intent.hasExtra(TEL_NUMBER)) {
            mTelnumber = intent.getStringExtra(TEL_NUMBER);
        }
        if (intent.hasExtra(VERIFY_CODE)) {
            mVerifyCode = intent.getStringExtra(VERIFY_CODE);
        }

        RelativeLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.main_model_theme_color));
        TextView titleBarTitle = titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.reset_password_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.main_model_title_bar_title_color));
        mCancelBtn = titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        TextView telnumberInfo = findViewById(R.id.reset_password_telnumber_info);
        // The number is only displayed, and it is the same value sent as phone in the request.
        telnumberInfo.setText(mTelnumber);
        mFirstInput = findViewById(R.id.reset_password_first_input);
        mConfirmInput = findViewById(R.id.reset_password_confirm_input);
        mConfirmResetBtn = findViewById(R.id.reset_password_confirm_reset);
        mConfirmResetBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order on each input's untrimmed text: empty, special characters,
        // CheckUtil.isNotInRange with bounds 6 and 20, and finally exact equality; the first
        // failure returns.
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.reset_password_confirm_reset:
                if (CheckUtil.isEmpty(ResetPasswordActivity.this, mFirstInput.getText().toString(), "第一次输入的密码")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(ResetPasswordActivity.this, mFirstInput.getText().toString(), "第一次输入的密码")) {
                    return;
                }
                if (CheckUtil.isNotInRange(ResetPasswordActivity.this, mFirstInput.getText().toString(), 6, 20, "第一次输入的密码")) {
                    return;
                }
                if (CheckUtil.isEmpty(ResetPasswordActivity.this, mConfirmInput.getText().toString(), "第二次输入的密码")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(ResetPasswordActivity.this, mConfirmInput.getText().toString(), "第二次输入的密码")) {
                    return;
                }
                if (CheckUtil.isNotInRange(ResetPasswordActivity.this, mConfirmInput.getText().toString(), 6, 20, "第二次输入的密码")) {
                    return;
                }
                // The comparison uses untrimmed text, so "abc123" and "abc123 " count as different
                // and show the mismatch dialog.
                if (!mFirstInput.getText().toString().equals(mConfirmInput.getText().toString())) {
                    MyDialog.quickShow(ResetPasswordActivity.this, "两次输入的密码不一致！");
                    return;
                }
                doResetPassword();
                break;
        }
    }

    /**
     * 两次密码是否相同
     */
    private boolean checkPassword(){
        // This method trims both inputs and returns true only when both are non-empty and
        // identical; for example " abc123" and "abc123 " compare equal here after trimming, unlike
        // in onClick.
        String passwordFirst = mFirstInput.getText().toString().trim();
        String passwordConfirm = mConfirmInput.getText().toString().trim();
        if(passwordFirst == null || "".equals(passwordFirst) || passwordConfirm == null || "".equals(passwordConfirm)){
            return false;
        }
        if(!passwordConfirm.equals(passwordFirst)){
            return false;
        }
        return true;
    }

    /**
     * 执行重置密码
     */
    private void doResetPassword() {
        // The loading is shown in run, and each exit of onSuccess and of onFailure hides it.
        WebTask webTask = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(ResetPasswordActivity.this, false, 30 * 1000);

                req = new WebHttpPostReq();
                req.setBodyParam("phone", mTelnumber);
                req.setBodyParam("vcode", mVerifyCode);
                // The new password sent is the trimmed confirm input; since onClick required the
                // untrimmed inputs to be equal, the trimmed first input is the same.
                req.setBodyParam("newpwd", mConfirmInput.getText().toString().trim());
                req.post(URL_RESET_PASSWORD, null, null);
            }

            @Override
            public void onSuccess() {
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                // Replies are checked in order: format, then OK; a non-OK reply shows err_msg only
                // when the token and server checks pass, and otherwise just hides the loading.
                if(!WebHttpResponseParser.globalCheckResponseJsonFormat(ResetPasswordActivity.this, jsonObject)){
                    myLoading.hide();
                    return;
                }
                if(!WebHttpResponseParser.globalCheckResponseJsonOK(ResetPasswordActivity.this, jsonObject)){
                    if(WebHttpResponseParser.globalCheckResponseJsonToken(ResetPasswordActivity.this, jsonObject) && WebHttpResponseParser.globalCheckResponseJsonServer(ResetPasswordActivity.this, jsonObject)){
                        jsonObject.optInt("err_code", -1);
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(ResetPasswordActivity.this, errMsg);
                        myLoading.hide();
                    }else{
                        myLoading.hide();
                    }
                    return;
                }

                myLoading.hide();
                // The deleted file's name is the Base64 encoding, with DEFAULT flags, of
                // PersistenceUserBean's fully qualified class name. The deletion is posted
                // separately from the dialog built below, so it does not wait for the user.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        String userBeanKeyStr = Base64.encodeToString(PersistenceUserBean.class.getName().getBytes(), Base64.DEFAULT);
                        Utils.deleteAppFile(ResetPasswordActivity.this, userBeanKeyStr);
                    }
                });

                MyDialog.Builder builder = new MyDialog.Builder(ResetPasswordActivity.this);
                builder.setTitle(R.string.common_tip)
                        .setMessage(R.string.reset_password_reset_success_tip)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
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
                MyDialog myDialog = builder.create();
                // Because the dialog is not cancelable, a back press does not dismiss it, and the
                // user leaves through the confirm button, which posts
                // clearActivitiesUtil(MainSelectActivity.class).
                myDialog.setCancelable(false);
                myDialog.show();
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(webTask);
    }
}
