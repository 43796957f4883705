/*
 * Screen shown while the host registers or deletes a wireless device; the boolean extra under
 * ACTIONTYPE picks add (true) or delete (false) styling and behaviour. Replies reach
 * handleReceiveMessage and are told apart by extra key. A registration success reads the device
 * address from byte 0 of its payload, acknowledges it, reveals the info card and asks for that
 * address's settings. A settings reply stores the DeviceInforBean and fills the card; in add mode
 * a rename dialog also opens, and either of its buttons writes the settings back with a name. An
 * end reply closes the screen.
 */
package com.cyvolia.xnpa.activities.ap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.apmain.DeviceInforBean;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.interaction.ap.send.APSendControl;
import com.cyvolia.xnpa.supports.CheckUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApDeviceManagerActionActivity extends RootActivity implements View.OnClickListener {
    private PercentRelativeLayout device_info_card_zone;
    private TextView mAp_device_address_text_view;
    private TextView mAp_device_address_num_text_view;
    private TextView mAp_device_type_text_view;
    private TextView mAp_device_lin_text_view;
    private TextView mAp_device_feature_text_view;
    private TextView mAp_device_command_num_text_view;
    private TextView mAp_device_add_time_text_view;
    /**
     * Taken from byte 0 of the registration payload; Java widens the signed byte, so 200 in the
     * payload becomes -56 here.
     */
    private int address_num;
    /**
     * Read once in onCreate from ACTIONTYPE, defaulting to false (delete mode) when the extra is
     * absent; handleResponseData opens the rename dialog only when it is true.
     */
    private boolean is_add_action;
    /**
     * Intent extra key also used by ApDeviceManagerMainActivity, which sets it to true for add and
     * false for delete.
     */
    public static final String ACTIONTYPE = "actionType";
    /**
     * Built lazily by showDilog and reused afterwards; it stays null in delete mode because
     * showDilog runs only when is_add_action is true.
     */
    private MyDialog mRenameDialog;
    private EditText mRenameInput;
    private Button mRenameConfirmBtn;
    private Button mCancelBtn;
    /**
     * Holds the last settings reply and is null until one arrives; both dialog buttons return
     * without sending while it is null, and the dialog edits this object in place.
     */
    private DeviceInforBean bean;

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        if (intent.hasExtra("regWirelessMachineSuccessResponse")) {
            byte[] parseStateInfo = intent.getByteArrayExtra("finishRegWirelessMachineInfo");
            // The reply is acknowledged through APSendControl before the address is read and the
            // card is set up.
            APSendControl.doWirelessResoponRepate();
            address_num = parseStateInfo[0];
            handleResponseData();
        } else if (intent.hasExtra("endRegDeleteWirelessMachineResponse")) {
            // The host's end reply closes the screen; the stop button depends on this, since it
            // only sends the end command.
            ApDeviceManagerActionActivity.this.finish();
        } else if (intent.hasExtra("deviceSettingResponse")) {
            bean = (DeviceInforBean) intent.getSerializableExtra("deviceSettingResponseBean");
            configerDeviceInforCard(bean);
        } else if (intent.hasExtra("deviceSettingClientSet")) {
            // The rename dialog is dismissed here, once the host confirms a settings write, not by
            // the confirm button itself; a failed check or a missing reply leaves it open.
            mRenameDialog.dismiss();
        } else if (intent.hasExtra("apSendError")) {
            Toast.makeText(ApDeviceManagerActionActivity.this, "与家用主机连接中断,请断开重连", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_device_manager_action_activity_layout);
        Button default_title_bar_cancel = (Button) this.findViewById(R.id.default_title_bar_cancel);
        Button ap_device_stop_btn = (Button) this.findViewById(R.id.ap_device_stop_btn);
        ImageView action_bg_image_view = (ImageView) this.findViewById(R.id.ap_device_manager_action_bg_image_view);
        device_info_card_zone = (PercentRelativeLayout) this.findViewById(R.id.ap_device_infor_card_zone);
        mAp_device_address_text_view = (TextView) this.findViewById(R.id.ap_device_address_text_view);
        mAp_device_address_num_text_view = (TextView) this.findViewById(R.id.ap_device_address_num_text_view);
        mAp_device_type_text_view = (TextView) this.findViewById(R.id.ap_device_type_text_view);
        mAp_device_command_num_text_view = (TextView) this.findViewById(R.id.ap_device_command_num_text_view);
        mAp_device_feature_text_view = (TextView) this.findViewById(R.id.ap_device_feature_text_view);
        mAp_device_lin_text_view = (TextView) this.findViewById(R.id.ap_device_lin_text_view);
        mAp_device_add_time_text_view = (TextView) this.findViewById(R.id.ap_device_add_time_text_view);
        default_title_bar_cancel.setOnClickListener(this);
        ap_device_stop_btn.setOnClickListener(this);
        Intent intent = getIntent();
        is_add_action = intent.getBooleanExtra(ACTIONTYPE, false);
        if (is_add_action) {
            ap_device_stop_btn.setBackgroundResource(R.drawable.default_green_btn_bg_drawable);
            ap_device_stop_btn.setText("停止添加");
            action_bg_image_view.setImageResource(R.drawable.ap_add_action_bg);
        } else {
            ap_device_stop_btn.setBackgroundResource(R.drawable.default_red_btn_bg_drawable);
            ap_device_stop_btn.setText("停止删除");
            action_bg_image_view.setImageResource(R.drawable.ap_delete_action_bg);
        }
        // The card stays hidden until handleResponseData has an address to query; INVISIBLE keeps
        // its space in the layout.
        device_info_card_zone.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                // Title-bar cancel tells the host to end the operation and leaves at once, without
                // waiting for the end reply.
                APSendControl.doEndRegDeleteWirelessMachine();
                ApDeviceManagerActionActivity.this.finish();
                break;
            case R.id.ap_device_stop_btn:
                // The stop button only sends the end command; the screen closes when
                // endRegDeleteWirelessMachineResponse arrives.
                APSendControl.doEndRegDeleteWirelessMachine();
                break;
        }

    }

    /**
     * The dialog opens before the settings query is sent, so in add mode it is already showing
     * while the card has not yet been filled from a settings reply.
     */
    private void handleResponseData() {
        if (is_add_action) {
            showDilog();
        }
        device_info_card_zone.setVisibility(View.VISIBLE);
        APSendControl.doDeviceSettingCheckParams(address_num);
    }

    /**
     * Every label comes from the bean except the add time, which is the phone's clock when the
     * card is filled; each refill, including after a rename, stamps a new time.
     */
    private void configerDeviceInforCard(DeviceInforBean bean) {
        mAp_device_address_text_view.setText(bean.getmDevice_address_str());
        mAp_device_address_num_text_view.setText("地址编号:" + bean.getmDevice_address_code());
        mAp_device_type_text_view.setText("器件类型:" + bean.getmDevice_type());
        mAp_device_command_num_text_view.setText("命令编号:" + bean.getmCommand_code());
        mAp_device_feature_text_view.setText("器件特性" + bean.getmDevice_feature());
        mAp_device_lin_text_view.setText("灵敏度:" + bean.getmDevice_sensibility());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        mAp_device_add_time_text_view.setText(simpleDateFormat.format(date));
    }

    private void showDilog() {
        // The dialog, its views and the cancel and show listeners are created once; later calls
        // only rebind the confirm listener and show the same dialog again.
        if (mRenameDialog == null) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            View renameDialogView = LayoutInflater.from(this).inflate(R.layout.ap_device_manager_action_dilog_layout, null);
            builder.setContentView(renameDialogView);
            mRenameDialog = builder.create();
            mRenameDialog.setCancelable(true);
            mRenameDialog.setCanceledOnTouchOutside(true);
            mRenameInput = (EditText) renameDialogView.findViewById(R.id.web_welcome_gate_rename_input);
            mRenameConfirmBtn = (Button) renameDialogView.findViewById(R.id.web_welcome_gate_rename_confirm_btn);
            mCancelBtn = (Button) renameDialogView.findViewById(R.id.web_welcome_gate_rename_cancel_btn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRenameDialog.dismiss();
                    if (bean == null) {
                        return;
                    }
                    // Cancelling still writes settings, using the address code string as the name
                    // and sending type, feature and sensibility back as received.
                    bean.setmDevice_address_str(bean.getmDevice_address_code());
                    // Each field goes through Integer.parseInt; a non-numeric or null string
                    // throws, the exception is only logged and nothing is sent, yet finally still
                    // refreshes the card.
                    try {
                        APSendControl.doDeviceSetting(Integer.parseInt(bean.getmDevice_address_code()),Integer.parseInt(bean.getmDevice_type()),Integer.parseInt(bean.getmDevice_feature()),Integer.parseInt(bean.getmDevice_sensibility()), bean.getmDevice_address_code());
                    } catch (Exception e) {
                        Log.e("exception",String.valueOf(e));
                    }finally {
                        configerDeviceInforCard(bean);
                    }
                }
            });
            mRenameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Clearing on each show keeps an earlier, unconfirmed entry from carrying over
                    // into the next dialog.
                    mRenameInput.setText("");
                }
            });
        }
        // This is set outside the creation block, so every call replaces the listener; a View
        // keeps a single click listener, so only the newest one is active.
        mRenameConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String apGateNewName = mRenameInput.getText().toString().trim();
                // Each check returns early and leaves the dialog open; CheckUtil gets the activity
                // and a field label, and the length check is given the bounds 1 and 50.
                if (CheckUtil.isEmpty(ApDeviceManagerActionActivity.this, apGateNewName, "名称")) {
                    return;
                }
                if (CheckUtil.isNotInRange(ApDeviceManagerActionActivity.this, apGateNewName, 1, 50, "名称")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(ApDeviceManagerActionActivity.this, apGateNewName, "名称")) {
                    return;
                }
                if (bean == null) {
                    return;
                }
                // The bean is renamed before sending, so the card shows the new name even if
                // parsing the numeric fields throws.
                bean.setmDevice_address_str(apGateNewName);
                try {
                    APSendControl.doDeviceSetting(Integer.parseInt(bean.getmDevice_address_code()),Integer.parseInt(bean.getmDevice_type()),Integer.parseInt(bean.getmDevice_feature()),Integer.parseInt(bean.getmDevice_sensibility()), bean.getmDevice_address_str());
                } catch (Exception e) {
                    Log.e("exception",String.valueOf(e));
                }finally {
                    configerDeviceInforCard(bean);
                }
            }
        });
        mRenameDialog.show();
    }
}
