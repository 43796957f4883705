/*
 * The screen shows and edits two groups of settings for one gateway: four phone numbers, and a
 * project name with an address. onCreate reads the gateway and user beans from the Intent, starts
 * with every input disabled and both update buttons hidden, then runs two GET tasks that fill the
 * fields. The title-bar button toggles mEditMode between browse and edit; edit mode enables the
 * inputs, shows the update buttons and copies the current text into the mLast* fields. Each update
 * button checks its own group in onClick and then posts that group through WebTaskHelper. Every
 * task builds its request in run() and then goes to onSuccess or onFailure, and each branch of
 * those two hides the loading view it opened.
 */
package com.cyvolia.xnpa.activities.web;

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
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import org.json.JSONObject;

/**
 * web模块网关设置界面
 */
public class WebGateDeviceSettingActivity extends RootActivity implements View.OnClickListener
{
	// Intent所带的BEAN
	public static final String DEVICE_INFO_CONTENT = "device_info_content";

	// title bar
	private Button mEditBtn, mCancelBtn;
	
	// 编辑模式标志
	private boolean mEditMode;
	
	// 是否想要编辑
	private boolean mWantToEdit;
	
	// control
	private Button mContactorUpdateBtn;
	/**
	 * Phone-number group: queryContactorData fills these fields, and the contactor-update branch
	 * of onClick reads and checks them.
	 */
	private EditText mContactor1Input, mContactor2Input, mPropertyInput, mFirehouseInput;
	/**
	 * Shown only in edit mode; a click on it sends the name and address group.
	 */
	private Button mProjectUpdateBtn;
	/**
	 * Project group: queryProjectData fills these fields; they are checked in onClick and trimmed
	 * in uploadProjectData before they are sent.
	 */
	private EditText mAddressInput, mNameInput;
	
	// for persist
	private String mLastContactor1Str, mLastContactor2Str, mLastPropertyStr, mLastFirehouseStr;
	/**
	 * Together with the line above, these are set from the inputs each time changeToEditMode runs.
	 */
	private String mLastAddressStr, mLastNameStr;
	
	// intent data
	private CommonGateBean mTipBean;
	/**
	 * Supplies the token header for every request; when this or mTipBean is null, each of the four
	 * network methods returns without sending anything.
	 */
	private CommonUserBean mUserBean;
	
	// constant for api
	private final String URL_QUERY_NAME_ADDRESS = "/api/device/getna";
	/**
	 * The write path takes the same name and address keys that the read path returns, so the two
	 * fields round-trip.
	 */
	private final String URL_UPDATE_NAME_ADDRESS = "/api/device/setna";
	private final String URL_QUERY_PHONE_NUMBER = "/api/device/getphone";
	/**
	 * Posts tel1 to tel4, the same four keys that queryContactorData reads from the getphone
	 * response.
	 */
	private final String URL_UPDATE_PHONE_NUMBER = "/api/device/setphone";
	
	/**
	 * Builds the screen in browse mode, wires the listeners, then loads both setting groups from
	 * the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// 设置视图
		setContentView(R.layout.web_gate_device_setting_activity_layout);

		// 设置状态栏颜色
		setStatusBarColorID(R.color.web_model_theme_color);

		// 注册标题栏
		registerTitleBarID(R.id.title_bar);

		// 尝试获取网关对象
        Intent intent = getIntent();
        // Without this extra, mTipBean stays null, the title is empty and both queries return
        // early.
        if ( intent.hasExtra(DEVICE_INFO_CONTENT) )
        	mTipBean = (CommonGateBean) intent.getSerializableExtra(DEVICE_INFO_CONTENT);
		
		// 尝试获得用户信息
		if ( intent.hasExtra("webIntentUserBean") )
			mUserBean = (CommonUserBean)intent.getSerializableExtra("webIntentUserBean");
		
		// 获取title bar
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// The title bar comes from a shared layout, so its colour and its child views are set here
		// for this screen.
		titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
		
		// 设置标题栏
		TextView titleBarTitle = (TextView)titleBar.findViewById(R.id.default_title_bar_title);
	    // The title is the bean's deviceInfo followed by 设置; for a deviceInfo of X it reads X设置,
	    // and with no bean it is blank.
	    titleBarTitle.setText(mTipBean != null ? mTipBean.deviceInfo + "设置" : "");
	    titleBarTitle.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));

		// 设置返回按钮
	    mCancelBtn = (Button)titleBar.findViewById(R.id.default_title_bar_cancel);
	    // Cancel only finishes the activity; edits that were not sent are dropped.
	    mCancelBtn.setOnClickListener(this);
	    
		// 设置编辑按钮
		mEditBtn = (Button)titleBar.findViewById(R.id.default_title_bar_other);
		// The shared "other" slot serves as the edit/complete toggle; it starts with the edit
		// label to match mEditMode being false.
		mEditBtn.setTextColor(getResources().getColorStateList(R.color.web_model_title_bar_quit));
		mEditBtn.setText(R.string.common_edit);
		mEditBtn.setOnClickListener(this);
		
		// 获取contactor的一堆控件
		mContactorUpdateBtn = (Button)findViewById(R.id.web_gate_device_setting_contactor_update);
		// Hidden below until edit mode, so it cannot be clicked while browsing.
		mContactorUpdateBtn.setOnClickListener(this);
		// contactor1
		mContactor1Input = (EditText)findViewById(R.id.web_gate_device_setting_contactor1_input);
		mContactor1Input.setOnFocusChangeListener(this);
		// contactor2
		mContactor2Input = (EditText)findViewById(R.id.web_gate_device_setting_contactor2_input);
		mContactor2Input.setOnFocusChangeListener(this);
		// property
		mPropertyInput = (EditText)findViewById(R.id.web_gate_device_setting_property_input);
		mPropertyInput.setOnFocusChangeListener(this);
		// firehouse
		mFirehouseInput = (EditText)findViewById(R.id.web_gate_device_setting_firehouse_input);
		mFirehouseInput.setOnFocusChangeListener(this);
		
		// 获取project的一堆控件
		mProjectUpdateBtn = (Button)findViewById(R.id.web_gate_device_setting_project_update);
		mProjectUpdateBtn.setOnClickListener(this);
		// address
		mAddressInput = (EditText)findViewById(R.id.web_gate_device_setting_address_input);
		mAddressInput.setOnFocusChangeListener(this);
		// name
		mNameInput = (EditText)findViewById(R.id.web_gate_device_setting_name_input);
		mNameInput.setOnFocusChangeListener(this);
		
		// 设置控件状态
		mContactorUpdateBtn.setVisibility(View.GONE);
		// Every input starts disabled, which is the same state changeToBrowseMode produces, so the
		// initial mEditMode of false matches what the user sees.
		mContactor1Input.setEnabled(false);
		mContactor2Input.setEnabled(false);
		mPropertyInput.setEnabled(false);
		mFirehouseInput.setEnabled(false);
		
		mProjectUpdateBtn.setVisibility(View.GONE);
		mAddressInput.setEnabled(false);
		mNameInput.setEnabled(false);
		
		// 如果不是想编辑，才去查询最新的联系人和工程数据
		if ( !mWantToEdit )
		{
			// 查询联系人
			queryContactorData();
			
			// 查询工程信息
			queryProjectData();
		}
	}

	/**
	 * Routes the cancel, edit-toggle and two update buttons by view id; the update branches
	 * validate first and return at the first failed check.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.default_title_bar_cancel:
			finish();
			break;
			
		// Toggle: the first click enters edit mode and each later click flips the mode back and
		// forth.
		case R.id.default_title_bar_other:
			
			// 如果已经是编辑模式，点击后状态取反，结束编辑
			if ( mEditMode )
			{
				// Leaving edit mode only restores browse mode; nothing is sent, and edited text
				// stays in the fields.
				mEditMode = false;
				changeToBrowseMode();
				return;
			}
			
			// 不是编辑模式，就改为编辑模式
			mEditMode = true;
			
			// 标记变量为想要编辑
			mWantToEdit = true;
			
			// 设置编辑形式
			changeToEditMode();
			
			// mWantToEdit is now true for the rest of this activity's life.
			break;
			
		// The phone group is sent only when at least one field has content and every non-empty
		// field passes the checks below.
		case R.id.web_gate_device_setting_contactor_update:
			
			// 判空
            String contactor1Phone = mContactor1Input.getText().toString();
            String contactor2Phone = mContactor2Input.getText().toString();
            String propertyPhone = mPropertyInput.getText().toString();
            String firehousePhone = mFirehouseInput.getText().toString();
            
            // Rejects only when all four are empty or whitespace. For example, "", "  ", "" and
            // "13800000000" passes, because the fourth field has content.
            if ( (TextUtils.isEmpty(contactor1Phone) || contactor1Phone.trim().length() == 0) &&
            	 (TextUtils.isEmpty(contactor2Phone) || contactor2Phone.trim().length() == 0) &&
            	 (TextUtils.isEmpty(propertyPhone) || propertyPhone.trim().length() == 0) &&
            	 (TextUtils.isEmpty(firehousePhone) || firehousePhone.trim().length() == 0) )
            {
            	// Shows the all-empty tip and stops, so no request is made.
            	MyDialog.quickShow(this, R.string.bt_del_setting_all_empty_tip);
            	return;
            }
            
            // 检测输入的格式
            
            // contactor 1
            if ( !TextUtils.isEmpty(contactor1Phone) )
            {
                // A non-empty field must be 1 to 11 characters long and then pass the phone check;
                // the first failure returns. A field of only spaces is not empty to
                // TextUtils.isEmpty, so it still goes through these checks.
                if ( CheckUtil.isNotInRange(this, contactor1Phone, 1, 11, "联系人1电话号码") ) return;
                if ( CheckUtil.isNotPhone(this, contactor1Phone, "联系人1电话号码") ) return;
            }
            // contactor 2
            if ( !TextUtils.isEmpty(contactor2Phone) )
            {
                // The same two checks as contactor 1, with this field's own label for the message.
                if ( CheckUtil.isNotInRange(this, contactor2Phone, 1, 11, "联系人2电话号码") ) return;
                if ( CheckUtil.isNotPhone(this, contactor2Phone, "联系人2电话号码") ) return;
            }
            // property
            if ( !TextUtils.isEmpty(propertyPhone) )
            {
                // The same length and phone checks, applied to the property number.
                if ( CheckUtil.isNotInRange(this, propertyPhone, 1, 11, "物业电话号码") ) return;
                if ( CheckUtil.isNotPhone(this, propertyPhone, "物业电话号码") ) return;
            }
            // firehouse
            if ( !TextUtils.isEmpty(firehousePhone) )
            {
                // The same length and phone checks, applied to the firehouse number.
                if ( CheckUtil.isNotInRange(this, firehousePhone, 1, 11, "消防站电话号码") ) return;
                if ( CheckUtil.isNotPhone(this, firehousePhone, "消防站电话号码") ) return;
            }
            
            // 更新联系人
			updateContactorData();
			
			// The request runs in the background, so edit mode stays on while it is in flight.
			break;
			
		// The name is checked before the address, each as empty, then special characters, then
		// length 1 to 16; the first failure returns.
		case R.id.web_gate_device_setting_project_update:
			
			// 判空，非法字符检测，长度检测
			
			// name
            if ( CheckUtil.isEmpty(this, mNameInput.getText().toString(), "工程名称") ) return;
            // These checks use the raw text, but uploadProjectData trims before sending, so
            // surrounding spaces count toward the 16 here.
            if ( CheckUtil.isSpecialChar(this, mNameInput.getText().toString(), "工程名称") ) return;
            if ( CheckUtil.isNotInRange(this, mNameInput.getText().toString(), 1, 16, "工程名称") ) return;
            
            // address
            if ( CheckUtil.isEmpty(this, mAddressInput.getText().toString(), "工程地址") ) return;
            if ( CheckUtil.isSpecialChar(this, mAddressInput.getText().toString(), "工程地址") ) return;
            // The address has the same 16-character limit as the name.
            if ( CheckUtil.isNotInRange(this, mAddressInput.getText().toString(), 1, 16, "工程地址") ) return;
            
			// 上传工程数据
			uploadProjectData();
			
			// Like the phone group, a successful upload does not leave edit mode.
			break;

		default:
			break;
		}
	}

	/**
	 * Adds nothing of its own; it passes received messages to RootActivity.
	 */
	@Override
	public void handleReceiveMessage(Intent intent) 
	{
		super.handleReceiveMessage(intent);
	}

	/**
	 * 切换为浏览模式
	 */
	private void changeToBrowseMode()
	{
		// 设置编辑按钮的文字
		mEditBtn.setText(R.string.common_edit);
		
		// 设置输入控件为disabled
		mContactor1Input.setEnabled(false);
		// Disables all six inputs, including the address and name, so neither group can be edited
		// while browsing.
		mContactor2Input.setEnabled(false);
		mPropertyInput.setEnabled(false);
		mFirehouseInput.setEnabled(false);
		mAddressInput.setEnabled(false);
		mNameInput.setEnabled(false);
		
		// Hiding both update buttons means nothing can be sent from browse mode.
		mContactorUpdateBtn.setVisibility(View.GONE);
		mProjectUpdateBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 切换为编辑模式
	 */
	private void changeToEditMode()
	{
		// 设置编辑按钮的文字
		mEditBtn.setText(R.string.common_complete);
		
		// 设置输入控件为enabled
		mContactor1Input.setEnabled(true);
		mContactor2Input.setEnabled(true);
		mPropertyInput.setEnabled(true);
		mFirehouseInput.setEnabled(true);
		mAddressInput.setEnabled(true);
		mNameInput.setEnabled(true);
		
		// 刷新上一次文字备份
		mLastContactor1Str = mContactor1Input.getText().toString();
		// These copies are taken on every entry into edit mode, so they hold the text as it stood
		// when editing began.
		mLastContactor2Str = mContactor2Input.getText().toString();
		mLastPropertyStr = mPropertyInput.getText().toString();
		mLastFirehouseStr = mFirehouseInput.getText().toString();
		mLastAddressStr = mAddressInput.getText().toString();
		mLastNameStr = mNameInput.getText().toString();
		
		// Both groups get their update buttons together; each button sends only its own group.
		mContactorUpdateBtn.setVisibility(View.VISIBLE);
		mProjectUpdateBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取联系人数据
	 */
	private void queryContactorData()
	{
		// Needs both beans, for the gid and the token.
		if ( mTipBean == null || mUserBean == null ) return;
		
		// The anonymous task keeps the loading view and the request in fields, so onSuccess can
		// read req.responseContent and both callbacks can hide the same loading view.
		WebTask t = new WebTask()
		{
			MyLoading myLoading;
			
			WebHttpGetReq req;
			
			@Override
			public void run() throws Exception 
			{
				// 等待页面
				myLoading = MyLoading.show(WebGateDeviceSettingActivity.this, false, 30000);
				
				// 开始发送网络请求
				req = new WebHttpGetReq();
				// The gateway id goes as a string request parameter, and the user token goes in a
				// header.
				req.setReqParam("gid", String.valueOf(mTipBean.commonGateItemID));
				req.setReqHeadParam("token", mUserBean.token);
				// The request is given 60000 here, twice the 30000 passed to MyLoading.show above.
				req.get(URL_QUERY_PHONE_NUMBER, null, null, 60000);
			}

			// Checks the response in order (format, then OK status, then a data key) and fills the
			// fields only when all three pass.
			@Override
			public void onSuccess() 
			{
				// 解析返回的JSON字符串
				// 解析返回的json数据
				JSONObject resultJsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
				// On a bad format it stops with no dialog from this code.
				if ( !WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceSettingActivity.this, resultJsonObj) ) 
				{
					myLoading.hide();
					return;
				}
				else if ( !WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceSettingActivity.this, resultJsonObj) )
				{
					// When the status is not OK, err_msg is shown only if both the token and
					// server checks pass; otherwise the loading view is hidden and nothing more
					// happens here.
					if ( WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceSettingActivity.this, resultJsonObj) &&
						 WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceSettingActivity.this, resultJsonObj) )
					{
						int errCode = resultJsonObj.optInt("err_code", -1);
						String errMsg = resultJsonObj.optString("err_msg");
						MyDialog.quickShow(WebGateDeviceSettingActivity.this, errMsg);
						myLoading.hide();
						return;
					}
					else
					{
						myLoading.hide();
						return;
					}
				}
				else if ( !resultJsonObj.has("data") )
				{
					// An OK response without data leaves the fields unchanged.
					myLoading.hide();
					return;
				}
				else
				{
					// 停止等待页面
					myLoading.hide();
					
					// With org.json, optJSONObject gives null when data is absent or is not an
					// object.
					final JSONObject dataJsonObj = resultJsonObj.optJSONObject("data");
					
					// 处理结果
					ThreadUtil.postOnUI(new Runnable() 
					{
						@Override
						public void run() 
						{
                            // contactor info
                            String contractor1_phone = dataJsonObj.optString("tel1", "");
                            // tel1 to tel4 map in order to contactor 1, contactor 2, property and
                            // firehouse. A missing key gives "", which clears that field.
                            String contractor2_phone = dataJsonObj.optString("tel2", "");
                            String property_phone = dataJsonObj.optString("tel3", "");
                            String firehouse_phone = dataJsonObj.optString("tel4", "");
                             
                            // 刷新UI
                            mContactor1Input.setText(contractor1_phone);
                            // Writes to the views through ThreadUtil.postOnUI rather than directly
                            // from onSuccess.
                            mContactor2Input.setText(contractor2_phone);
                            mPropertyInput.setText(property_phone);
                            mFirehouseInput.setText(firehouse_phone);
						}
					});
				}
			}

			// A failed load shows no message, and the fields keep whatever they had.
			@Override
			public void onFailure(Exception e) 
			{
				// 停止等待页面
				myLoading.hide();
			}
		};
		// Builds the task and hands it to the shared WebTaskHelper; nothing waits for it here.
		WebTaskHelper.getInstance().execute(t);
	}
	
    /**
     * 获取工程信息
     */
    private void queryProjectData()
    {
        // Same guard as the contact query; the two loads run as separate tasks, each with its own
        // loading view.
        if ( mTipBean == null || mUserBean == null ) return;

        WebTask t = new WebTask() 
        {
        	MyLoading myLoading;
        	WebHttpGetReq req;
        	
            @Override
            public void run() throws Exception 
            {
            	// 等待页面
            	myLoading = MyLoading.show(WebGateDeviceSettingActivity.this, false, 30000);
            	
            	// 开始发送网络请求
                req = new WebHttpGetReq();
                req.setReqParam("gid", String.valueOf(mTipBean.commonGateItemID));
                req.setReqHeadParam("token", mUserBean.token);
                // Same gid parameter, token header and 60000 as the phone query, sent to the name
                // and address path.
                req.get(URL_QUERY_NAME_ADDRESS, null, null, 60000);
            }

            @Override
            public void onSuccess() 
            {
                // 解析返回的JSON字符串
                // 解析返回的json数据
                JSONObject resultJsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
                // The response is checked in the same order as queryContactorData: format, OK
                // status, then the data key.
                if ( !WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceSettingActivity.this, resultJsonObj) ) 
                {
                	myLoading.hide();
                    return;
                }
                else if ( !WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceSettingActivity.this, resultJsonObj) )
                {
                    if ( WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceSettingActivity.this, resultJsonObj) &&
                         WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceSettingActivity.this, resultJsonObj) )
                    {
                        int errCode = resultJsonObj.optInt("err_code", -1);
                        String errMsg = resultJsonObj.optString("err_msg");
                        // The server's err_msg is shown as it is; err_code plays no part in what
                        // happens.
                        MyDialog.quickShow(WebGateDeviceSettingActivity.this, errMsg);
                    	
                    	myLoading.hide();
                        return;
                    }
                    else
                    {
                    	myLoading.hide();
                        return;
                    }
                }
                else if ( !resultJsonObj.has("data") )
                {
                	myLoading.hide();
                    return;
                }
                else
                {
                	// 停止等待界面
                	myLoading.hide();
                	
                    final JSONObject dataJsonObj = resultJsonObj.optJSONObject("data");
                    
                    // 处理结果
                    ThreadUtil.postOnUI(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            // 解析相关字段
                            String name = dataJsonObj.optString("name", "");
                            // A missing name or address key gives "", which clears that field.
                            String address = dataJsonObj.optString("address", "");

                            // 刷新UI
                            mNameInput.setText(name);
                            mAddressInput.setText(address);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) 
            {
            	// As with the phone query, a failure hides the loading view and shows nothing.
            	myLoading.hide();
            }
        };
        
        WebTaskHelper.getInstance().execute(t);
    }

	/**
	 * 更新联系人数据
	 */
	private void updateContactorData()
	{
		// Validation ran in onClick; this guard only covers missing beans.
		if ( mTipBean == null || mUserBean == null ) return;

		// 联系人数据
		final String contactor1Phone = mContactor1Input.getText().toString().trim();
		// The values are trimmed here and captured as finals, so text typed after the click does
		// not change what is sent.
		final String contactor2Phone = mContactor2Input.getText().toString().trim();
		final String propertyPhone = mPropertyInput.getText().toString().trim();
		final String fireHousePhone = mFirehouseInput.getText().toString().trim();
		
		WebTask t = new WebTask()
		{
			MyLoading myLoading;
			
			WebHttpPostReq req;
			
			@Override
			public void run() throws Exception 
			{
				// 等待页面
				myLoading = MyLoading.show(WebGateDeviceSettingActivity.this, false, 30000);
				
				// 开始发送网络请求
				req = new WebHttpPostReq();
				// Here gid is passed to setBodyParam as the bean's field, while the GET requests
				// convert it to a string.
				req.setBodyParam("gid", mTipBean.commonGateItemID);
				req.setBodyParam("tel1", contactor1Phone);
				req.setBodyParam("tel2", contactor2Phone);
				req.setBodyParam("tel3", propertyPhone);
				req.setBodyParam("tel4", fireHousePhone);
				req.setReqHeadParam("token", mUserBean.token);
				req.post(URL_UPDATE_PHONE_NUMBER, null, null, 60000);
			}

			@Override
			public void onSuccess() 
			{
				// 解析返回的JSON字符串
				// 解析返回的json数据
				JSONObject resultJsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
				if ( !WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceSettingActivity.this, resultJsonObj) ) 
				{
					myLoading.hide();
					return;
				}
				else if ( !WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceSettingActivity.this, resultJsonObj) )
				{
					if ( WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceSettingActivity.this, resultJsonObj) &&
						 WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceSettingActivity.this, resultJsonObj) )
					{
						int errCode = resultJsonObj.optInt("err_code", -1);
						String errMsg = resultJsonObj.optString("err_msg");
						MyDialog.quickShow(WebGateDeviceSettingActivity.this, errMsg);
						myLoading.hide();
						return;
					}
					else
					{
						myLoading.hide();
						return;
					}
				}
				else
				{
					myLoading.hide();
					// Success depends only on the OK check; unlike the queries, no data key is
					// needed.
					MyDialog.quickShow(WebGateDeviceSettingActivity.this, R.string.web_gate_device_setting_update_success);
				}
			}

			@Override
			public void onFailure(Exception e) 
			{
				myLoading.hide();
				// A transport failure shows the fixed update-failure text.
				MyDialog.quickShow(WebGateDeviceSettingActivity.this, R.string.web_gate_device_setting_update_failure);
			}
		};
		WebTaskHelper.getInstance().execute(t);
	}
	
    /**
     * 上传工程数据
     */
    private void uploadProjectData()
    {
        // Same bean guard as the other network methods.
        if ( mTipBean == null || mUserBean == null ) return;

        final String name = mNameInput.getText().toString().trim();
        // Trimmed here, after onClick checked the untrimmed text.
        final String address = mAddressInput.getText().toString().trim();
        
        WebTask t = new WebTask() {
        	MyLoading myLoading;
        	WebHttpPostReq req;
        	
            @Override
            public void run() throws Exception 
            {
            	// 等待页面
            	myLoading = MyLoading.show(WebGateDeviceSettingActivity.this, false, 30000);
            	
            	// 发送请求
                req = new WebHttpPostReq();
                // The body sends gid, the trimmed name and address, and the token in a header.
                req.setBodyParam("gid", mTipBean.commonGateItemID);
                req.setBodyParam("name", name);
                req.setBodyParam("address", address);
                req.setReqHeadParam("token", mUserBean.token);
                req.post(URL_UPDATE_NAME_ADDRESS, null, null, 60000);
            }

            @Override
            public void onSuccess() 
            {
                // 解析返回的JSON字符串
                // 解析返回的json数据
                JSONObject resultJsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
                if ( !WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceSettingActivity.this, resultJsonObj) ) 
                {
                	myLoading.hide();
                    return;
                }
                else if ( !WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceSettingActivity.this, resultJsonObj) )
                {
                    if ( WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceSettingActivity.this, resultJsonObj) &&
                         WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceSettingActivity.this, resultJsonObj) )
                    {
                        int errCode = resultJsonObj.optInt("err_code", -1);
                        String errMsg = resultJsonObj.optString("err_msg");
                        MyDialog.quickShow(WebGateDeviceSettingActivity.this, errMsg);
                    	
                    	myLoading.hide();
                        return;
                    }
                    else
                    {
                    	myLoading.hide();
                        return;
                    }
                }
                else
                {
                	myLoading.hide();
                	// Shows the same success text as the phone update.
                	MyDialog.quickShow(WebGateDeviceSettingActivity.this, R.string.web_gate_device_setting_update_success);
                }
            }

            @Override
            public void onFailure(Exception e) 
            {
            	myLoading.hide();
            	// Unlike updateContactorData, which shows a fixed failure string, this shows the
            	// exception's own message.
            	MyDialog.quickShow(WebGateDeviceSettingActivity.this, e.getMessage());
            }
        };
        WebTaskHelper.getInstance().execute(t);
    }
}
