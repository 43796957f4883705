/*
 * Edits a device password level and a four-character password, toggling between a read-only browse
 * state and an edit state using the title-bar buttons. Level names come from
 * BTInteractionConstants.PASSWORD_LEVEL_MAP, inverted into name-to-level form, and are offered
 * through an SPVWrapper picker that is given mLevelInput as its show view. Entering edit mode
 * snapshots the level text. Confirming checks both password entries and their equality, then
 * encodes the level and password as bytes and sends them through TaskControl. A positive reply
 * routed to handleReceiveMessage only shows a confirmation dialog, and nothing is queried from the
 * device on creation.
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
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.SPVWrapper;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTPasswordSettingActivity extends RootActivity implements View.OnClickListener {
    private PercentRelativeLayout mLevelZone; // 密码级别项
    private PercentRelativeLayout mFirstZone; // 第一次输入密码项
    private EditText mFirstInput; // 第一次输入密码
    private PercentRelativeLayout mConfirmZone; // 确认密码项
    private EditText mConfirmInput; // 确认密码
    
    private Button mCancelBtn; // 取消按钮
    private Button mEditBtn; // 编辑按钮
    private TextView mLevelInput; // 密码级别显示框
    /**
     * While true, cancel restores the level snapshot and the other title button validates and
     * uploads. While false, cancel finishes the screen and the other button enters edit mode.
     */
    private boolean mEditMode; // true:编辑状态，false:浏览状态
    
    /**
     * Set on the first entry into edit mode and never cleared in this class.
     */
    private boolean mWantToEdit; // true:用户已开始过编辑
    private SPVWrapper mSPVWrapper; // 密码级别选择SPV
    /**
     * Maps a level's display name to its numeric level. It is filled in onCreate by swapping each
     * entry of PASSWORD_LEVEL_MAP, so uploadData can turn the chosen name back into the level
     * byte.
     */
    private Map<String, Integer> mLevelMap = new HashMap<>();// 密码级别（键值对转置之后）
    /**
     * Reassigned in onCreate from mLevelMap's key set, so the picker's order follows that
     * HashMap's iteration order.
     */
    private List<String> mLevelKeyList = new ArrayList<>(); // 密码级别名称列表
    /**
     * Written by changeToEditMode and restored on cancel; the password inputs have no snapshot.
     */
    private String mLastLevelStr; // 上一个密码级别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_password_setting_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar); // 不使用默认的标题栏布局，需要进行注册
        
        //--------------------------------------- 自定义标题栏
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // 设置标题栏的背景颜色
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.bt_model_theme_color));
        // 设置标题
        TextView title = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        title.setText(R.string.bt_password_setting_activity_title);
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
        mLevelZone = (PercentRelativeLayout) findViewById(R.id.bt_password_level_zone);
        mLevelInput = (TextView) findViewById(R.id.bt_password_level_input);
        mFirstZone = (PercentRelativeLayout) findViewById(R.id.bt_password_input_zone);
        mFirstInput = (EditText) findViewById(R.id.bt_password_first_input);
        mFirstInput.setOnFocusChangeListener(this);
        mConfirmZone = (PercentRelativeLayout) findViewById(R.id.bt_password_confirm_zone);
        mConfirmInput = (EditText) findViewById(R.id.bt_password_confirm_input);
        mConfirmInput.setOnFocusChangeListener(this);
        
        //--------------------------------------- 初始化数据
        // 注册监听器
        mLevelZone.setOnClickListener(this);
        
        // 初始化密码级别SPV的值（名称 -> 级别）
        for (Map.Entry<?, ?> entry : BTInteractionConstants.PASSWORD_LEVEL_MAP.entrySet()) {
            ((Map) mLevelMap).put(entry.getValue(), entry.getKey());
        }
        
        // 初始化级别名称列表
        mLevelKeyList = new ArrayList<>(mLevelMap.keySet());
        // 初始化SPV
        mSPVWrapper = new SPVWrapper(this);
        mSPVWrapper.setTitle(getString(R.string.bt_password_setting_level_tip));
        mSPVWrapper.setDataList(mLevelKeyList);
        // Validation and upload read the chosen level name back from mLevelInput's text, so the
        // picker's selection reaches them only through that view.
        mSPVWrapper.setShowView(mLevelInput);
        
        // 默认不可编辑状态
        mLevelZone.setEnabled(false);
        mFirstInput.setEnabled(false);
        mConfirmInput.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // 编辑时的级别输入框
            case R.id.bt_password_level_zone:
                // 让密码输入框失去焦点
                mFirstInput.clearFocus();
                mConfirmInput.clearFocus();
                // 显示级别选择SPV
                mSPVWrapper.show();
                break;
            // 标题栏取消
            case R.id.default_title_bar_cancel:
                // 当前的编辑状态下取消
                if (mEditMode) {
                    mEditMode = false;
                    // 恢复之前的数据
                    mLevelInput.setText(mLastLevelStr);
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
                    // Checks run in order, and any rejection returns while staying in edit mode.
                    // Both entries must pass isNotInRange with bounds 4 and 4, and then must match
                    // exactly. For example, 1234 and 1243 pass the individual checks but fail the
                    // final comparison, which shows a dialog.
                    if (CheckUtil.isEmpty(this, mLevelInput.getText().toString(), "密码级别")) {
                        return;
                    }
                    if (CheckUtil.isEmpty(this, mFirstInput.getText().toString(), "第一次输入的密码")) {
                        return;
                    }
                    if (CheckUtil.isSpecialChar(this, mFirstInput.getText().toString(), "第一次输入的密码")) {
                        return;
                    }
                    if (CheckUtil.isNotInRange(this, mFirstInput.getText().toString(), 4, 4, "第一次输入的密码")) {
                        return;
                    }
                    
                    if (CheckUtil.isEmpty(this, mConfirmInput.getText().toString(), "第二次输入的密码")) {
                        return;
                    }
                    if (CheckUtil.isSpecialChar(this, mConfirmInput.getText().toString(), "第二次输入的密码")) {
                        return;
                    }
                    if (CheckUtil.isNotInRange(this, mConfirmInput.getText().toString(), 4, 4, "第二次输入的密码")) {
                        return;
                    }
                    
                    if (!mFirstInput.getText().toString().equals(mConfirmInput.getText().toString())) {
                        MyDialog.quickShow(this, "两次输入的密码不一致！");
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
        // Only a true passwordSettingResponse extra triggers the dialog; no values come back to
        // fill into the inputs.
        if (intent.hasExtra("passwordSettingResponse")) {
            final boolean passwordSettingResponse = intent.getBooleanExtra("passwordSettingResponse", false);
            if (passwordSettingResponse) {
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        String message = getResources().getString(R.string.common_response) + "\n"
                                + getResources().getString(R.string.bt_password_setting_response);
                        showInfoDialog(message);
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
        mLevelZone.setEnabled(false);
        mFirstInput.setEnabled(false);
        mConfirmInput.setEnabled(false);
    }
    
    /**
     * 转为编辑模式
     */
    private void changeToEditMode() {
        mEditBtn.setText(R.string.common_complete); // 按钮文本改为完成
        mLevelZone.setEnabled(true);
        mFirstInput.setEnabled(true);
        mConfirmInput.setEnabled(true);
        
        // Taken when editing starts so cancel can put the previous level name back.
        mLastLevelStr = mLevelInput.getText().toString();
    }
    
    /**
     * 上传数据
     */
    private void uploadData() {
        // checkPassword repeats the length and equality checks on the trimmed text; a failure
        // shows the check tip dialog.
        if(!checkPassword()){
            showInfoDialog(getResources().getString(R.string.bt_password_setting_check_tip));
        }
        try {
            // The display name is looked up in mLevelMap and the level is narrowed to one byte. A
            // name not in the map yields null and a NullPointerException, which is caught below so
            // nothing is sent.
            byte password_level_key = (byte) mLevelMap.get(mLevelInput.getText().toString()).intValue();
            // The password is parsed as an int and split into two bytes, low byte first. For
            // example, 1234 is 0x04D2, giving low 0xD2 and high 0x04. Four digits reach at most
            // 9999 = 0x270F, which fits in two bytes. Text that does not parse throws and is
            // caught below.
            int confirm_num = Integer.parseInt(mFirstInput.getText().toString());
            byte password_low = (byte)(confirm_num&0xFF); // 低位
            byte password_high = (byte)((confirm_num>>8)&0xFF); // 高位
            TaskControl.doPasswordSetting(this, password_level_key, new byte[]{password_low, password_high});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when both trimmed entries are exactly four characters long and equal. For
     * example, " 1234" and "1234" pass after trimming, while "123" and "1234" fail.
     */
    private boolean checkPassword(){
        String first = mFirstInput.getText().toString().trim();
        String second = mConfirmInput.getText().toString().trim();
        if(first==null||"".equals(first)||first.length()!=4||second==null||"".equals(second)||second.length()!=4){
            return false;
        }else if(!second.equals(first)){
            return false;
        }
        return true;
    }
    
}
