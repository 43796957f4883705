/*
 * Runs the home screen: it shows the signed-in user's name and avatar and two device lists, the
 * user's own devices and devices shared with the user, fetched from the server and kept current by
 * a five-second timer. onCreate reads the user bean and avatar string from the launching intent,
 * binds the views, then requests user info and the own-device list; each server call is a WebTask
 * run through WebTaskHelper, where run builds the request and onSuccess or onFailure parse the
 * JSON and hide any loading dialog. Both tabs share one ListView and one CommonGateAdapter, and
 * setDataList re-points the adapter at the list of whichever tab is refreshed or selected.
 * mTimerPaused is shared by the timer, the delete-mode buttons and the lifecycle callbacks. After
 * each list fetch, autoForwardOnce consumes push-notification extras once to open a device page.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.commongate.CommonGateAdapter;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.components.percent.PercentLinearLayout;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.services.pushinfo.PushControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 首页
 * 
 */
public class WebWelcomeActivity extends RootActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Device class ids compared with CommonGateBean.deviceclassid in onItemClick: the first three
	 * open the NB item page, NB_NT8135 opens the gas details page, and any other value opens the
	 * gateway page.
	 */
	private final String NB_SMORKE = "471"; // 烟雾传感器
	private final String NB_TEMPLE = "472"; // 温感传感器
	private final String NB_NT8141 = "479";
	private final String NB_NT8135 = "426"; // 燃气
	// get user info url
	private final String URL_USER_INFO = "/api/user/info";
	// get gateway list url
	private final String URL_GATEWAY_LIST = "/api/device/devicelist";
	// delete some gateway url
	private final String URL_DELETE_GATEWAY = "/api/device/delgateway";
	// rename gateway info url
	private final String URL_RENAME_GATEWAY = "/api/device/renamegateway";
	
	/**
	 * Request code that onRequestPermissionsResult matches before it checks the grant results for
	 * the location permissions listed below.
	 */
	private final int PERMISSION_REQUEST_CODE = 100;
	private final String [] PERMISSION_ARRAY = new String[]{
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION"};
	// 两次按返回键退出应用的最大时间间隔
	private final int QUIT_APP_TIME_LIMIT = 2500;
	
	/**
	 * intent extra key for the local head image string
	 */
	public final static String LOCAL_HEAD_IMAGE_ICON_STR = "local_head_image_icon_str";
	/**
	 * intent extra keys carried in by push messages
	 */
	public final static String AUTO_FORWARD_GID = "auto_forward_gid"; 
	/**
	 * Read by both paths of autoForwardOnce, with false as the default when the push did not carry
	 * it.
	 */
	public final static String PUSH_DEVICE_ISSHARE = "push_device_isshare";
	// nbPlatform Constant
	public final static String NB_EVENT_TYPE = "nb_event_type";
	/**
	 * NB_LATITUDE is the trigger for the NB path in autoForwardOnce and is the only NB key removed
	 * after use; the others are read alongside it.
	 */
	public final static String NB_ADDRESS = "nb_address";
	public final static String NB_APPEND_TIME = "nb_append_time";
	public final static String NB_LATITUDE = "nb_latitude";
	public final static String NB_LONGITUDE = "nb_longitude";
	public final static String NB_DEVICE_CLASS = "nb_device_class";
	
	/**
	 * user Bean persist in memory
	 */
	private CommonUserBean mUserBean;
	// 用户头像的Base64字符串
	private String mUserHeadImageStr;
	// 由上一项解码得到的头像图像
	private Bitmap mUserHeadImage;
	
	/**
	 *  data source ArrayList for List ADAPTER
	 */
	private List<CommonGateBean> mMineDataSourceList;
	/**
	 * Shared-device rows. Both lists are created once in handleViews and then only cleared and
	 * refilled in place, so the reference the adapter got from setDataList stays valid across
	 * refreshes.
	 */
	private List<CommonGateBean> mOtherDataSourceList;
	
	/**
	 *  Views
	 */
	private ImageView mUserIconView;
	private ImageView mUserNameArrowView;
	private ImageView mOtherReceiverImageView;
	private TextView mUserNameView;
	/**
	 * Mail icon, swapped between the empty and the available drawable according to the PushControl
	 * new-mail flag.
	 */
	private ImageView mMsgListView;
	
	// 分类:我的  其他
	private RadioButton mMineCategoryBtn;
	/**
	 * The tab handlers test isChecked on these buttons, while the timer and the push handler use
	 * mIsMineTabChecked instead.
	 */
	private RadioButton mOtherCategoryBtn;
	// category change button listener flag
	private boolean[] mCategoryBtnClickedArray = new boolean[]{false, false};
	// two differ category layout
	private PercentLinearLayout mMineGroup;
	/**
	 * Toolbar of the shared tab. At most one of the two groups is visible, and both are hidden
	 * while the bottom control zone is shown in delete mode.
	 */
	private PercentLinearLayout mOtherGroup;
	// current status:mine or other
	private boolean mIsMineTabChecked = true;
	/**
	 * The two delete groups share one onClick case, so both enter the same delete mode.
	 */
	private PercentLinearLayout mMineCleanBtn;
	private PercentLinearLayout mOtherCleanBtn;
	private PercentLinearLayout mMineReflashBtn;
	private PercentLinearLayout mOtherReflashBtn;
	private PercentLinearLayout mMineWifiBtn;
	private PercentLinearLayout mMineGateBtn;
	private PercentLinearLayout mOtherReceiveBtn;
	/**
	 * One list view serves both tabs; the adapter decides which rows it shows.
	 */
	private ListView mDeviceListView;
	// Bottom Control Zone
	private PercentLinearLayout mBottomCtrlZone;
	/**
	 * Cancel and delete buttons in the bottom zone, shown only while the adapter is in mark mode.
	 */
	private Button mBottomCancelBtn;
	private Button mBottomDeleteBtn;
	// Data Adapter
	private CommonGateAdapter mDataAdapter;
	// 定时刷新暂停标识
	private boolean mTimerPaused;
	// 定时刷新的定时器对象
	private Timer mRefreshTimer;
	// 第一次按返回键的时间点
	private long mFirstQuitActionTime = 0;
	// 尚未授权的权限列表
	private List<String> mNeedPermissionList;
	// rename dialog and views
	private MyDialog mRenameDialog;
	/**
	 * Created together with the rename dialog on the first long click and reused by every later
	 * long click.
	 */
	private EditText mRenameInput;
	private Button mRenameConfirmBtn;
			
	/**
	 * Life Cycle public SUPER
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: handleIntent must set mUserBean before the refresh calls, which
		// return early when it is null, and handleViews must create the lists and the list view
		// that reflashList uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_welcome_activity_layout);
		// handle intent
		handleIntent();
		// handle initialize views and operations
		handleViews();
		// 提前加载User Info与Gateway List数据
		reflashUserInfo();
		// Only the own tab is loaded at start; the shared list is first fetched when its tab is
		// clicked.
		reflashList(true);
		
		// 定时刷新设置与启动
		mRefreshTimer = new Timer();
		// The task first fires after 5000 ms and then every 5000 ms on the Timer thread. The pause
		// flag is checked there and again inside the posted runnable, because delete mode or
		// onPause may set it between posting and running.
		mRefreshTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// 判断是否需要中断定时刷新
				if (mTimerPaused) {
					return ;
				}
				// 启动刷新并更新列表
				ThreadUtil.postOnUI(new Runnable() {
					
					@Override
					public void run() {
						if (mTimerPaused) {
							return ;
						}
						timerReflashList(mIsMineTabChecked);
					}
				});
			}
			
		}, 5000, 5000);
		
		// 未被使用的数据帧
		byte[] frameBytes = new byte[128];
		frameBytes[0] = 64;
		frameBytes[1] = 64;
		frameBytes[2] = 0;
		frameBytes[3] = 0;
		frameBytes[4] = 1;
		frameBytes[5] = 10;
		frameBytes[6] = 29;
		frameBytes[7] = 29;
		frameBytes[8] = 11;
		frameBytes[9] = 9;
		frameBytes[10] = 3;
		frameBytes[11] = 20;
		frameBytes[12] = -26;
		frameBytes[13] = 7;
		frameBytes[14] = 98;
		frameBytes[15] = 38;
		frameBytes[16] = 8;
		frameBytes[17] = 0;
		byte frameByte17 = frameBytes[17];
		byte frameByte16 = frameBytes[16];
		byte frameByte15 = frameBytes[15];
		byte frameByte14 = frameBytes[14];
		byte frameByte13 = frameBytes[13];
		byte frameByte12 = frameBytes[12];
	}

	/**
	 * The ImageView is cleared before the avatar is recycled so the view never draws a recycled
	 * bitmap; cancelling the timer stops further ticks from posting refreshes to a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		// 销毁图片
		if(mUserHeadImage != null && !mUserHeadImage.isRecycled()){
			mUserIconView.setImageBitmap(null);
			mUserHeadImage.recycle();
			mUserHeadImage = null;
		}
		
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Double-press exit. Example: with mFirstQuitActionTime at 0, a press at 10000 ms gives a
		// gap of 10000, which is not below 2500, so a toast shows and 10000 is stored; a second
		// press at 11200 gives 1200 < 2500 and the activity finishes with RESULT_OK and the quit
		// extra; a press 3000 ms later shows the toast again.
		long woMilis = System.currentTimeMillis();
		if (woMilis - mFirstQuitActionTime < QUIT_APP_TIME_LIMIT) {
			// 设置回退参数
			Intent intent = new Intent();
			// 声明是退出请求
			intent.putExtra("quitAPPRequestIntent", true);
			// 自定义成功的状态码
			setResult(RESULT_OK, intent);
			// 结束当前页面
			finish();
			return;
		}
		
		// First press, or a press after the window has passed: warn and restart the window from
		// this press.
		MyToast.makeText(this, R.string.web_welcome_quick_confirm_tip, 
				2000).show();
		mFirstQuitActionTime = woMilis;
	}
	
	/**
	 * implement of component
	 */
	@Override
	public void onClick(View view) {
		// Routes the clicks of every view that handleViews registered with this activity.
		switch(view.getId()){
			case R.id.user_icon_img:
			case R.id.username_info:
			case R.id.username_info_arrow:{
				// 跳转到个人设置页面
				Intent userSettingIntent = new Intent(WebWelcomeActivity.this, WebUserSettingActivity.class);
				// Passes the bean and the raw avatar string; changed data returns through
				// WEB_USER_INFO_UPDATED_REQUEST_CODE in onActivityResult.
				userSettingIntent.putExtra("webIntentUserBean", mUserBean);
				// 直接传入用户头像的string内容
				userSettingIntent.putExtra("user_icon_content", mUserHeadImageStr);
				startActivityForResult(userSettingIntent, WebTaskHelper.WEB_USER_INFO_UPDATED_REQUEST_CODE);
				break;
			}
		case R.id.user_message_list:{
			// 跳转到消息通知页面
			PushControl.markNewMailAvaliable(false);
			// 重置消息邮件的图标
			mMsgListView.setImageResource(R.drawable.web_welcome_msg_empty_list_bg_drawable);
			Intent msgListIntent = new Intent(WebWelcomeActivity.this, WebMailActivity.class);
			// 传递个人用户Bean
			msgListIntent.putExtra("webIntentUserBean", mUserBean);
			startActivity(msgListIntent);
			
			break;
		}
			// Own tab: the first click after creation fetches again through reflashList; later
			// clicks only re-point the adapter at the cached list without a request.
			case R.id.web_welcome_mine_category_btn:{
				mIsMineTabChecked = true;
				mMineGroup.setVisibility(View.VISIBLE);
				mOtherGroup.setVisibility(View.GONE);
				
				// This flag starts false even though onCreate already loaded the own list, so the
				// first explicit click on the own tab fetches it again.
				if (mCategoryBtnClickedArray[0] == false) {
					reflashList(true);
					mCategoryBtnClickedArray[0] = true;
				} else {
					mDataAdapter.setDataList(mMineDataSourceList);
					mDataAdapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.web_welcome_other_category_btn:{
				mIsMineTabChecked = false;
				mMineGroup.setVisibility(View.GONE);
				mOtherGroup.setVisibility(View.VISIBLE);
				
				if (mCategoryBtnClickedArray[1] == false) {
					reflashList(false);
					mCategoryBtnClickedArray[1] = true;
				} else {
					mDataAdapter.setDataList(mOtherDataSourceList);
					mDataAdapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.web_welcome_mine_reflash_group:{
				reflashList(true);
				break;
			}
			case R.id.web_welcome_other_reflash_group:{
				reflashList(false);
				break;
			}
			// Opens device selection directly; the location permission result path leads to the
			// Wi-Fi list instead.
			case R.id.web_welcome_mine_wifi_group:{
				// 跳转到设备选择页面
				Intent deviceSelectIntent = new Intent(this, WebDeviceSelectActivity.class);
				deviceSelectIntent.putExtra("webIntentUserBean", mUserBean);
				startActivity(deviceSelectIntent);
				break;
			}
			case R.id.web_welcome_other_delete_group:
			// Delete mode: the timer is paused so its periodic merge, which also rewrites
			// extraMark, does not touch rows while the user is marking them.
			case R.id.web_welcome_mine_delete_group:{
				// 暂停定时器执行内容
				mTimerPaused = true;
				mMineGroup.setVisibility(View.GONE);
				mOtherGroup.setVisibility(View.GONE);
				mBottomCtrlZone.setVisibility(View.VISIBLE);
				
				// Tabs are disabled so the list under mark mode cannot be switched until cancel or
				// a successful delete.
				mMineCategoryBtn.setEnabled(false);
				mOtherCategoryBtn.setEnabled(false);
				
				prepareDeleteList(true);
				break;
			}
			case R.id.web_welcome_mine_gate_group:{
				// 跳转到分享网关页面
				Intent gateInfoIntent = new Intent(this, WebShareDeviceActivity.class);
				gateInfoIntent.putExtra("webIntentUserBean", mUserBean);
				// The own list is an ArrayList created in handleViews, so the cast to Serializable
				// holds.
				gateInfoIntent.putExtra("gate_info_content", 
						(Serializable) mMineDataSourceList);
				startActivity(gateInfoIntent);
				break;
			}
			// Leaves delete mode: resumes the timer, shows the toolbar of the checked tab again
			// and turns mark mode off.
			case R.id.web_welcome_bottom_cancel:{
				// 恢复定时器
				mTimerPaused = false;
				
				if (mMineCategoryBtn.isChecked()) {
					mMineGroup.setVisibility(View.VISIBLE);
				} else if(mOtherCategoryBtn.isChecked()) {
					mOtherGroup.setVisibility(View.VISIBLE);
				}
				mBottomCtrlZone.setVisibility(View.GONE);
				
				mMineCategoryBtn.setEnabled(true);
				mOtherCategoryBtn.setEnabled(true);
				
				prepareDeleteList(false);
				break;
			}
			case R.id.web_welcome_other_receive_group:{
				// Clears the new-share flag and resets the receive icon before opening the
				// receiving page; any exception is printed and the page is not opened.
				PushControl.markNewShareAvaliable(false);
				
				// 跳转到接收分享设备页面
				try {
					mOtherReceiverImageView.setImageResource(R.drawable.web_welcome_other_receive_drawable);
					Intent receiveIntent = new Intent(this, WebGateDeviceReceivingActivity.class);
					receiveIntent.putExtra("webIntentUserBean", mUserBean);
					startActivity(receiveIntent);
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				
				break;
			}
			// Collects the marked rows of the checked tab. Example: rows [A, B, C] with only B
			// marked give deleteList [B]; with nothing marked the handler returns without a
			// dialog.
			case R.id.web_welcome_bottom_delete:{
				// 采集所有被标记的网关信息
				final List<CommonGateBean> deleteList = new ArrayList<>();
				if (mMineCategoryBtn.isChecked()) {
					for (int i = 0; i < mMineDataSourceList.size(); i++) {
						if (mMineDataSourceList.get(i) != null 
								&& mMineDataSourceList.get(i).extraMark == true) {
							deleteList.add(mMineDataSourceList.get(i));
						}
					}
				} else if (mOtherCategoryBtn.isChecked()) {
					for (int i = 0; i < mOtherDataSourceList.size(); i++) {
						if (mOtherDataSourceList.get(i) != null 
								&& mOtherDataSourceList.get(i).extraMark == true) {
							deleteList.add(mOtherDataSourceList.get(i));
						}
					}
				}
				
				if (deleteList.size() == 0) {
					return ;
				}
				
				// 弹出提示对话框，确认无误则执行删除
				final boolean contextIsShare = mOtherCategoryBtn.isChecked();
				MyDialog.Builder builder = new MyDialog.Builder(this);
				builder.setTitle(R.string.common_tip)
				.setMessage(R.string.web_welcome_delete_tip)
				.setPositiveButton(R.string.common_confirm, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 删除网关部分逻辑 ACTION & HTTP
						deleteGatewaysAndReflash(deleteList, contextIsShare);
					}
				})
				.setNegativeButton(R.string.common_cancel, null);

				builder.create().show();
				
				break;
			}
			default: break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is null until the first reflashList, e.g. when no user bean arrived in the
		// intent.
		if (null == mDataAdapter) {
			
			return ;
		}
		
		// In mark mode the tap is forwarded to the row's mark image, so tapping anywhere on the
		// row acts like tapping the mark.
		if (mDataAdapter.isMarkMode()) {
			// 获取子组件
			ImageView checkImg = (ImageView) view.findViewById(R.id.common_gate_mark);
			// 触发点击事件
			checkImg.performClick();
		} else {
			// 跳转到设备详情页面
			CommonGateBean dataSource = null;
			// The position indexes the checked tab's list, which is the list the adapter shows
			// while that tab is checked.
			if (mMineCategoryBtn.isChecked()) {
				dataSource = mMineDataSourceList.get(position);
			} else if (mOtherCategoryBtn.isChecked()) {
				dataSource = mOtherDataSourceList.get(position);
			}
			// deviceclassid comes from optString with a "" default, so the equals calls below do
			// not meet null for parsed rows. NB classes open the NB page with the share flag, the
			// gas class opens the gas page without it, and every other class opens the gateway
			// page.
			if (dataSource != null) {
				// 判断加载内容
				if (dataSource.deviceclassid.equals(NB_SMORKE)
					|| dataSource.deviceclassid.equals(NB_TEMPLE)
					|| dataSource.deviceclassid.equals(NB_NT8141)) {
					// 加载NB的设备页面
					Intent deviceIntent = new Intent(WebWelcomeActivity.this, WebGateDeviceNBItemActivity.class);
					deviceIntent.putExtra("gateway_info_content", dataSource);
					deviceIntent.putExtra("webIntentUserBean", mUserBean);
					deviceIntent.putExtra("device_is_share", mOtherCategoryBtn.isChecked());
					startActivity(deviceIntent);
				} else if (dataSource.deviceclassid.equals(NB_NT8135)) {
					// 加载燃气的设备页面
					Intent gasIntent = new Intent(WebWelcomeActivity.this, GasDeviceDetailsActivity.class);
					gasIntent.putExtra("gateway_info_content", dataSource);
					gasIntent.putExtra("webIntentUserBean", mUserBean);
					startActivity(gasIntent);
				} else {
					// 跳转到网关设备页面
					Intent deviceIntent = new Intent(WebWelcomeActivity.this, WebGateDeviceActivity.class);
					deviceIntent.putExtra("webIntentUserBean", mUserBean);
					deviceIntent.putExtra("device_info_content", dataSource);
					deviceIntent.putExtra("device_is_share", mOtherCategoryBtn.isChecked());
					// Started for a result: if the page returns RESULT_OK with device_is_share,
					// onActivityResult refreshes the matching tab.
					startActivityForResult(deviceIntent, WebTaskHelper.WEB_GATE_REFLASH_FAILED_REQUEST_CODE);
				}
			}
		}
	}
	
	/**
	 * Always returns true to consume the long click; in mark mode nothing else happens.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, 
			final int position, long id) {
		if (null == mDataAdapter) {
			
			return true;
		}
		
		if (mDataAdapter.isMarkMode()) {
		} else {
			// 弹出重命名对话框
			boolean isShare = !mMineCategoryBtn.isChecked();
			CommonGateBean dataSource = null;
			if (!isShare) {
				dataSource = mMineDataSourceList.get(position);
			} else {
				dataSource = mOtherDataSourceList.get(position);
			}
			if (null == dataSource) {
				return true;
			}
			// The dialog, its cancel handler and its show listener are set up once; the confirm
			// handler below is replaced on every long click so it captures the row pressed this
			// time.
			if (mRenameDialog == null) {
				MyDialog.Builder builder = new MyDialog.Builder(this);
				View layout = LayoutInflater.from(this).
						inflate(R.layout.web_welcome_activity_rename_layout, null);
				builder.setContentView(layout);
				
				mRenameDialog = builder.create();
				mRenameDialog.setCancelable(true);
				mRenameDialog.setCanceledOnTouchOutside(true);
				// 初始化组件
				mRenameInput = (EditText)layout.findViewById(R.id.web_welcome_gate_rename_input);
				mRenameConfirmBtn = (Button)layout.findViewById(R.id.web_welcome_gate_rename_confirm_btn);
				Button cancelBtn = (Button)layout.findViewById(R.id.web_welcome_gate_rename_cancel_btn);
				// 初始化点击事件
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mRenameDialog.dismiss();
					}
				});
				// 每次显示时清空输入框
				mRenameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Runs on every show, so an alias typed for an earlier row is never
						// prefilled.
						mRenameInput.setText("");
					}
				});
			}
			
			final CommonGateBean finalItemBean = dataSource;
			// 重新初始化点击事件
			mRenameConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks run in order: empty, length outside 1 to 50, special characters. Each
					// CheckUtil call returns true when its check fails, and the handler then stops
					// without sending a request.
					String alias = mRenameInput.getText().toString().trim();
					if (CheckUtil.isEmpty(WebWelcomeActivity.this, alias, "名称")) {
						return ;
					}
					
					if (CheckUtil.isNotInRange(WebWelcomeActivity.this, alias, 1, 50, "名称")) {
						return ;
					}
					
					if (CheckUtil.isSpecialChar(WebWelcomeActivity.this, alias, "名称")) {
						return ;
					}
					
					String commonGateItemID = finalItemBean.commonGateItemID;
					// 正式更名操作 最终运行在主线程中刷新列表
					doRenameGateway(commonGateItemID, alias, isShare, new Runnable() {
						
						@Override
						public void run() {
							ThreadUtil.postOnUI(new Runnable() {
								
								@Override
								public void run() {
									mRenameDialog.dismiss();
									MyDialog.quickShow(WebWelcomeActivity.this, R.string.web_welcome_rename_success_tip);
									List<CommonGateBean> beanList = mDataAdapter.getDataList();
									if (null == beanList) {
										return ;
									}
									// The row is looked up by the bean captured at long click,
									// since the adapter's list may have been refreshed before
									// the rename returned.
									int index = beanList.indexOf(finalItemBean);
									CommonGateBean bean = index < 0 ? null : beanList.get(index);
									if (null == bean) {
										return ;
									}
									// Only the local display name changes; no list refetch is made
									// after a rename.
									bean.deviceInfo = alias;
									mDataAdapter.notifyDataSetChanged();
								}
							});
							
						}
					});
				}
			});
			mRenameDialog.show();
		}
		
		return true;
	}

	/**
	 * implement of activity explicitly
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Walks the grant results: a denied permission with a rationale to show ends the method
		// silently; a denied permission without one shows the advice dialog; if none is denied the
		// Wi-Fi list opens. An empty result array skips the loop and also opens the Wi-Fi list.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
			case PERMISSION_REQUEST_CODE:{
				boolean isReject = false;
				for (int i = 0; i < grantResults.length; i++) {
					int grantRet = grantResults[i];
					String grantPerm = permissions[i];
					if (grantRet == PackageManager.PERMISSION_GRANTED) {
						continue;
					}
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, grantPerm)) {
						return ;
					} else {
						isReject = true;
						break;
					}
				}
				
				if (isReject) {
					MyDialog.Builder builder = new MyDialog.Builder(this);
					builder.setTitle(R.string.common_tip)
					.setMessage(R.string.web_welcome_advice)
					.setPositiveButton(R.string.common_confirm, null);

					builder.create().show();
					return ;
				}
				jumpToWifiListPage();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode != RESULT_OK) {
			return ;
		}
		switch (requestCode) {
			case WebTaskHelper.WEB_WIFI_DEVICE_UPDATED_REQUEST_CODE:{
				// The own list is refreshed only when its tab is checked.
				if (mMineCategoryBtn.isChecked()) {
					reflashList(true);
				}
				break;
			}
			case WebTaskHelper.WEB_GATE_REFLASH_FAILED_REQUEST_CODE:{
				// A returned true means the device was shared, so reflashList(false) refreshes the
				// shared tab; reflashList also points the adapter at that tab's list.
				if (data.hasExtra("device_is_share")) {
					boolean deviceIsShare = data.getBooleanExtra("device_is_share", false);
					// 刷新对应的tab menu
					reflashList(!deviceIsShare);
				}
				break;
			}
			case WebTaskHelper.WEB_USER_INFO_UPDATED_REQUEST_CODE:{
				// 替换上一级暂存的头像数据
				if (data.hasExtra("user_icon_content")) {
					// The returned avatar is URL-decoded, Base64-decoded into a bitmap and redrawn
					// as a circle; the intermediate bitmap is recycled and only the circular one
					// is kept and shown.
					String imageStr = data.getStringExtra("user_icon_content");
					if (!TextUtils.isEmpty(imageStr)) {
						mUserHeadImageStr = imageStr;
						//重新转换图像
						byte[] data_base64 = Base64.decode(Uri.decode(mUserHeadImageStr), Base64.DEFAULT);
						mUserHeadImage = BitmapFactory.decodeByteArray(data_base64, 0, data_base64.length);
						// 重绘圆角
						Bitmap bitmap = Utils.createCircularShadeBitmap(this, mUserHeadImage);
						mUserHeadImage.recycle();
						mUserHeadImage = null;
						
						mUserHeadImage = bitmap;
						// 加载头像图像
						mUserIconView.setImageBitmap(mUserHeadImage);
					}
				} else if (data.hasExtra("webIntentUserBean")) {
					// 替换上层暂存的用户信息
					CommonUserBean aBean = (CommonUserBean)data.getSerializableExtra("webIntentUserBean");
					if (null == aBean) {
						break;
					}
					
					mUserBean = aBean;
					mUserNameView.setText(mUserBean.userName);
				}
				break;
			}
		}
	}
	
	/**
	 * implement of RootActivity extends
	 */
	@Override
	public void handleReceiveMessage(final Intent intent){
		// Broadcasts from the background module; the UI work is posted to the main thread.
		super.handleReceiveMessage(intent);
		// 处理来自后台模块的广播消息处理部分
		// 新邮件到达
		if (intent.hasExtra("newMailArrived")
				&& intent.getBooleanExtra("newMailArrived", false)) {
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					mMsgListView.setImageResource(R.drawable.web_welcome_msg_avaliable_list_bg_drawable);
					// 同时刷新与消息类型对应的当前列表
					boolean arrivedType = intent.getBooleanExtra("newMailArrivedType", false);
					if (mIsMineTabChecked && !arrivedType) {
						reflashList(true);
					} else if (!mIsMineTabChecked && arrivedType) {
						reflashList(false);
					} 
				}
			});
			
			return ;
		}
		
		// 新分享到来
		if (intent.hasExtra("newShareArrived")
				&& intent.getBooleanExtra("newShareArrived", false)) {
			ThreadUtil.postOnUI(new Runnable() {
				@Override
				public void run() {
					// The first child of the receive group is taken to be its icon ImageView.
					ImageView leftImageView = (ImageView)mOtherReceiveBtn.getChildAt(0);
					leftImageView.setImageResource(R.drawable.web_welcome_other_receive_avaliable_drawable);
				}
			});
			
			return ;
		}
		
	}
	
	/**
	 * implement of Life Cycle
	 */
	@Override
	protected void onPause() {
		// Any time the page leaves the foreground the timer stops refreshing until onResume.
		mTimerPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// onResume keeps the timer paused while mark mode is still on after a delete-mode pause.
		mTimerPaused = mDataAdapter != null && mDataAdapter.isMarkMode();
		super.onResume();
		
		// 刷新新消息与新分享的提示图标
		ThreadUtil.postOnUI(new Runnable() {
			
			@Override
			public void run() {
				if (PushControl.isNewMailAvaliable()) {
					mMsgListView.setImageResource(R.drawable.web_welcome_msg_avaliable_list_bg_drawable);
				}
				
				if (PushControl.isNewShareAvaliable()) {
					ImageView leftImageView = (ImageView)mOtherReceiveBtn.getChildAt(0);
					leftImageView.setImageResource(R.drawable.web_welcome_other_receive_avaliable_drawable);
				}
			}
		});
		
	}
	
	/**
	 * implement custom method
	 */
	private void handleIntent() {
		// Both extras are optional; without the user bean mUserBean stays null and every refresh
		// method returns early.
		Intent intent = getIntent();
		if (intent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) intent.getSerializableExtra("webIntentUserBean");
		}
		// 获取用户图标信息
		if (intent.hasExtra(LOCAL_HEAD_IMAGE_ICON_STR)) {
			mUserHeadImageStr = intent.getStringExtra(LOCAL_HEAD_IMAGE_ICON_STR);
		}
	}
	
	
	/**
	 * The lists are created here, before any refresh can use them. Every clickable view is routed
	 * to this activity's onClick, and the list view also gets the item click and long click
	 * handlers.
	 */
	private void handleViews() {
		mMineDataSourceList = new ArrayList<>();
		mOtherDataSourceList = new ArrayList<>();
		
		mUserIconView = (ImageView)findViewById(R.id.user_icon_img);
		mUserIconView.setOnClickListener(WebWelcomeActivity.this);
		mUserNameView = (TextView)findViewById(R.id.username_info);
		mUserNameView.setOnClickListener(WebWelcomeActivity.this);
		mUserNameArrowView = (ImageView)findViewById(R.id.username_info_arrow);
		mUserNameArrowView.setOnClickListener(WebWelcomeActivity.this);
		mMsgListView = (ImageView)findViewById(R.id.user_message_list);
		mMsgListView.setOnClickListener(WebWelcomeActivity.this);
		
		mMineCategoryBtn = (RadioButton)findViewById(R.id.web_welcome_mine_category_btn);
		mMineCategoryBtn.setOnClickListener(this);
		mOtherCategoryBtn = (RadioButton)findViewById(R.id.web_welcome_other_category_btn);
		mOtherCategoryBtn.setOnClickListener(this);
		mDeviceListView = (ListView)findViewById(R.id.web_welcome_mine_device_list);
		mDeviceListView.setOnItemClickListener(this);
		mDeviceListView.setOnItemLongClickListener(this);
		
		// GroupBtn
		mMineGroup = (PercentLinearLayout)findViewById(R.id.web_welcome_mine_group);
		mMineReflashBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_mine_reflash_group);
		mMineReflashBtn.setOnClickListener(this);
		mMineWifiBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_mine_wifi_group);
		mMineWifiBtn.setOnClickListener(this);
		mMineGateBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_mine_gate_group);
		mMineGateBtn.setOnClickListener(this);
		mMineCleanBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_mine_delete_group);
		mMineCleanBtn.setOnClickListener(this);
		
		mOtherGroup = (PercentLinearLayout)findViewById(R.id.web_welcome_other_group);
		mOtherReflashBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_other_reflash_group);
		mOtherReflashBtn.setOnClickListener(this);
		mOtherReceiveBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_other_receive_group);
		mOtherReceiveBtn.setOnClickListener(this);
		// The receive image has no listener of its own; its taps reach onClick through the receive
		// group.
		mOtherReceiverImageView = (ImageView)findViewById(R.id.receive_image);
		mOtherCleanBtn = (PercentLinearLayout)findViewById(R.id.web_welcome_other_delete_group);
		mOtherCleanBtn.setOnClickListener(this);
		
		// Bottom Ctrl Zone
		mBottomCtrlZone = (PercentLinearLayout)findViewById(R.id.web_welcome_bottom_control_zone);
		mBottomCancelBtn = (Button)findViewById(R.id.web_welcome_bottom_cancel);
		mBottomCancelBtn.setOnClickListener(this);
		mBottomDeleteBtn = (Button)findViewById(R.id.web_welcome_bottom_delete);
		mBottomDeleteBtn.setOnClickListener(this);
		
		// 进入首页的提示
		MyToast.makeText(this, R.string.web_welcome_enter_tip, 2000).show();
		
	}

	// 获取网关列表后的回调
	private interface ObtainGateInfoDelegate {
		/**
		 * Called from getGateInfoList's onSuccess with the response's data array; each
		 * implementation posts its list rebuild to the main thread.
		 */
		void onGateInfoObtained(JSONArray gatesArray);
	}
	
	/**
	 * Without a user bean there is no token, so no request is made.
	 */
	private void reflashUserInfo() {
		if (null == mUserBean) {
			return ;
		}
		
		WebTask task = new WebTask() {
			// 和加载有关的对象
			MyLoading myLoading;
			// 网络请求
			WebHttpPostReq req;
			
			@Override
			public void run() throws Exception {
				// 加载等待框
				// 第三个参数为等待时间，即在指定时间内还没加载完成的话，就会自动释放掉加载等待框
				myLoading = MyLoading.show(WebWelcomeActivity.this, false, 
						30000);
				// POSTs the stored avatar update time as imgtime, with the token in the request
				// header.
				req = new WebHttpPostReq();
				req.setBodyParam("imgtime", mUserBean.headImageUpdateTime);
				req.setReqHeadParam("token", mUserBean.token);
				req.post(URL_USER_INFO, null, null);
			}
			
			@Override
			public void onSuccess() {
				// Response checks run in order: format, OK status, then the token and server
				// checks; the error message is shown only when both of those last checks pass, and
				// the loading dialog is hidden on every exit.
				JSONObject jsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
				if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebWelcomeActivity.this, jsonObj)) {
					myLoading.hide();
					return ;
				}

				if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebWelcomeActivity.this, jsonObj)) {
					// 只关注失败内容是否是token失效，否者就错过了不做处理
					if (WebHttpResponseParser.globalCheckResponseJsonToken(WebWelcomeActivity.this, jsonObj) &&
							WebHttpResponseParser.globalCheckResponseJsonServer(WebWelcomeActivity.this, jsonObj)) {
						jsonObj.optInt("err_code", -1);
						String errMsg = jsonObj.optString("err_msg");
						
						MyDialog.quickShow(WebWelcomeActivity.this, errMsg);
						
						myLoading.hide();
						return ;
					}
					
					myLoading.hide();
					
					return ;
				}
				
				myLoading.hide();
				
				if (!jsonObj.has("data")) {
					return ;
				}
				// The bean and view updates below are posted to the main thread because they touch
				// views.
				final JSONObject dataJsonObj = jsonObj.optJSONObject("data");
				
				ThreadUtil.postOnUI(new Runnable() {
					
					@Override
					public void run() {
						// 提取本地凭证内容
						PersistenceUserBean localBean = (PersistenceUserBean) Utils.restoreObject(
								WebWelcomeActivity.this, PersistenceUserBean.class.getName());
						if (null == localBean) {
							localBean = new PersistenceUserBean();
						}
						
						// Values of five characters or fewer count as absent. Example: with no
						// time key the default "0" has length 1, so the persisted time is kept,
						// yet mUserBean.headImageUpdateTime below is still set to "0".
						String iconUpdateTime = dataJsonObj.optString("time", "0");
						if (iconUpdateTime.length() > 5) {
							localBean.headImageUpdateTime = iconUpdateTime;
						}
						
						String iconStr = dataJsonObj.optString("img", "");
						// A new avatar replaces both the in-memory string and the persisted one;
						// otherwise the string from the launching intent is kept.
						if (iconStr.length() > 5) {
							mUserHeadImageStr = iconStr;
							localBean.headImageIconStr = mUserHeadImageStr;
						}
						
						String phone = dataJsonObj.optString("phone", "");
						if (!TextUtils.isEmpty(phone)) {
							localBean.phone = phone;
						}
						
						// A false result from storeObject means nothing was written, and a toast
						// reports it.
						boolean isSucess = Utils.storeObject(WebWelcomeActivity.this, PersistenceUserBean.class.getName(), 
								localBean);
						// 持久化失败时提示没有读写权限
						if (!isSucess) {
							MyToast.makeText(WebWelcomeActivity.this, R.string.common_error_no_io_authority, 2000).show();
						}
						
						mUserBean.userName = dataJsonObj.optString("username", "");
						mUserBean.phone = phone;
						mUserBean.isOpt = dataJsonObj.optBoolean("isopt", false);
						mUserBean.headImageUpdateTime = iconUpdateTime;
						
						// 刷新昵称
						mUserNameView.setText(mUserBean.userName);
						// 重新转换图像
						if (iconStr.length() <= 5 && 
								(mUserHeadImageStr == null || mUserHeadImageStr.length() <= 5)) {
							// The default drawable is used only when neither the new nor the
							// cached avatar string has more than five characters.
							mUserHeadImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_user_icon);
						} else {
							// The cached string is decoded here; it already holds the new avatar
							// if one was accepted above.
							byte[] data_base64 = Base64.decode(Uri.decode(mUserHeadImageStr), Base64.DEFAULT);
							mUserHeadImage = BitmapFactory.decodeByteArray(data_base64, 0, data_base64.length);
						}
						// 重绘圆角
						Bitmap bitmap = Utils.createCircularShadeBitmap(WebWelcomeActivity.this, mUserHeadImage);
						mUserHeadImage.recycle();
						mUserHeadImage = null;
						mUserHeadImage = bitmap;
						// 加载头像图像
						mUserIconView.setImageBitmap(mUserHeadImage);
					}
				});
				
			};
			
			@Override
			public void onFailure(Exception e) {
				myLoading.hide();
			}
		};
		
		// 执行网络任务
		WebTaskHelper.getInstance().execute(task);
	}
	
	// 刷新列表
	private void reflashList(boolean isMineTabChecked) {
		// Full refresh of one tab: the adapter is pointed at that tab's list, the list is emptied
		// at once, and it is rebuilt when the response arrives.
		if (null == mUserBean) {
			return ;
		}
		
		// The adapter is created lazily, here or in timerReflashList, and set on the list view
		// once.
		if (null == mDataAdapter) {
			mDataAdapter = new CommonGateAdapter(this);
			mDeviceListView.setAdapter(mDataAdapter);
		}
		
		if (isMineTabChecked) {
			// 主线程清空列表并对齐Adapter
			mDataAdapter.setDataList(mMineDataSourceList);
			// 清空当前列表
			mMineDataSourceList.clear();
			// 获取Gate网关信息 位于新线程中
			getGateInfoList(true, false, new ObtainGateInfoDelegate() {
				
				@Override
				public void onGateInfoObtained(final JSONArray gatesArray) {
					// 重组数据源 并显示到列表中
					ThreadUtil.postOnUI(new Runnable() {
						
						@Override
						public void run() {
							// 清空当前列表
							mMineDataSourceList.clear();
							
							// Clearing again before the rebuild means overlapping refreshes do not
							// append to each other; the last response to arrive fills the list.
							for (int i = 0; i < gatesArray.length(); i++) {
								JSONObject jsonObj = gatesArray.optJSONObject(i);
								if (jsonObj == null) {
									continue;
								}
								
								// JSON keys map to bean fields with "" defaults and status 0; note
								// that the key manufacturerid fills the field manufactureid.
								// Non-object entries are skipped.
								CommonGateBean item = new CommonGateBean();
								item.commonGateItemID = jsonObj.optString("did", "");
								item.addressStr = jsonObj.optString("address", "");
								item.deviceInfo = jsonObj.optString("name", "");
								item.deviceclassid = jsonObj.optString("deviceclassid", "");
								item.iconUrl = jsonObj.optString("iconUrl", "");
								item.manufactureid = jsonObj.optString("manufacturerid", "");
								item.longitude = jsonObj.optString("longitude", "");
								item.latitude = jsonObj.optString("latitude", "");
								item.setDeviceStatus(jsonObj.optInt("status", 0));
								// Add
								mMineDataSourceList.add(item);
							}
							mDataAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		} else {
			// 主线程清空列表并对齐Adapter
			mDataAdapter.setDataList(mOtherDataSourceList);
			// 清空当前列表
			mOtherDataSourceList.clear();
			// 获取Gate网关信息 位于新线程中
			getGateInfoList(true, true, new ObtainGateInfoDelegate() {
				
				@Override
				public void onGateInfoObtained(final JSONArray gatesArray) {
					// 重组数据源 并显示到列表中
					ThreadUtil.postOnUI(new Runnable() {
						
						@Override
						public void run() {
							// 清空当前列表
							mOtherDataSourceList.clear();
							
							for (int i = 0; i < gatesArray.length(); i++) {
								JSONObject jsonObj = gatesArray.optJSONObject(i);
								if (jsonObj == null) {
									continue;
								}
								
								CommonGateBean item = new CommonGateBean();
								item.commonGateItemID = jsonObj.optString("did", "");
								item.addressStr = jsonObj.optString("address", "");
								item.deviceInfo = jsonObj.optString("name", "");
								item.deviceclassid = jsonObj.optString("deviceclassid", "");
								item.iconUrl = jsonObj.optString("iconUrl", "");
								item.manufactureid = jsonObj.optString("manufacturerid", "");
								item.longitude = jsonObj.optString("longitude", "");
								item.latitude = jsonObj.optString("latitude", "");
								item.setDeviceStatus(jsonObj.optInt("status", 0));
								// Add
								mOtherDataSourceList.add(item);
							}
							// 刷新数据
							mDataAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}
		
	}
	
	// 定时器逻辑中执行的刷新列表，和普通刷新类似
	private void timerReflashList(boolean isMineTabChecked) {
		// Incremental refresh run by the timer: no loading dialog and no clearing. Example:
		// current rows [A, B] and a response [B, C] update B in place, keep A and append C, giving
		// [A, B, C]; rows missing from the response stay until a full refresh.
		if (null == mUserBean) {
			return ;
		}
		
		if (null == mDataAdapter) {
			mDataAdapter = new CommonGateAdapter(this);
			mDeviceListView.setAdapter(mDataAdapter);
		}
		
		if (isMineTabChecked) {
			// 对齐Adapter
			mDataAdapter.setDataList(mMineDataSourceList);
			// 获取Gate网关信息 位于新线程中
			getGateInfoList(false, false, new ObtainGateInfoDelegate() {
				
				@Override
				public void onGateInfoObtained(final JSONArray gatesArray) {
					// 重组数据源 并显示到列表中
					ThreadUtil.postOnUI(new Runnable() {
						
						@Override
						public void run() {
							// 刷新列表内容
							Map<String, CommonGateBean> dataMap = new HashMap<>();
							for (int i = 0; i < gatesArray.length(); i++) {
								JSONObject jsonObj = gatesArray.optJSONObject(i);
								if (jsonObj == null) {
									continue;
								}
								
								CommonGateBean item = new CommonGateBean();
								item.commonGateItemID = jsonObj.optString("did", "");
								item.addressStr = jsonObj.optString("address", "");
								item.deviceInfo = jsonObj.optString("name", "");
								item.deviceclassid = jsonObj.optString("deviceclassid", "");
								item.iconUrl = jsonObj.optString("iconUrl", "");
								item.manufactureid = jsonObj.optString("manufacturerid", "");
								item.longitude = jsonObj.optString("longitude", "");
								item.latitude = jsonObj.optString("latitude", "");
								item.setDeviceStatus(jsonObj.optInt("status", 0));
								// Add
								dataMap.put(item.commonGateItemID, item);
							}
							
							// 在当前列表中跳过不在新列表中的遍历，新列表中的项目将添加不在当前列表的项目。
							if (dataMap.size() == 0) {
								return ;
							}
							for (int i = 0; i < mMineDataSourceList.size(); i++) {
								CommonGateBean item = mMineDataSourceList.get(i);
								if (item == null) {
									continue;
								}
								
								CommonGateBean newItem = dataMap.get(item.commonGateItemID);
								if (newItem == null) {
									continue;
								}
								// Fields are copied onto the existing bean rather than swapping
								// the object, so the row keeps its position and references held
								// elsewhere, such as the bean captured for renaming, stay in the
								// list.
								item.extraMark = newItem.extraMark;
								item.addressStr = newItem.addressStr;
								item.deviceclassid = newItem.deviceclassid;
								item.manufactureid = newItem.manufactureid;
								item.longitude = newItem.longitude;
								item.latitude = newItem.latitude;
								item.commonGateItemID = newItem.commonGateItemID;
								item.iconUrl = newItem.iconUrl;
								item.deviceInfo = newItem.deviceInfo;
								item.deviceStatus = newItem.deviceStatus;
								item.isShare = newItem.isShare;
								
								// Removing matched ids leaves only new devices in the map for the
								// append below.
								dataMap.remove(newItem.commonGateItemID);
							}
							
							// HashMap values come in no defined order, so appended new rows need
							// not follow the server order.
							mMineDataSourceList.addAll(dataMap.values());
							mDataAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		} else {
			// 对齐Adapter
			mDataAdapter.setDataList(mOtherDataSourceList);
			// 获取Gate网关信息 位于新线程中
			getGateInfoList(false, true, new ObtainGateInfoDelegate() {
				
				@Override
				public void onGateInfoObtained(final JSONArray gatesArray) {
					// 重组数据源 并显示到列表中
					ThreadUtil.postOnUI(new Runnable() {
						
						@Override
						public void run() {
							// 刷新列表内容
							Map<String, CommonGateBean> dataMap = new HashMap<>();
							for (int i = 0; i < gatesArray.length(); i++) {
								JSONObject jsonObj = gatesArray.optJSONObject(i);
								if (jsonObj == null) {
									continue;
								}
								
								CommonGateBean item = new CommonGateBean();
								item.commonGateItemID = jsonObj.optString("did", "");
								item.addressStr = jsonObj.optString("address", "");
								item.deviceInfo = jsonObj.optString("name", "");
								item.deviceclassid = jsonObj.optString("deviceclassid", "");
								item.iconUrl = jsonObj.optString("iconUrl", "");
								item.manufactureid = jsonObj.optString("manufacturerid", "");
								item.longitude = jsonObj.optString("longitude", "");
								item.latitude = jsonObj.optString("latitude", "");
								item.setDeviceStatus(jsonObj.optInt("status", 0));
								// Add
								dataMap.put(item.commonGateItemID, item);
							}
							// 在当前列表中跳过不在新列表中的遍历，新列表中的项目将添加不在当前列表的项目。
							if (dataMap.size() == 0) {
								return ;
							}
							for (int i = 0; i < mOtherDataSourceList.size(); i++) {
								CommonGateBean item = mOtherDataSourceList.get(i);
								if (item == null) {
									continue;
								}
								
								CommonGateBean newItem = dataMap.get(item.commonGateItemID);
								if (newItem == null) {
									continue;
								}
								
								item.extraMark = newItem.extraMark;
								item.addressStr = newItem.addressStr;
								item.deviceclassid = newItem.deviceclassid;
								item.manufactureid = newItem.manufactureid;
								item.longitude = newItem.longitude;
								item.latitude = newItem.latitude;
								item.commonGateItemID = newItem.commonGateItemID;
								item.iconUrl = newItem.iconUrl;
								item.deviceInfo = newItem.deviceInfo;
								item.deviceStatus = newItem.deviceStatus;
								item.isShare = newItem.isShare;
								
								dataMap.remove(newItem.commonGateItemID);
							}
							
							mOtherDataSourceList.addAll(dataMap.values());
							mDataAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Started for a result so onActivityResult can refresh the own list after Wi-Fi setup.
	 */
	private void jumpToWifiListPage() {
		// 跳转到Wifi列表页面
		Intent wifiListIntent = new Intent(this, WebWifiListActivity.class);
		wifiListIntent.putExtra("webIntentUserBean", mUserBean);
		startActivityForResult(wifiListIntent, WebTaskHelper.WEB_WIFI_DEVICE_UPDATED_REQUEST_CODE);
	}
	
	// 以Get方式获取网关列表
	private void getGateInfoList(final boolean needMyLoading, final boolean isShare, 
			final ObtainGateInfoDelegate afterAction) {
		// GETs the device list with IsShare as "true" or "false". Timer refreshes pass
		// needMyLoading false, so no dialog appears every five seconds, and myLoading is touched
		// only when it was shown.
		WebTask task = new WebTask() {
			// 加载等待框
			MyLoading myLoading;
			// 网络请求
			WebHttpGetReq req;
			
			@Override
			public void run() throws Exception {
				// 加载等待框
				// 第三个参数为等待时间，即在指定时间内还没加载完成的话，就会自动释放掉加载等待框
				if (needMyLoading) {
					myLoading = MyLoading.show(WebWelcomeActivity.this, false, 
							30000);
				}
				req = new WebHttpGetReq();
				req.setReqParam("IsShare", String.valueOf(isShare));
				req.setReqHeadParam("token", mUserBean.token);
				req.get(URL_GATEWAY_LIST, null, null);
			}
			
			@Override
			public void onSuccess() {
				// autoForwardOnce runs on every exit path, failure included, except when data is
				// present but not an array.
				JSONObject jsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
				if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebWelcomeActivity.this, jsonObj)) {
					if (needMyLoading) {
						myLoading.hide();
					}
					autoForwardOnce();
					return ;
				}

				if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebWelcomeActivity.this, jsonObj)) {
					// 只关注失败内容是否是token失效，否者就错过了不做处理
					if (WebHttpResponseParser.globalCheckResponseJsonToken(WebWelcomeActivity.this, jsonObj) && 
							WebHttpResponseParser.globalCheckResponseJsonServer(WebWelcomeActivity.this, jsonObj)) {
						jsonObj.optInt("err_code", -1);
						String errMsg = jsonObj.optString("err_msg");
						
						MyDialog.quickShow(WebWelcomeActivity.this, errMsg);
						if (needMyLoading) {
							myLoading.hide();
						}
						autoForwardOnce();
						return ;
					}
					if (needMyLoading) {
						myLoading.hide();
					}
					autoForwardOnce();
					return ;
				}
				
				if (!jsonObj.has("data")) {
					if (needMyLoading) {
						myLoading.hide();
					}
					autoForwardOnce();
					return ;
				}
				JSONArray gatesArray = jsonObj.optJSONArray("data");
				if (gatesArray == null) {
					if (needMyLoading) {
						myLoading.hide();
					}
					return ;
				}
				// 网关列表获取完成后，通过接口回调进行数据重组
				if (needMyLoading) {
					myLoading.hide();
				}
				// The callback is invoked before autoForwardOnce, so the list rebuild is posted
				// before any forward.
				if (afterAction != null) {
					afterAction.onGateInfoObtained(gatesArray);
				}
				
				autoForwardOnce();
				
			};
			
			@Override
			public void onFailure(Exception e) {
				if (needMyLoading) {
					myLoading.hide();
				}
				autoForwardOnce();
			}
		};
		
		// 执行网络任务
		WebTaskHelper.getInstance().execute(task);
	}
	
	/**
	 * Toggles row marking and redraws; with no adapter yet nothing happens.
	 */
	private void prepareDeleteList(boolean isMarkEnable) {
		if (null == mDataAdapter) {
			
			return ;
		}
		
		// 开启或关闭Mark选项
		mDataAdapter.markModeEnable(isMarkEnable);
		
		// 触发列表更新
		mDataAdapter.notifyDataSetChanged();
	}
	
	// 根据推送带入的Extra自动跳转一次
	private void autoForwardOnce() {
		
		// Called after each list fetch, including timer ticks, so it removes its trigger extra
		// from the activity intent to open a page only once. The gid path is checked first and the
		// NB path runs only when no gid is present.
		Intent intent = getIntent();
		if (intent.hasExtra(AUTO_FORWARD_GID)) {
			// If the extra is not a long the default -1 is used, giving an id of "-1". Example: a
			// gid of 42 opens the gateway page with a bean whose id is "42".
			final long getGid = intent.getLongExtra(AUTO_FORWARD_GID, -1);
			final boolean isShare = intent.getBooleanExtra(PUSH_DEVICE_ISSHARE, false);
			final String gidStr = String.valueOf(getGid);
			//需要清空Extra缓存 避免重复跳转
			intent.removeExtra(AUTO_FORWARD_GID);
			ThreadUtil.postOnUI(new Runnable() {
				
				@Override
				public void run() {
					// 跳转到网关设备页面
					Intent autoSkipIntent = new Intent(WebWelcomeActivity.this, WebGateDeviceActivity.class);
					autoSkipIntent.putExtra("webIntentUserBean", mUserBean);
					
					// 重拼接网关Item Bean信息
					CommonGateBean item = new CommonGateBean();
					item.commonGateItemID = String.valueOf(gidStr);
					
					autoSkipIntent.putExtra("device_info_content", item);
					autoSkipIntent.putExtra("device_is_share", isShare);
					startActivity(autoSkipIntent);
				}
			});
			
		} else if (intent.hasExtra(NB_LATITUDE)) {
			// nbPlatform Constant
			final String nb_device_class = intent.getStringExtra(NB_DEVICE_CLASS);
			final String nb_type = intent.getStringExtra(NB_EVENT_TYPE);
			final String nb_address = intent.getStringExtra(NB_ADDRESS);
			final String nb_append_time = intent.getStringExtra(NB_APPEND_TIME);
			final String nb_latitude = intent.getStringExtra(NB_LATITUDE);
			final String nb_longitude = intent.getStringExtra(NB_LONGITUDE);
			final boolean nb_isshare = intent.getBooleanExtra(WebWelcomeActivity.PUSH_DEVICE_ISSHARE, false);
			final long nb_gid = intent.getLongExtra("push_gid", -200);
			intent.getLongExtra("push_cid", -200);
			//移除Extra缓存 避免重复跳转
			intent.removeExtra(NB_LATITUDE);
			ThreadUtil.postOnUI(new Runnable() {
				
				@Override
				public void run() {
					try {
						// 跳转到位置获取页面
						Intent getLocationIntent = new Intent(WebWelcomeActivity.this, WebDeviceLocationActivity.class);
						getLocationIntent.putExtra("webIntentUserBean", mUserBean);
						// 待传递网关信息实体包
						CommonGateBean item = new CommonGateBean();
						// The name field receives the device class as well, since the push
						// supplies no separate name.
						item.deviceInfo = nb_device_class;
						item.deviceclassid = nb_device_class;
						// Integer.valueOf throws on a null or non-numeric type, and the catch
						// below then logs the exception and opens no page. Types 0, 1, 2 and 255
						// each get a status label; any other value leaves deviceStatus unset.
						switch (Integer.valueOf(nb_type)) {
						case 0:
							item.deviceStatus = "正常";
							break;
						case 1:
							item.deviceStatus = "火警";
							break;
						case 2:
							item.deviceStatus = "故障";
							break;
						case 255:
							item.deviceStatus = "离线";
							break;
						default:
							break;
						}
						item.addressStr = nb_address;
						item.latitude = nb_latitude;
						item.longitude = nb_longitude;
						item.appendTime = nb_append_time;
						item.commonGateItemID = String.valueOf(nb_gid);
						getLocationIntent.putExtra("gateway_info_content", item);
						getLocationIntent.putExtra("device_is_share", 
								nb_isshare);
						getLocationIntent.putExtra("is_push", true);
						startActivity(getLocationIntent);
					} catch (Exception e) {
						Log.e("异常", e.toString());
					}
					
				}
			});
		}
	}
	
	// 删除网关逻辑 执行删除后刷新整体列表，而不是改变列表内部关联
	private void deleteGatewaysAndReflash(List<CommonGateBean> deleteList, boolean isShareList) {
		// Joins the ids with commas and no trailing separator. Example: ids 7, 9 and 12 give
		// "7,9,12".
		StringBuffer gatesArray = new StringBuffer();
		for (CommonGateBean dataBean : deleteList) {
			if (gatesArray.length() == 0) {
				gatesArray.append(dataBean.commonGateItemID);
			} else {
				gatesArray.append(",");
				gatesArray.append(dataBean.commonGateItemID);
			}
		}
		final boolean isShare = isShareList;
		final String gids = gatesArray.toString();
		gatesArray.setLength(0);
		
		WebTask task = new WebTask() {
			// 加载等待框
			MyLoading myLoading;
			// 网络请求
			WebHttpPostReq req;
			
			@Override
			public void run() throws Exception {
				// 加载等待框
				// 第三个参数为等待时间，即在指定时间内还没加载完成的话，就会自动释放掉加载等待框
				myLoading = MyLoading.show(WebWelcomeActivity.this, false, 
						30000);
				req = new WebHttpPostReq();
				req.setBodyParam("gids", gids);
				// The share flag is sent as the string "true" or "false" so the server knows which
				// list to delete from.
				req.setBodyParam("isshare", String.valueOf(isShare));
				req.setReqHeadParam("token", mUserBean.token);
				req.post(URL_DELETE_GATEWAY, null, null);
			}
			
			@Override
			public void onSuccess() {
				JSONObject jsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
				if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebWelcomeActivity.this, jsonObj)) {
					myLoading.hide();
					return ;
				}

				if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebWelcomeActivity.this, jsonObj)) {
					// 只关注失败内容是否是token失效，否者就错过了不做处理
					if (WebHttpResponseParser.globalCheckResponseJsonToken(WebWelcomeActivity.this, jsonObj) && 
							WebHttpResponseParser.globalCheckResponseJsonServer(WebWelcomeActivity.this, jsonObj)) {
						jsonObj.optInt("err_code", -1);
						String errMsg = jsonObj.optString("err_msg");
						
						MyDialog.quickShow(WebWelcomeActivity.this, errMsg);
						
						myLoading.hide();
						return ;
					}
					
					myLoading.hide();
					
					return ;
				}
				
				myLoading.hide();
				
				// On success delete mode ends with the same steps as the cancel button plus a full
				// refresh of the checked tab. On any failure path delete mode stays on and the
				// timer stays paused.
				ThreadUtil.postOnUI(new Runnable() {
					
					@Override
					public void run() {
						mTimerPaused = false;
						mBottomCtrlZone.setVisibility(View.GONE);
						mMineCategoryBtn.setEnabled(true);
						mOtherCategoryBtn.setEnabled(true);
						
						mDataAdapter.markModeEnable(false);
						// 刷新列表
						if (mMineCategoryBtn.isChecked()) {
							mMineGroup.setVisibility(View.VISIBLE);
							reflashList(true);
						} else if(mOtherCategoryBtn.isChecked()) {
							mOtherGroup.setVisibility(View.VISIBLE);
							reflashList(false);
						}
						
						MyDialog.quickShow(WebWelcomeActivity.this, R.string.web_welcome_delete_success_tip);
					}
				});
			};
			
			@Override
			public void onFailure(Exception e) {
				myLoading.hide();
			}
		};
		
		// 执行网络任务
		WebTaskHelper.getInstance().execute(task);
	}
	
	/**
	 * POSTs gid, alias and the share flag; afterAction runs only after an OK response, so on
	 * failure the rename dialog stays open.
	 */
	private void doRenameGateway(final String gid, final String alias, final boolean isShare, 
			final Runnable afterAction) {
		WebTask task = new WebTask() {
			// 加载等待框
			MyLoading myLoading;
			// 网络请求
			WebHttpPostReq req;
			
			@Override
			public void run() throws Exception {
				// 加载等待框
				// 第三个参数为等待时间，即在指定时间内还没加载完成的话，就会自动释放掉加载等待框
				myLoading = MyLoading.show(WebWelcomeActivity.this, false, 
						30000);
				req = new WebHttpPostReq();
				req.setBodyParam("gid", gid);
				req.setBodyParam("alias", alias);
				req.setBodyParam("isshare", String.valueOf(isShare));
				req.setReqHeadParam("token", mUserBean.token);
				req.post(URL_RENAME_GATEWAY, null, null);
			}
			
			@Override
			public void onSuccess() {
				JSONObject jsonObj = WebHttpResponseParser.parseResponse(req.responseContent);
				if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebWelcomeActivity.this, jsonObj)) {
					myLoading.hide();
					return ;
				}

				if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebWelcomeActivity.this, jsonObj)) {
					// 只关注失败内容是否是token失效，否者就错过了不做处理
					if (WebHttpResponseParser.globalCheckResponseJsonToken(WebWelcomeActivity.this, jsonObj) && 
							WebHttpResponseParser.globalCheckResponseJsonServer(WebWelcomeActivity.this, jsonObj)) {
						jsonObj.optInt("err_code", -1);
						String errMsg = jsonObj.optString("err_msg");
						
						MyDialog.quickShow(WebWelcomeActivity.this, errMsg);
						
						myLoading.hide();
						return ;
					}
					
					myLoading.hide();
					
					return ;
				}
				
				myLoading.hide();
				
				if (afterAction != null) {
					// Runs on the thread that calls onSuccess; the rename caller posts its UI work
					// to the main thread itself.
					afterAction.run();
				}
			};
			
			@Override
			public void onFailure(Exception e) {
				myLoading.hide();
			}
		};
		
		// 执行网络任务
		WebTaskHelper.getInstance().execute(task);
	}
	
}
