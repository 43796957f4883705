/*
 * Turns callback broadcasts into UI actions for every activity built on it. Status messages go to
 * a debug dialog hook, a token error unwinds to MainSelectActivity, and push notifications unwind
 * the back stack to a device or welcome screen. Each jump passes a delegate to
 * clearActivitiesUtil. When unwinding stops on the wanted screen, that screen is reused; when it
 * stops on MainSelectActivity, the saved user is restored from storage and WebWelcomeActivity is
 * started for a result, with the push data as extras. showInfoDialog keeps one dialog per activity
 * and appends later messages to it.
 */
package com.cyvolia.xnpa.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.web.WebDeviceLocationActivity;
import com.cyvolia.xnpa.activities.web.WebGateDeviceActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.supports.Utils;

public abstract class RootActivity extends BaseActivity {

    /**
     * <br>功能简述: 接收BroadCastReceiver返回的结果，即：接收子线程传送到UI线程的消息
     */
    @Override
    public void handleReceiveMessage(Intent intent) {
        // Extras are tested in a fixed order and only the first match acts, so an intent carrying
        // both sendSuccess and networkError shows only the send result. Status branches go to
        // showInfoDialogForDebug, which does nothing here unless a subclass overrides it.
        if (intent.hasExtra("emptyParams") && intent.getBooleanExtra("emptyParams", false)) {
            showInfoDialogForDebug(getResources().getString(R.string.common_error_empty_params));
        } else if (intent.hasExtra("emptyParam") && intent.getIntExtra("emptyParam", -1) != -1) {
            // The index arrives zero-based and is shown one-based, e.g. 2 is shown as 3.
            int index = intent.getIntExtra("emptyParam", -1);
            showInfoDialogForDebug(getResources().getString(R.string.common_error_empty_param).concat(String.valueOf(index+1)));
        } else if (intent.hasExtra("sendSuccess") && intent.getStringExtra("sendSuccess") != null) {
            String param = intent.getStringExtra("sendSuccess");
            String info = getResources().getString(R.string.common_client_success_send);
            showInfoDialogForDebug(info + ":" + (param==null?"<null>":param));
        } else if (intent.hasExtra("sendFailure") && intent.getStringExtra("sendFailure") != null) {
            String param = intent.getStringExtra("sendFailure");
            String info = getResources().getString(R.string.common_error_send_failure);
            showInfoDialogForDebug(info + "\n" + (param==null?"<null>":param));
        } else if (intent.hasExtra("receiveEmpty") && intent.getBooleanExtra("receiveEmpty", false)) {
            String info = getResources().getString(R.string.common_error_receive_empty);
            showInfoDialogForDebug(info);
        }else if (intent.hasExtra("parseFailure") && intent.getStringExtra("parseFailure") != null) {
            String param = intent.getStringExtra("parseFailure");
            String info = getResources().getString(R.string.common_error_parse_response);
            showInfoDialogForDebug(info + "\n" + (param==null?"<null>":param));
        } else if (intent.hasExtra("hardwareResponse") && intent.getStringExtra("hardwareResponse") != null) {
            String param = intent.getStringExtra("hardwareResponse");
            String info = getResources().getString(R.string.common_hardware_success_send);
            showInfoDialogForDebug(info + ":" + (param==null?"<null>":param));
        } else if (intent.hasExtra("webAPItokenWrong") && intent.getBooleanExtra("webAPItokenWrong",false)){
            clearActivitiesUtil(MainSelectActivity.class);       //用户token失效后，跳转到MainSelectActivity页
        } else if (intent.hasExtra("jumpToWebWelcome") && intent.getBooleanExtra("jumpToWebWelcome",false)){
            jumpTpWebWelcome();   //用于推送点击页面跳转
        }else if (intent.hasExtra("jumpToNbLocation") && intent.getStringExtra("jumpToNbLocation") != null){
            // A missing push_gid or push_cid arrives as -200, missing strings as null, and a
            // missing share flag as false.
            jumpTpNBLocation(intent.getStringExtra("jumpToNbLocation"),intent.getStringExtra("event_type"),
                    intent.getStringExtra("address"),intent.getStringExtra("time"),intent.getStringExtra("latitude"),
                    intent.getStringExtra("longitude"),intent.getBooleanExtra("push_device_isshare",false),intent.getLongExtra("push_gid",-200L),intent.getLongExtra("push_cid",-200L)
            );   //用于NB定位推送点击页面跳转
        }else if (intent.hasExtra("jumpToGateDevice") && intent.getLongExtra("jumpToGateDevice",-1L) != -1L){
            // A gate id of -1 counts as absent, so such an intent falls through to the later
            // branches.
            jumpTpGateDevice(intent.getLongExtra("jumpToGateDevice",-1L), intent.getBooleanExtra("notification_device_isshare",false));
        }else if (intent.hasExtra("networkError")) {
            // Only the presence of the key matters here; its value is ignored, and the same holds
            // for btError.
            MyDialog.quickShow((Activity) this,R.string.common_error_web_error);
        }else if (intent.hasExtra("btError")) {
            MyDialog.quickShow((Activity) this,R.string.common_error_bt_error);
        }
    }

    private void jumpTpWebWelcome(){
        Log.d("stats","^^^^^ jumpTpWebWelcome ^^^^^");
        // If this activity already is WebWelcomeActivity or MainSelectActivity, the delegate runs
        // at once on this; otherwise it runs later in whichever activity stops the unwinding.
        clearActivitiesUtil(WebWelcomeActivity.class, new FinalKeepActivityJumpDelegate() {
            @Override
            public void onStoppedInActivity(Activity activity) {
                Log.d("stats","^^^^^ jumpTpWebWelcome回调 ^^^^^");
                if (activity == null) {
                    Log.d("stats","^^^^^ A1 ^^^^^");
                    return;
                }
                // Already on the welcome screen, so nothing is opened.
                if (activity instanceof WebWelcomeActivity) {
                    Log.d("stats","^^^^^ A2 ^^^^^");
                    return;
                }
                Log.d("stats","^^^^^^ A当前停止在了："+activity.getClass().getName());
                // Stopping here means no welcome screen was found below in the stack, so it is
                // opened afresh from the saved user.
                if (activity instanceof MainSelectActivity) {
                    Log.d("stats","^^^^^ A3 ^^^^^");
                    Object o = Utils.restoreObject(RootActivity.this, PersistenceUserBean.class.getName());
                    // No saved user: stay on MainSelectActivity.
                    if (o == null) {
                        return;
                    } else {
                        PersistenceUserBean persistenceUserBean = (PersistenceUserBean)o;
                        // Only isOpt and token are copied here; the gate and NB jumps also copy
                        // headImageUpdateTime.
                        CommonUserBean userBean = new CommonUserBean();
                        userBean.isOpt = persistenceUserBean.isOpt;
                        userBean.token = persistenceUserBean.token;
                        Intent intent = new Intent(activity, WebWelcomeActivity.class);
                        intent.putExtra("webIntentUserBean", userBean);
                        intent.putExtra("local_head_image_icon_str", persistenceUserBean.headImageIconStr);
                        // Started from the activity that stopped the unwinding, not from
                        // RootActivity.this, which clearActivitiesUtil may already have finished.
                        activity.startActivityForResult(intent, QUIT_APP_REQUEST_CODE);
                    }
                }
                Log.d("stats","^^^^^ A4 ^^^^^");
            }
        });
    }

    private void jumpTpGateDevice(final long gid, final boolean isShare){
        Log.e("stats","^^^^^ jumpTpGateDevice ^^^^^");
        clearActivitiesUtil(WebGateDeviceActivity.class, new FinalKeepActivityJumpDelegate() {
            @Override
            public void onStoppedInActivity(Activity activity) {
                Log.e("stats","^^^^^ jumpTpGateDevice回调 ^^^^^");
                if (activity == null) {
                    Log.e("stats","^^^^^ B1 ^^^^^");
                    return;
                }
                // The device screen is already open, so it is reloaded for the pushed gid instead
                // of being opened again.
                if (activity instanceof WebGateDeviceActivity) {
                    Log.e("stats","^^^^^ B2 ^^^^^");
                    ((WebGateDeviceActivity)activity).reloadByPush(gid);
                    return;
                }
                Log.e("stats","^^^^^^ B当前停止在了："+activity.getClass().getName());
                // Otherwise the welcome screen is opened with auto_forward_gid and
                // push_device_isshare as extras for it to act on.
                if (activity instanceof MainSelectActivity) {
                    Log.e("stats","^^^^^ B3 ^^^^^");
                    Object o = Utils.restoreObject(RootActivity.this, PersistenceUserBean.class.getName());
                    if (o == null) {
                        return;
                    } else {
                        PersistenceUserBean persistenceUserBean = (PersistenceUserBean)o;
                        CommonUserBean userBean = new CommonUserBean();
                        userBean.isOpt = persistenceUserBean.isOpt;
                        userBean.token = persistenceUserBean.token;
                        userBean.headImageUpdateTime =  persistenceUserBean.headImageUpdateTime;
                        Intent intent = new Intent(activity, WebWelcomeActivity.class);
                        intent.putExtra("webIntentUserBean", userBean);
                        intent.putExtra("local_head_image_icon_str", persistenceUserBean.headImageIconStr);
                        intent.putExtra("auto_forward_gid", gid);
                        intent.putExtra("push_device_isshare", isShare);
                        activity.startActivityForResult(intent, QUIT_APP_REQUEST_CODE);
                    }
                }
                Log.e("stats","^^^^^ B4 ^^^^^");
            }
        });
    }

    /**
     * Unwinds to WebDeviceLocationActivity. The delegate acts only when unwinding ends on
     * MainSelectActivity: there it opens the welcome screen with the push fields as nb_* extras,
     * plus the share flag, cid and gid. If unwinding ends on WebDeviceLocationActivity itself,
     * nothing is opened.
     */
    private void jumpTpNBLocation(String device_class, String event_type, String address, String append_time, String latitude, String longitued,boolean isShare,long gid,long cid){
        Log.e("stats","^^^^^ jumpTpGateDevice ^^^^^");
        FinalKeepActivityJumpDelegate finalKeepActivityJumpDelegate = new FinalKeepActivityJumpDelegate() {
            @Override
            public void onStoppedInActivity(Activity activity) {
                Log.e("stats","^^^^^ jumpTpNBLocation回调 ^^^^^");
                if (activity == null) {
                    Log.e("stats","^^^^^ B1 ^^^^^");
                    return;
                }
                Log.e("stats","^^^^^^ B当前停止在了："+activity.getClass().getName());
                if (activity instanceof MainSelectActivity) {
                    Log.e("stats","^^^^^ B3 ^^^^^");
                    Object o = Utils.restoreObject(RootActivity.this, PersistenceUserBean.class.getName());
                    if (o == null) {
                        return;
                    } else {
                        PersistenceUserBean persistenceUserBean = (PersistenceUserBean)o;
                        CommonUserBean userBean = new CommonUserBean();
                        userBean.isOpt = persistenceUserBean.isOpt;
                        userBean.token = persistenceUserBean.token;
                        userBean.headImageUpdateTime =  persistenceUserBean.headImageUpdateTime;
                        Intent intent = new Intent(activity, WebWelcomeActivity.class);
                        intent.putExtra("webIntentUserBean", userBean);
                        intent.putExtra("local_head_image_icon_str", persistenceUserBean.headImageIconStr);
                        intent.putExtra("nb_device_class", device_class);
                        intent.putExtra("nb_event_type", event_type);
                        intent.putExtra("nb_address", address);
                        intent.putExtra("nb_append_time", append_time);
                        intent.putExtra("nb_latitude", latitude);
                        intent.putExtra("nb_longitude", longitued);
                        intent.putExtra("push_device_isshare", isShare);
                        intent.putExtra("push_cid", cid);
                        intent.putExtra("push_gid", gid);
                        activity.startActivityForResult(intent, QUIT_APP_REQUEST_CODE);

                    }
                }
                Log.e("stats","^^^^^ A4 ^^^^^");
            }
        };
        // The delegate is built first and then passed here; the parameters it reads are never
        // reassigned, which lets the anonymous class capture them.
        clearActivitiesUtil(WebDeviceLocationActivity.class, finalKeepActivityJumpDelegate);
    }

    /**
     * Hook for debug status messages; it is empty here, so those broadcasts show nothing unless a
     * subclass overrides it.
     */
    protected void showInfoDialogForDebug(String info) {
    }

    /**
     * One dialog per activity, created on first use and reused for later messages.
     */
    private MyDialog mDialog;
    protected void showInfoDialog(String info) {
        // Each message is framed by newlines, e.g. "done" becomes "\ndone\n", which separates
        // messages appended to one another.
        String myInfo = "\n"+info+"\n";

        // On the first call the message is set through the builder and the dialog is shown.
        if (mDialog == null) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.common_tip).setMessage(myInfo).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm and dismiss both clear the text, so the next message starts a fresh
                    // list instead of adding to old ones.
                    mDialog.clearMessage();
                }
            });
            mDialog = builder.create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog.clearMessage();
                }
            });
            mDialog.show();
        } else {
            // A dismissed dialog is reopened before appending, so the new message is visible.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
            mDialog.appendMessage(this, myInfo);
        }
    }
}
