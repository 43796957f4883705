/*
 * Lets the user change their user name. onCreate reads a serialized CommonUserBean from the
 * launching Intent and prefills the input with its name. The complete button validates the trimmed
 * text, then posts it with the bean's token as a WebTask run by WebTaskHelper. The success
 * callback checks the JSON reply in stages; only when every stage passes does it show a dialog
 * that cannot be dismissed. Its confirm button writes the new name into the bean, returns the bean
 * as a RESULT_OK extra and clears activities back to WebUserSettingActivity.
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

/**
 * 用户设置用户名界面（客户端交互模式）
 */
public class WebUserSettingNameActivity extends RootActivity implements View.OnClickListener {
    // 初始的用户信息
    private CommonUserBean mUserBean;
    // 内部控件部分
    private Button mCancelBtn = null, mCompleteBtn = null;
    /**
     * The single input whose trimmed text becomes the new name; prefilled from mUserBean when the
     * bean is present.
     */
    private EditText mUserNameInput = null;

    // 服务器端更新数据的方法
    private final String URL_UPDATE_NAME = "/api/user/setname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_user_setting_name_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        // 先通过Intent拿到传递的用户参数
        Intent intent = getIntent();
        // The bean is read only when the "webIntentUserBean" extra exists; otherwise mUserBean
        // stays null and the prefill below is skipped.
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
        }

        // 初始化标题栏部分
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_bar);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
        TextView titleBarTitle = (TextView)titleLayout.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.web_user_setting_name_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
        mCancelBtn = (Button)titleLayout.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        mCompleteBtn = (Button)titleLayout.findViewById(R.id.default_title_bar_other);
        mCompleteBtn.setTextColor(getResources().getColorStateList(R.color.web_model_title_bar_quit));
        mCompleteBtn.setText(R.string.common_complete);
        mCompleteBtn.setOnClickListener(this);

        // 再初始化用户名输入框的部分
        mUserNameInput = (EditText)findViewById(R.id.web_user_setting_name_input);
        // The class declares only OnClickListener, so passing this as a focus listener means a
        // supertype supplies View.OnFocusChangeListener and handles input focus.
        mUserNameInput.setOnFocusChangeListener(this);
        // 进行基础数值的初始化
        if (mUserBean != null) {
            mUserNameInput.setText(mUserBean.userName);
            if (!TextUtils.isEmpty(mUserBean.userName)) {
                // Moves the cursor to the end of the prefilled text, e.g. a name "Tom" puts it at
                // index 3; skipped for an empty or null name.
                mUserNameInput.setSelection(mUserBean.userName.length());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both title bar buttons share this listener and are told apart only by view id.
        switch (view.getId()) {
            case R.id.default_title_bar_cancel :
                finish();
                break;

            case R.id.default_title_bar_other:
                // 点击了完成设置按钮
                final String newName = mUserNameInput.getText().toString().trim();
                // 开始检测输入的内容有效性
                if (CheckUtil.isEmpty(this, newName, "用户名")) {return;}
                // The checks run in order and the first one that returns true ends the click:
                // empty, length outside 1 to 20, special characters, then unchanged from the
                // current name, so an unchanged name never reaches the server.
                if (CheckUtil.isNotInRange(this, newName, 1, 20, "用户名")) {return;}
                if (CheckUtil.isSpecialChar(this, newName, "用户名")) {return;}
                if (CheckUtil.isEqualString(this, "用户名", newName, mUserBean.userName)) {return;}

                // 创建任务，发送HTTP更新数据
                WebTask task = new WebTask() {
                    // These fields carry the loading view and the request from run() to the
                    // callbacks that hide the view and read the reply.
                    MyLoading myLoading;
                    WebHttpPostReq req;
                    @Override
                    public void run() throws Exception {
                        myLoading = MyLoading.show(WebUserSettingNameActivity.this, false, 30000);
                        // 发送POST请求进行更新
                        req = new WebHttpPostReq();
                        // Only the trimmed name goes in the body, e.g. input "  Bob " is sent as
                        // "Bob".
                        req.setBodyParam("username", newName);
                        // The server identifies the user by the token header taken from the bean
                        // passed in.
                        req.setReqHeadParam("token", mUserBean.token);
                        req.post(URL_UPDATE_NAME, null, null);
                    }

                    @Override
                    public void onSuccess() {
                        // 解析返回的数据
                        JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                        // The reply is checked in stages: format first, then the OK status. Each
                        // failing branch hides the loading view before returning, so it never
                        // stays on screen.
                        if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebUserSettingNameActivity.this, jsonObject)) {
                            myLoading.hide();
                            return;
                        }

                        // 继续判断HTTP是否成功
                        if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebUserSettingNameActivity.this, jsonObject)) {
                            // 获取HTTP失败信息
                            if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebUserSettingNameActivity.this, jsonObject)){
                                myLoading.hide();
                                return;
                            }
                            // Once the token and server checks pass on a non-OK reply, the
                            // server's own err_msg is shown in a quick dialog.
                            if (!WebHttpResponseParser.globalCheckResponseJsonServer(WebUserSettingNameActivity.this, jsonObject)){
                                myLoading.hide();
                                return;
                            }
                            jsonObject.optInt("err_code", -1);
                            String errMsg = jsonObject.optString("err_msg");
                            MyDialog.quickShow(WebUserSettingNameActivity.this, errMsg);
                            myLoading.hide();
                            return;
                        }

                        // Reached only when the reply is well formed and OK.
                        myLoading.hide();

                        // 前面全部通过了，提示更新成功
                        MyDialog.Builder builder = new MyDialog.Builder(WebUserSettingNameActivity.this);
                        MyDialog dialog = builder.setTitle(R.string.common_tip)
                                .setMessage(R.string.web_user_setting_name_update_success)
                                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The bean and the result change only when the user
                                        // confirms, so until then the bean still holds the old
                                        // name.
                                        ThreadUtil.postOnUI(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 把新的用户信息作为结果返回给上一界面
                                                mUserBean.userName = newName;
                                                Intent intent = new Intent();
                                                intent.putExtra("webIntentUserBean", mUserBean);
                                                setResult(RESULT_OK, intent);

                                                // 清栈，保留上一个界面的活动界面
                                                clearActivitiesUtil(WebUserSettingActivity.class);
                                            }
                                        });
                                    }
                                }).create();
                        // Because back and outside touches are blocked, the confirm button is the
                        // only way out, so the result is always set before the stack is cleared.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed request only hides the loading view and stays on this screen
                        // with the input unchanged.
                        myLoading.hide();
                        return;
                    }
                };

                // 发送任务
                WebTaskHelper.getInstance().execute(task);

                break;
        }
    }
}
