/*
 * Acts as the login screen. onCreate either replays a push jump or tries an automatic entry from
 * the stored PersistenceUserBean, and otherwise leaves the form to onClick. The login button runs
 * the field checks, then login() posts phone and password through WebTaskHelper. The task's
 * onSuccess checks the JSON envelope, stores the new credentials and opens WebWelcomeActivity from
 * a Runnable posted with ThreadUtil.postOnUI. Every start of WebWelcomeActivity or BTTipActivity
 * uses QUIT_APP_REQUEST_CODE, so onActivityResult can close this screen when the child reports a
 * quit.
 */
package com.cyvolia.xnpa.activities.main;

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
import com.cyvolia.xnpa.activities.bt.BTTipActivity;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.commonuser.PersistenceUserBean;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.services.pushinfo.PushControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import org.json.JSONObject;

/**
 * 应用主页面（登录页）
 * 1）云端登录（手机号+密码），成功后进入WebWelcomeActivity
 * 2）本地保存有登录凭证时直接进入WebWelcomeActivity
 * 3）进入注册、忘记密码、蓝牙模式页面
 * 4）应用未运行时由推送拉起，自行完成推送的页面跳转
 * <br>
 * 它是BaseActivity的起始页面：返回键询问是否退出，clearActivitiesUtil不会销毁它。
 */
public class MainSelectActivity extends RootActivity implements View.OnClickListener {

    /**
     * null means the main screen is not running; EmptyTransparentActivity then starts it with the
     * push extras instead of sending the jump broadcast.
     */
    public static MainSelectActivity ME;

    private final String URL_LOGIN = "/api/user/login";

    private EditText mTelnumberInput;
    private EditText mPasswordInput;
    private Button mLoginBtn;
    private TextView mRegisterBtn;
    private TextView mForgotPasswordBtn;
    private Button mBTModeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ME is set before anything else, so it is non-null for the whole life of this screen. A
        // newer instance simply overwrites it, and onDestroy allows for that.
        ME = this;

        setContentView(R.layout.main_select_activity_layout);

        setStatusBarColorID(R.color.main_model_theme_color); // 状态栏颜色调整
        registerTitleBarID(R.id.title_bar);

        // 标题栏样式调整
        RelativeLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.main_model_theme_color));
        TextView titleBarTitle = titleBar.findViewById(R.id.default_title_bar_title);
        titleBarTitle.setText(R.string.main_select_activity_title);
        titleBarTitle.setTextColor(getResources().getColor(R.color.main_model_title_bar_title_color));

        mTelnumberInput = findViewById(R.id.main_select_telnumber_input);
        mPasswordInput = findViewById(R.id.main_select_password_input);
        mLoginBtn = findViewById(R.id.main_select_login_btn);
        mRegisterBtn = findViewById(R.id.main_select_register_btn);
        mForgotPasswordBtn = findViewById(R.id.main_select_forgot_password_btn);
        mBTModeBtn = findViewById(R.id.main_select_bt_mode_btn);
        mTelnumberInput.setOnFocusChangeListener(this);
        mPasswordInput.setOnFocusChangeListener(this);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mForgotPasswordBtn.setOnClickListener(this);
        mBTModeBtn.setOnClickListener(this);

        Intent intent = getIntent();
        // Started by EmptyTransparentActivity from a push while the app was not running: make the
        // jump RootActivity makes when it is running. Otherwise a stored user enters directly.
        if (intent.getBooleanExtra(EmptyTransparentActivity.PUSH_FLAG, false)) {
            pushJump(intent);
        } else {
            // When no token is stored, enterWebWelcome returns without opening anything, and the
            // login form stays on screen.
            enterWebWelcome(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance, destroyed after a newer one has set ME, from
        // clearing the newer reference.
        if (ME == this) {
            ME = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WebWelcomeActivity and BTTipActivity return the quit flag on a double back; a result
        // without it (logout, invalid token) leaves the login showing.
        if (requestCode == QUIT_APP_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(QUIT_APP_REQUEST_INTENT, false)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_select_login_btn:
                // The checks run in order, and the first one that returns true ends the click. For
                // example, an empty phone never reaches the format check. The password then faces
                // an empty check, a special-character check and a length check with the bounds 6
                // and 20.
                if (CheckUtil.isEmpty(this, mTelnumberInput.getText().toString(), "手机号")) {
                    return;
                }
                if (CheckUtil.isNotMobilePhone(this, mTelnumberInput.getText().toString(), "手机号")) {
                    return;
                }
                if (CheckUtil.isEmpty(this, mPasswordInput.getText().toString(), "密码")) {
                    return;
                }
                if (CheckUtil.isSpecialChar(this, mPasswordInput.getText().toString(), "密码")) {
                    return;
                }
                if (CheckUtil.isNotInRange(this, mPasswordInput.getText().toString(), 6, 20, "密码")) {
                    return;
                }
                login();
                break;
            case R.id.main_select_register_btn:
                startActivity(new Intent(this, NewRegisterActivity.class));
                break;
            case R.id.main_select_forgot_password_btn:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.main_select_bt_mode_btn:
                // Started for a result with the same request code as WebWelcomeActivity, so a quit
                // reported from Bluetooth mode also finishes this screen.
                startActivityForResult(new Intent(this, BTTipActivity.class), QUIT_APP_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 登录请求。成功后保存用户凭证、设置推送别名并进入WebWelcomeActivity
     */
    private void login() {
        // The checks in onClick ran on the untrimmed text; the empty tests below apply to the
        // trimmed values that are actually sent.
        final String telnumber = mTelnumberInput.getText().toString().trim();
        final String password = mPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(telnumber)) {
            MyDialog.quickShow(this, R.string.new_register_telnumber_empty_tip);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MyDialog.quickShow(this, R.string.new_register_user_password_empty_tip);
            return;
        }

        // The anonymous task keeps the loading dialog and the request as fields, so run(),
        // onSuccess and onFailure share them; onSuccess reads req.responseContent after post has
        // filled it.
        WebTask webTask = new WebTask() {
            MyLoading myLoading;
            WebHttpPostReq req;

            @Override
            public void run() throws Exception {
                // Every return path of onSuccess, and onFailure as well, hides this dialog again.
                myLoading = MyLoading.show(MainSelectActivity.this, false, 30000);

                req = new WebHttpPostReq();
                req.setBodyParam("phone", telnumber);
                req.setBodyParam("password", password);
                req.post(URL_LOGIN, null, null);
            }

            @Override
            public void onSuccess() {
                JSONObject jsonObject = WebHttpResponseParser.parseResponse(req.responseContent);
                // 判断json格式正确性
                if (!WebHttpResponseParser.globalCheckResponseJsonFormat(MainSelectActivity.this, jsonObject)) {
                    myLoading.hide();
                    return;
                }
                if (!WebHttpResponseParser.globalCheckResponseJsonOK(MainSelectActivity.this, jsonObject)) {
                    // For a non-OK reply, err_msg is shown only when both the token check and the
                    // server check return true. A reply that fails either check gets no err_msg
                    // dialog here, only the hide.
                    if (WebHttpResponseParser.globalCheckResponseJsonToken(MainSelectActivity.this, jsonObject)
                            && WebHttpResponseParser.globalCheckResponseJsonServer(MainSelectActivity.this, jsonObject)) {
                        String errMsg = jsonObject.optString("err_msg");
                        MyDialog.quickShow(MainSelectActivity.this, errMsg);
                    }
                    myLoading.hide();
                    return;
                }

                // 返回内容中没有data，则格式不正确直接返回
                if (!jsonObject.has("data")) {
                    myLoading.hide();
                    return;
                }
                final JSONObject dataJsonObj = jsonObject.optJSONObject("data");
                myLoading.hide();

                // dataJsonObj and telnumber are final so this Runnable can capture them. Storing
                // the bean, setting the push alias and starting WebWelcomeActivity then run in
                // that order.
                ThreadUtil.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // The cached head image of the stored user is kept, so the home page can
                        // draw it before /api/user/info answers.
                        PersistenceUserBean localBean = (PersistenceUserBean) Utils.restoreObject(
                                MainSelectActivity.this, PersistenceUserBean.class.getName());
                        // A fresh bean replaces the stored one, so only the two head image fields
                        // carry over. Token, isOpt and phone always come from the reply.
                        PersistenceUserBean persistenceBean = new PersistenceUserBean();
                        if (localBean != null) {
                            persistenceBean.headImageIconStr = localBean.headImageIconStr;
                            persistenceBean.headImageUpdateTime = localBean.headImageUpdateTime;
                        }
                        persistenceBean.token = dataJsonObj.optString("token", "");
                        persistenceBean.isOpt = dataJsonObj.optBoolean("isopt", false);
                        // optString falls back to the number that was typed when the reply has no
                        // phone key. Likewise, token falls back to an empty string and isOpt to
                        // false.
                        persistenceBean.phone = dataJsonObj.optString("phone", telnumber);

                        // 持久化失败时提示没有读写权限
                        if (!Utils.storeObject(MainSelectActivity.this, PersistenceUserBean.class.getName(),
                                persistenceBean)) {
                            // A failed store only shows this toast; the login still goes on to the
                            // alias and to WebWelcomeActivity.
                            MyToast.makeText(MainSelectActivity.this, R.string.common_error_no_io_authority, 2000).show();
                        }

                        // 推送别名为手机号
                        PushControl.setAlias(MainSelectActivity.this, persistenceBean.phone);

                        // userName comes straight from the reply and is not written to the stored
                        // bean. The head image string travels as its own extra rather than inside
                        // this bean.
                        CommonUserBean userBean = new CommonUserBean();
                        userBean.token = persistenceBean.token;
                        userBean.userName = dataJsonObj.optString("username", "");
                        userBean.phone = persistenceBean.phone;
                        userBean.isOpt = persistenceBean.isOpt;
                        userBean.headImageUpdateTime = persistenceBean.headImageUpdateTime;

                        Intent intent = new Intent(MainSelectActivity.this, WebWelcomeActivity.class);
                        intent.putExtra("webIntentUserBean", userBean);
                        intent.putExtra(WebWelcomeActivity.LOCAL_HEAD_IMAGE_ICON_STR, persistenceBean.headImageIconStr);
                        // This uses the same request code as the automatic entry, so a quit from
                        // WebWelcomeActivity finishes this screen through onActivityResult.
                        startActivityForResult(intent, QUIT_APP_REQUEST_CODE);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                myLoading.hide();
            }
        };
        WebTaskHelper.getInstance().execute(webTask);
    }

    /**
     * Rebuilds the push jump of RootActivity (jumpTpWebWelcome / jumpTpGateDevice /
     * jumpTpNBLocation) from the extras EmptyTransparentActivity put on the cold-start intent.
     * WebWelcomeActivity moves on to the device page itself after its first list load.
     */
    private void pushJump(Intent pushIntent) {
        Intent forward = new Intent();
        // When an id extra is missing, it reads as -200. A missing PUSH_CID is therefore not -1
        // and takes the gateway branch below, with gid at its own default.
        long gid = pushIntent.getLongExtra(EmptyTransparentActivity.PUSH_GID, -200L);
        long cid = pushIntent.getLongExtra(EmptyTransparentActivity.PUSH_CID, -200L);
        boolean isShare = pushIntent.getBooleanExtra(EmptyTransparentActivity.PUSH_DEVICE_ISSHARE, false);
        // The presence of the longitude extra alone marks an NB location push. Its text extras are
        // copied under the nb_ names, together with the share flag and both ids.
        if (pushIntent.hasExtra(EmptyTransparentActivity.LONGITUDE)) {
            // NB定位推送
            forward.putExtra("nb_device_class", pushIntent.getStringExtra(EmptyTransparentActivity.DCLASS));
            forward.putExtra("nb_event_type", pushIntent.getStringExtra(EmptyTransparentActivity.EVENTTYPE));
            forward.putExtra("nb_address", pushIntent.getStringExtra(EmptyTransparentActivity.ADDRESS));
            forward.putExtra("nb_append_time", pushIntent.getStringExtra(EmptyTransparentActivity.TIME));
            forward.putExtra("nb_latitude", pushIntent.getStringExtra(EmptyTransparentActivity.LATITUDE));
            forward.putExtra("nb_longitude", pushIntent.getStringExtra(EmptyTransparentActivity.LONGITUDE));
            forward.putExtra("push_device_isshare", isShare);
            forward.putExtra("push_cid", cid);
            forward.putExtra("push_gid", gid);
        } else if (cid != -1) {
            // 网关设备推送
            forward.putExtra("auto_forward_gid", gid);
            forward.putExtra("push_device_isshare", isShare);
        }
        // cid == -1: 仅进入WebWelcomeActivity
        enterWebWelcome(forward);
    }

    /**
     * Opens WebWelcomeActivity with the stored user, plus the extras of forward when not null.
     * Nothing opens when no user with a token is stored.
     */
    private void enterWebWelcome(Intent forward) {
        // The class name is the storage key, the same one login stores under, so this reads back
        // the last stored bean.
        Object o = Utils.restoreObject(this, PersistenceUserBean.class.getName());
        if (o == null) {
            return;
        }
        PersistenceUserBean persistenceUserBean = (PersistenceUserBean) o;
        // WebWelcomeActivity stores a bean without a token when none exists, so a stored bean is
        // not always a logged-in user.
        if (TextUtils.isEmpty(persistenceUserBean.token)) {
            return;
        }
        // Unlike after a login, userName and phone are not set here; only isOpt, token and the
        // head image time carry over from storage.
        CommonUserBean userBean = new CommonUserBean();
        userBean.isOpt = persistenceUserBean.isOpt;
        userBean.token = persistenceUserBean.token;
        userBean.headImageUpdateTime = persistenceUserBean.headImageUpdateTime;
        Intent intent = new Intent(this, WebWelcomeActivity.class);
        if (forward != null) {
            // The push extras are copied first. webIntentUserBean and the head image extra are put
            // afterwards, so they override any key of the same name in forward.
            intent.putExtras(forward);
        }
        intent.putExtra("webIntentUserBean", userBean);
        intent.putExtra(WebWelcomeActivity.LOCAL_HEAD_IMAGE_ICON_STR, persistenceUserBean.headImageIconStr);
        startActivityForResult(intent, QUIT_APP_REQUEST_CODE);
    }
}
