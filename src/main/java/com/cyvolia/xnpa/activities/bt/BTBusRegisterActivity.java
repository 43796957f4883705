/*
 * Runs the automatic device-registration screen, with one tab for wired devices and one for
 * wireless devices and a list of registered devices under each. Start buttons clear their list,
 * start a hardware task through TaskControl, and flip a Boolean kept in the button's tag so the
 * next click ends the task or is ignored. Results arrive later in handleReceiveMessage, which
 * turns byte records into list rows, creates each adapter on its first data, and sends a
 * confirmation back through TaskControl. While mIsInTaskFlag is true, the tab buttons are disabled
 * and cancel or back only shows a busy toast. The tab zone is hidden when the launching screen
 * passes the sub-machine type "NT9008A".
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.btregisterdevice.BTRegisterDeviceAdapter;
import com.cyvolia.xnpa.components.btregisterdevice.BTRegisterDeviceBean;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.percent.PercentLinearLayout;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;

import java.util.ArrayList;
import java.util.List;

/**
 * BT系统内机配置中的自动注册设备界面
 * 
 */
public class BTBusRegisterActivity extends RootActivity implements View.OnClickListener
{
    // 标题栏中的取消按钮
    private Button mCancelBtn;

    // 开始自动注册有线设备按钮
    private Button mStartRegWireBtn;
    // 注册过的有线设备列表信息
    private ListView mWireListView;
    /**
     * Cleared and refilled in place, never reassigned, and passed to the adapter when that adapter
     * is first built.
     */
    private List<BTRegisterDeviceBean> mWireDataSourceList;
    /**
     * Stays null until the first finish message brings data, which is why onClick checks it for
     * null before notifying.
     */
    private BTRegisterDeviceAdapter  mWireDataAdapter;
    
    // 开始自动注册无线设备按钮
    private Button mStartRegWirelessBtn;
    // 开始自动删除无线设备按钮,注册无线设备期间隐藏
    private Button mStartDeleteWirelessBtn;
    // 注册过的无线设备列表信息
    private ListView mWirelessListView;
    /**
     * Wireless rows accumulate here one per success message and are cleared only when a new
     * register or delete run starts.
     */
    private List<BTRegisterDeviceBean> mWirelessDataSourceList;
    /**
     * Null until the first wireless success message arrives, so onClick checks it for null before
     * notifying.
     */
    private BTRegisterDeviceAdapter  mWirelessDataAdapter;
    
    // 页面中无线注册与有线注册的页签切换按钮区域,默认不隐藏
    // 当读取到的子机型为NT9008A类型时,则隐藏该区域
    private PercentLinearLayout mWireRegBtnZone;
    // 切换显示有线注册的按钮
    private Button mWireGroupBtn;
    // 切换显示无线注册的按钮
    private Button mWirelessGroupBtn;
    // 开始有线注册列表显示区域
    private PercentRelativeLayout mWireZone;
    // 开始无线注册列表显示区域
    private PercentRelativeLayout mWirelessZone;
    
    // 读取到的子机型
    private String mSubMachineType;
    // 是否正在运行注册任务
    private boolean mIsInTaskFlag;
    // 开始有线注册时弹出的Loading框
    private MyLoading mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_bus_register_activity_layout); 
        setStatusBarColorID(R.color.bt_model_theme_color);//状态栏
        // 需要第一时间注册TitleBar，由其动态顶上状态栏高度
        registerTitleBarID(R.id.title_bar);
        
        // If the extra is absent, mSubMachineType stays null and the tab zone stays visible.
        Intent intent = getIntent();
        if (intent.hasExtra("checkSubMachineTypeName"))
        {
            mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
        }
        // 自定义Adapter使用的数据源
        mWireDataSourceList  = new ArrayList<BTRegisterDeviceBean>();
        mWirelessDataSourceList = new ArrayList<BTRegisterDeviceBean>();
        
        // 修改界面顶部标题栏的样式
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        
        // 标题栏的标题
        TextView titleBarTitle = (TextView)titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.bt_bus_setting_auto_register);
        titleBarTitle.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));

        // 标题栏左侧的取消按钮
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);

        // 开始自动注册有线设备按钮
        mStartRegWireBtn = (Button)findViewById(R.id.bt_bus_register_start_wire_btn);
        // 该位的标志为true时，点击后重新开始执行注册任务
        mStartRegWireBtn.setTag(R.id.select_group_marked, true);
        // A tag of true means idle, so a click starts a run; false means a run is in progress.
        mStartRegWireBtn.setOnClickListener(this);
        // 注册过的有线设备列表信息
        mWireListView = (ListView)findViewById(R.id.bt_bus_register_wire_list);
        
        // 开始自动注册无线设备按钮
        mStartRegWirelessBtn = (Button)findViewById(R.id.bt_bus_register_start_wireless_btn);
        // 该位的标志为true时，点击后重新开始执行注册任务
        mStartRegWirelessBtn.setTag(R.id.select_group_marked, true);
        mStartRegWirelessBtn.setOnClickListener(this);
        // 开始自动删除无线设备按钮
        mStartDeleteWirelessBtn = (Button)findViewById(R.id.bt_bus_register_delete_wireless_btn);
        // The delete button starts idle as well, so its first click starts deletion rather than
        // ending it.
        mStartDeleteWirelessBtn.setTag(R.id.select_group_marked, true);
        mStartDeleteWirelessBtn.setOnClickListener(this);
        // 注册过的无线设备列表信息
        mWirelessListView = (ListView)findViewById(R.id.bt_bus_register_wireless_list);
        
        // 页面中无线注册与有线注册的页签切换按钮区域
        mWireRegBtnZone = (PercentLinearLayout)findViewById(R.id.bt_bus_register_group_zone);
        // 切换显示有线注册的按钮
        mWireGroupBtn = (Button)findViewById(R.id.bt_bus_register_wire_group);
        mWireGroupBtn.setOnClickListener(this);
        // 切换显示无线注册的按钮
        mWirelessGroupBtn = (Button)findViewById(R.id.bt_bus_register_wireless_group);
        mWirelessGroupBtn.setOnClickListener(this);

        // 开始有线注册列表显示区域
        mWireZone = (PercentRelativeLayout)findViewById(R.id.bt_bus_register_wire_zone);
        // 开始无线注册列表显示区域
        mWirelessZone = (PercentRelativeLayout)findViewById(R.id.bt_bus_register_wireless_zone);
        
        // 获取页面屏幕分辨率,用于设置有线注册和无线注册显示的图标
        WindowManager wm = this.getWindowManager();  
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm);  
        // The icon side is 11.11% of the screen width scaled by 0.75. For example, a width of 1080
        // gives 1080*0.1111=119.988, times 0.75 is 89.991, truncated to 89 px.
        int iconLen = (int)((dm.widthPixels * 0.1111f) * 0.75f); 
        
        Drawable drawable = getResources().getDrawable(R.drawable.bt_group_wire_drawable);
        // setCompoundDrawables draws with the bounds the drawable already has, so they must be set
        // first or the icon will not show at the intended size.
        drawable.setBounds(0, 0, iconLen, iconLen);
        mWireGroupBtn.setCompoundDrawables(drawable, null, null, null);
        
        drawable = getResources().getDrawable(R.drawable.bt_group_wireless_drawable);
        drawable.setBounds(0, 0, iconLen, iconLen);
        mWirelessGroupBtn.setCompoundDrawables(drawable, null, null, null);
        
        // The literal comes first so a null mSubMachineType simply gives false.
        if ("NT9008A".equals(mSubMachineType))
        {
            mWireRegBtnZone.setVisibility(View.GONE);
        }        
    }

    @Override
    public void onClick(View view)
    {
        // Each start button's Boolean tag decides whether a click starts a task or ends or ignores
        // it; the two tab buttons swap the visible zone, and cancel exits only when no task is
        // running.
        boolean onClickFlag;
        switch (view.getId())
        {
        case R.id.bt_bus_register_start_wire_btn:
            // The tag stores a Boolean that the cast unboxes. The wired button is disabled during
            // a run, so the false branch has nothing to do and only the tab state below is
            // reapplied.
            onClickFlag = (boolean)mStartRegWireBtn.getTag(R.id.select_group_marked);
            if (onClickFlag)
            {
                /*------开始执行注册设备的任务------*/
                mIsInTaskFlag = true;
                // 开始自动注册时,首先清空原先的注册信息
                mWireDataSourceList.clear();

                if (mWireDataAdapter != null)
                {
                    mWireDataAdapter.notifyDataSetChanged();              
                }
                // 显示Loading
                if ((mLoading != null) && (mLoading.isShowing()))
                {
                    mLoading.hide();
                }
                mLoading = MyLoading.show(this, true);
                
                // 启动有线注册任务
                TaskControl.doStartRegWireMachine(this);
                
                mStartRegWireBtn.setText(R.string.bt_bus_setting_auto_register_working_tip);
                // mIsInTaskFlag was just set true, so this disables the button. It is enabled
                // again only by the finish message in handleReceiveMessage.
                mStartRegWireBtn.setEnabled(!mIsInTaskFlag);
                mStartRegWireBtn.setBackgroundResource(R.drawable.default_yellow_btn_pressed_bg);
                // Set to false so the button stays in the running state until the finish message
                // sets the tag back to true.
                mStartRegWireBtn.setTag(R.id.select_group_marked, false);
            }
            // Disabling both tab buttons keeps the user from switching zones in the middle of a
            // run.
            mWireGroupBtn.setEnabled(!mIsInTaskFlag);
            mWirelessGroupBtn.setEnabled(!mIsInTaskFlag);
            break;
        case R.id.bt_bus_register_start_wireless_btn:
            // Unlike the wired button, this one stays enabled and toggles: true starts
            // registration, false ends it.
            onClickFlag = (boolean)mStartRegWirelessBtn.getTag(R.id.select_group_marked);
            if (onClickFlag)
            {
                mIsInTaskFlag = true;
                // 开始自动注册时,首先清空原先的注册信息
                mWirelessDataSourceList.clear();

                if (mWirelessDataAdapter != null)
                {
                    mWirelessDataAdapter.notifyDataSetChanged();              
                }
                
                // 启动开始注册无线设备任务,设置成功后硬件会返回已经设置过的商品的ID和类型,此时需要更新列表信息并显示列表
                TaskControl.doStartRegWirelessMachine(this);
                
                mStartRegWirelessBtn.setText(R.string.bt_bus_setting_auto_register_end);
                mStartRegWirelessBtn.setBackgroundResource(R.drawable.default_red_btn_bg_drawable);
                mStartRegWirelessBtn.setTag(R.id.select_group_marked, false);
                // The delete button is hidden so registration and deletion cannot be started
                // together.
                mStartDeleteWirelessBtn.setVisibility(View.GONE);
            }
            else
            {
                // The flag is cleared as soon as the end command is sent, without waiting for
                // endRegDeleteWirelessMachineResponse.
                mIsInTaskFlag = false;
                // 结束常规注册/删除无线设备
                TaskControl.doEndRegDeleteWirelessMachine(this);
                
                mStartRegWirelessBtn.setText(R.string.bt_bus_setting_auto_register_start);
                mStartRegWirelessBtn.setBackgroundResource(R.drawable.default_green_btn_bg_drawable);
                mStartRegWirelessBtn.setTag(R.id.select_group_marked, true);
                mStartDeleteWirelessBtn.setVisibility(View.VISIBLE);
            }
            mWireGroupBtn.setEnabled(!mIsInTaskFlag);
            mWirelessGroupBtn.setEnabled(!mIsInTaskFlag);
            break;
        case R.id.bt_bus_register_delete_wireless_btn:
            // Mirrors the wireless register button: true starts deletion, false ends it, and the
            // register button is hidden for the length of the run.
            onClickFlag = (boolean)mStartDeleteWirelessBtn.getTag(R.id.select_group_marked);
            if (onClickFlag)
            {
                mIsInTaskFlag = true;
                // 开始自动删除时,首先清空原先的注册信息
                mWirelessDataSourceList.clear();

                if (mWirelessDataAdapter != null)
                {
                    mWirelessDataAdapter.notifyDataSetChanged();              
                }
                
                // 启动开始自动删除无线设备任务
                TaskControl.doStartDeleteWirelessMachine(this);
                
                mStartDeleteWirelessBtn.setText(R.string.bt_bus_setting_auto_delete_wireless_end);
                mStartDeleteWirelessBtn.setBackgroundResource(R.drawable.default_red_btn_bg_drawable);
                mStartDeleteWirelessBtn.setTag(R.id.select_group_marked, false);
                // The register button is hidden so it cannot start while deletion runs. It comes
                // back when deletion is ended.
                mStartRegWirelessBtn.setVisibility(View.GONE);
            }
            else
            {
                // Both register and delete are stopped by the same end command, so the end
                // handling matches the register branch.
                mIsInTaskFlag = false;
                // 结束常规注册/删除无线设备
                TaskControl.doEndRegDeleteWirelessMachine(this);
                
                mStartDeleteWirelessBtn.setText(R.string.bt_bus_setting_auto_delete_wireless_start);
                mStartDeleteWirelessBtn.setBackgroundResource(R.drawable.default_green_btn_bg_drawable);
                mStartDeleteWirelessBtn.setTag(R.id.select_group_marked, true);
                mStartRegWirelessBtn.setVisibility(View.VISIBLE);
            }
            mWireGroupBtn.setEnabled(!mIsInTaskFlag);
            mWirelessGroupBtn.setEnabled(!mIsInTaskFlag);
            break;
        case R.id.bt_bus_register_wire_group:
            // The chosen tab gets the checked colours and the other the unchecked ones, then only
            // the matching zone is shown.
            mWireGroupBtn.setBackgroundColor(getResources().getColor(R.color.bt_model_register_checked_group));
            mWireGroupBtn.setTextColor(getResources().getColor(R.color.bt_model_register_checked_group_text));
            mWirelessGroupBtn.setBackgroundColor(getResources().getColor(R.color.bt_model_register_unchecked_group));
            mWirelessGroupBtn.setTextColor(getResources().getColor(R.color.bt_model_register_unchecked_group_text));
            mWireZone.setVisibility(View.VISIBLE);
            mWirelessZone.setVisibility(View.GONE);
            break;
        case R.id.bt_bus_register_wireless_group:
            mWireGroupBtn.setBackgroundColor(getResources().getColor(R.color.bt_model_register_unchecked_group));
            mWireGroupBtn.setTextColor(getResources().getColor(R.color.bt_model_register_unchecked_group_text));
            mWirelessGroupBtn.setBackgroundColor(getResources().getColor(R.color.bt_model_register_checked_group));
            mWirelessGroupBtn.setTextColor(getResources().getColor(R.color.bt_model_register_checked_group_text));
            mWireZone.setVisibility(View.GONE);
            mWirelessZone.setVisibility(View.VISIBLE);
            break;
        case R.id.default_title_bar_cancel:
            // Leaving is refused while a task is running; the toast lasts 2000 ms.
            if (mIsInTaskFlag)
            {
                MyToast.makeText(this, R.string.bt_bus_setting_buzy_tip, 2000).show();
                return;
            }
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * 物理案件返回键的时候不能直接退出当前Activity
     */
    @Override
    public void onBackPressed()
    {
        // Applies the same busy guard as the title-bar cancel button, so back cannot leave while a
        // task is running.
        if (mIsInTaskFlag)
        {
            MyToast.makeText(this, R.string.bt_bus_setting_buzy_tip, 2000).show();
            return;
        }
        
        super.onBackPressed();
    }

    /**
     * 对接收到的交互模块传递的数据做进一步处理
     */
    @Override
    public void handleReceiveMessage(Intent intent)
    {
        // The base class handles the intent first. The branches below are else-if, so at most one
        // response is handled per intent, tested in this order.
        super.handleReceiveMessage(intent);
        
        // Both checks must pass: the extra must exist and carry true. A false value falls through
        // to the next branch.
        if (intent.hasExtra("startRegWireMachineResponse") && 
                intent.getBooleanExtra("startRegWireMachineResponse", false))
        {
            // 当收到硬件设备的开始注册有线设备的回复后,收起MyLoading
            if ((mLoading != null) && (mLoading.isShowing()))
            {
                mLoading.hide();
            }
        }
        else if (intent.hasExtra("finishRegWireMachineResponse") && 
                intent.getBooleanExtra("finishRegWireMachineResponse", false))
        {
            // 有线设备全部设置完成,硬件会发送本指令,此时需要将完整的ID列表和类型列表都显示在区域中,并显示注册完成的提示框
            byte[][] finishRegWireMachineInfoArray = (byte[][])intent.getSerializableExtra("finishRegWireMachineInfoArray");
            // Each row of the array is {id, type}. Clearing first means a repeated finish message
            // replaces the list instead of duplicating rows.
            mWireDataSourceList.clear();
            for (int i = 0; i < finishRegWireMachineInfoArray.length; i++)
            {
                // Only the first two bytes of each row are read.
                byte deviceID = finishRegWireMachineInfoArray[i][0];
                byte deviceType = finishRegWireMachineInfoArray[i][1];
                
                // Masking with 0xff turns the signed byte into 0..255. For example, the byte -56
                // becomes 200.
                String deviceIDStr = String.valueOf(deviceID & 0xff);
                String deviceTypeStr = BTInteractionConstants.getDeviceTypeString(deviceType);
                BTRegisterDeviceBean bean = new BTRegisterDeviceBean(deviceIDStr, deviceTypeStr);
                mWireDataSourceList.add(bean);
                // The adapter is created on the first row and then notified after every row. If
                // the array is empty, the adapter stays null and the list shows nothing.
                if (mWireDataAdapter == null)
                {
                    mWireDataAdapter = new BTRegisterDeviceAdapter(this, mWireDataSourceList);
                    mWireListView.setAdapter(mWireDataAdapter);
                }
                mWireDataAdapter.notifyDataSetChanged();
            }
            
            // The run is over, so the flag clears and the buttons are enabled again. The tag goes
            // back to true so the next click restarts registration.
            mIsInTaskFlag = false;
            mWireGroupBtn.setEnabled(!mIsInTaskFlag);
            mWirelessGroupBtn.setEnabled(!mIsInTaskFlag);
            mStartRegWireBtn.setEnabled(!mIsInTaskFlag);
            mStartRegWireBtn.setText(R.string.bt_bus_setting_wire_register_complete_tip);
            mStartRegWireBtn.setBackgroundResource(R.drawable.default_green_btn_bg_drawable);
            mStartRegWireBtn.setTag(R.id.select_group_marked, true);

            // 并弹出注册完成的Dialog提示框
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.common_tip).setMessage(R.string.bt_bus_setting_wire_register_complete_tip).setPositiveButton(R.string.common_confirm, null);
            MyDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // When the dialog closes by confirm, cancel or an outside touch, the button text
            // changes from the completion tip to the start text.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    mStartRegWireBtn.setText(R.string.bt_bus_setting_auto_register_start);
                }
            });
            dialog.show();
            
            // 收到该指令后将本指令确认回硬件设备
            TaskControl.doConfirmFinishRegWireMachine(this);
        }
        else if (intent.hasExtra("startRegWirelessMachineResponse") && 
                intent.getBooleanExtra("startRegWirelessMachineResponse", false))
        {
            MyToast.makeText(this, R.string.bt_bus_setting_hardware_response, 2000).show();
        }
        else if (intent.hasExtra("startDeleteWirelessMachineResponse") && 
                intent.getBooleanExtra("startDeleteWirelessMachineResponse", false))
        {
            MyToast.makeText(this, R.string.bt_bus_setting_hardware_response, 2000).show();
        }
        else if (intent.hasExtra("regWirelessMachineSuccessResponse") && 
                intent.getBooleanExtra("regWirelessMachineSuccessResponse", false))
        {
            // 无线设备注冊成功后,硬件会发送本指令,此时需要将完整的ID和类型显示在区域中
            byte[] finishRegWirelessMachineInfo = intent.getByteArrayExtra("finishRegWirelessMachineInfo");
            // Byte 0 is the device ID and byte 1 the type, both masked to 0..255. For example, a
            // byte of -1 gives "255".
            String deviceIDStr = String.valueOf((finishRegWirelessMachineInfo[0] & 0xff));
            String deviceTypeStr = BTInteractionConstants.getDeviceTypeString(finishRegWirelessMachineInfo[1] & 0xff);
            BTRegisterDeviceBean bean = new BTRegisterDeviceBean(deviceIDStr, deviceTypeStr);
            // Appended without clearing, so every success message since the last start stays in
            // the list.
            mWirelessDataSourceList.add(bean);
            if (mWirelessDataAdapter == null)
            {
                mWirelessDataAdapter = new BTRegisterDeviceAdapter(this, mWirelessDataSourceList);
                mWirelessListView.setAdapter(mWirelessDataAdapter);
            }
            mWirelessDataAdapter.notifyDataSetChanged();
            
            // 收到该指令后将本指令确认回硬件设备
            TaskControl.doConfirmFinishRegWirelessMachine(this);
        }
        else if (intent.hasExtra("endRegDeleteWirelessMachineResponse") && 
                intent.getBooleanExtra("endRegDeleteWirelessMachineResponse", false))
        {
            // The hardware's end reply also clears the flag and re-enables the tabs. The wireless
            // button texts were already reset when the end click was handled.
            mIsInTaskFlag = false;
            mWireGroupBtn.setEnabled(!mIsInTaskFlag);
            mWirelessGroupBtn.setEnabled(!mIsInTaskFlag);
            MyToast.makeText(this, R.string.bt_bus_setting_hardware_end_reg_delete_wireless, 2000).show();
        }
    }
}
