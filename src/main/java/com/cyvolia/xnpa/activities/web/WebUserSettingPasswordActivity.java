/*
 * Lets the user change their password. onCreate reads the user bean from the Intent and wires the
 * title bar buttons and three inputs: old, new and confirm. The complete button runs a fixed chain
 * of checks in onClick and, when all pass, calls updatePassword. That method builds a WebTask that
 * posts the old and new password with the bean's token and reads the JSON reply in the same staged
 * way as the other settings screens. On success a dialog that cannot be dismissed leads back to
 * WebUserSettingActivity; no result Intent is set here.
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
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

/**
 * 用户设置密码界面（客户端交互模式）
 */
public class WebUserSettingPasswordActivity extends RootActivity implements View.OnClickListener {
    // 初始的用户信息
    private CommonUserBean mUserBean;
    // 内部控件部分
    private Button mCancelBtn, mFinishBtn;
    /**
     * Old, new and confirm inputs; the new value sent to the server is read from mConfirmInput.
     */
    private EditText mOldInput, mFirstInput, mConfirmInput;
    private PercentRelativeLayout mOldZone, mFirstZone, mConfirmZone;

    // 定义固定的变量
    private final String URL_UPDATE_PASSWORD = "/api/user/setpassword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_user_setting_password_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        // 获取Intent传递过来的参数
        Intent intent = getIntent();
        // Without the extra, mUserBean stays null; its token is read later when the request is
        // built.
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
        }

        // 初始化形成标题栏部分
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_bar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleBarTitle = (TextView)titleLayout.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.web_user_setting_password_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = (Button) titleLayout.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        mFinishBtn = (Button) titleLayout.findViewById(R.id.default_title_bar_other);
        mFinishBtn.setTextColor(getResources().getColorStateList(R.color.web_model_title_bar_quit));
        mFinishBtn.setText(R.string.common_complete);
        mFinishBtn.setOnClickListener(this);

        // 然后初始化内部区域
        mOldZone = (PercentRelativeLayout)findViewById(R.id.web_user_setting_password_old_zone);
        mOldInput = (EditText)findViewById(R.id.web_user_setting_password_old_input);
        // this acts as focus listener for each input, a role a supertype must supply since this
        // class declares only OnClickListener.
        mOldInput.setOnFocusChangeListener(this);
        mFirstZone = (PercentRelativeLayout)findViewById(R.id.web_user_setting_password_new_zone);
        mFirstInput = (EditText)findViewById(R.id.web_user_setting_password_new_input);
        mFirstInput.setOnFocusChangeListener(this);
        mConfirmZone = (PercentRelativeLayout)findViewById(R.id.web_user_setting_password_confirm_zone);
        mConfirmInput = (EditText)findViewById(R.id.web_user_setting_password_confirm_input);
        mConfirmInput.setOnFocusChangeListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;

            case R.id.default_title_bar_other :
                // 完成修改密码的情况
                // 需要检测三条密码的合理性
                if (CheckUtil.isEmpty(this, mOldInput.getText().toString(), "旧密码")) {return;}
                if (CheckUtil.isEmpty(this, mFirstInput.getText().toString(), "新密码")) {return;}
                if (CheckUtil.isSpecialChar(this, mFirstInput.getText().toString(), "新密码")) {return;}
                if (CheckUtil.isNotInRange(this, mFirstInput.getText().toString(), 6, 20, "新密码")) {return;}
                if (CheckUtil.isEmpty(this, mConfirmInput.getText().toString(), "确认密码")) {return;}
                if (CheckUtil.isSpecialChar(this, mConfirmInput.getText().toString(), "确认密码")) {return;}
                if (CheckUtil.isNotInRange(this, mConfirmInput.getText().toString(), 6, 20, "确认密码")) {return;}
                // A mismatch such as "abc123" against "abc124" is caught here, before any request
                // is built.
                if (!mFirstInput.getText().toString().equals(mConfirmInput.getText().toString())) {
                    // 两次输入的密码不一致
                    MyDialog.quickShow(this, R.string.web_user_setting_password_different_twice_tip);
                    return;
                }
                // Rejects a new password equal to the old one, so the server is only asked for a
                // real change.
                if (mOldInput.getText().toString().equals(mFirstInput.getText().toString())) {
                    // 新密码与旧密码一致
                    MyDialog.quickShow(this, R.string.web_user_setting_password_repeat_old_tip);
                    return;
                }

                // 新密码与旧密码都填完且正常了，进行上传
                updatePassword();
                // After this point the new and confirm inputs hold equal text, which
                // updatePassword relies on.
                break;
        }
    }

    /**
     * Adds nothing to the base handling of received messages.
     */
    @Override
    public void handleReceiveMessage(Intent intent){
        super.handleReceiveMessage(intent);
    }

    /**
     * Returns false when the trimmed old password is empty, when either new field is empty, or
     * when the two trimmed new values differ; otherwise true. E.g. old "a", new "x1", confirm "x1
     * " gives true, since trimming makes the last two equal.
     */
    private boolean checkPassword() {
        boolean result = true;
        // 检测旧密码
        String oldPassword = mOldInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            result = false;
            return result;
        }
        String password = mFirstInput.getText().toString().trim();
        String confirmPassword = mConfirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            result = false;
        } else if (!confirmPassword.equals(password)) {
            result = false;
        }
        return result;
    }

    /**
     * The request is built inside run(), so it reads the input texts at that moment, trimmed.
     */
    private void updatePassword() {
        WebTask task = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;
            @Override
            public void run() throws Exception {
                // The loading view is created inside run() so both callbacks can hide it through
                // this field.
                myLoading = MyLoading.show(WebUserSettingPasswordActivity.this, false, 30000);
                req = new WebHttpPostReq();
                req.setBodyParam("oldpwd", mOldInput.getText().toString().trim());
                // Sending the confirm value is equivalent to sending the new value, because
                // onClick has already required them to be equal.
                req.setBodyParam("newpwd", mConfirmInput.getText().toString().trim());
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_UPDATE_PASSWORD, null, null);
            }

            @Override
            public void onSuccess() {
                // 解析返回的数据
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                // Same staged check as the other settings screens: format, OK status, then token
                // and server checks on a non-OK reply. Each exit hides the loading view.
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebUserSettingPasswordActivity.this, jsonObject)) {
                    myLoading.hide();
                    return;
                }

                // 继续判断HTTP是否成功
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebUserSettingPasswordActivity.this, jsonObject)) {
                    // 获取HTTP失败信息
                    if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebUserSettingPasswordActivity.this, jsonObject)){
                        myLoading.hide();
                        return;
                    }
                    if (!WebHttpResponseParser.globalCheckResponseJsonServer(WebUserSettingPasswordActivity.this, jsonObject)){
                        myLoading.hide();
                        return;
                    }
                    jsonObject.optInt("err_code", -1);
                    String errMsg = jsonObject.optString("err_msg");
                    // For a non-OK reply that passes the token and server checks, the server's
                    // err_msg text is shown as is.
                    MyDialog.quickShow(WebUserSettingPasswordActivity.this, errMsg);
                    myLoading.hide();
                    return;
                }

                myLoading.hide();

                // Reached only for a well-formed OK reply; the dialog tells the user the password
                // was updated.
                MyDialog.Builder builder = new MyDialog.Builder(WebUserSettingPasswordActivity.this);
                MyDialog dialog = builder.setTitle(R.string.common_tip)
                        .setMessage(R.string.web_user_setting_password_updated_tip)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                // Clears activities back to WebUserSettingActivity without setting
                                // a result, unlike the name screen, which returns the updated
                                // bean.
                                clearActivitiesUtil(WebUserSettingActivity.class);
                            }
                        });
                    }
                }).create();
                // With back and outside touches blocked, the confirm button is the only way to
                // leave the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onFailure(Exception e) {
                // Failure only hides the loading view; the inputs keep their text so the user can
                // try again.
                myLoading.hide();
                return;
            }
        };

        // 上传
        WebTaskHelper.getInstance().execute(task);
    }
}
