/*
 * Reads and edits four device parameters: the local number, the device count and two relay
 * settings. On open it requests the current values through TaskControl.doCheckSystemParams. The
 * reply arrives in handleReceiveMessage, which fills the still-empty fields and shows the reply in
 * a debug dialog. The title bar's right button toggles between read-only browse mode and edit
 * mode; leaving edit mode that way validates the fields and sends them with
 * TaskControl.doSystemSetting, while cancel restores the values captured on entry. Relay values
 * travel as byte codes and are shown as labels, using the BTInteractionConstants tables inverted
 * into label-to-code maps.
 */
package com.cyvolia.xnpa.activities.bt;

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

/**
 * 蓝牙系统设置界面
 *
 */
public class BTSystemSettingActivity extends RootActivity implements View.OnClickListener {
    private Button                    mCancelBtn;
    private Button                    mEditBtn;

    private PercentRelativeLayout     mNumberZone;           //本机编号区
    private EditText                  mNumberInput;
    private PercentRelativeLayout     mCountZone;            //器件总数区
    private EditText                  mCountInput;
    private PercentRelativeLayout     mRelay1Zone;           // 继电器1设定区
    private TextView                  mRelay1Input;
    private PercentRelativeLayout     mRelay2Zone;           // 继电器2设定区
    private TextView                  mRelay2Input;

    private SPVWrapper                mSPVWrapper;

    /**
     * Label-to-code inversions of the constant tables; if two codes share a label, the entry put
     * last during iteration wins and the other code cannot be chosen.
     */
    private Map<String, Integer>      mRelay1ControlMap    = new HashMap<String, Integer>();
    private Map<String, Integer>      mRelay2ControlMap    = new HashMap<String, Integer>();
    /**
     * Picker entries copied from the map keys, so their order follows HashMap iteration rather
     * than the constant tables.
     */
    private List<String>              mRelay1ControlKeyList = new ArrayList<String>();
    private List<String>              mRelay2ControlKeyList = new ArrayList<String>();

    private boolean                   mEditMode;        // 是否是编辑模式
    /**
     * Set on the first switch into edit mode and never cleared in this class.
     */
    private boolean                   mWantToEdit;      // 是否想编辑

    /**
     * Snapshot of the four fields taken by changeToEditMode; cancel writes it back.
     */
    private String                    mLastNumberStr;
    private String                    mLastCountStr;
    private String                    mLastRelay1Str, mLastRelay2Str;

    /**
     * Only the exact value NT9008A selects the 9008A table for relay 2; a missing extra leaves
     * null, and the 9008 table is used.
     */
    private String mSubMachineType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_system_setting_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        // 取出要显示参数的分机类型
        Intent intent = getIntent();
        if (intent.hasExtra("checkSubMachineTypeName")) {
            mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
        }

        // 继电器 延时1的map
        for(Map.Entry<Integer, String> entry : BTInteractionConstants.DELAY1_OUTPUT_CTRL_MAP.entrySet()) {
            mRelay1ControlMap.put(entry.getValue(),entry.getKey());
        }
        mRelay1ControlKeyList = new ArrayList<String>(mRelay1ControlMap.keySet());

        // 继电器 延时2的map, NT9008A和NT9008有些区别
        Map<Integer, String> curDelay2Map;
        if (!TextUtils.isEmpty(mSubMachineType) && "NT9008A".equals(mSubMachineType)) {
            curDelay2Map = BTInteractionConstants.DELAY2_OUTPUT_CTRL_MAP_9008A;
        } else {
            curDelay2Map = BTInteractionConstants.DELAY2_OUTPUT_CTRL_MAP_9008;
        }
        for (Map.Entry<Integer, String> entry : curDelay2Map.entrySet()) {
            mRelay2ControlMap.put(entry.getValue(), entry.getKey());
        }
        mRelay2ControlKeyList = new ArrayList<String>(mRelay2ControlMap.keySet());

        mSPVWrapper = new SPVWrapper(this);
        initTitle();
        initDataZone();
        // Asks for the current parameters; the reply fills the fields only while they are empty
        // and edit mode is off.
        if (!mWantToEdit) {
            // 读取一下参数
            TaskControl.doCheckSystemParams(this);
        }
    }

    private void initTitle() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleTV = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
        titleTV.setText(R.string.bt_system_setting_activity_title);
        titleTV.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        mEditBtn = (Button) titleBar.findViewById(R.id.default_title_bar_other);
        mEditBtn.setTextColor(getResources().getColorStateList(R.color.bt_model_title_bar_quit));
        mEditBtn.setText(R.string.common_edit);
        mEditBtn.setOnClickListener(this);
    }

    private void initDataZone() {
        mNumberZone = (PercentRelativeLayout) findViewById(R.id.bt_system_number_zone);
        mNumberInput = (EditText) findViewById(R.id.bt_system_number_input);
        mNumberInput.setOnFocusChangeListener(this);
        mCountZone = (PercentRelativeLayout) findViewById(R.id.bt_system_count_zone);
        mCountInput = (EditText) findViewById(R.id.bt_system_count_input);

        mRelay1Zone = (PercentRelativeLayout) findViewById(R.id.bt_system_setting_relay1_setting_zone);
        mRelay1Input = (TextView) findViewById(R.id.bt_system_setting_relay1_input);
        mRelay2Zone = (PercentRelativeLayout) findViewById(R.id.bt_system_setting_relay2_setting_zone);
        mRelay2Input = (TextView) findViewById(R.id.bt_system_setting_relay2_input);

        mRelay1Zone.setOnClickListener(this);
        mRelay2Zone.setOnClickListener(this);

        // Fields start disabled, and only changeToEditMode enables them.
        mNumberInput.setEnabled(false);
        mCountInput.setEnabled(false);
        mRelay1Zone.setEnabled(false);
        mRelay2Zone.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.default_title_bar_cancel:
            // Cancel while editing puts back the values captured on entering edit mode and returns
            // to browse mode; outside edit mode it closes the screen.
            if (mEditMode) {
                mEditMode = false;
                mNumberInput.setText(mLastNumberStr);
                mCountInput.setText(mLastCountStr);
                mRelay1Input.setText(mLastRelay1Str);
                mRelay2Input.setText(mLastRelay2Str);

                changeToBrowseMode();
            } else {
                finish();
            }
            break;
        // The picker is pointed at mRelay1Input, whose text uploadData later maps back to a code
        // through mRelay1ControlMap; focus is cleared from both text inputs first.
        case R.id.bt_system_setting_relay1_setting_zone:
            mSPVWrapper.setTitle(getString(R.string.bt_system_setting_relay1_setting_tip));
            mSPVWrapper.setDataList(mRelay1ControlKeyList);
            mSPVWrapper.setShowView(mRelay1Input);
            mNumberInput.clearFocus();
            mCountInput.clearFocus();
            mSPVWrapper.show();
            break;
        case R.id.bt_system_setting_relay2_setting_zone:
            mSPVWrapper.setTitle(getString(R.string.bt_system_setting_relay2_setting_tip));
            mSPVWrapper.setDataList(mRelay2ControlKeyList);
            mSPVWrapper.setShowView(mRelay2Input);
            mNumberInput.clearFocus();
            mCountInput.clearFocus();
            mSPVWrapper.show();
            break;
        case R.id.default_title_bar_other:
            if (mEditMode) {
                // Each check returns early on failure, leaving the screen in edit mode; the ranges
                // 1 to 252 for the number and 0 to 32 for the count are passed to CheckUtil, and
                // both relay labels must be non-empty.
                String numberStr = mNumberInput.getText().toString();
                if (CheckUtil.isEmpty(this, numberStr, "\u672c\u673a\u7f16\u7801")) {
                    return;
                }
                if (CheckUtil.isNotInRange(this, Integer.valueOf(numberStr), 1, 252,
                        "\u672c\u673a\u7f16\u7801")) {
                    return;
                }

                String countStr = mCountInput.getText().toString();
                if (CheckUtil.isEmpty(this, countStr, "\u5668\u4ef6\u603b\u6570")) {
                    return;
                }
                if (CheckUtil.isNotInRange(this, Integer.valueOf(countStr), 0, 32,
                        "\u5668\u4ef6\u603b\u6570")) {
                    return;
                }

                String realyStr1 = mRelay1Input.getText().toString();
                if (CheckUtil.isEmpty(this, realyStr1, "\u7ee7\u7535\u56681\u7c7b\u578b")) {
                    return;
                }

                String realyStr2 = mRelay2Input.getText().toString();
                if (CheckUtil.isEmpty(this, realyStr2, "\u7ee7\u7535\u56682\u7c7b\u578b")) {
                    return;
                }

                // Browse mode is set before the upload, so a value uploadData cannot convert is
                // dropped without returning to edit mode.
                mEditMode = false;
                changeToBrowseMode();
                uploadData();

            } else {
                // changeToEditMode also snapshots the current fields for cancel.
                mEditMode = true;
                mWantToEdit = true;

                changeToEditMode();
            }
            break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        if (intent.hasExtra("systemSettingResponse")
            && intent.getBooleanExtra("systemSettingResponse", false)) {
            // A missing number or count extra leaves the -1 default, and the whole reply is
            // dropped.
            final int deviceNumber = intent.getIntExtra("systemSettingNumber",
                    -1);
            final int deviceCount = intent.getIntExtra("systemSettingCount",
                    -1);

            final byte relay1 = intent.getByteExtra("systemSettingRelay1",
                    (byte) -1);
            final byte relay2 = intent.getByteExtra("systemSettingRelay2",
                    (byte) -1);

            if (deviceNumber == -1 || deviceCount == -1 || relay1 == 0xFF || relay2 == 0xFF) {
                return;
            }

            // The byte is widened to int before boxing, so a code above 0x7F becomes a negative
            // key; e.g. 0x81 looks up -127.
            final String finalRelay1Str = BTInteractionConstants.DELAY1_OUTPUT_CTRL_MAP.get(Integer.valueOf(relay1));
            final String finalRelay2Str = BTInteractionConstants.DELAY2_OUTPUT_CTRL_MAP_9008.get(Integer.valueOf(relay2));

            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {

                    // 显示数据
                    if ((!mEditMode && !mWantToEdit && "".equals(mNumberInput.getText().toString())
                            && "".equals(mCountInput.getText().toString())
                            && "".equals(mRelay1Input.getText().toString()) && "".equals(mRelay2Input.getText()
                            .toString()))

                            || (!mEditMode
                                    && mWantToEdit
                                    && "".equals(mNumberInput.getText().toString())
                                    && "".equals(mCountInput.getText().toString())
                                    && "".equals(mRelay1Input.getText().toString()) && "".equals(mRelay2Input.getText()
                                    .toString()))) {// 如果还没有进入编辑模式且编辑框都是空的再赋值
                        // Reached only outside edit mode with all four fields still empty, so a
                        // later reply never overwrites values already shown or being typed.
                        mNumberInput.setText(deviceNumber + "");
                        mCountInput.setText(deviceCount + "");
                        mRelay1Input.setText(finalRelay1Str);
                        mRelay2Input.setText(finalRelay2Str);
                    }

                    // Built from the reply rather than the fields, so the dialog shows every reply
                    // even when the fields are left untouched.
                    String setting = getResources().getString(R.string.common_response) + "\n"
                            + getResources().getString(R.string.bt_system_setting_number) + ":" + deviceNumber + "\n"
                            + getResources().getString(R.string.bt_system_setting_count) + ":" + deviceCount + "\n"
                            + getResources().getString(R.string.bt_system_setting_relay1_setting) + ":"
                            + finalRelay1Str + "\n"
                            + getResources().getString(R.string.bt_system_setting_relay2_setting) + ":"
                            + finalRelay2Str;

                    showInfoDialogForDebug(setting);
                }
            });
        }
    }

    private void changeToBrowseMode() {
        mEditBtn.setText(R.string.common_edit);
        mNumberInput.setEnabled(false);
        mCountInput.setEnabled(false);
        mRelay1Zone.setEnabled(false);
        mRelay2Zone.setEnabled(false);
    }

    /**
     * The snapshot is taken at the moment edit mode starts, so cancel restores what was on screen
     * then.
     */
    private void changeToEditMode() {
        mEditBtn.setText(R.string.common_complete);
        mNumberInput.setEnabled(true);
        mCountInput.setEnabled(true);
        mRelay1Zone.setEnabled(true);
        mRelay2Zone.setEnabled(true);

        mLastNumberStr = mNumberInput.getText().toString();
        mLastCountStr = mCountInput.getText().toString();
        mLastRelay1Str = mRelay1Input.getText().toString();
        mLastRelay2Str = mRelay2Input.getText().toString();
    }

    /**
     * Turns the field texts back into values: relay labels go through the label-to-code maps, and
     * byteValue keeps only the low eight bits of each code. Any failure, such as a non-numeric
     * field or a label missing from its map (whose null lookup fails on byteValue), is swallowed
     * and nothing is sent.
     */
    private void uploadData() {
        try {
            int numberStr = Integer.parseInt(mNumberInput.getText().toString());
            int countStr = Integer.parseInt(mCountInput.getText().toString());
            byte relay1Str = mRelay1ControlMap.get(mRelay1Input.getText().toString()).byteValue();
            byte relay2Str = mRelay2ControlMap.get(mRelay2Input.getText().toString()).byteValue();

            TaskControl.doSystemSetting(this, numberStr, countStr, relay1Str, relay2Str);
        } catch (Exception e) {

        }
    }
}
