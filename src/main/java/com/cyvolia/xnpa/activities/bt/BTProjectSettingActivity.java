/*
 * Shows and edits a project address and name, toggling between a read-only browse state and an
 * edit state using the title-bar buttons. On creation it asks TaskControl for the current project
 * parameters. The reply reaches handleReceiveMessage, which fills both inputs on the UI thread
 * when they are blank and shows a debug dialog. Entering edit mode snapshots both fields for
 * cancel. Confirming validates them, returns to browse mode and sends the trimmed values through
 * TaskControl.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

public class BTProjectSettingActivity extends RootActivity implements View.OnClickListener {
    private PercentRelativeLayout mAddressZone; // 工程地址项
    private PercentRelativeLayout mNameZone; // 工程名称项
    private EditText mAddressInput; // 工程地址
    private EditText mNameInput; // 工程名称
    
    private Button mCancelBtn; // 取消按钮
    private Button mEditBtn; // 编辑按钮
    
    /**
     * While true, cancel restores the snapshots and the other title button validates and uploads.
     * While false, cancel finishes the screen and the other button enters edit mode.
     */
    private boolean mEditMode; // true:编辑状态，false:浏览状态
    
    /**
     * Set on the first entry into edit mode and never cleared in this class. It is read before the
     * initial query and by the reply handler.
     */
    private boolean mWantToEdit; // true:用户已开始过编辑
    
    /**
     * Snapshots from changeToEditMode, put back into the inputs when an edit is cancelled.
     */
    private String mLastAddressStr; // 上一个工程地址
    private String mLastNameStr; // 上一个工程名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_project_setting_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar); // 不使用默认的标题栏布局，需要进行注册
        
        //--------------------------------------- 自定义标题栏
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // 设置标题栏的背景颜色
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.bt_model_theme_color));
        // 设置标题
        TextView title = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        title.setText(R.string.bt_project_setting_activity_title);
        title.setTextColor(this.getResources().getColor(R.color.bt_model_title_bar_title_color));
        // 设置取消按钮
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        // 设置另一个按钮
        mEditBtn = (Button) titleBar.findViewById(R.id.default_title_bar_other);
        mEditBtn.setTextColor(this.getResources().getColorStateList(R.color.bt_model_title_bar_quit));
        mEditBtn.setText(R.string.common_edit);
        mEditBtn.setOnClickListener(this);
        
        //--------------------------------------- 初始化控件
        mAddressZone = (PercentRelativeLayout) findViewById(R.id.bt_project_address_zone);
        mAddressInput = (EditText) findViewById(R.id.bt_project_address_input);
        mAddressInput.setOnFocusChangeListener(this);
        mNameZone = (PercentRelativeLayout) findViewById(R.id.bt_project_name_zone);
        mNameInput = (EditText) findViewById(R.id.bt_project_name_input);
        mNameInput.setOnFocusChangeListener(this);
        
        //--------------------------------------- 初始化数据
        mAddressInput.setEnabled(false);
        mNameInput.setEnabled(false);
        
        //--------------------------------------- 检查工程参数
        if (!mWantToEdit) {
            TaskControl.doCheckProjectParams(this);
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
                    mAddressInput.setText(mLastAddressStr);
                    mNameInput.setText(mLastNameStr);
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
                    // Any rejection returns while staying in edit mode so the user can correct the
                    // field. The address is checked before the name; each is checked for
                    // emptiness, then against bounds 1 to 16, then for special characters.
                    if (CheckUtil.isEmpty(this, mAddressInput.getText().toString(), "工程地址")) {
                        return;
                    }
                    if (CheckUtil.isNotInRange(this, mAddressInput.getText().toString(), 1, 16, "工程地址")) {
                        return;
                    }
                    if (CheckUtil.isSpecialChar(this, mAddressInput.getText().toString(), "工程地址")) {
                        return;
                    }
                    
                    if (CheckUtil.isEmpty(this, mNameInput.getText().toString(), "工程名称")) {
                        return;
                    }
                    if (CheckUtil.isNotInRange(this, mNameInput.getText().toString(), 1, 16, "工程名称")) {
                        return;
                    }
                    if (CheckUtil.isSpecialChar(this, mNameInput.getText().toString(), "工程名称")) {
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
        // Only a true projectSettingResponse extra is acted on. The name and address extras are
        // captured as finals for use in the UI-thread runnable.
        if (intent.hasExtra("projectSettingResponse")) {
            boolean netSettingResponse = intent.getBooleanExtra("projectSettingResponse", false);
            if (netSettingResponse) {
                final String nameStr = intent.getStringExtra("projectSettingName");
                final String addressStr =intent.getStringExtra("projectSettingAddress");
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // 非编辑状态且输入框为空时才填入返回的数据
                        if((!mEditMode&&!mWantToEdit&&"".equals(mAddressInput.getText().toString())&&("".equals(mNameInput.getText().toString())))
                                ||(!mEditMode&&mWantToEdit&&"".equals(mAddressInput.getText().toString())&&("".equals(mNameInput.getText().toString())))){
                            mAddressInput.setText(addressStr);
                            mNameInput.setText(nameStr);
                        }
                        // The debug dialog lists the name, then the address, and appears for every
                        // positive reply, whether or not the fields were filled.
                        String message = getResources().getString(R.string.common_response) + "\n"
                                + getResources().getString(R.string.bt_project_setting_name)
                                + ":" + nameStr +"\n"
                                + getResources().getString(R.string.bt_project_setting_address)
                                + ":" + addressStr;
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
        mAddressInput.setEnabled(false);
        mNameInput.setEnabled(false);
    }
    
    /**
     * 转为编辑模式
     */
    private void changeToEditMode() {
        mEditBtn.setText(R.string.common_complete); // 按钮文本改为完成
        mAddressInput.setEnabled(true);
        mNameInput.setEnabled(true);
        
        // Taken as editing starts, so cancel returns to the browse-mode text. That text may be
        // values filled from an earlier reply or empty strings.
        mLastAddressStr = mAddressInput.getText().toString();
        mLastNameStr = mNameInput.getText().toString();
    }
    
    /**
     * 上传数据
     */
    private void uploadData() {
        // 上传数据
        String address = mAddressInput.getText().toString().trim();
        String name = mNameInput.getText().toString().trim();
        // doProjectSetting receives the name first and the address second, the reverse of the
        // order in which the fields are read here.
        TaskControl.doProjectSetting(this, name, address);
    }
}
