/*
 * Shows the cloud-service user settings screen. It fills the avatar, name and masked phone from
 * the user bean and icon string in the launching intent, and sends each tapped row to its own
 * screen. The icon, name and phone screens are started for result with request code 100.
 * onActivityResult applies whichever icon string or user bean comes back, then forwards that same
 * data as this activity's result. The update row asks the DMUpdater singleton to compare the
 * installed version name; an available update can be downloaded, and its progress is drawn in a
 * dialog built on first use whose views are shared by onDownloadPercentChanged and
 * handleReceiveMessage.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.appupdate.DMUpdater;
import com.cyvolia.xnpa.services.appupdate.DMUpdaterConfig;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.PermissionUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

/**
 * 云服务-用户设置页面
 */
public class WebUserSettingActivity extends RootActivity implements View.OnClickListener,
        DMUpdater.DMUpdateDelegate, DMUpdaterConfig.DMDownloadPercentDelegate {

    /**
     * Intent extra key for the avatar string, decoded with Uri.decode and then Base64 into image
     * bytes; it is read at start, sent to the icon screen, and read again from that screen's
     * result.
     */
    public static final String USER_ICON_CONTENT = "user_icon_content";

    /** 取消按钮 */
    private Button mCancelBtn;
    /** 用户头像区域 */
    private PercentRelativeLayout mIconZone;
    /** 用户头像 */
    private ImageView mIconView;
    /** 用户姓名区域 */
    private PercentRelativeLayout mNameZone;
    /** 用户姓名 */
    private TextView mNameView;
    /** 手机号码区域 */
    private PercentRelativeLayout mPhoneZone;
    /** 手机号码 */
    private TextView mPhoneView;
    /** 修改密码区域 */
    private PercentRelativeLayout mPasswordZone;
    /** 分享记录区域 */
    private PercentRelativeLayout mShareZone;
    /** 帮助区域 */
    private PercentRelativeLayout mHelpZone;
    /** 附近设备区域 */
    private PercentRelativeLayout mArroundZone;
    /** 检查升级区域 */
    private PercentRelativeLayout mCheckUpdateZone;
    /** 退出登录区域 */
    private PercentRelativeLayout mLogoutZone;

    /** 隐私政策 */
    private TextView mPrivateTextView;
    /** 用户协议 */
    private TextView mUserProtectTextView;

    /** 用户头像数据 */
    private String mUserImageIconStr;
    /** 用户信息载体 */
    private CommonUserBean mUserBean;
    /** 用户头像 */
    private Bitmap mUserImageBitmap;

    /** 更新进度提示View */
    private TextView mPercentTipView;
    /** 更新进度背景View */
    private View mPercentBGBar;
    /** 更新进度View */
    private View mPercentBar;
    /** 更新进度Loading框 */
    private MyDialog mUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_user_setting_activity_layout);
        setStatusBarColorID(R.color.web_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        {
            // handle received data from external intent.
            Intent intent = getIntent();
            // Without this extra mUserBean stays null, and onCreate returns below before filling
            // any user views.
            if (intent.hasExtra("webIntentUserBean")) {
                mUserBean = (CommonUserBean) intent.
                        getSerializableExtra("webIntentUserBean");
            }
        }

        {
            // init title bar.
            RelativeLayout titleZone = (RelativeLayout) findViewById(R.id.title_bar);
            titleZone.setBackgroundColor(getResources().getColor(R.color.web_model_theme_color));
            TextView titleView
                = (TextView) titleZone.findViewById(R.id.default_title_bar_title);
            titleView.setText(R.string.web_user_setting_activity_title);
            titleView.setTextColor(
                    getResources().getColor(R.color.web_model_title_bar_title_color));

            mCancelBtn
                    = (Button) titleZone.findViewById(R.id.default_title_bar_cancel);
            mCancelBtn.setOnClickListener(this);
        }

        mIconZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_icon_zone);
        mIconZone.setOnClickListener(this);
        mIconView = (ImageView) findViewById(R.id.web_user_setting_icon_img);

        mNameZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_name_zone);
        mNameZone.setOnClickListener(this);
        mNameView = (TextView) findViewById(R.id.web_user_setting_name_info);

        mPhoneZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_phone_zone);
        mPhoneZone.setOnClickListener(this);
        mPhoneView = (TextView) findViewById(R.id.web_user_setting_phone_info);

        mPasswordZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_password_zone);
        mPasswordZone.setOnClickListener(this);

        mShareZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_share_zone);
        mShareZone.setOnClickListener(this);

        mHelpZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_help_zone);
        mHelpZone.setOnClickListener(this);

        mArroundZone = (PercentRelativeLayout) findViewById(
                R.id.web_user_setting_arroud_device_zone);
        mArroundZone.setOnClickListener(this);

        mCheckUpdateZone = (PercentRelativeLayout) findViewById(
                R.id.web_user_setting_check_update_zone);
        mCheckUpdateZone.setOnClickListener(this);

        mLogoutZone = (PercentRelativeLayout) findViewById(R.id.web_user_setting_logout_zone);
        mLogoutZone.setOnClickListener(this);

        mPrivateTextView = (TextView) findViewById(R.id.private_text);
        mPrivateTextView.setOnClickListener(this);

        mUserProtectTextView = (TextView) findViewById(R.id.user_protect);
        mUserProtectTextView.setOnClickListener(this);


        {
            // Every click listener is attached before this point, so the title-bar cancel and the
            // other rows still respond when no user bean arrived; only the avatar, name and phone
            // filling needs the bean.
            if (mUserBean == null) {
                return;
            }

            {
                Intent intent = getIntent();
                // A non-empty extra is Uri-decoded, Base64-decoded to bytes and decoded as a
                // bitmap; a missing or empty extra falls back to the default_user_icon drawable.
                if (intent.hasExtra(USER_ICON_CONTENT)) {
                    mUserImageIconStr = intent.getStringExtra(USER_ICON_CONTENT);
                    if (!TextUtils.isEmpty(mUserImageIconStr)) {
                        byte[] decodeBuff
                                = Base64.decode(Uri.decode(mUserImageIconStr), Base64.DEFAULT);
                        mUserImageBitmap = BitmapFactory.decodeByteArray(decodeBuff, 0,
                                decodeBuff.length);
                    } else {
                        mUserImageBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.default_user_icon);
                    }
                } else {
                    mUserImageBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_user_icon);
                }
            }

            {
                // The decoded source is recycled once the circular version exists, so
                // mUserImageBitmap afterwards refers only to the bitmap shown in mIconView, which
                // onDestroy releases.
                Bitmap newBitmap
                        = Utils.createCircularShadeBitmap(this, mUserImageBitmap);
                mUserImageBitmap.recycle();
                mUserImageBitmap = null;
                mUserImageBitmap = newBitmap;
                mIconView.setImageBitmap(mUserImageBitmap);
            }

            {
                mNameView.setText(mUserBean.userName);
            }

            {
                // Keeps characters 0-2 and 7-10 and masks the middle: 12345678901 becomes
                // 123****8901. Characters after index 10 are dropped, and a number shorter than 11
                // characters shows nothing.
                if (mUserBean.phone.length() >= 11) {
                    String first = mUserBean.phone.substring(0, 3);
                    String last = mUserBean.phone.substring(7, 11);
                    mPhoneView.setText(first + "****" + last);
                } else {
                    mPhoneView.setText("");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The icon, name and phone screens share request code 100 so onActivityResult can refresh
        // this page; the password, share, help and policy screens are started without expecting a
        // result.
        switch (v.getId()) {
            case R.id.default_title_bar_cancel:
                finish();
                break;
            case R.id.web_user_setting_icon_zone:
                intent = new Intent(this, WebUserSettingIconActivity.class);
                intent.putExtra("webIntentUserBean", mUserBean);
                // Sends the encoded string as received at start or as last returned by the icon
                // screen; it is null when none was provided.
                intent.putExtra(USER_ICON_CONTENT,
                        mUserImageIconStr);
                startActivityForResult(intent, 100);
                break;
            case R.id.web_user_setting_name_zone:
                intent = new Intent(this, WebUserSettingNameActivity.class);
                intent.putExtra("webIntentUserBean", mUserBean);
                startActivityForResult(intent, 100);
                break;
            case R.id.web_user_setting_phone_zone:
                intent = new Intent(this, WebUserSettingPhoneActivity.class);
                intent.putExtra("webIntentUserBean", mUserBean);
                startActivityForResult(intent, 100);
                break;
            case R.id.web_user_setting_password_zone:
                intent = new Intent(this, WebUserSettingPasswordActivity.class);
                intent.putExtra("webIntentUserBean", mUserBean);
                startActivity(intent);
                break;
            case R.id.web_user_setting_share_zone:
                intent = new Intent(this, WebShareRecordActivity.class);
                intent.putExtra("webIntentUserBean", mUserBean);
                startActivity(intent);
                break;
            case R.id.web_user_setting_help_zone:
                intent = new Intent(this, WebUserSettingHelpActivity.class);
                // One help activity serves help, the privacy policy and the service agreement,
                // told apart only by this NavTitleText title.
                intent.putExtra("NavTitleText", "帮助");
                startActivity(intent);
                break;
            case R.id.web_user_setting_arroud_device_zone:
                // The nearby-device screen opens here only when PermissionUtil reports location
                // access; onRequestPermissionsResult with request code 1 opens the same screen
                // once the permission is granted.
                if (PermissionUtil.isLocationGroupAvable(this)) {
                    intent = new Intent(this, WebAroundDeviceActivity.class);
                    intent.putExtra("webIntentUserBean", mUserBean);
                    startActivity(intent);
                }
                break;
            case R.id.web_user_setting_check_update_zone:
                try {
                    // Reads this app's own version name and passes it to DMUpdater with this
                    // activity as delegate, which implements onUpdateAvaliable and
                    // onNothingHappend. A NameNotFoundException only prints a stack trace, so no
                    // dialog appears.
                    PackageInfo packageInfo = getPackageManager().
                            getPackageInfo(getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    DMUpdater.getInstance().checkUpdate(this, versionName, this);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.web_user_setting_logout_zone:
                {
                    // The stored user file, named by the Base64 of PersistenceUserBean's class
                    // name, is deleted before the dialog is built, independent of the dialog.
                    Utils.deleteAppFile(this, Base64.encodeToString(
                            PersistenceUserBean.class.getName().getBytes(), Base64.DEFAULT));
                    final MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setTitle(R.string.common_tip).
                            setMessage(R.string.web_user_setting_logout_result_tip).
                            setPositiveButton(R.string.common_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            clearActivitiesUtil(MainSelectActivity.class);
                                        }
                                    });
                    MyDialog dialog = builder.create();
                    // Back and outside touches cannot dismiss the dialog, so its confirm button,
                    // which calls clearActivitiesUtil with MainSelectActivity, is the only way
                    // out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
            case R.id.private_text: {
                Intent intent2 = new Intent(this, WebUserSettingHelpActivity.class);
                intent2.putExtra("NavTitleText", "隐私政策");
                startActivity(intent2);
                break;
            }
            case R.id.user_protect: {
                Intent intent2 = new Intent(this, WebUserSettingHelpActivity.class);
                intent2.putExtra("NavTitleText", "服务协议");
                startActivity(intent2);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // When localApkAvaliable is true the progress is drawn as complete. The null check drops
        // messages that arrive before doDownloadUpdate has built the progress dialog and its
        // views.
        if (intent.hasExtra("localApkAvaliable")) {
            boolean available
                    = intent.getBooleanExtra("localApkAvaliable", false);
            if (available) {
                if ((mPercentTipView == null) || (mPercentBGBar == null) || (mPercentBar == null)) {
                    return;
                }

                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mPercentTipView.setText(
                                getString(R.string.app_update_downloading_tip).concat(":100%"));

                        // Giving the bar the background's current width draws it full, matching
                        // the 100% text.
                        int percentTotalWidth = mPercentBGBar.getWidth();
                        ViewGroup.LayoutParams params = mPercentBar.getLayoutParams();
                        params.width = percentTotalWidth;
                        mPercentBar.setLayoutParams(params);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and those are expected to carry a data Intent.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // One request code serves three screens, so the extras decide the case: an icon
                // string is tried first, and the user bean only when no icon extra exists. An
                // empty icon string leaves the current avatar unchanged.
                if (data.hasExtra(USER_ICON_CONTENT)) {
                    String iconStr = data.getStringExtra(USER_ICON_CONTENT);
                    if (!TextUtils.isEmpty(iconStr)) {
                        mUserImageIconStr = iconStr;
                        byte[] decodeBuff
                                = Base64.decode(Uri.decode(mUserImageIconStr), Base64.DEFAULT);
                        mUserImageBitmap = BitmapFactory.decodeByteArray(decodeBuff, 0,
                                decodeBuff.length);
                        {
                            // Same circular conversion as in onCreate, recycling the freshly
                            // decoded source.
                            Bitmap newBitmap = Utils.createCircularShadeBitmap(this,
                                    mUserImageBitmap);
                            mUserImageBitmap.recycle();
                            mUserImageBitmap = null;
                            mUserImageBitmap = newBitmap;
                            mIconView.setImageBitmap(mUserImageBitmap);
                            // Forwards the returned Intent unchanged as this activity's result, so
                            // the caller also receives the new icon or bean.
                            setResult(RESULT_OK, data);
                        }
                    }
                } else if (data.hasExtra("webIntentUserBean")) {
                    CommonUserBean bean
                            = (CommonUserBean) data.getSerializableExtra(
                                    "webIntentUserBean");
                    if (bean != null) {
                        mUserBean = bean;
                        mNameView.setText(mUserBean.userName);
                        // Here the phone is set in full, not in the masked form used in onCreate.
                        mPhoneView.setText(mUserBean.phone);
                        setResult(RESULT_OK, data);
                    }
                }
                break;
        }
    }

    /**
     * 发现新版本
     */
    @Override
    public void onUpdateAvaliable(final String apkDownloadUrl) {
        // Confirm starts doDownloadUpdate with the URL passed to this callback; the cancel button
        // has no listener attached.
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(R.string.common_tip).
                setMessage(R.string.web_user_setting_update_avaliable_tip).
                setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDownloadUpdate(apkDownloadUrl);
                    }
                }).setNegativeButton(R.string.common_cancel, null);
        MyDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 暂无更新
     */
    @Override
    public void onNothingHappend() {
        MyDialog.quickShow(this, R.string.web_user_setting_update_nothing_tip);
    }

    @Override
    public void onStartInstallCallback() {
        // Closes the progress dialog once installation starts; mUpdateDialog is assigned only in
        // doDownloadUpdate.
        if (mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
    }

    @Override
    public void onDownloadPercentChanged(final int currentSize, final int totalSize) {
        // The progress views exist only after doDownloadUpdate has inflated them; until then
        // progress updates are dropped.
        if ((mPercentTipView == null) || (mPercentBGBar == null) || (mPercentBar == null)) {
            return;
        }

        // The 1.0f factor forces float division, since int division would stay 0 until completion.
        // For example, 300 of 1200 gives 0.25, shown as 25%, and an 800-pixel background gives a
        // 200-pixel bar.
        final float percent = 1.0f * currentSize / totalSize;
        ThreadUtil.postOnUI(new Runnable() {
            @Override
            public void run() {
                String percentStr = (int) (percent * 100) + "%";
                mPercentTipView.setText(getString(
                        R.string.app_update_downloading_tip).concat(":").
                        concat(percentStr));
                int mPercentTotalWidth = mPercentBGBar.getWidth();
                int mPercentWidth = (int) (percent * mPercentTotalWidth);
                ViewGroup.LayoutParams params = mPercentBar.getLayoutParams();
                params.width = mPercentWidth;
                mPercentBar.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The ImageView is cleared first so it never draws a recycled bitmap, and the isRecycled
        // check prevents recycling twice.
        if ((mUserImageBitmap != null) && !mUserImageBitmap.isRecycled()) {
            mIconView.setImageBitmap(null);
            mUserImageBitmap.recycle();
            mUserImageBitmap = null;
        }
        super.onDestroy();
    }

    private void doDownloadUpdate(String fileUri) {
        // The listener is registered with TaskControl before the dialog is shown and the download
        // begins.
        TaskControl.registerDMListener(this);

        // The dialog and its three progress views are built once and reused for later downloads;
        // these fields are what the percent callbacks test for null.
        if (mUpdateDialog == null) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.app_update_downloading_title);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.app_update_percent_dialog_layout, null);
            builder.setContentView(contentView);

            mPercentTipView = (TextView) contentView.findViewById(R.id.app_update_percent_tip_view);
            mPercentBGBar = contentView.findViewById(R.id.app_update_percent_bg_view);
            mPercentBar = contentView.findViewById(R.id.app_update_percent_forward_view);

            mUpdateDialog = builder.create();
            // Users cannot dismiss it; in this class only onStartInstallCallback dismisses it.
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
        mUpdateDialog.show();

        // A new config is built for each download, with this activity as the progress delegate so
        // onDownloadPercentChanged drives the bar.
        DMUpdaterConfig config = new DMUpdaterConfig(getApplicationContext());
        config.title = getString(R.string.app_update_downloading_title);
        config.description = getString(R.string.app_update_downloading_tip);
        config.fileUri = fileUri;
        config.checkPercentTimeInterval = 200;
        config.downloadPercentDelegate = this;
        DMUpdater.getInstance().download(config);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, WebAroundDeviceActivity.class);
                    intent.putExtra("webIntentUserBean", mUserBean);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "抱歉App尚未取得位置权限,请到权限管理中开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
