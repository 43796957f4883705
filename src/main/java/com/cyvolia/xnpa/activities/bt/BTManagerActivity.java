/*
 * Shows a grid of twelve setting and query functions for the BT product; tapping an item opens
 * that function's screen. Each BTFunctionBean pairs an icon and a label with a Runnable, and
 * onItemClick runs the Runnable at the tapped position. The sub-machine type read from the
 * launching intent is forwarded to the net, device, system, bus and quick-setting screens. The
 * result is set to RESULT_OK during creation, so a caller that started this screen for a result
 * gets RESULT_OK however it is closed.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.btgrid.BTFunctionAdapter;
import com.cyvolia.xnpa.components.btgrid.BTFunctionBean;

import java.util.ArrayList;
import java.util.List;

/**
  * 此Activity是BT产品的功能菜单Activity。
  * 
  */
public class BTManagerActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/** 此界面需要显示的功能菜单Bean */
	private List<BTFunctionBean> mFunctionBeansList;
	/** 功能菜单列表控件 */
	private GridView mFunctionsGrid;
	/** 功能菜单列表的适配器 */
	private BTFunctionAdapter mFunctionsAdapter;
	
	/** 子产品类型识别字段 */
	private String mSubMachineType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_manager_activity_layout);
		
		// #################################################
		// ############设置状态栏颜色ID（放在setContentView后面）
		// #################################################
		setStatusBarColorID(R.color.bt_model_theme_color);
		
		// ########设置此界面需要用到的标题条布局（放在setContentView后面）######
		registerTitleBarID(R.id.title_bar);
		
		// 获取子机类型名字
		Intent intent = getIntent();
		// If the extra is absent, mSubMachineType stays null, and that null is what the five
		// forwarding items put into their own intents.
		if (intent.hasExtra("checkSubMachineTypeName")) {
			mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
		}
		
		// #################################################
		// ##################初始化标题条布局#################
		// #################################################
		RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
		// 设置标题条背景色
		titleBar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
		// 1.标题
		TextView title = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
		title.setText(R.string.bt_manager_activity_title);
		title.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
		// 2.关闭按钮
		Button cancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
		// The cancel button is the only view given this click listener; it finishes the screen.
		cancelBtn.setOnClickListener(this);
		
		// #################################################
		// ############### 初始化各菜单按钮数据 ################
		// #################################################
		mFunctionBeansList = new ArrayList<BTFunctionBean>();
		
		// 1. 网络设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_net,
				getResources().getString(R.string.bt_manager_function_net), 
				new Runnable() {
					@Override
					public void run() {
						// The Runnable reads mSubMachineType when the item is tapped, not when the
						// bean is built. The value is passed under the same key
						// checkSubMachineTypeName that this screen reads from its own intent.
						Intent intent = new Intent(BTManagerActivity.this, BTNetSettingActivity.class);
						intent.putExtra("checkSubMachineTypeName", mSubMachineType);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 2. 删除设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_del,
				getResources().getString(R.string.bt_manager_function_del), 
				new Runnable() {
					@Override
					public void run() {
						// The delete, project, clock, empty-code, password, record and fire-alarm
						// items start their screens with a plain intent that carries no extras.
						Intent intent = new Intent(BTManagerActivity.this, BTDelSettingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 3. 专案设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_project,
				getResources().getString(R.string.bt_manager_function_project), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTProjectSettingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 4. 时钟设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_clock,
				getResources().getString(R.string.bt_manager_function_clock), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTClockSettingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 5. 设备设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_device,
				getResources().getString(R.string.bt_manager_function_device), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTDeviceSettingActivity.class);
						// The device screen receives the sub-machine type in the same way as the
						// net screen.
						intent.putExtra("checkSubMachineTypeName", mSubMachineType);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 6. 查询空码的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_empty_code,
				getResources().getString(R.string.bt_manager_function_empty_code), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTEmptyCodeQueryingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 7. 系统设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_system,
				getResources().getString(R.string.bt_manager_function_system), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTSystemSettingActivity.class);
						intent.putExtra("checkSubMachineTypeName", mSubMachineType);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 8. 密码设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_password,
				getResources().getString(R.string.bt_manager_function_password), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTPasswordSettingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 9. 连动设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_bus,
				getResources().getString(R.string.bt_manager_function_bus), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTBusSettingActivity.class);
						intent.putExtra("checkSubMachineTypeName", mSubMachineType);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 10. 查询记录的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_record,
				getResources().getString(R.string.bt_manager_function_record), 
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(BTManagerActivity.this, BTRecordQueryingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		

		// 11. 查询火警的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_fire_alarm,
				getResources().getString(R.string.bt_manager_function_fire_alarm), 
				new Runnable() {
					@Override
					public void run() {
						// The fire-alarm screen sends its own first query for records 1 to 12 when
						// it is created, so no start position is passed here.
						Intent intent = new Intent(BTManagerActivity.this, BTFireAlarmQueryingActivity.class);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// 12. 一键设置的按钮
		mFunctionBeansList.add(new BTFunctionBean(
				R.drawable.bt_manager_function_quick_setting,
				getResources().getString(R.string.bt_manager_function_quick_setting), 
				new Runnable() {
					@Override
					public void run() {
						// The quick-setting item opens the template list screen and forwards the
						// sub-machine type in the same way.
						Intent intent = new Intent(BTManagerActivity.this, BTTempletListActivity.class);
						intent.putExtra("checkSubMachineTypeName", mSubMachineType);
						BTManagerActivity.this.startActivity(intent);
					}
				}));
		
		// #################################################
		// ##################初始化功能菜单列表##################
		// #################################################
		mFunctionsAdapter = new BTFunctionAdapter(mFunctionBeansList);
		
		mFunctionsGrid = (GridView) this.findViewById(R.id.bt_functions_grid);
		// onItemClick uses the tapped position directly as an index into mFunctionBeansList, so
		// the adapter must present the beans in list order. Adding or reordering items here
		// changes which Runnable each grid cell runs.
		mFunctionsGrid.setAdapter(mFunctionsAdapter);
		mFunctionsGrid.setOnItemClickListener(this);
		
		
		// Setting the result here, after the grid is built, means it is already in place before
		// any item opens another screen or the cancel button finishes this one.
		setResult(RESULT_OK);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.default_title_bar_cancel:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Item clicks arrive on the UI thread, so each Runnable starts its activity from there. The
	 * check guards against a null or empty list before indexing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 执行所点击菜单按钮的任务
		if (mFunctionBeansList != null && mFunctionBeansList.size() > 0) {
			// Each Runnable only starts an activity and never calls finish, so this grid stays
			// beneath the opened screen and is shown again on return.
			mFunctionBeansList.get(position).onClickTask.run();
		}
	}

}
