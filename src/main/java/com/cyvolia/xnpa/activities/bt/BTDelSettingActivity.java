/*
 * Reads and edits four phone numbers held by an external module, one slot per index from 0 to 3
 * (contact 1, contact 2, property, firehouse). Reading and writing both run one index at a time.
 * Each request goes out through TaskControl, and handleReceiveMessage sends the request for the
 * next index only when the response for the previous one arrives. The click handler and the
 * response handler share the flags mEditMode, mWantToEdit and mIsInitialQuerying, which decide
 * whether a response fills a field or triggers the next upload. The right title bar button toggles
 * between browse mode, where the fields are disabled, and edit mode.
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
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

public class BTDelSettingActivity extends RootActivity implements View.OnClickListener {
    private Button mCancelBtn;
    private Button mEditBtn;
    private PercentRelativeLayout mContactor1Zone;
    private EditText mContactor1Input;
    private PercentRelativeLayout mContactor2Zone;
    private EditText mContactor2Input;
    private PercentRelativeLayout mPropertyZone;
    private EditText mPropertyInput;
    private PercentRelativeLayout mFirehouseZone;
    private EditText mFirehouseInput;


    /**
     * True while the fields are enabled for typing; the right title button then acts as Complete
     * and the left one cancels the edit.
     */
    private boolean mEditMode;
    /**
     * Snapshot of the four fields, taken when edit mode is entered, so Cancel can restore them.
     */
    private String mLastContactor1Str;
    private String mLastContactor2Str;
    private String mLastPropertyStr;
    private String mLastFirehouseStr;

    /**
     * Set on the first press of Edit and never cleared in this class; once it is true, responses
     * that arrive while the fields are not all blank are treated as upload acknowledgements rather
     * than query results.
     */
    private boolean mWantToEdit;

    private boolean mIsInitialQuerying = false;//用户是不是想初始时主键向模块查询已有的布防模块

    /**
     * Loading indicator shown while the four-step upload runs, created with 30000 passed to
     * MyLoading.show.
     */
    private MyLoading mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_del_setting_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        TextView titleBarTitle = (TextView)titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.bt_del_setting_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));

        mCancelBtn = titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        mEditBtn = titleBar.findViewById(R.id.default_title_bar_other);
        mEditBtn.setTextColor(getResources().getColorStateList(R.color.bt_model_title_bar_quit));
        mEditBtn.setText(R.string.common_edit);
        mEditBtn.setOnClickListener(this);

        mContactor1Zone = this.findViewById(R.id.bt_del_contactor1_zone);
        mContactor1Input = this.findViewById(R.id.bt_del_contactor1_input);
        mContactor1Input.setOnFocusChangeListener(this);

        mContactor2Zone = this.findViewById(R.id.bt_del_contactor2_zone);
        mContactor2Input = this.findViewById(R.id.bt_del_contactor2_input);
        mContactor2Input.setOnFocusChangeListener(this);

        mPropertyZone = this.findViewById(R.id.bt_del_property_zone);
        mPropertyInput = this.findViewById(R.id.bt_del_property_input);
        mPropertyInput.setOnFocusChangeListener(this);

        mFirehouseZone = this.findViewById(R.id.bt_del_firehouse_zone);
        mFirehouseInput = this.findViewById(R.id.bt_del_firehouse_input);
        mFirehouseInput.setOnFocusChangeListener(this);

        // Browse mode is the starting state, so all four inputs start disabled, matching mEditMode
        // being false.
        mContactor1Input.setEnabled(false);
        mContactor2Input.setEnabled(false);
        mPropertyInput.setEnabled(false);
        mFirehouseInput.setEnabled(false);

        // mWantToEdit is still false on a new instance, so this always starts the read chain at
        // index 0; the responses for indices 0 to 2 each request the next index.
        if(!mWantToEdit) {
            //向模块查询已有布防手机号
            TaskControl.doCheckDelParams(this, 0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.default_title_bar_cancel:{
                // Leaving edit mode without saving puts back the texts captured in
                // changeToEditMode, so nothing typed is kept or sent.
                if(mEditMode){
                    mEditMode = false;
                    mContactor1Input.setText(mLastContactor1Str);
                    mContactor2Input.setText(mLastContactor2Str);
                    mPropertyInput.setText(mLastPropertyStr);
                    mFirehouseInput.setText(mLastFirehouseStr);
                    changeToBrowseMode();
                    break;
                }
                // Outside edit mode the left button closes the screen.
                finish();
                break;
            }

            case R.id. default_title_bar_other:{
                if(mEditMode){
                    String contactor1 = mContactor1Input.getText().toString();
                    String contactor2 = mContactor2Input.getText().toString();
                    String property = mPropertyInput.getText().toString();
                    String firehouse = mFirehouseInput.getText().toString();

                    // Saving needs at least one field with non-blank text; for example, the inputs
                    // "", "  ", "", "" all trim to length 0 and fall through to the tip dialog
                    // below.
                    if((!TextUtils.isEmpty(contactor1) && contactor1.trim().length() != 0)
                        || (!TextUtils.isEmpty(contactor2) && contactor2.trim().length() != 0)
                            || (!TextUtils.isEmpty(property) && property.trim().length() != 0)
                            || (!TextUtils.isEmpty(firehouse) && firehouse.trim().length() != 0)) {//当四个联系电话号码不全为空的，进行下一步判断

                        // Each non-empty field is checked for length 1 to 11 and then for phone
                        // format. The first failure breaks out of the switch and leaves edit mode
                        // on, so the user can correct the field. Empty fields skip both checks and
                        // are later uploaded as empty strings.
                        if (!TextUtils.isEmpty(contactor1)) {//当联系人一所设的电话号码不为空的时候
                            if (CheckUtil.isNotInRange(this, contactor1, 1, 11, "联系人1电话号码")) {
                                break;
                            } else if (CheckUtil.isNotPhone(this, contactor1, "联系人1电话号码")) {
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(contactor2)) {
                            if (CheckUtil.isNotInRange(this, contactor2, 1, 11, "联系人2电话号码")) {
                                break;
                            } else if (CheckUtil.isNotPhone(this, contactor2, "联系人2电话号码")) {
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(property)) {
                            if (CheckUtil.isNotInRange(this, property, 1, 11, "物业电话号码")) {
                                break;
                            } else if (CheckUtil.isNotPhone(this, property, "物业电话号码")) {
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(firehouse)) {
                            if (CheckUtil.isNotInRange(this, firehouse, 1, 11, "消防站电话号码")) {
                                break;
                            } else if (CheckUtil.isNotPhone(this, firehouse, "消防站电话号码")) {
                                break;
                            }
                        }
                        // The fields are disabled before sending, so the texts that uploadData
                        // reads cannot change during the chain.
                        mEditMode = false;
                        changeToBrowseMode();

                        // An indicator still showing from an earlier save is hidden before the
                        // reference is replaced by a new one.
                        if (mLoading != null && mLoading.isShowing())
                            mLoading.hide();
                        // Only index 0 is sent from here; the acknowledgements in
                        // handleReceiveMessage send indices 1, 2 and 3 in turn.
                        this.mLoading = MyLoading.show(this, false, 30000);

                        //上传数据
                        uploadData(0);

                        break;

                    }else{
                        MyDialog.quickShow(this, R.string.bt_del_setting_all_empty_tip);
                        break;
                    }


                }else{
                    // The first press enters edit mode; setting mWantToEdit also switches later
                    // responses over to the upload branch.
                    mEditMode = true;
                    mWantToEdit = true;
                    changeToEditMode();
                }
                break;
            }



        }
    }

    @Override
    public void handleReceiveMessage(Intent message){
        super.handleReceiveMessage(message);
        // Only messages carrying a true delSettingResponse extra are handled here; all others are
        // handled only by RootActivity.
        if(message.hasExtra("delSettingResponse") && message.getBooleanExtra("delSettingResponse", false)){
            // The work touches field views, so it is posted to the UI thread.
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    String identifyCode = "";
                    String response = "";
                    // Because && binds tighter than ||, the first two terms together mean "not
                    // editing and all four fields blank", whatever mWantToEdit is. The third term
                    // keeps this branch active while the read chain runs, even after fields are
                    // filled. For example, once the first response fills contact 1 the fields are
                    // no longer all blank, but mIsInitialQuerying is true, so the reply for index
                    // 1 still lands here.
                    if((!mEditMode) && (!mWantToEdit) && "".equals(mContactor1Input.getText().toString().trim()) && "".equals(mContactor2Input.getText().toString().trim()) && "".equals(mPropertyInput.getText().toString().trim()) && "".equals(mFirehouseInput.getText().toString().trim())
                            || ((!mEditMode) && mWantToEdit && "".equals(mContactor1Input.getText().toString().trim()) && "".equals(mContactor2Input.getText().toString().trim()) && "".equals(mPropertyInput.getText().toString().trim()) && "".equals(mFirehouseInput.getText().toString().trim())) || mIsInitialQuerying) {

                        // If the extra is missing, the index defaults to -1, which matches no
                        // branch, so nothing is filled and no further request is sent.
                        int identify = message.getIntExtra("delSettingDelIndex", -1);
                        if (identify == 0) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_contactor1);
                            response = message.getStringExtra("delSettingContactor1");
                            mContactor1Input.setText(response);
                            //向模块查询第二个布防手机号
                            TaskControl.doCheckDelParams(BTDelSettingActivity.this, 1);
                            mIsInitialQuerying = true;

                        } else if (identify == 1) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_contactor2);
                            response = message.getStringExtra("delSettingContactor1");
                            mContactor2Input.setText(response);
                            //向模块查询第三个布防手机号
                            TaskControl.doCheckDelParams(BTDelSettingActivity.this, 2);
                            mIsInitialQuerying = true;

                        } else if (identify == 2) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_property);
                            response = message.getStringExtra("delSettingContactor1");
                            mPropertyInput.setText(response);
                            //向模块查询第四个布防手机号
                            TaskControl.doCheckDelParams(BTDelSettingActivity.this, 3);
                            mIsInitialQuerying = true;

                        } else if (identify == 3) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_firehouse);
                            response = message.getStringExtra("delSettingContactor1");
                            mFirehouseInput.setText(response);
                            // The last slot ends the read chain, so later responses can reach the
                            // upload branch.
                            mIsInitialQuerying = false;
                        }
                    }else if((!mEditMode) && mWantToEdit && !mIsInitialQuerying){
                        int identify = message.getIntExtra("delSettingDelIndex", -1);
                        if (identify == 0) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_contactor1);
                            response = message.getStringExtra("delSettingContactor1");
                            //逐个将联系人一、联系人二、物业、消防站数据上传到报警模块
                            uploadData(1);

                        } else if (identify == 1) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_contactor2);
                            response = message.getStringExtra("delSettingContactor1");
                            uploadData(2);
                        } else if (identify == 2) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_property);
                            response = message.getStringExtra("delSettingContactor1");
                            uploadData(3);
                        } else if (identify == 3) {
                            identifyCode = getResources().getString(R.string.bt_del_setting_firehouse);
                            response = message.getStringExtra("delSettingContactor1");
                            // Index 3 is the last upload, so the loading indicator started in
                            // onClick is hidden here.
                            if(mLoading != null && mLoading.isShowing()){
                                mLoading.hide();
                            }
                        }

                    }

                    // Shown for every handled response, including ones that match no branch, in
                    // which case both the label and the response text stay empty.
                    showInfoDialogForDebug(
                            getResources().getString(R.string.common_response) + "\n"
                                    + identifyCode + ":" + response
                    );
                }
            });
        }
    }

    /**
     * Disables the inputs and restores the Edit label; it does not change mEditMode, so callers
     * must set that first.
     */
    private void changeToBrowseMode(){
        mEditBtn.setText(R.string.common_edit);
        mContactor1Input.setEnabled(false);
        mContactor2Input.setEnabled(false);
        mPropertyInput.setEnabled(false);
        mFirehouseInput.setEnabled(false);
    }

    /**
     * Enables the inputs, relabels the button as Complete and takes the snapshot that Cancel
     * restores, so it must run while the fields still hold their current values.
     */
    private void changeToEditMode(){
        mEditBtn.setText(R.string.common_complete);
        mContactor1Input.setEnabled(true);
        mContactor2Input.setEnabled(true);
        mPropertyInput.setEnabled(true);
        mFirehouseInput.setEnabled(true);

        mLastContactor1Str = mContactor1Input.getText().toString();
        mLastContactor2Str = mContactor2Input.getText().toString();
        mLastPropertyStr = mPropertyInput.getText().toString();
        mLastFirehouseStr = mFirehouseInput.getText().toString();
    }

    /**
     * Picks the field for a slot index and sends its trimmed text: 0 is contact 1, 1 is contact 2,
     * 2 is property and 3 is firehouse.
     */
    private void uploadData(int params){
        String data;
        switch (params){
            case 0:
                data = mContactor1Input.getText().toString().trim();
                break;
            case 1:
                data = mContactor2Input.getText().toString().trim();
                break;
            case 2:
                data = mPropertyInput.getText().toString().trim();
                break;
            case 3:
                data = mFirehouseInput.getText().toString().trim();
                break;
            // Any other index sends an empty string under that index; this class only ever passes
            // 0 to 3.
            default:
                data = "";
                break;
        }

        TaskControl.doDelSetting(BTDelSettingActivity.this, params, data);
    }
}
