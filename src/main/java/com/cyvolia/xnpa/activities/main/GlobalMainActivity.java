/*
 * Runs the launch screen: on first run it shows a non-cancelable privacy consent dialog, and once
 * consent is stored it initializes push and checks for an app update. The update check reports
 * back through the DMUpdater delegate callbacks: an available update prompts the user, confirming
 * opens a progress dialog and starts a download whose percent callbacks and completion message
 * resize a bar inside that dialog, and declining moves on to MainSelectActivity after a delay. The
 * progress views are shared fields set only when the download dialog is first built, so each
 * progress handler checks them for null before use.
 */
package com.cyvolia.xnpa.activities.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.SdkInit;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingHelpActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.services.appupdate.DMUpdater;
import com.cyvolia.xnpa.services.appupdate.DMUpdaterConfig;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.util.SPUtil;
import com.cyvolia.xnpa.view.AppPrivacyAlertView;

/**
 * app主页面, 第一次开启會顯示隐私政策
 */
public class GlobalMainActivity extends RootActivity implements DMUpdater.DMUpdateDelegate, DMUpdaterConfig.DMDownloadPercentDelegate {

    private MyDialog myDialog;
    private TextView versionTextView;//版本名称

    public GlobalMainActivity() {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task already has activities below this one and the intent is a plain launcher
        // MAIN intent, this instance finishes at once, so tapping the launcher icon returns to the
        // running task instead of stacking a second main screen.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        markSelfStartActivity(null);
        setContentView(R.layout.global_main_activity_layout);

        versionTextView = findViewById(R.id.main_title);

        //检查版本更新
        boolean is_first = SPUtil.getBoolean("is.first", true);
        // The flag defaults to true when nothing is stored, so a fresh install always gets the
        // privacy dialog; it is only written false after the user agrees, so declining shows the
        // dialog again on the next launch.
        if (is_first) {
            privacyCompliance();
        } else {
            checkUpdate();
        }
    }

    private void checkUpdate() {
        // Push setup runs before the version lookup and is reached only after consent, either on a
        // later launch or from the agree button.
        TaskControl.initPushModule(this, true);
        //版本更新
        try {
            String versionName = getPackageManager().getPackageInfo( getPackageName(), 0).versionName;
            //显示当前版本名称
            versionTextView.setText(versionName);
            // This activity is passed as the delegate, so the result comes back through
            // onUpdateAvaliable or onNothingHappend.
            DMUpdater.getInstance().checkUpdate(this, versionName, this);
        } catch (PackageManager.NameNotFoundException e) {
            // Only thrown if the app's own package can't be found; the version text stays unset
            // and no update check is started.
            e.printStackTrace();
        }
    }

    /**
     * 隐私协议弹出框
     */
    private void privacyCompliance() {
        SpannableStringBuilder text = new SpannableStringBuilder("本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确，更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。可阅读服务协议和隐私政策。");
        ClickableSpan yhxy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(GlobalMainActivity.this, WebUserSettingHelpActivity.class);
                intent.putExtra("NavTitleText", "服务协议");
                startActivity(intent);
            }
        };
        ClickableSpan yszc = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(GlobalMainActivity.this, WebUserSettingHelpActivity.class);
                intent.putExtra("NavTitleText", "隐私政策");
                startActivity(intent);
            }
        };
        // The offsets are hard-coded character positions in the message text, so any change to
        // that text must move them too; the ranges are exclusive at both ends, so typing next to a
        // link does not extend it.
        text.setSpan(yszc, 71, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(yhxy, 66, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AppPrivacyAlertView privacyAlertView = new AppPrivacyAlertView(this);
        // Not cancelable, so back or an outside touch can't skip the choice; one of the two
        // buttons must be pressed.
        privacyAlertView.setCancelable(false);
        TextView tv_message = privacyAlertView.getTv_message();
        // Without LinkMovementMethod the TextView would draw the spans but ignore taps on them.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());//设置movement
        tv_message.setText(text);
        privacyAlertView.setBtn_cancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyAlertView.dismiss();
                // Ends the whole process, not just this activity, so nothing runs without consent.
                System.exit(0);
            }
        }, "不同意并退出APP");
        privacyAlertView.setBtn_ok(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized and the flag stored before the update check, so a later
                // launch goes straight to checkUpdate in onCreate.
                SdkInit.init(GlobalMainActivity.this);//初始化集成SDK
                SPUtil.putBoolean("is.first", false);
                privacyAlertView.dismiss();
                checkUpdate();
            }
        }, "同意");
        privacyAlertView.show();

    }

    /**
     * Built once by doDownloadUpdate; until then all four fields are null, which is why the
     * progress handlers test the views before touching them.
     */
    private MyDialog mUpdateDialog;
    private TextView mPercentTipView;
    private View mPercentBGBar;
    private View mPercentBar;

    @Override
    public void handleReceiveMessage(Intent intent) {
        super.handleReceiveMessage(intent);
        // A true localApkAvaliable extra means the file is complete, so the bar is set to the full
        // background width and the label to 100% instead of waiting for a final percent callback.
        if (intent.hasExtra("localApkAvaliable") && intent.getBooleanExtra("localApkAvaliable", false)) {
            if (mPercentTipView != null && mPercentBGBar != null && mPercentBar != null) {
                // Views are changed only on the UI thread, since this message may arrive from
                // another thread.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mPercentTipView.setText(getString(R.string.app_update_downloading_tip).concat(":100%"));
                        int width = mPercentBGBar.getWidth();
                        ViewGroup.LayoutParams layoutParams = mPercentBar.getLayoutParams();
                        layoutParams.width = width;
                        mPercentBar.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    @Override
    public void onUpdateAvaliable(final String apkDownloadUrl) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(R.string.common_tip).
                setMessage(R.string.web_user_setting_update_avaliable_tip)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDownloadUpdate(apkDownloadUrl);
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel shares the no-update path, so the user still moves on to the next
                        // screen.
                        onNothingHappend();
                    }
                });
        MyDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onNothingHappend() {
        //继续进入下一页面
        ThreadUtil.postDelayOnUI(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(GlobalMainActivity.this,MainSelectActivity.class);
                startActivity(intent);
            }
        }, 2000);
    }

    @Override
    public void onStartInstallCallback() {
        finish();
        // Exits the process once the installer is launched, so the old version is not left running
        // during the install.
        System.exit(0);
    }

    @Override
    public void onDownloadPercentChanged(final int downloaded, final int total) {
        if (mPercentTipView != null && mPercentBGBar != null && mPercentBar != null) {
            // Float division gives the fraction done; for example 512 of 2048 gives 0.25, shown as
            // 25%, and a 400-pixel background bar gives a 100-pixel front bar.
            final float percent = downloaded * 1.f / total;
            ThreadUtil.postOnUI(new Runnable() {
                @Override
                public void run() {
                    String percentText = String.valueOf((int) (percent * 100)).concat("%");
                    mPercentTipView.setText(getString(R.string.app_update_downloading_tip).concat(":").concat(percentText));

                    // The front bar's width is taken from the background bar's measured width, so
                    // the bar is filled in proportion to whatever width the layout gives it.
                    int width = mPercentBGBar.getWidth();
                    int targetWidth = (int) (percent * width);
                    ViewGroup.LayoutParams layoutParams = mPercentBar.getLayoutParams();
                    layoutParams.width = targetWidth;
                    mPercentBar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    private void doDownloadUpdate(String fileUri) {
        TaskControl.registerDMListener(this);
        // The dialog and its views are created only on the first download and reused afterwards,
        // so a repeated call just shows it again.
        if (mUpdateDialog == null) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.app_update_downloading_title);
            View view = LayoutInflater.from(this).inflate(R.layout.app_update_percent_dialog_layout, null);
            builder.setContentView(view);
            mPercentTipView = view.findViewById(R.id.app_update_percent_tip_view);
            mPercentBGBar = view.findViewById(R.id.app_update_percent_bg_view);
            mPercentBar = view.findViewById(R.id.app_update_percent_forward_view);
            mUpdateDialog = builder.create();
            // Blocking cancel and outside touches keeps the progress dialog on screen for the
            // whole download.
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
        mUpdateDialog.show();

        DMUpdaterConfig config = new DMUpdaterConfig(getApplicationContext());
        config.title = getString(R.string.app_update_downloading_title);
        config.description = getString(R.string.app_update_downloading_tip);
        config.fileUri = fileUri;
        // Sets how often the downloader reports progress to onDownloadPercentChanged, which this
        // activity receives as downloadPercentDelegate.
        config.checkPercentTimeInterval = 200;
        config.downloadPercentDelegate = this;
        DMUpdater.getInstance().download(config);
    }
}
