/*
 * Runs the first half of phone-based password recovery. The user enters a phone number and posts
 * it to the code endpoint, which disables the request button for a countdown. The number and the
 * code are then posted together to the check endpoint. On success it opens ResetPasswordActivity
 * with both values and closes. Each request is a WebTask passed to WebTaskHelper: run shows a
 * loading view and posts, and onSuccess runs the response through the WebHttpResponseParser checks
 * before posting UI work with ThreadUtil.postOnUI. mVerifyCodeLimitTime is shared by the countdown
 * runnable, the success handler and onDestroy.
 */
package com.cyvolia.xnpa.activities.main;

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
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

public class ForgotPasswordActivity extends RootActivity implements View.OnClickListener
{

    private EditText mTelnumberInput;
    private EditText mVerifyCodeInput;

    private Button mObtainVerifyCodeBtn;
    private Button mConfirmVerifyBtn;

    private Button mCancelBtn;

    /**
     * Relative paths given to WebHttpPostReq.post. The first sends only the phone number, and the
     * second sends the phone and the code together.
     */
    private final String URL_VERIFY_CODE = "/api/sys/vcode";
    private final String URL_VERIFY_VERIFY_CODE = "/api/sys/vvcode";

    /**
     * Countdown length in seconds. The runnable ticks once every 1000 ms.
     */
    private final int VERIFY_CODE_EXPIRE_TIME = 60;
    /**
     * Seconds left before the code can be requested again. It equals VERIFY_CODE_EXPIRE_TIME when
     * no countdown is running and drops below it once the first tick has run.
     */
    private int mVerifyCodeLimitTime = VERIFY_CODE_EXPIRE_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_forgot_password_activity_layout);

        setStatusBarColorID(R.color.main_model_theme_color); // 状态栏颜色调整
        registerTitleBarID(R.id.title_bar);

        // 标题栏样式调整
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_bar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.main_model_theme_color));
        TextView title = (TextView) titleLayout.findViewById(R.id.default_title_bar_title);
        title.setText(R.string.forgot_password_activity_title);
        title.setTextColor(getResources().getColor(R.color.main_model_title_bar_title_color));

        mCancelBtn = (Button) titleLayout.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        mTelnumberInput = (EditText) findViewById(R.id.forgot_password_telnumber_input);
        mVerifyCodeInput = (EditText) findViewById(R.id.forgot_password_verify_code_input);

        mObtainVerifyCodeBtn = (Button) findViewById(R.id.forgot_password_obtain_verify_code_Btn);
        mConfirmVerifyBtn = (Button) findViewById(R.id.forgot_password_confirm_Btn);

        mObtainVerifyCodeBtn.setOnClickListener(this);
        mConfirmVerifyBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {

        // A running countdown has a tick pending. Setting 0 sends that tick into the reset branch,
        // which does not repost, so the loop stops after the screen is gone.
        if (mVerifyCodeLimitTime != VERIFY_CODE_EXPIRE_TIME)
        {
            mVerifyCodeLimitTime = 0;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.forgot_password_obtain_verify_code_Btn:
                // CheckUtil returns true when the check fails, and the click then stops here.
                // These checks see the untrimmed text.
                if (CheckUtil.isEmpty(this, mTelnumberInput.getText().toString(), "手机号"))
                {
                    return;
                }
                if (CheckUtil.isNotMobilePhone(this, mTelnumberInput.getText().toString(), "手机号"))
                {
                    return;
                }
                obtainVerifyCode();
                break;
            case R.id.forgot_password_confirm_Btn:
                if (CheckUtil.isEmpty(this, mTelnumberInput.getText().toString(), "手机号"))
                {
                    return;
                }
                if (CheckUtil.isNotMobilePhone(this, mTelnumberInput.getText().toString(), "手机号"))
                {
                    return;
                }
                // Confirming needs a valid phone number and a non-empty code. Only the code
                // request needs the phone number alone.
                if (CheckUtil.isEmpty(this, mVerifyCodeInput.getText().toString(), "验证码"))
                {
                    return;
                }
                confirmVerify();
                break;
            default:
                break;
        }
    }

    private void obtainVerifyCode()
    {
        final String phoneNumberStr = mTelnumberInput.getText().toString().trim();

        // The trimmed value is checked again, so input made only of spaces stops here with a
        // dialog.
        if (TextUtils.isEmpty(phoneNumberStr))
        {
            MyDialog.quickShow(this, R.string.new_register_telnumber_empty_tip);
            return;
        }

        final WebTask task = new WebTask()
        {

            private WebHttpPostReq req;
            private MyLoading myLoading;

            @Override
            public void run() throws Exception
            {

                // The loading view is shown before the request. Every return in onSuccess and
                // onFailure hides it, so a new exit path must hide it too.
                myLoading = MyLoading.show(ForgotPasswordActivity.this, false, 30000);

                req = new WebHttpPostReq();
                req.setBodyParam("phone", phoneNumberStr);
                req.post(URL_VERIFY_CODE, null, null);
            }

            @Override
            public void onSuccess()
            {

                // The checks run in order: JSON format, then the OK status. On a non-OK reply the
                // server's err_msg is shown only if the token and server checks both pass.
                // Otherwise the loading view is just hidden.
                JSONObject resp = WebHttpResponseParser.parseResponse(req.responseContent);

                // 判断json格式正确性
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(ForgotPasswordActivity.this, resp))
                {
                    myLoading.hide();
                    return;
                }

                if (!WebHttpResponseParser.globalCheckResponseJsonOK(ForgotPasswordActivity.this, resp))
                {

                    if (WebHttpResponseParser.globalCheckResponseJsonToken(ForgotPasswordActivity.this, resp)
                            && WebHttpResponseParser.globalCheckResponseJsonServer(ForgotPasswordActivity.this, resp))
                    {
                        // 获取错误代码
                        int errCode = resp.optInt("err_code", -1);
                        String errMsg = resp.optString("err_msg");
                        MyDialog.quickShow(ForgotPasswordActivity.this, errMsg);
                        myLoading.hide();
                        return;
                    }

                    myLoading.hide();
                    return;
                }

                // 返回内容中没有data，则格式不正确直接返回
                if (!resp.has("data"))
                {
                    myLoading.hide();
                    return;
                }

                myLoading.hide();

                ThreadUtil.postOnUI(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // 重新发送倒计时
                            mVerifyCodeLimitTime = VERIFY_CODE_EXPIRE_TIME;
                            mObtainVerifyCodeBtn.setEnabled(false);
                            mVerifyCodeCtrlTask.run();

                        }
                    });

            }

            @Override
            public void onFailure(Exception e)
            {
                myLoading.hide();
            }
        };

        WebTaskHelper.getInstance().execute(task);
    }

    private void confirmVerify()
    {

        // 备注：这里的手机号需要作为final为了匿名内部类使用
        final String telnumber = mTelnumberInput.getText().toString().trim();
        final String verifyCode = mVerifyCodeInput.getText().toString().trim();

        if (TextUtils.isEmpty(telnumber))
        {
            MyDialog.quickShow(this, R.string.new_register_telnumber_empty_tip);
            return;
        }

        if (TextUtils.isEmpty(verifyCode))
        {
            MyDialog.quickShow(this, R.string.new_register_verify_code_empty_tip);
            return;
        }

        final WebTask task = new WebTask()
        {

            private WebHttpPostReq req;
            private MyLoading myLoading;

            @Override
            public void run() throws Exception
            {

                myLoading = MyLoading.show(ForgotPasswordActivity.this, false, 30000);

                req = new WebHttpPostReq();
                req.setBodyParam("phone", telnumber);
                req.setBodyParam("code", verifyCode);
                // Both values are sent again in the same request, so the server checks the code
                // against this phone number.
                req.post(URL_VERIFY_VERIFY_CODE, null, null);
            }

            @Override
            public void onSuccess()
            {

                // Parsed and checked in the same order as the code request, but a reply without a
                // "data" key still counts as success here.
                JSONObject resp = WebHttpResponseParser.parseResponse(req.responseContent);

                // 判断json格式正确性
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(ForgotPasswordActivity.this, resp))
                {
                    myLoading.hide();
                    return;
                }

                if (!WebHttpResponseParser.globalCheckResponseJsonOK(ForgotPasswordActivity.this, resp))
                {

                    if (WebHttpResponseParser.globalCheckResponseJsonToken(ForgotPasswordActivity.this, resp)
                            && WebHttpResponseParser.globalCheckResponseJsonServer(ForgotPasswordActivity.this, resp))
                    {
                        // 获取错误代码
                        int errCode = resp.optInt("err_code", -1);
                        String errMsg = resp.optString("err_msg");
                        MyDialog.quickShow(ForgotPasswordActivity.this, errMsg);
                        myLoading.hide();
                        return;
                    }

                    myLoading.hide();
                    return;
                }

                myLoading.hide();

                ThreadUtil.postOnUI(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // 进入到验证验证码并且修改密码的页面
                            Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("tel_number", telnumber);
                            intent.putExtra("verify_code", verifyCode);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so going back
                            // from the reset page skips it.
                            finish();
                        }
                    });

            }

            @Override
            public void onFailure(Exception e)
            {
                myLoading.hide();
            }
        };

        WebTaskHelper.getInstance().execute(task);
    }

    // 获取验证码有效期倒计时的任务
    private Runnable mVerifyCodeCtrlTask = new Runnable()
    {

        @Override
        public void run()
        {
            // Trace from 60: the ticks show 60, 59 … 1, decrementing after each display. When the
            // value reaches 0, this branch resets to 60, re-enables the button and restores its
            // text. It does not repost, which ends the loop.
            if (mVerifyCodeLimitTime == 0)
            {
                mVerifyCodeLimitTime = VERIFY_CODE_EXPIRE_TIME;
                mObtainVerifyCodeBtn.setEnabled(true);
                mObtainVerifyCodeBtn.setText(R.string.new_register_obtain_verify_code);
            }
            else
            {
                String str = getResources().getString(R.string.new_register_retain_verify_code);
                // The label is the remaining seconds followed by the resource string. The value is
                // decremented after display, so the first tick shows 60.
                mObtainVerifyCodeBtn.setText(mVerifyCodeLimitTime + str);
                mVerifyCodeLimitTime--;
                ThreadUtil.postDelayOnUI(mVerifyCodeCtrlTask, 1000);
            }

        }
    };
}
