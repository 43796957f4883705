/*
 * First step of changing the phone number. onCreate reads the user bean from the Intent and shows
 * its current phone after a fixed prefix. The next-step button validates the new number and posts
 * it to request a verification code, with no token header. On a good reply it starts
 * WebUserSettingCheckCodeActivity for result with request code 100, passing the bean and the new
 * number. When that screen returns RESULT_OK with a bean, this screen adopts the bean, shows its
 * phone and passes the same data on as its own result.
 */
package com.cyvolia.xnpa.activities.web;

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
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

/**
 * 用户设置手机号码界面（客户端交互模式）
 */
public class WebUserSettingPhoneActivity extends RootActivity implements View.OnClickListener {

    // 初始的用户信息
    private CommonUserBean mUserBean;
    // 定义内部的基础控件
    private Button mCancelBtn = null, mNextStepBtn = null;
    /**
     * Shows the prefix plus the bean's phone number as it was when the screen opened.
     */
    private TextView mOldPhoneNumberView = null;
    private EditText mUserPhoneInput = null;
    // 定义服务器端的固定参数
    private final String URL_VERIFY_CODE = "/api/sys/vcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_user_setting_phone_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        // 先通过intent拿到传递的参数信息
        Intent intent = getIntent();
        if (intent.hasExtra("webIntentUserBean")) {
            // Without the extra, mUserBean stays null, and the old number line shows only the
            // prefix.
            mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
        }

        // 再进行标题栏部分的初始化
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_bar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleBarTitle = (TextView)titleLayout.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.web_user_setting_phone_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = (Button)titleLayout.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        mNextStepBtn = (Button)titleLayout.findViewById(R.id.default_title_bar_other);
        mNextStepBtn.setTextColor(getResources().getColorStateList(R.color.web_model_title_bar_quit));
        mNextStepBtn.setText(R.string.web_user_setting_phone_next_step);
        mNextStepBtn.setOnClickListener(this);

        // 初始化内部的基础组件部分
        mOldPhoneNumberView = (TextView)findViewById(R.id.web_user_setting_phone_old_number_view);
        mUserPhoneInput = (EditText)findViewById(R.id.web_user_setting_phone_input);
        // this serves as focus listener through a supertype, since this class itself declares only
        // OnClickListener.
        mUserPhoneInput.setOnFocusChangeListener(this);

        // 赋入形成的真实值
        String prefix = getResources().getString(R.string.web_user_setting_phone_old_number);
        // An empty default keeps the label to the prefix alone when no bean was passed, e.g.
        // prefix "Old: " shows "Old: ".
        String phoneString = "";
        if (mUserBean != null) {
            phoneString = mUserBean.phone;
        }
        mOldPhoneNumberView.setText(prefix + phoneString);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_title_bar_cancel :
                finish();
                break;

            case R.id.default_title_bar_other :
                // Trimmed once here; the same value is validated, sent and passed to the next
                // screen.
                final String newPhoneNumber = mUserPhoneInput.getText().toString().trim();
                // 开始校检填写的手机号码合理性
                if (CheckUtil.isEmpty(this, newPhoneNumber, "手机号")) {return;}
                // The first failing check ends the click: empty first, then the mobile number
                // format.
                if (CheckUtil.isNotMobilePhone(this, newPhoneNumber, "手机号")) {return;}

                // 比较是否前后一致
                if (newPhoneNumber.trim().equals(mUserBean.phone.trim())) {
                    // Entering the number already on the bean stops here, with no code requested.
                    MyDialog.quickShow(this, R.string.web_user_setting_phone_same_number_tip);
                    return;
                }

                // 发起获取验证码
                WebTask task = new WebTask() {
                    MyLoading myLoading;
                    WebHttpPostReq req;
                    @Override
                    public void run() throws Exception {
                        myLoading = MyLoading.show(WebUserSettingPhoneActivity.this, false, 30000);
                        // 发送POST请求
                        req = new WebHttpPostReq();
                        // Only the new phone number is sent in the body, and no token header is
                        // added for this request.
                        req.setBodyParam("phone", newPhoneNumber);
                        req.post(URL_VERIFY_CODE, null, null);
                    }

                    @Override
                    public void onSuccess() {
                        // 解析返回的数据
                        JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                        // Same staged reply check as the other settings screens. Each early return
                        // hides the loading view first.
                        if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebUserSettingPhoneActivity.this, jsonObject)) {
                            myLoading.hide();
                            return;
                        }

                        // 继续判断HTTP是否成功
                        if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebUserSettingPhoneActivity.this, jsonObject)) {
                            // 获取HTTP失败信息
                            if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebUserSettingPhoneActivity.this, jsonObject)){
                                myLoading.hide();
                                return;
                            }
                            if (!WebHttpResponseParser.globalCheckResponseJsonServer(WebUserSettingPhoneActivity.this, jsonObject)){
                                myLoading.hide();
                                return;
                            }
                            jsonObject.optInt("err_code", -1);
                            String errMsg = jsonObject.optString("err_msg");
                            // A non-OK reply that passes the token and server checks shows the
                            // server's err_msg.
                            MyDialog.quickShow(WebUserSettingPhoneActivity.this, errMsg);
                            myLoading.hide();
                            return;
                        }

                        // An OK reply still has to carry a "data" field; without it the loading
                        // view is hidden and nothing else happens, with no message.
                        if (!jsonObject.has("data")) {
                            myLoading.hide();
                            return;
                        }

                        // Hidden before moving on, so the loading view does not stay over the next
                        // screen.
                        myLoading.hide();

                        // 成功后跳转到下一个界面
                        ThreadUtil.postOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(WebUserSettingPhoneActivity.this, WebUserSettingCheckCodeActivity.class);
                                intent.putExtra("webIntentUserBean", mUserBean);
                                intent.putExtra("user_new_phone_number", newPhoneNumber);
                                // Request code 100 is the value onActivityResult matches to accept
                                // the returned bean.
                                startActivityForResult(intent, 100);
                            }
                        });

                    }

                    @Override
                    public void onFailure(Exception e) {
                        myLoading.hide();
                        return;
                    }
                };

                // 发送任务
                WebTaskHelper.getInstance().execute(task);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked first, so canceled or other results are ignored whatever
        // their request code.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100) {
                    if (data.hasExtra("webIntentUserBean")) {
                        CommonUserBean commonUserBean = (CommonUserBean) data.getSerializableExtra("webIntentUserBean");
                        if (commonUserBean != null) {
                            // A null bean in the returned data leaves the current bean and screen
                            // unchanged.
                            mUserBean = commonUserBean;
                            // The input now shows the confirmed number from the returned bean.
                            mUserPhoneInput.setText(mUserBean.phone);
                            // Passes the returned Intent on unchanged, so the screen that opened
                            // this one gets the same "webIntentUserBean" extra.
                            setResult(RESULT_OK, data);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
