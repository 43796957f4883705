/*
 * Shows and edits a device's network domain and port on a screen that toggles between a read-only
 * browse state and an edit state using the title-bar buttons. On creation it asks TaskControl for
 * the current parameters, unless the launching intent names the one refused model; in that case a
 * blocking dialog closes the screen. The reply arrives through handleReceiveMessage, which fills
 * the empty fields on the UI thread. Entering edit mode snapshots the field text so cancel can
 * restore it. Confirming validates both fields, returns to browse mode and sends the values
 * through TaskControl.
 */
package com.cyvolia.xnpa.activities.bt;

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
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

public class BTNetSettingActivity extends RootActivity implements View.OnClickListener {
    private PercentRelativeLayout mDomainZone; // 域名项
    private PercentRelativeLayout mPortZone; // 端口项
    private EditText mDomainInput; // 域名
    private EditText mPortInput; // 端口
    
    private Button mCancelBtn; // 取消按钮
    private Button mEditBtn; // 编辑按钮
    
    /**
     * Drives both title-bar buttons. While true, cancel restores the snapshot and the other button
     * validates and uploads. While false, cancel finishes the screen and the other button enters
     * edit mode.
     */
    private boolean mEditMode; // true:编辑状态，false:浏览状态
    
    /**
     * Set on the first switch into edit mode and never cleared in this class. It is read by
     * onCreate before the initial query and by the reply handler.
     */
    private boolean mWantToEdit; // true:用户已开始过编辑
    
    /**
     * Snapshots taken by changeToEditMode and written back into the inputs when an edit is
     * cancelled.
     */
    private String mLastDomainStr; // 上一个域名
    private String mLastPortStr; // 上一个端口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_net_setting_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar); // 不使用默认的标题栏布局，需要进行注册
        
        //--------------------------------------- 若不支持，则给出提示依然返回
        Intent intent = getIntent();
        String model = null;
        // The model extra is optional; without it, model stays null and the refusal check below
        // does not match.
        if (intent.hasExtra("checkSubMachineTypeName")) {
            model = intent.getStringExtra("checkSubMachineTypeName");
        }
        
        //---------------------------------------自定义标题栏
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // 设置标题栏的背景颜色
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.bt_model_theme_color));
        // 设置标题
        TextView title = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        title.setText(R.string.bt_net_setting_activity_title);
        title.setTextColor(this.getResources().getColor(R.color.bt_model_title_bar_title_color));
        // 设置取消按钮
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        // 设置另一个按钮
        mEditBtn = (Button) titleBar.findViewById(R.id.default_title_bar_other);
        mEditBtn.setTextColor(this.getResources().getColorStateList(R.color.bt_model_title_bar_quit));
        mEditBtn.setText(R.string.common_edit);
        mEditBtn.setOnClickListener(this);
        
        //---------------------------------------初始化控件
        mDomainZone = (PercentRelativeLayout) findViewById(R.id.bt_net_domain_zone);
        mDomainInput = (EditText) findViewById(R.id.bt_net_domain_input);
        mDomainInput.setOnFocusChangeListener(this);
        mPortZone = (PercentRelativeLayout) findViewById(R.id.bt_net_port_zone);
        mPortInput = (EditText) findViewById(R.id.bt_net_port_input);
        mPortInput.setOnFocusChangeListener(this);
        
        //--------------------------------------- 初始化数据
        mDomainInput.setEnabled(false);
        mPortInput.setEnabled(false);
        
        //--------------------------------------- 不支持
        if (!TextUtils.isEmpty(model) && "NT9008A".equals(model)) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.common_tip)
                    .setMessage(R.string.bt_net_setting_not_support_tip)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            MyDialog myDialog = builder.create();
            myDialog.setCancelable(false); // 不可以通过按返回键取消
            myDialog.setCanceledOnTouchOutside(false); // 外部点击是无效的
            myDialog.show();
            // Returning here skips the parameter query, so no request is sent for the refused
            // model.
            return;
        }
        
        //--------------------------------------- 检查网络参数
        if (!mWantToEdit) {
            TaskControl.doCheckNetParams(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // 标题栏取消
            case R.id.default_title_bar_cancel:
                // 当前的编辑状态下取消
                if (mEditMode) {
                    mEditMode = false;
                    // 恢复之前的数据
                    mDomainInput.setText(mLastDomainStr);
                    mPortInput.setText(mLastPortStr);
                    // 浏览模式
                    changeToBrowseMode();
                }
                // 结束界面
                else {
                    finish();
                }
                break;
            // 标题栏编辑/完成
            case R.id.default_title_bar_other:
                if (mEditMode) { // 编辑状态，点击表示用户要完成编辑了，只需要校验一下输入的数据即可
                    // Each check returns true when the input is rejected, and the handler then
                    // returns while still in edit mode so the user can correct it. The domain must
                    // be non-empty, pass the special-character check and pass isNotInRange with
                    // bounds 1 and 40.
                    if (CheckUtil.isEmpty(this, mDomainInput.getText().toString(), "域名")) {
                        return;
                    }
                    if (CheckUtil.isSpecialChar(this, mDomainInput.getText().toString(), "域名")) {
                        return;
                    }
                    if (CheckUtil.isNotInRange(this, mDomainInput.getText().toString(), 1, 40, "域名")) {
                        return;
                    }
                    if (CheckUtil.isEmpty(this, mPortInput.getText().toString(), "端口")) {
                        return;
                    }
                    // A port that is not a plain integer becomes -1, so the 1..65535 check below
                    // rejects it. This includes text too large for an int, such as 99999999999. A
                    // parsed value like 65536 is rejected by the same check.
                    int portInt;
                    try {
                        portInt = Integer.parseInt(mPortInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        portInt = -1;
                    }
                    if (CheckUtil.isNotInRange(this, portInt, 1, 65535, "端口")) {
                        return;
                    }
                    // 改变模型状态
                    mEditMode = false;
                    
                    // 改变当前控件状态为浏览状态
                    changeToBrowseMode();
                    
                    // 上传数据
                    uploadData();
                }
                else { // 浏览状态，点击表示用户要开始编辑
                    // 改变模型状态
                    mEditMode = true;
                    
                    mWantToEdit = true;
                    
                    // 改变控件编辑状态
                    changeToEditMode();
                }
                break;
        }
    }
    
    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // Only a reply carrying a true netSettingResponse extra is used; false or missing
        // responses are ignored.
        if (intent.hasExtra("netSettingResponse")) {
            boolean netSettingResponse = intent.getBooleanExtra("netSettingResponse", false);
            if (netSettingResponse) {
                final String domainStr = intent.getStringExtra("netSettingDomain");
                final String portStr = intent.getStringExtra("netSettingPort");
                // The views are touched only inside the posted runnable, which runs on the UI
                // thread.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // 非编辑状态且输入框为空时才填入返回的数据
                        if((!mEditMode&&!mWantToEdit&&"".equals(mDomainInput.getText().toString())&&("".equals(mPortInput.getText().toString())))
                            ||(!mEditMode&&mWantToEdit&&"".equals(mDomainInput.getText().toString())&&("".equals(mPortInput.getText().toString())))){
                            mDomainInput.setText(domainStr);
                            mPortInput.setText(portStr);
                        }
                        // The debug dialog lists the returned domain and port and appears for
                        // every positive reply, whether or not the fields were filled.
                        String message = getResources().getString(R.string.common_response) + "\n"
                                + getResources().getString(R.string.bt_net_setting_domain)
                                + ":" + domainStr +"\n"
                                + getResources().getString(R.string.bt_net_setting_port)
                                + ":" + portStr;
                        showInfoDialogForDebug(message);
                    }
                });
            }
        }
    }

    /**
     * 转为浏览模式
     */
    private void changeToBrowseMode() {
        mEditBtn.setText(R.string.common_edit); // 按钮文本改为编辑
        mDomainInput.setEnabled(false);
        mPortInput.setEnabled(false);
    }
    
    /**
     * 转为编辑模式
     */
    private void changeToEditMode() {
        mEditBtn.setText(R.string.common_complete); // 按钮文本改为完成
        mDomainInput.setEnabled(true);
        mPortInput.setEnabled(true);
        
        // The snapshot is taken as edit mode starts, so cancel returns to the text shown in browse
        // mode. That text may be a reply filled in earlier or empty strings.
        mLastDomainStr = mDomainInput.getText().toString();
        mLastPortStr = mPortInput.getText().toString();
    }
    
    /**
     * 上传数据
     */
    private void uploadData() {
        // 上传数据
        String domainStr = mDomainInput.getText().toString().trim();
        // Parsing and reformatting normalizes the port text; for example, 08080 becomes 8080. The
        // untrimmed text already parsed during validation, so this parse succeeds.
        String portStr = String.valueOf(Integer.valueOf(mPortInput.getText().toString().trim()));
        // The trimmed domain and the normalized port string are handed to TaskControl as a network
        // setting request.
        TaskControl.doNetSetting(this, domainStr, portStr);
    }
}
