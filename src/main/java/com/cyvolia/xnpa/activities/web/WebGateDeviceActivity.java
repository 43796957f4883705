/*
 * A screen for one gateway and the devices under it. onCreate reads the gateway bean, user bean
 * and share flag from the launching intent, then calls initGatewayDevice. When that request
 * succeeds, it refreshes the gateway fields on the UI thread and only then calls initDeviceList.
 * initDeviceList fills mDataSourceList, the same list object that CommonDeviceAdapter shows. A
 * long press opens a rename dialog that is built once and reused; a successful rename updates the
 * row in place. Each request runs as a WebTask through WebTaskHelper, checks its response through
 * the same WebHttpResponseParser chain, and hands UI changes to ThreadUtil.postOnUI.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commondevice.CommonDeviceAdapter;
import com.cyvolia.xnpa.components.commondevice.CommonDeviceBean;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebGateDeviceActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/**
	 * Intent keys used both to receive data from the caller and to pass data to the child screens;
	 * DEVICE_IS_SHARE is also written into the result set by onReceiveFailure.
	 */
	public static final String DEVICE_INFO_CONTENT = "device_info_content";
	public static final String DEVICE_IS_SHARE = "device_is_share";

	/**
	 * Endpoint paths passed to the request objects: gateway details first, then its component
	 * list, and a POST for renaming one component.
	 */
	private final String URL_GATEWAY_DEVICE = "/api/device/gateway";
	private final String URL_DEVICE_COMPONENT_LIST = "/api/device/componetlist";
	private final String URL_RENAME_DEVICE = "/api/device/ReNameComponent";

	//intent传递过来的内容
	private CommonGateBean mTipBean;
	private Button mCancelBtn;
	private TextView mTitleView;

	/**
	 * When true, the settings button is hidden and the history button is pinned to the right. A
	 * later gateway response can change this value.
	 */
	private boolean mIsShare; //是否是分享设备
	private Button mHistoryBtn;
	private Button mSettingBtn;

	private ListView mDataListView;
	/**
	 * Shared with mDataAdapter by reference, so clearing or adding here and then calling
	 * notifyDataSetChanged is what updates the list view.
	 */
	private List<CommonDeviceBean> mDataSourceList;
	private CommonDeviceAdapter mDataAdapter;

	/**
	 * Supplies the token header for every request; while it is null, initGatewayDevice,
	 * initDeviceList and doRenameDeivce all return without sending anything.
	 */
	private CommonUserBean mUserBean;

	//修改名称对话框
	private MyDialog mRenameDialog;
	/**
	 * Created together with mRenameDialog on the first long press and reused by every later one.
	 */
	private EditText mRenameInput;
	private Button mRenameConfirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_gate_device_activity_layout);
		setStatusBarColorID(R.color.web_model_theme_color);
		registerTitleBarID(R.id.title_bar);

		//初始化数据源变量
		mDataSourceList = new ArrayList<CommonDeviceBean>();

		//获得信息
		Intent intent = getIntent();
		// Each extra is optional; without the gateway bean the title falls back to an empty
		// string.
		if(intent.hasExtra(DEVICE_INFO_CONTENT)) {
			mTipBean = (CommonGateBean) intent.getSerializableExtra(DEVICE_INFO_CONTENT);
		}
		// The user bean travels under this literal key, and the same key is used when starting the
		// history, settings and item screens.
		if (intent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
		}
		if(intent.hasExtra(DEVICE_IS_SHARE)) {
			mIsShare = intent.getBooleanExtra(DEVICE_IS_SHARE, false);
		}

		//初始化控件
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		//titleBar
		titleBar.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
		//titleBar - title
		mTitleView = (TextView) titleBar.findViewById(R.id.default_title_bar_title);
		mTitleView.setText(mTipBean != null?mTipBean.deviceInfo : "");
		mTitleView.setTextColor(getResources().getColor(R.color.web_model_title_bar_title_color));
		//titleBar - back
		mCancelBtn = (Button) titleBar.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		//网关操作
		//网关 - 历史报警
		mHistoryBtn = (Button) findViewById(R.id.web_wifi_gate_device_history);
		mHistoryBtn.setOnClickListener(this);
		//网关 - 设置信息
		mSettingBtn = (Button) findViewById(R.id.web_wifi_gate_device_setting);
		mSettingBtn.setOnClickListener(this);
		//是否存在分享
		if(mIsShare) {
			Log.e("push", "=================isShare:     " + mIsShare);
			// Share mode removes the settings button and moves the history button into its place
			// at the right edge.
			mSettingBtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHistoryBtn.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		//设备列表
		mDataListView = (ListView) findViewById(R.id.web_wifi_gate_device_list);
		mDataListView.setOnItemClickListener(this);
		mDataListView.setOnItemLongClickListener(this);

		// Runs the first load. The device list is requested only after the gateway response
		// arrives.
		initGatewayDevice();
	}

	//点击事件处理
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.default_title_bar_cancel:
				finish();
				break;
			case R.id.web_wifi_gate_device_history:
				Intent historyIntent = new Intent(WebGateDeviceActivity.this, WebGateDeviceHistoryActivity.class);
				historyIntent.putExtra("webIntentUserBean", mUserBean);
				historyIntent.putExtra(DEVICE_INFO_CONTENT, mTipBean);
				startActivity(historyIntent);
				break;
			case R.id.web_wifi_gate_device_setting:
				// A gateway whose deviceclassid equals "470" opens WebProjecInforSetActivity;
				// every other value, including null, opens WebGateDeviceSettingActivity.
				if("470".equals(mTipBean.deviceclassid)){
					Intent settingIntent = new Intent(WebGateDeviceActivity.this, WebProjecInforSetActivity.class);
					settingIntent.putExtra("webIntentUserBean", mUserBean);
					settingIntent.putExtra(DEVICE_INFO_CONTENT, mTipBean);
					startActivity(settingIntent);
				}else {
					Intent settingIntent = new Intent(WebGateDeviceActivity.this, WebGateDeviceSettingActivity.class);
					settingIntent.putExtra("webIntentUserBean", mUserBean);
					settingIntent.putExtra(DEVICE_INFO_CONTENT, mTipBean);
					startActivity(settingIntent);
				}
				break;
		}
	}

	//push消息，重新再加载处理
	public void reloadByPush(long gatewayItemID) {
		// A push carries only the gateway ID, so a fresh bean holding that ID replaces the
		// old one, keeping the class id when the gateway is the same; the name and share flag
		// are filled in again by initGatewayDevice from the server response.
		CommonGateBean oldBean = mTipBean;
		mTipBean = new CommonGateBean();
		mTipBean.commonGateItemID = String.valueOf(gatewayItemID);
		// Example: if the push carries 12 and the current gateway is also "12", its class id is
		// kept. If the push carries a different id, deviceclassid stays null, so the settings
		// button takes the generic branch.
		if(oldBean != null && mTipBean.commonGateItemID.equals(oldBean.commonGateItemID)) {
			mTipBean.deviceclassid = oldBean.deviceclassid;
		}
		initGatewayDevice();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The position indexes mDataSourceList directly, because the adapter was built on that
		// same list.
		CommonDeviceBean item = mDataSourceList.get(position);

		Intent intent = new Intent(WebGateDeviceActivity.this, WebGateDeviceItemActivity.class);
		// The gateway and the tapped device are sent under separate keys, together with the share
		// flag, so the item screen knows both its parent and its mode.
		intent.putExtra("gateway_info_content", mTipBean);
		intent.putExtra(DEVICE_INFO_CONTENT, item);
		intent.putExtra("webIntentUserBean", mUserBean);
		intent.putExtra(DEVICE_IS_SHARE, mIsShare);

		startActivity(intent);
	}

	//长按修改名称
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   final int position, long id) {
		// Until the first device list has loaded there is no adapter. Returning true still
		// consumes the long press, so no item click follows.
		if(mDataAdapter == null) {
			return true;
		}

		final CommonDeviceBean deviceBean = mDataSourceList.get(position);
		if(deviceBean == null) {
			return true;
		}

		// The dialog and its views are inflated only once. The cancel button and the show listener
		// are attached here a single time.
		if(mRenameDialog == null) {
			MyDialog.Builder builder = new MyDialog.Builder(WebGateDeviceActivity.this);
			LayoutInflater inflater = LayoutInflater.from(WebGateDeviceActivity.this);
			View settingView = inflater.inflate(R.layout.web_gate_device_activity_rename_layout, null);
			builder.setContentView(settingView);
			mRenameDialog = builder.create();
			mRenameDialog.setCancelable(true);
			mRenameDialog.setCanceledOnTouchOutside(true);

			//初始化控件
			mRenameInput = (EditText) settingView.findViewById(R.id.web_gate_device_rename_input);
			mRenameInput.setText(deviceBean.place);
			mRenameConfirmBtn = (Button) settingView.findViewById(R.id.web_gate_device_rename_confirm_btn);
			Button renameCancelBtn = (Button) settingView.findViewById(R.id.web_gate_device_rename_cancel_btn);
			renameCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRenameDialog.dismiss();
				}
			});
			//dialog事件监听
			mRenameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog)
				{
					// 在每次显示前，清除上次输入的内容
					mRenameInput.setText("");
				}
			});
		}
		// The confirm listener is replaced on every long press so it captures this press's
		// deviceBean and position. Without this, the reused dialog would keep renaming the first
		// device pressed.
		mRenameConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed name must be non-empty, 1 to 16 characters long, and free of special
				// characters. Each CheckUtil call returns true when its check fails, which stops
				// the confirm action.
				String inputStr = mRenameInput.getText().toString().trim();
				if(CheckUtil.isEmpty(WebGateDeviceActivity.this, inputStr, "名称")) {
					return;
				}
				if(CheckUtil.isNotInRange(WebGateDeviceActivity.this, inputStr, 1, 16, "名称")) {
					return;
				}
				if(CheckUtil.isSpecialChar(WebGateDeviceActivity.this, inputStr, "名称")) {
					return;
				}

				//更新到服务器去
				final String finalInputStr = inputStr;
				// afterAction runs only after the server response passes every check in
				// doRenameDeivce; on an error the dialog stays open for another try.
				doRenameDeivce(deviceBean.deviceItemID, finalInputStr, new Runnable() {
					@Override
					public void run() {
						// Dismissing the dialog and changing the adapter's data happen on the UI
						// thread.
						ThreadUtil.postOnUI(new Runnable() {
							@Override
							public void run() {
								mRenameDialog.dismiss();
								MyDialog.quickShow(WebGateDeviceActivity.this, R.string.web_gate_device_rename_success_tip);

								//本地更新
								List<CommonDeviceBean> currentDataSet = mDataAdapter.getDataList();
								if(currentDataSet == null) {
									return;
								}

								CommonDeviceBean deviceBean = currentDataSet.get(position);
								if(deviceBean == null) {
									return;
								}
								long currentDeviceItemID = Long.parseLong(deviceBean.deviceItemID);
								deviceBean.place = finalInputStr;
								mDataAdapter.notifyDataSetChanged();
							}
						});
					}
				});

			}
		});
		mRenameDialog.show();

		return true;
	}

	/**
	 * 获取网关设备信息
	 */
	private void initGatewayDevice() {
		if (mUserBean == null) {
			return;
		}

		WebTask task = new WebTask() {

			WebHttpGetReq req;
			MyLoading myLoading;

			@Override
			public void run() throws Exception {
				myLoading = MyLoading.show(WebGateDeviceActivity.this, false, 30000);

				req = new WebHttpGetReq();
				// Needs mTipBean to be set, either from the intent or by reloadByPush, since its
				// commonGateItemID is the gid query parameter.
				req.setReqParam("gid", mTipBean.commonGateItemID);
				req.setReqHeadParam("token", mUserBean.token);
				req.get(URL_GATEWAY_DEVICE, null, null);
			}

			@Override
			public void onSuccess()
			{
				//将响应数据解析为JSONObject对象
				JSONObject respJsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
				//检查JSON格式错误
				if(!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceActivity.this, respJsonObject, new Runnable() {
					@Override
					public void run() {
						WebGateDeviceActivity.this.onReceiveFailure();
					}
				})) {
					myLoading.hide();
					return;
				}

				//通用错误判断 code字段判断 正常返回，无通用错误
				if(!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceActivity.this, respJsonObject)) {

					// 登录已过期，强制重新登录
					if(!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceActivity.this, respJsonObject, new Runnable() {
						@Override
						public void run() {
							WebGateDeviceActivity.this.onReceiveFailure();
						}
					})) {
						myLoading.hide();
						return;
					}

					// 服务器错误，显示错误
					if(!WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceActivity.this, respJsonObject, new Runnable() {
						@Override
						public void run() {
							WebGateDeviceActivity.this.onReceiveFailure();
						}
					})) {
						myLoading.hide();
						return;
					}

					//其它情况，showError
					int errCode = respJsonObject.optInt("err_code", -1);
					String errMsg = respJsonObject.optString("err_msg");
					//显示错误
					MyDialog.Builder builder = new MyDialog.Builder(WebGateDeviceActivity.this);
					builder.setTitle(R.string.common_tip).setMessage(errMsg).setPositiveButton(
							R.string.common_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									WebGateDeviceActivity.this.onReceiveFailure();
								}
							});
					MyDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					myLoading.hide();
					return;
				}

				// Without a data field the title and the device list stay as they were; the list
				// has not been cleared yet, because initDeviceList is not reached.
				if (!respJsonObject.has("data")) {
					myLoading.hide();
					return;
				}

				myLoading.hide();

				//解析gateway字段
				final JSONObject dataJsonObj = respJsonObject.optJSONObject("data");
				// The gateway fields are applied before initDeviceList runs, so the component
				// request uses the gid returned by this response.
				ThreadUtil.postOnUI(new Runnable() {
					@Override
					public void run() {
						// Missing fields become "" or 0, so a partial response clears the title
						// instead of keeping the old one. The settings button follows the share
						// flag, which a push for another gateway may change.
						mTipBean.commonGateItemID = dataJsonObj.optString("gid", "");
						mTipBean.deviceInfo = dataJsonObj.optString("name", "");
						mTipBean.isShare = dataJsonObj.optInt("isshare", 0);
						mIsShare = mTipBean.isShare == 1;
						mSettingBtn.setVisibility(mIsShare ? View.GONE : View.VISIBLE);
						((RelativeLayout.LayoutParams) mHistoryBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mIsShare ? RelativeLayout.TRUE : 0);
						mTitleView.setText(mTipBean.deviceInfo);

						//获取设备列表信息
						initDeviceList();
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				myLoading.hide();
			}

		};
		WebTaskHelper.getInstance().execute(task);
	}

	/**
	 * 获取设备列表
	 */
	private void initDeviceList() {
		if (mUserBean == null) {
			return;
		}

		// The list is cleared, and the view told, before the request is sent. If the request
		// fails or returns no devices, the screen shows an empty list.
		mDataSourceList.clear();
		// The adapter is created once, on the shared list, and attached to the view; later calls
		// reuse it.
		if(mDataAdapter == null) {
			mDataAdapter = new CommonDeviceAdapter(WebGateDeviceActivity.this, mDataSourceList);
			mDataListView.setAdapter(mDataAdapter);
		}
		mDataAdapter.notifyDataSetChanged();

		WebTask task = new WebTask() {

			WebHttpGetReq req;
			MyLoading myLoading;

			@Override
			public void run() throws Exception {
				myLoading = MyLoading.show(WebGateDeviceActivity.this, false, 30000);

				req = new WebHttpGetReq();
				req.setReqParam("gid", mTipBean.commonGateItemID);
				req.setReqHeadParam("token", mUserBean.token);
				// This call passes an explicit 30000 argument, which the gateway request leaves
				// out.
				req.get(URL_DEVICE_COMPONENT_LIST, null, null, 30000);
			}

			@Override
			public void onSuccess()
			{
				//将响应数据解析为JSONObject对象
				JSONObject respJsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
				//检查JSON格式错误
				if(!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceActivity.this, respJsonObject, new Runnable() {
					@Override
					public void run() {
						WebGateDeviceActivity.this.onReceiveFailure();
					}
				})) {
					myLoading.hide();
					return;
				}

				//通用错误判断 code字段判断 正常返回，无通用错误
				if(!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceActivity.this, respJsonObject)) {

					// 登录已过期，强制重新登录
					if(!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceActivity.this, respJsonObject, new Runnable() {
						@Override
						public void run() {
							WebGateDeviceActivity.this.onReceiveFailure();
						}
					})) {
						myLoading.hide();
						return;
					}

					// 服务器错误，显示错误
					if(!WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceActivity.this, respJsonObject, new Runnable() {
						@Override
						public void run() {
							WebGateDeviceActivity.this.onReceiveFailure();
						}
					})) {
						myLoading.hide();
						return;
					}

					//其它情况，showError
					int errCode = respJsonObject.optInt("err_code", -1);
					String errMsg = respJsonObject.optString("err_msg");
					//显示错误
					MyDialog.Builder builder = new MyDialog.Builder(WebGateDeviceActivity.this);
					builder.setTitle(R.string.common_tip).setMessage(errMsg).setPositiveButton(
							R.string.common_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									WebGateDeviceActivity.this.onReceiveFailure();
								}
							});
					MyDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					myLoading.hide();
					return;
				}

				if (!respJsonObject.has("data")) {
					myLoading.hide();
					return;
				}

				myLoading.hide();

				//解析data字段
				final JSONArray deviceJsonArray = respJsonObject.optJSONArray("data");
				// An empty or missing array leaves the list empty, because it was already cleared
				// before the request.
				if(deviceJsonArray == null || deviceJsonArray.length() == 0) {
					//没有返回设备信息
					return;
				}
				// Rows are added on the UI thread, where the adapter reads the list.
				ThreadUtil.postOnUI(new Runnable() {
					@Override
					public void run() {
						for(int i = 0;i < deviceJsonArray.length();i++) {
							JSONObject deviceObject = deviceJsonArray.optJSONObject(i);
							if(deviceObject == null) {
								continue;
							}
							CommonDeviceBean device = new CommonDeviceBean();

							// The component id is kept as a string; the rename confirm later
							// parses it back with Long.parseLong.
							String deviceidStr = deviceObject.optString("cid", "");
							device.deviceItemID = deviceidStr;
							long deviceItemID = deviceObject.optLong("cid", 0);
							device.place = deviceObject.optString("name", "");
							int devicetype = deviceObject.optInt("type", 0);
							device.deviceCategoryKey = devicetype;
							String devicetypename = deviceObject.optString("typename", "");
							device.deviceCategoryValue = devicetypename;
							String batteryStr = deviceObject.optString("battery", "");
							device.battery = batteryStr;
							String signalDb = deviceObject.optString("signal", "");
							// A signal of "-" is kept as is; any other value gets "dB" appended,
							// so "-75" becomes "-75dB".
							device.signal = "-".equals(signalDb) ? "-" : signalDb + "dB";
							String statusStr = deviceObject.optString("status", "");
							device.icon_uri = deviceObject.optString("iconUrl","");
							// A device counts as wireless whenever its signal string is not "-"; a
							// missing signal, read as "", also counts as wireless.
							if(signalDb != null && !signalDb.equals("-")){
								device.isWirelessDevice = true;
							}else {
								device.isWirelessDevice = false;
							}
							// Status strings map to codes: "255" means offline, "1" fire alarm,
							// "2" fault. Any other value, including a missing field, becomes code
							// 0, normal.
							if ("255".equals(statusStr)) {
								device.statusCode = 255;
								device.status = "离线";
							} else if ("1".equals(statusStr)) {
								device.statusCode = 1;
								device.status = "火警";
							} else if ("2".equals(statusStr)) {
								device.statusCode = 2;
								device.status = "故障";
							} else {
								device.statusCode = 0;
								device.status = "正常";
							}

							// Rows are appended in the order of the response array; entries that
							// are not JSON objects were skipped above.
							mDataSourceList.add(device);
						}

						//更新显示
						mDataAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				myLoading.hide();
			}

		};
		WebTaskHelper.getInstance().execute(task);
	}

	/**
	 * 执行修改设备改名请求
	 * @param deviceItemID, 输入的设备ID
	 * @param inputText, 输入的命名文本
	 * @param afterAction, 执行成功后，回调执行的动作
	 */
	private void doRenameDeivce(final String deviceItemID, final String inputText, final Runnable afterAction) {
		if (mUserBean == null) {
			return;
		}

		WebTask task = new WebTask() {

			WebHttpPostReq req;
			MyLoading myLoading;

			@Override
			public void run() throws Exception {
				myLoading = MyLoading.show(WebGateDeviceActivity.this, false, 30000);

				req = new WebHttpPostReq();
				// The component is identified by both gateway id and component id; the new name is
				// sent as alias in the POST body.
				req.setBodyParam("gid", mTipBean.commonGateItemID);
				req.setBodyParam("cid", deviceItemID);
				req.setBodyParam("alias", inputText);
				//添加请求头部信息
				req.setReqHeadParam("token", mUserBean.token);

				req.post(URL_RENAME_DEVICE, null, null);
			}

			@Override
			public void onSuccess()
			{
				//将响应数据解析为JSONObject对象
				JSONObject respJsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
				//检查JSON格式错误
				if(!WebHttpResponseParser.globalCheckResponseJsonFormat(WebGateDeviceActivity.this, respJsonObject)) {
					myLoading.hide();
					return;
				}

				//通用错误判断 code字段判断 正常返回，无通用错误
				if(!WebHttpResponseParser.globalCheckResponseJsonOK(WebGateDeviceActivity.this, respJsonObject)) {
					// 登录已过期，强制重新登录
					if(!WebHttpResponseParser.globalCheckResponseJsonToken(WebGateDeviceActivity.this, respJsonObject)) {
						myLoading.hide();
						return;
					}

					// 服务器错误，显示错误
					if(!WebHttpResponseParser.globalCheckResponseJsonServer(WebGateDeviceActivity.this, respJsonObject)) {
						myLoading.hide();
						return;
					}

					//其它情况，showError
					int errCode = respJsonObject.optInt("err_code", -1);
					String errMsg = respJsonObject.optString("err_msg");
					//显示错误
					MyDialog.quickShow(WebGateDeviceActivity.this, errMsg);
					myLoading.hide();
					return;
				}

				myLoading.hide();

				//执行成功操作
				if(afterAction != null) {
					// afterAction runs after the loading indicator is hidden, so its success
					// dialog is not covered by it.
					afterAction.run();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A transport failure only hides the indicator; the rename dialog remains open and
				// the row is unchanged.
				myLoading.hide();
			}

		};
		WebTaskHelper.getInstance().execute(task);
	}

	/**
	 * 返回上一层
	 */
	private void onReceiveFailure() {
		// Reached from the failure callbacks and the confirm button of the error dialog.
		Intent intent = new Intent();
		intent.putExtra(DEVICE_IS_SHARE, mIsShare);
		// The share flag is returned so the previous screen can tell which kind of device list to
		// reload.
		setResult(RESULT_OK,intent);
		// Closes this screen after the result is set.
		finish();
	}
}
