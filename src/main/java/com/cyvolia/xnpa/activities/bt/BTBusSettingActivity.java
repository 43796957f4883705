/*
 * Shows the BT system setting menu, where each of four option zones opens its own screen and the
 * title-bar cancel button closes this one. Only the auto-register option forwards the sub-machine
 * type name received from the launching intent. The register screen uses it to decide whether to
 * hide its wired/wireless tabs.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;

/**
 * 该界面为BT智能货柜的系统内机配置界面
 * 
 */
public class BTBusSettingActivity extends RootActivity implements View.OnClickListener
{
    // 标题栏的取消按钮
    private Button mCancelBtn;
    
    // 第一个选项，设置自动注册设备
    private PercentRelativeLayout mAutoRegister;

    // 第二个选项，设置光机显示的灯效
    private PercentRelativeLayout mLightMachine;
    
    // 第三个选项，写入ID
    private PercentRelativeLayout mWriteID;
    
    // 第四个选项，读取ID
    private PercentRelativeLayout mReadID;
    
    // Intent传递的子机类型名称
    private String mSubMachineType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_bus_setting_activity_layout); 
        setStatusBarColorID(R.color.bt_model_theme_color);//状态栏
        // 需要第一时间注册TitleBar，由其动态顶上状态栏高度
        registerTitleBarID(R.id.title_bar);

        // 获得Intent传递过来的子机类型名称
        Intent intent = getIntent();
        // When the extra is missing, mSubMachineType stays null and that null is still put into
        // the register intent, where the receiving screen's literal-first equals check treats it
        // as not matching.
        if (intent.hasExtra("checkSubMachineTypeName"))
        {
            mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
        }
        
        // 修改界面顶部标题栏的样式
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        
        // 标题栏的标题
        TextView titleBarTitle = (TextView)titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.bt_bus_setting_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));

        // 标题栏左侧的取消按钮
        mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        
        // 子机设置的第一个选项，设置自动注册
        mAutoRegister = (PercentRelativeLayout)findViewById(R.id.bt_bus_auto_register_zone);
        mAutoRegister.setOnClickListener(this);
        
        // 子机设置的第二个选项，设置光机显示灯效
        mLightMachine = (PercentRelativeLayout)findViewById(R.id.bt_bus_light_machine_zone);
        mLightMachine.setOnClickListener(this);
        
        // 子机设置的第三个选项，写入ID
        mWriteID = (PercentRelativeLayout)findViewById(R.id.bt_bus_write_id_zone);
        mWriteID.setOnClickListener(this);
        
        // 子机设置的第四个选项，读取ID
        mReadID = (PercentRelativeLayout)findViewById(R.id.bt_bus_read_id_zone);
        mReadID.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Clicks are dispatched by view ID, so each zone must keep the ID listed in its case to
        // open its screen.
        switch (view.getId())
        {
        case R.id.bt_bus_auto_register_zone:
            Intent intent = new Intent(this, BTBusRegisterActivity.class);
            // The same extra key is used here and in BTBusRegisterActivity, so the two names must
            // stay identical.
            intent.putExtra("checkSubMachineTypeName", mSubMachineType);
            startActivity(intent);
            break;
        case R.id.bt_bus_light_machine_zone:
            // The light, write-ID and read-ID screens are opened without any extras.
            startActivity(new Intent(this, BTBusLightMachineActivity.class));
            break;
        case R.id.bt_bus_write_id_zone:
            startActivity(new Intent(this, BTBusWriteIDActivity.class));
            break;
        case R.id.bt_bus_read_id_zone:
            startActivity(new Intent(this, BTBusReadIDActivity.class));
            break;
        case R.id.default_title_bar_cancel:
            finish();
            break;
        default:
            break;
        }
    }
}
