/*
 * Bluetooth home screen that lists every managed device in range and the project's name and
 * address. Requests go out through TaskControl, and each reply comes back as an Intent with a
 * boolean flag in handleReceiveMessage. Each reply handler sends the next request, so the chain
 * runs one step at a time: connected, project params, sub machine type, empty codes, then for each
 * device its params, status and, for wireless devices, signal and battery. The device being filled
 * in is always the last element of mDataSourceList, and mQueryingCodeTask holds the codes still to
 * query. isQuerying blocks a second refresh while the chain runs.
 */
package com.cyvolia.xnpa.activities.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.commondevice.BTCommonDeviceAdapter;
import com.cyvolia.xnpa.components.commondevice.CommonDeviceBean;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.services.taskservice.TaskService;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙登录范围内所有可管理设备设备
 */
public class BTWelcomeActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 用户信息控件
    private TextView mUserNameView, mUserAddressView;
    /**
     * These three buttons are only wired to onClick; they are not read anywhere else.
     */
    private Button mUserConfigBtn, mUserAddNewDeviceBtn, mRefreshDeviceInfoBtn;
    // 设备列表布局
    private ListView mDataListView;
    // 数据内容
    private List<CommonDeviceBean> mDataSourceList;
    // 适配器
    private BTCommonDeviceAdapter mDataAdapter;
    // 待查询的设备码
    private List<Integer> mQueryingCodeTask;
    // 是否处于查询中状态
    private boolean isQuerying = false;
    // 菊花花等待
    private MyLoading mLoading;
    // 当前厂家信息
    private String mSubMachineType;
    /**
     * Builds the views, registers this screen with TaskControl and starts the Bluetooth connection
     * behind a loading dialog. The rest of the load happens in handleReceiveMessage once the
     * connection reply arrives.
     */
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.bt_welcome_activity_layout);
        /** 沉浸式 */
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.user_info_bar);
        // 创建数据和适配器
        mDataSourceList = new ArrayList<>();
        // The adapter is given mDataSourceList itself, so the handlers change the list in place
        // and then call notifyDataSetChanged to redraw it.
        mDataAdapter = new BTCommonDeviceAdapter(this, mDataSourceList);
        // 注册控件
        // 1. 顶部按钮
        View titleBar = findViewById(R.id.user_info_bar);
        Button backBtn = titleBar.findViewById(R.id.default_title_bar_cancel);
        backBtn.setOnClickListener(this);
        // 2. 底部用户信息
        mUserNameView = findViewById(R.id.user_info_name);
        mUserAddressView = findViewById(R.id.user_info_address);
        mUserConfigBtn = findViewById(R.id.user_info_config);
        mUserConfigBtn.setOnClickListener(this);
        mUserAddNewDeviceBtn = findViewById(R.id.user_info_add_new_device);
        mUserAddNewDeviceBtn.setOnClickListener(this);
        mRefreshDeviceInfoBtn = findViewById(R.id.user_info_refresh_device_info);
        mRefreshDeviceInfoBtn.setOnClickListener(this);
        // 3. 设备列表
        mDataListView = findViewById(R.id.bt_welcome_querying_list);
        mDataListView.setAdapter(mDataAdapter);
        mDataListView.setOnItemClickListener(this);
        // 启动TaskControl
        TaskControl.registerBTListener(this);
        TaskControl.registerBTDelegate(this);
        // On a fresh create mLoading is still null; the same hide-then-show guard is repeated
        // wherever a new dialog replaces an old one.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.hide();
        }
        mLoading = MyLoading.show(this, false);
        // Back hides only the dialog; any request chain already running keeps going.
        mLoading.setOnBackPressed(new Runnable() {
            @Override
            public void run() {
                mLoading.hide();
            }
        });
        // getDefaultAdapter returns null when the device has no Bluetooth hardware; no connection
        // is started then, so no replies will ever arrive.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            mLoading.hide();
            return;
        }
        // Its reply carries "activityBTConnected", which starts the query chain.
        TaskControl.startBTConnection(this);
    }

    @Override
    protected void onDestroy() {
        // Marks the connection as destroyed and stops TaskService before the activity is torn
        // down.
        TaskControl.markConnectionDestoryed(this);
        stopService(new Intent(this, TaskService.class));
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Config and add-device both need mSubMachineType, which is set only after a sub machine
        // type reply, so they are refused until the chain has got that far.
        switch (view.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.user_info_config:
                // 预置数据处理
                if (TextUtils.isEmpty(mSubMachineType)) {
                    MyDialog.quickShow(this, R.string.bt_welcome_subtype_empty_manager_tip);
                    return;
                }
                // Clearing the flag lets refresh run again after the child screen returns, even if
                // the chain was cut short.
                isQuerying = false;
                // 进入预置页面, 俺们先约定当Activity消失后返回的resultCode=-1说明中间过程对内容做了修改, 反之则没有
                Intent intent = new Intent(this, BTManagerActivity.class);
                intent.putExtra("checkSubMachineTypeName", mSubMachineType);
                // All three child screens use the same request code, so a RESULT_OK from any of
                // them goes through the same reload check in onActivityResult.
                startActivityForResult(intent, BTInteractionConstants.BT_WELCOME_RELOAD_REQUEST_CODE);
                break;
            case R.id.user_info_add_new_device:
                if (TextUtils.isEmpty(mSubMachineType)) {
                    MyDialog.quickShow(this, R.string.bt_welcome_subtype_empty_add_tip);
                    return;
                }
                // 进入新增设备页面, 也是如果页面最后返回-1说明新增了设备
                isQuerying = false;
                Intent device = new Intent(this, BTDeviceSettingActivity.class);
                // Opens the device setting screen in add mode, not edit mode.
                device.putExtra("op_type_info", BTDeviceSettingActivity.OP_TYPE.ADD_DEVICE);
                startActivityForResult(device, BTInteractionConstants.BT_WELCOME_RELOAD_REQUEST_CODE);
                break;
            case R.id.user_info_refresh_device_info:
                // isQuerying is set when the project reply arrives and cleared when the code queue
                // runs out, so a second chain cannot interleave with one already running.
                if (isQuerying) {
                    MyToast.makeText(this, "正在获取信息，请稍候", 2000)
                            .show();
                    return;
                }
                if (mLoading != null && mLoading.isShowing()) {
                    mLoading.hide();
                }
                mLoading = MyLoading.show(this, false);
                mLoading.setOnBackPressed(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.hide();
                    }
                });
                if (BluetoothAdapter.getDefaultAdapter() == null) {
                    mLoading.hide();
                    return;
                }
                // Restarts from the project params step and skips the connection step, on the
                // assumption that the link is still up.
                TaskControl.doCheckProjectParams(this);
                break;
        }
    }

    /**
     * The bean is passed as a serializable extra together with the sub machine type, so the detail
     * screen can show its status, signal and battery without sending new requests.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // 获取索引对应的设备信息
        CommonDeviceBean deviceBean = mDataAdapter.getItem(index);
        Intent intent = new Intent(this, BTWelcomeDeviceActivity.class);
        intent.putExtra(BTWelcomeDeviceActivity.DEVICE_INFO_CONTENT, deviceBean);
        intent.putExtra("checkSubMachineTypeName", mSubMachineType);
        startActivityForResult(intent, BTInteractionConstants.BT_WELCOME_RELOAD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results never reload.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == BTInteractionConstants.BT_WELCOME_RELOAD_REQUEST_CODE) {
            // 列表已有数据时, 此次操作不额外重新执行
            if (mDataSourceList != null && mDataSourceList.size() > 0) {
                return;
            }
            mDataSourceList.clear();
            mDataAdapter.notifyDataSetChanged();
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.hide();
            }
            mLoading = MyLoading.show(this, false);
            mLoading.setOnBackPressed(new Runnable() {
                @Override
                public void run() {
                    mLoading.hide();
                }
            });
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                mLoading.hide();
                return;
            }
            TaskControl.doCheckProjectParams(this);
        }
    }

    /**
     * Each branch handles one reply and issues the next request, so at most one request is
     * pending. Replies with a false flag or an unknown key fall through without action, and the
     * chain stops there.
     */
    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // A fresh connection always starts with the project params query.
        if (intent.hasExtra("activityBTConnected") && intent.getBooleanExtra("activityBTConnected", false)) {
            TaskControl.doCheckProjectParams(this);
        } else {
            // 工程参数
            if (intent.hasExtra("projectSettingResponse") && intent.getBooleanExtra("projectSettingResponse", false)) {
                // Marks the chain as running from its first real reply onward.
                isQuerying = true;
                // 更新工程数据
                String name = intent.getStringExtra("projectSettingName");
                String address = intent.getStringExtra("projectSettingAddress");
                // View updates in this handler are posted with ThreadUtil.postOnUI, and the next
                // request is sent without waiting for them.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mUserAddressView.setText(address);
                        mUserNameView.setText(name);
                        // 调试
                        String show = getResources().getString(R.string.common_response)
                                + "\n" + getResources().getString(R.string.bt_project_setting_name)
                                + ":" + name + "\n" + getResources().getString(R.string.bt_project_setting_address)
                                + ":" + address;
                        showInfoDialogForDebug(show);
                    }
                });
                // 接下来查询
                TaskControl.doCheckSubMachineType(this);
            } else if (intent.hasExtra("subMachineTypeQueryingResponse") && intent.getBooleanExtra("subMachineTypeQueryingResponse", false)) {
                // 获取厂家类型信息
                mSubMachineType = intent.getStringExtra("checkSubMachineTypeName").trim();
                // 接下来查询空码
                TaskControl.doCheckEmptyCode(this);
            } else if (intent.hasExtra("emptyCodeQueryingResponse") && intent.getBooleanExtra("emptyCodeQueryingResponse", false)) {
                // 刷新前把所有数据清除
                mDataSourceList.clear();
                // The list is cleared at once, but the adapter only learns of it when the posted
                // runnable runs.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mDataAdapter.notifyDataSetChanged();
                    }
                });
                // 获取空码
                int[] emptyCode = intent.getIntArrayExtra("checkEmptyCodeArray");
                mQueryingCodeTask = new ArrayList<>();
                // Device codes run from 1 to 32 inclusive, giving 32 candidates before empty codes
                // are removed.
                for (int i = 1; i <= 32; i++) {
                    mQueryingCodeTask.add(i);
                }
                // 删掉空码
                for (int j = 0; j < emptyCode.length; j++) {
                    // Boxing to Integer makes remove(Object) match by value instead of by index.
                    // Example: emptyCode {3, 5} leaves 30 codes: 1, 2, 4 and 6 to 32.
                    Integer temp = emptyCode[j];
                    mQueryingCodeTask.remove(temp);
                }
                // 开始执行
                checkNextDeviceInfo();
            } else if (intent.hasExtra("deviceSettingResponse") && intent.getBooleanExtra("deviceSettingResponse", false)) {
                // Ignores a params reply when no bean is pending, such as after the list has been
                // cleared.
                if (mDataSourceList.size() == 0) {
                    return;
                }
                // 设备响应成功之后, 更新地理位置信息以及设备的类型(针对无线或者有线)
                String place = intent.getStringExtra("deviceSettingPlace");
                intent.getByteExtra("deviceSettingType", (byte) 0xff);
                // Masking turns the signed byte into 0 to 255. The default 0xff becomes 255, which
                // counts as wired; only 0x01 means wireless.
                int deviceFeature = (intent.getByteExtra("deviceSettingFeature", (byte) 0xff)&0xff);
                // 获取最后一个
                CommonDeviceBean temp = mDataSourceList.get(mDataSourceList.size() - 1);
                // 更新数据
                temp.isWirelessDevice = (deviceFeature == 0x01);
                // The place is prefixed with a two-digit code, e.g. code 7 and place "Hall" give
                // "07 Hall"; an empty place gives "07 ".
                temp.place = String.format("%02d ", temp.deviceCode) + (TextUtils.isEmpty(place) ? "" : place);
                // 查询设备状态
                TaskControl.doCheckDeviceStatus(this, temp.deviceCode);
            } else if (intent.hasExtra("checkDeviceStatusResponse") && intent.getBooleanExtra("checkDeviceStatusResponse", false)) {
                // Masked to 0 to 255 so it matches the keys of the status maps; a missing extra
                // gives 255.
                int code = intent.getByteExtra("btWelcomeDeviceStatus", (byte) 0xff) & 0xff;
                // 获取最后一个
                CommonDeviceBean temp = mDataSourceList.get(mDataSourceList.size() - 1);
                // 分两种情况, 无线设备, 要不要查询信号强度, 有线的话就不需要查了, 直接下一个设备. 更新查询状态
                temp.status = "";
                // 无线状态较多
                if (temp.isWirelessDevice) {
                    // For wireless devices, raw 0x04 maps to statusCode 2, 0x01 to 1 and anything
                    // else to 3.
                    temp.status = BTInteractionConstants.WIRELESS_DEVICE_STATUS_MAP.get(code);
                    if (code == 0x04) {
                                temp.statusCode = 0x02;
                        } else if (code == 0x01) {
                            temp.statusCode = 0x01;
                        } else {
                        temp.statusCode = 0x03;
                        }
                } else {
                    // Wired devices use a different table: raw 0x01 maps to statusCode 2, 0x00 to
                    // 1 and anything else to 3.
                    temp.status = BTInteractionConstants.WIRE_DEVICE_STATUS_MAP.get(code);
                    if (code == 0x01) {
                                temp.statusCode = 0x02;
                        } else if (code == 0x00) {
                            temp.statusCode = 0x01;
                        } else {
                        temp.statusCode = 0x03;
                        }
                }
                // Wired devices skip the signal and battery steps and go straight to the next
                // code.
                if (!temp.isWirelessDevice) {
                    // 不是无线默认信号和电量没有
                    temp.signal = "-";
                    temp.battery = "-";
                    // 再查询下一个
                    checkNextDeviceInfo();
                    // The next params request goes out before the redraw is posted.
                    ThreadUtil.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            mDataAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
                // 查询信号强度
                TaskControl.doCheckDeviceSignal(this, temp.deviceCode);
            } else if (intent.hasExtra("checkDeviceSignalResponse") && intent.getBooleanExtra("checkDeviceSignalResponse", false)) {
                // 更新信号强度
                int code = intent.getIntExtra("btWelcomeDeviceSignal", -1);
                // 获取最后一个
                CommonDeviceBean temp = mDataSourceList.get(mDataSourceList.size() - 1);
                // An int such as -70 shows as "-70dB"; a missing extra shows "-1dB".
                temp.signal = code + "dB";
                // 获取电量
                TaskControl.doCheckDeviceBattery(this, temp.deviceCode);
            } else if (intent.hasExtra("checkDeviceBatteryResponse") && intent.getBooleanExtra("checkDeviceBatteryResponse", false)) {
                // 获取电量数值
                int battery = intent.getIntExtra("btWelcomeDeviceBattery", -1);
                // 获取最后一个
                CommonDeviceBean temp = mDataSourceList.get(mDataSourceList.size() - 1);
                temp.battery = "" + battery;
                // Battery is the last step for a wireless device, so the next code is started
                // here.
                checkNextDeviceInfo();
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mDataAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Takes the first queued code and appends a new bean for it, which makes it the last element
     * that every later reply handler updates. When the queue is empty or was never built, it ends
     * the query and hides the loading dialog.
     */
    private void checkNextDeviceInfo() {
        if (mQueryingCodeTask == null || mQueryingCodeTask.size() == 0) {
            // 查询结束
            isQuerying = false;
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.hide();
            }
            return;
        }
        // 取出第一个
        int code = mQueryingCodeTask.remove(0);
        // 创建新的任务对象
        CommonDeviceBean task = new CommonDeviceBean();
        task.deviceCode = code;
        mDataSourceList.add(task);
        // 查询基本数据
        TaskControl.doCheckDeviceParams(this, code);
    }
}
