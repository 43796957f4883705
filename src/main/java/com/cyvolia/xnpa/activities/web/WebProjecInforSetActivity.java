/*
 * Shows and edits a device's project name and address. onCreate reads the gate bean and user bean
 * from the intent, builds the title bar, locks both inputs, and fetches the current values with a
 * GET. The title-bar edit button toggles mEditMode, which enables the inputs and shows the save
 * button. Saving validates both fields and POSTs them back. Both requests send the gate item ID
 * and the user's token, and each shows a loading indicator that every reply path hides.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

public class WebProjecInforSetActivity extends RootActivity implements View.OnClickListener {
    private EditText mAddressInput;
    private EditText mNameInput;

    private Button mCancelBtn;
    private Button mEditBtn;
    private Button mProjectUpdateBtn;


    //  从intent上获取的数据
    public static final String DEVICE_INFO_CONTENT = "device_info_content";
    /**
     * Supplied under DEVICE_INFO_CONTENT. Its deviceInfo forms the title, and its commonGateItemID
     * is the gid for both requests; without it neither request is sent.
     */
    private CommonGateBean mTipBean;
    private CommonUserBean mUserBean;

    //  控制标识
    private String mLastNameStr;
    /**
     * Text held by the inputs at the moment edit mode was entered, captured in changeToEditMode.
     */
    private String mLastAddressStr;
    /**
     * mEditMode tracks the current toggle state. mWantToEdit is set the first time edit mode is
     * entered and is not cleared anywhere in this class.
     */
    private boolean mEditMode;
    private boolean mWantToEdit;

    /**
     * GET endpoint taking gid as a query parameter; its data object supplies name and address.
     */
    private final String URL_QUERY_NAME_ADDRESS = "/api/device/getna";
    /**
     * POST endpoint receiving gid, name and address in the body.
     */
    private final String URL_UPDATE_NAME_ADDRESS = "/api/device/setna";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_projec_info_set_activity_layout);

        // 设置系统栏颜色
        setStatusBarColorID(R.color.web_model_theme_color);
        // 注册标题栏标识
        registerTitleBarID(R.id.title_bar);

        // 获取上游参数
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_INFO_CONTENT)) {
            mTipBean = (CommonGateBean) intent.getSerializableExtra(DEVICE_INFO_CONTENT);
        }
        if (intent.hasExtra("webIntentUserBean")) {
            mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
        }

        // 获取title bar
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));

        // 标题栏标题文字标识
        TextView titleTxtV = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        // With no gate bean the title is empty; otherwise a deviceInfo of X shows as X followed by
        // 设置.
        String titleTxt = mTipBean != null ? (mTipBean.deviceInfo + "设置") : "";
        titleTxtV.setText(titleTxt);
        titleTxtV.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));

        // 返回 按钮标识
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        // 编辑按钮标识
        mEditBtn = (Button) titleBar.findViewById(R.id.default_title_bar_other);
        // A color state list is used so the edit button's text color can follow its pressed or
        // enabled state.
        ColorStateList colorList = getResources().getColorStateList(R.color.web_model_title_bar_quit);
        mEditBtn.setTextColor(colorList);
        mEditBtn.setText(R.string.common_edit);
        mEditBtn.setOnClickListener(this);

        // 工程名称 保存 按钮标识
        mProjectUpdateBtn = (Button) findViewById(R.id.web_gate_device_setting_project_update);
        mProjectUpdateBtn.setOnClickListener(this);

        // 工程地址 输入框标识
        mAddressInput = (EditText) findViewById(R.id.web_gate_device_setting_address_input);
        mAddressInput.setOnFocusChangeListener(this);

        // 工程名称 输入框标识
        mNameInput = (EditText) findViewById(R.id.web_gate_device_setting_name_input);
        mNameInput.setOnFocusChangeListener(this);

        // Starts in browse mode: save button hidden and inputs disabled, matching mEditMode's
        // initial false.
        mProjectUpdateBtn.setVisibility(View.GONE);
        mAddressInput.setEnabled(false);
        mNameInput.setEnabled(false);

        // mWantToEdit can only become true in onClick, which runs after onCreate, so this query
        // runs on each creation when both beans are present.
        if (!mWantToEdit) {
            queryProjectData();
        }
    }

    /**
     * Returns early without a gate or user bean. On an OK reply that has data, it fills both
     * inputs on the UI thread, with empty strings for missing keys. A reply without data only
     * hides the indicator.
     */
    private void queryProjectData() {
        if (mTipBean == null) {
            return;
        }
        if (mUserBean == null) {
            return;
        }

        WebTask task = new WebTask() {
            MyLoading myLoading;
            WebHttpGetReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(WebProjecInforSetActivity.this, false, 30 * 1000);

                req = new WebHttpGetReq();
                // gid is converted with String.valueOf for the query string, while the update
                // passes the raw value as a body parameter. 60 * 1000 gives the request 60000,
                // separate from the loader's 30000.
                req.setReqParam("gid", String.valueOf(mTipBean.commonGateItemID));
                req.setReqHeadParam("token", mUserBean.token);
                req.get(URL_QUERY_NAME_ADDRESS, null, null, 60 * 1000);
            }

            @Override
            public void onSuccess() {
                JSONObject returnJson = WebHttpResponseParser.parseResponse(req.responseContent);

                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebProjecInforSetActivity.this, returnJson)) {
                    myLoading.hide();
                    return;
                }

                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebProjecInforSetActivity.this, returnJson)) {
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(WebProjecInforSetActivity.this, returnJson)) {
                        if (WebHttpResponseParser.globalCheckResponseJsonServer(WebProjecInforSetActivity.this, returnJson)) {
                            returnJson.optInt("err_code", -1);
                            String errMsg = returnJson.optString("err_msg");
                            MyDialog.quickShow(WebProjecInforSetActivity.this, errMsg);
                            myLoading.hide();
                        } else {
                            myLoading.hide();
                        }
                    } else {
                        myLoading.hide();
                    }
                    return;
                }

                if (!returnJson.has("data")) {
                    myLoading.hide();
                    return;
                }
                myLoading.hide();

                final JSONObject dataJsonObj = returnJson.optJSONObject("data");

                // Both JSON reads and setText calls run inside the posted runnable, so the views
                // are touched on the UI thread.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        String name = dataJsonObj.optString("name", "");
                        String address = dataJsonObj.optString("address", "");
                        mNameInput.setText(name);
                        mAddressInput.setText(address);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }

    /**
     * Reads and trims both inputs before building the task, so "  Site 1 " is sent as "Site 1".
     * The checks in onClick ran on the untrimmed text.
     */
    private void uploadProjectData() {
        if (mTipBean == null) {
            return;
        }
        if (mUserBean == null) {
            return;
        }

        final String name = mNameInput.getText().toString().trim();
        final String address = mAddressInput.getText().toString().trim();

        WebTask task = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                myLoading = MyLoading.show(WebProjecInforSetActivity.this, false, 30 * 1000);

                req = new WebHttpPostReq();
                req.setBodyParam("gid", mTipBean.commonGateItemID);
                req.setBodyParam("name", name);
                req.setBodyParam("address", address);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_UPDATE_NAME_ADDRESS, null, null, 60 * 1000);
            }

            @Override
            public void onSuccess() {
                JSONObject returnJson = WebHttpResponseParser.parseResponse(req.responseContent);

                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebProjecInforSetActivity.this, returnJson)) {
                    myLoading.hide();
                    return;
                }

                if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebProjecInforSetActivity.this, returnJson)) {
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(WebProjecInforSetActivity.this, returnJson)) {
                        if (WebHttpResponseParser.globalCheckResponseJsonServer(WebProjecInforSetActivity.this, returnJson)) {
                            returnJson.optInt("err_code", -1);
                            String errMsg = returnJson.optString("err_msg");
                            MyDialog.quickShow(WebProjecInforSetActivity.this, errMsg);
                            myLoading.hide();
                        } else {
                            myLoading.hide();
                        }
                    } else {
                        myLoading.hide();
                    }
                    return;
                }

                myLoading.hide();

                // Success only shows a dialog; the screen stays in edit mode until the edit button
                // is pressed again.
                MyDialog.quickShow(WebProjecInforSetActivity.this, R.string.web_gate_device_setting_update_success);
            }

            @Override
            public void onFailure(Exception e) {
                // Unlike the query's failure path, this one also shows the exception's message in
                // a dialog.
                myLoading.hide();
                MyDialog.quickShow(WebProjecInforSetActivity.this, e.getMessage());
            }
        };
        WebTaskHelper.getInstance().execute(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击 返回 按钮
            case R.id.default_title_bar_cancel: {
                finish();
            }
            break;
            // 点击 编辑 按钮
            case R.id.default_title_bar_other: {
                // Each press flips mEditMode; entering edit mode also sets mWantToEdit.
                if (mEditMode) {
                    mEditMode = false;
                    changeToBrowseMode();
                } else {
                    mEditMode = true;
                    mWantToEdit = true;
                    changeToEditMode();
                }
            }
            break;
            // 点击 保存 按钮
            case R.id.web_gate_device_setting_project_update: {
                // Both fields get the same checks in order: non-empty, no special characters, and
                // length 1 to 16. The first failure returns before anything is sent, and CheckUtil
                // receives the field label for its message.
                if (CheckUtil.isEmpty(this, mNameInput.getText().toString(), "工程名称")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(this, mNameInput.getText().toString(), "工程名称")) {
                    return;
                }
                if (CheckUtil.isNotInRange(this, mNameInput.getText().toString(), 1, 16, "工程名称")) {
                    return;
                }
                if (CheckUtil.isEmpty(this, mAddressInput.getText().toString(), "工程地址")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(this, mAddressInput.getText().toString(), "工程地址")) {
                    return;
                }
                if (CheckUtil.isNotInRange(this, mAddressInput.getText().toString(), 1, 16, "工程地址")) {
                    return;
                }
                uploadProjectData();
            }
            break;
        }
    }

    /**
     * Returning to browse mode keeps whatever the user typed; the text captured in
     * changeToEditMode is not written back.
     */
    private void changeToBrowseMode() {
        mEditBtn.setText(R.string.common_edit);
        mAddressInput.setEnabled(false);
        mNameInput.setEnabled(false);

        mProjectUpdateBtn.setVisibility(View.GONE);
    }

    private void changeToEditMode() {
        mEditBtn.setText(R.string.common_complete);
        mAddressInput.setEnabled(true);
        mNameInput.setEnabled(true);

        // Captured before the inputs can be changed, right after they are enabled.
        mLastAddressStr = mAddressInput.getText().toString();
        mLastNameStr = mNameInput.getText().toString();

        mProjectUpdateBtn.setVisibility(View.VISIBLE);
    }
}
