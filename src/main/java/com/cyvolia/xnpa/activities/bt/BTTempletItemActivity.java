/*
 * Lets the user create, browse and edit a gate setting template kept as one JSONObject, and sends
 * a browsed template to the device as a chain of commands. onCreate reads the mode and template
 * from the Intent, registers this activity as listener on the views and lays the sheet out;
 * prepareBrowsingSheet, prepareSheetForModify and showStoreResult later switch modes. Device cards
 * are added one per bottom-edge scroll through mScrollToBottomTask. storeTemplet validates the
 * fields and writes them into mContentJsonObj, then doFileStoring saves it in SharedPreferences
 * under the template name and keeps a list of names. handleReceiveMessage starts each
 * quick-setting command when the previous response arrives.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.CustomScrollView;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.common.SPVWrapper;
import com.cyvolia.xnpa.components.percent.PercentLinearLayout;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bt model for templet item activity
 */
public class BTTempletItemActivity extends RootActivity implements View.OnClickListener, CustomScrollView.CustomScrollChangedListener, TextWatcher {
    // temple content
    public static final String TEMPLET_CONTENT = "templet_content";

    // operation type
    public static final String OP_TYPE_INFO = "op_type_info";
    // op_status
    public enum OP_TYPE {
        /**
         * ADD_NEW starts from empty, enabled fields; BROWSE shows a stored template read-only and
         * is the only mode that shows the quick setting buttons; MODIFY enables the loaded fields
         * for editing. The enum value itself travels in the Intent as a Serializable extra.
         */
        ADD_NEW,
        MODIFY,
        BROWSE
    }
    /**
     * Changed at run time by prepareBrowsingSheet and prepareSheetForModify, so click, back and
     * store handling always follow the mode the sheet currently shows, not the mode the activity
     * was started with.
     */
    private OP_TYPE mOPType = OP_TYPE.ADD_NEW;

    // title
    private TextView mTitleView;
    // cancel
    private Button mCancelBtn;
    // edit
    private Button mEditBtn;
    // quick setting with up
    private Button mQuickSettingTopBtn;

    // scroll view
    private CustomScrollView mScrollView;
    // quick setting with bottom
    private Button mQuickSettingBottomBtn;
    // gate type setting zone
    private PercentRelativeLayout mGateTypeSettingZone;
    // gate type setting input
    private TextView mGateTypeSettingInput;
    // name input
    private EditText mTempletNameInput;
    // project address input
    private EditText mTempletProjectAddressInput;
    // project village input
    private EditText mTempletProjectVillageInput;
    // network domain input
    private EditText mTempletNetworkDomainInput;
    // network port input
    private EditText mTempletNetworkPortInput;
    // contactor property
    private EditText mTempletContactorPropertyInput;
    // contactor firehouse
    private EditText mTempletContactorFirehouseInput;
    // relay1 control setting
    private PercentRelativeLayout mTempletRelay1SettingZone;
    /**
     * Holds one label key of mRelay1ControlMap; quick setting looks the text up in that map to get
     * the numeric code it sends.
     */
    private TextView mTempletRelay1SettingInput;
    // relay2 control setting
    private PercentRelativeLayout mTempletRelay2SettingZone;
    /**
     * Holds one label key of mRelay2ControlMap, which changeGateType rebuilds, so this text is
     * cleared each time the gate type changes.
     */
    private TextView mTempletRelay2SettingInput;
    // device count setting
    private PercentRelativeLayout mTempletDeviceCountZone;
    // device count
    private TextView mTempletDeviceCountInput;
    // device content zone
    private PercentLinearLayout mTempletDeviceContentZone;

    // content json object
    private JSONObject mContentJsonObj = new JSONObject();

    // selection list
    private List<String> mNumberList = new ArrayList<>();
    /**
     * The first entry is the default gate type for a new template and the fallback when a stored
     * template has no gate type.
     */
    private List<String> mGateTypeList = new ArrayList<>();
    /**
     * Replaced wholesale by changeGateType, because the two gate types offer different device type
     * name lists.
     */
    private List<String> mTypeKeyList = new ArrayList<>();
    private List<String> mFeatureList = new ArrayList<>();
    /**
     * Sensibility picker choices; quick setting later parses the chosen text with
     * Integer.parseInt.
     */
    private List<String> mSensibilityList = new ArrayList<>();
    // mapping for delay1 control
    private Map<String, Integer> mRelay1ControlMap = new HashMap<>();
    /**
     * Built from a HashMap key set, so the order shown in the picker follows the map's iteration
     * order, not the constant map's order.
     */
    private List<String> mRelay1ControlKeyList = new ArrayList<>();
    // mapping for delay2 control
    private Map<String, Integer> mRelay2ControlMap = new HashMap<>();
    /**
     * Rebuilt from the gate-specific relay2 constant map in changeGateType; empty until that
     * method first runs.
     */
    private List<String> mRelay2ControlKeyList = new ArrayList<>();

    // spv wrapper
    private SPVWrapper mSPVWrapper;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs first so the RootActivity helpers used below (status bar colour, title
        // bar registration) have their state ready.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_templet_item_activity_layout);
        setStatusBarColorID(R.color.bt_model_theme_color);
        registerTitleBarID(R.id.title_bar);

        // fill data list
        for(int i = 0; i <= 32; i++) {
            // Fills the texts "0" to "32" inclusive, 33 choices, so the device count can range
            // over the 32 device slots that quick setting walks.
            mNumberList.add(i + "");
        }

        // gate list
        mGateTypeList.add("NT9008");
        // Only these two gate type texts are compared elsewhere; "NT9008A" hides the network
        // fields and skips the network step of quick setting.
        mGateTypeList.add("NT9008A");

        // device type
        mTypeKeyList = BTInteractionConstants.createNT9008DeviceTypeNameList();

        // feature
        mFeatureList.add("0");
        // Feature values are kept as text and parsed to an int when a device slot is sent.
        mFeatureList.add("1");

        // sensibility
        mSensibilityList.add("1");
        mSensibilityList.add("2");
        mSensibilityList.add("3");

        // relay1
        for(Map.Entry<Integer, String> entry : BTInteractionConstants.DELAY1_OUTPUT_CTRL_MAP.entrySet()) {
            // The constant map goes from code to label; it is inverted here so a label chosen in
            // the picker can be turned back into its code. If two codes share a label, the later
            // entry wins.
            mRelay1ControlMap.put(entry.getValue(), entry.getKey());
        }
        // The picker shows the labels, so the key list of the inverted map is what the user
        // chooses from.
        mRelay1ControlKeyList = new ArrayList<>(mRelay1ControlMap.keySet());

        // spv wrapper init
        mSPVWrapper = new SPVWrapper(this);

        // get data from intent
        Intent intent = getIntent();
        // The sub machine type from the caller is what quick setting compares against the
        // template's gate type before it sends anything.
        if(intent.hasExtra("checkSubMachineTypeName")) {
            mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
        }
        if(intent.hasExtra(OP_TYPE_INFO)) {
            // Without this extra the activity stays in ADD_NEW.
            mOPType = (OP_TYPE) intent.getSerializableExtra(OP_TYPE_INFO);
        }
        // Stored content is parsed only for BROWSE; in ADD_NEW the object stays empty until
        // storeTemplet fills it.
        if((mOPType == OP_TYPE.BROWSE) && intent.hasExtra(TEMPLET_CONTENT)) {
            String contentStr = intent.getStringExtra(TEMPLET_CONTENT);
            try {
                // On a JSONException the object keeps its initial empty value, so the browse sheet
                // shows empty fields and the first gate type.
                mContentJsonObj = new JSONObject(contentStr);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
        }

        // widgets
        RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        // The shared title bar layout is recoloured for this model and its right button serves as
        // Edit or Complete depending on the mode.
        title_bar.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
        mTitleView = (TextView)title_bar.findViewById(R.id.default_title_bar_title);
        mTitleView.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
        mCancelBtn = (Button)title_bar.findViewById(R.id.default_title_bar_cancel);
        mCancelBtn.setOnClickListener(this);
        // This button's meaning follows mOPType in onClick: store in ADD_NEW and MODIFY, switch to
        // editing in BROWSE.
        mEditBtn = (Button)title_bar.findViewById(R.id.default_title_bar_other);
        mEditBtn.setTextColor(getResources().getColorStateList(R.color.bt_model_title_bar_quit));
        mEditBtn.setOnClickListener(this);
        // scroll view
        mScrollView = (CustomScrollView)findViewById(R.id.bt_templet_scroll_view);
        // quick setting with up
        mQuickSettingTopBtn = (Button)findViewById(R.id.bt_templet_quick_setting_top_btn);
        // quick setting with bottom
        mQuickSettingBottomBtn = (Button)findViewById(R.id.bt_templet_quick_setting_bottom_btn);
        // gate type setting zone
        mGateTypeSettingZone = (PercentRelativeLayout)findViewById(R.id.bt_templet_gate_type_setting_zone);
        mGateTypeSettingInput = (TextView)findViewById(R.id.bt_templet_gate_type_setting_input);
        // gate type zone click
        mGateTypeSettingZone.setOnClickListener(this);
        // name input
        mTempletNameInput = (EditText)findViewById(R.id.bt_templet_name_input);
        // Every editable field reports text changes to onTextChanged, which drives mContentChanged
        // and so the discard confirmations on cancel and back.
        mTempletNameInput.addTextChangedListener(this);
        mTempletNameInput.setOnFocusChangeListener(this);
        // project address input
        mTempletProjectAddressInput = (EditText)findViewById(R.id.bt_templet_project_address_input);
        mTempletProjectAddressInput.addTextChangedListener(this);
        mTempletProjectAddressInput.setOnFocusChangeListener(this);
        // project village input
        mTempletProjectVillageInput = (EditText)findViewById(R.id.bt_templet_project_village_input);
        mTempletProjectVillageInput.addTextChangedListener(this);
        mTempletProjectVillageInput.setOnFocusChangeListener(this);
        // network domain input
        mTempletNetworkDomainInput = (EditText)findViewById(R.id.bt_templet_network_domain_input);
        mTempletNetworkDomainInput.addTextChangedListener(this);
        mTempletNetworkDomainInput.setOnFocusChangeListener(this);
        // network port input
        mTempletNetworkPortInput = (EditText)findViewById(R.id.bt_templet_network_port_input);
        mTempletNetworkPortInput.addTextChangedListener(this);
        mTempletNetworkPortInput.setOnFocusChangeListener(this);
        // property input
        mTempletContactorPropertyInput = (EditText)findViewById(R.id.bt_templet_contactor_property_input);
        mTempletContactorPropertyInput.addTextChangedListener(this);
        mTempletContactorPropertyInput.setOnFocusChangeListener(this);
        // firehouse input
        mTempletContactorFirehouseInput = (EditText)findViewById(R.id.bt_templet_contactor_firehouse_input);
        mTempletContactorFirehouseInput.addTextChangedListener(this);
        mTempletContactorFirehouseInput.setOnFocusChangeListener(this);
        // delay1 control setting
        mTempletRelay1SettingZone = (PercentRelativeLayout)findViewById(R.id.bt_templet_relay1_setting_zone);
        mTempletRelay1SettingInput = (TextView)findViewById(R.id.bt_templet_relay1_setting_input);
        // The relay and count values are TextViews filled by the picker, and they are watched too,
        // so a picker choice also counts as a change.
        mTempletRelay1SettingInput.addTextChangedListener(this);
        // delay2 control setting
        mTempletRelay2SettingZone = (PercentRelativeLayout)findViewById(R.id.bt_templet_relay2_setting_zone);
        mTempletRelay2SettingInput = (TextView)findViewById(R.id.bt_templet_relay2_setting_input);
        mTempletRelay2SettingInput.addTextChangedListener(this);
        // device count setting
        mTempletDeviceCountZone = (PercentRelativeLayout)findViewById(R.id.bt_templet_device_count_zone);
        mTempletDeviceCountInput = (TextView)findViewById(R.id.bt_templet_device_count_input);
        // Watching the count text also marks the content changed when prepare methods set it
        // programmatically.
        mTempletDeviceCountInput.addTextChangedListener(this);
        // device content zone
        mTempletDeviceContentZone = (PercentLinearLayout)findViewById(R.id.bt_templet_device_content_zone);

        // listeners
        // scroll view
        mScrollView.setCustomScrollChangedListener(this);
        // quick setting
        mQuickSettingTopBtn.setOnClickListener(this);
        mQuickSettingBottomBtn.setOnClickListener(this);
        // device count
        mTempletDeviceCountZone.setOnClickListener(this);
        // delay1 control
        mTempletRelay1SettingZone.setOnClickListener(this);
        // delay2 control
        mTempletRelay2SettingZone.setOnClickListener(this);

        // ui
        switch (mOPType) {
            // Listeners are all registered before this switch, so the setText calls in the prepare
            // methods already fire onTextChanged. MODIFY has no case here and leaves the sheet as
            // laid out in the layout file.
            case ADD_NEW:
                prepareNewTemplet();
                break;

            case BROWSE:
                prepareBrowsingSheet();
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both quick setting buttons start the same chain; the buttons are only visible in
            // BROWSE, so mContentJsonObj holds the stored template here.
            case R.id.bt_templet_quick_setting_top_btn:
            case R.id.bt_templet_quick_setting_bottom_btn:
                // A second press while the chain runs is ignored; the flag is reset once
                // device slot 32 is done or a command of the chain fails.
                if(mDoingQuickSetting) {
                    // while doing, just exit
                    return;
                }
                // The template's gate type must equal the sub machine type passed in the Intent,
                // otherwise a tip dialog is shown and nothing is sent.
                if(!mGateTypeSettingInput.getText().toString().equals(mSubMachineType)) {
                    MyDialog.quickShow(this, R.string.bt_templet_item_gate_type_setting_wrong_tip);
                    return;
                }
                // Set before the first command so a second press is ignored until the chain ends
                // or a failure arrives in handleReceiveMessage.
                mDoingQuickSetting = true;
                // loading
                if((null != mQuickSettingLoading) && (mQuickSettingLoading.isShowing())) {
                    mQuickSettingLoading.hide();
                }
                mQuickSettingLoading = MyLoading.show(this, true);

                // first step for project setting
                String gkey = getResources().getString(R.string.bt_templet_item_project_address);
                // optString prefers the stored value and uses the field text only when the key is
                // absent. Example: stored address "A1" and field "B2" gives "A1".
                String projectAddress = mContentJsonObj.optString(gkey, mTempletProjectAddressInput.getText().toString().trim());
                gkey = getResources().getString(R.string.bt_templet_item_project_village);
                String projectVillage = mContentJsonObj.optString(gkey, mTempletProjectVillageInput.getText().toString().trim());
                showInfoDialogForDebug("正在设置工程信息: " + projectAddress + "," + projectVillage);
                // Village is passed before address. This is step one of the chain; the next step
                // starts when handleReceiveMessage sees "projectSettingResponse" set to true.
                TaskControl.doProjectSetting(this, projectVillage, projectAddress);
                break;

            // The picker writes the choice into the gate type view; the runnable then rebuilds the
            // relay2 and device type lists for that type.
            case R.id.bt_templet_gate_type_setting_zone:
                mSPVWrapper.setTitle(getString(R.string.bt_templet_item_gate_type_setting_tip));
                mSPVWrapper.setDataList(mGateTypeList);
                mSPVWrapper.setShowView(mGateTypeSettingInput);
                mSPVWrapper.setAfterRun(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the gate type text at the moment the runnable runs and passes it
                        // to changeGateType; the runnable then removes itself so later pickers
                        // that use the same wrapper do not call it.
                        String oldGateType = mGateTypeSettingInput.getText().toString();
                        changeGateType(oldGateType);
                        mSPVWrapper.setAfterRun(null);
                    }
                });
                // Focus is cleared first so no EditText keeps the soft keyboard or focus while the
                // picker is shown.
                clearAllInputFocuses();
                mSPVWrapper.show();
                break;

            // After a count is chosen, prepareDeviceCardList compares it with the cards on screen
            // and adds or removes cards.
            case R.id.bt_templet_device_count_zone:
                mSPVWrapper.setTitle(getString(R.string.bt_templet_item_device_count_tip));
                mSPVWrapper.setDataList(mNumberList);
                mSPVWrapper.setShowView(mTempletDeviceCountInput);
                mSPVWrapper.setAfterRun(new Runnable() {
                    @Override
                    public void run() {
                        // The picker list holds only "0" to "32", so the text parses to an int in
                        // that range.
                        int countInt = Integer.parseInt(mTempletDeviceCountInput.getText().toString());
                        prepareDeviceCardList(countInt);
                        mSPVWrapper.setAfterRun(null);
                    }
                });
                clearAllInputFocuses();
                mSPVWrapper.show();
                break;

            // Relay pickers set only the text; the text is turned into a code later through the
            // relay maps.
            case R.id.bt_templet_relay1_setting_zone:
                mSPVWrapper.setTitle(getString(R.string.bt_templet_item_relay1_setting_tip));
                mSPVWrapper.setDataList(mRelay1ControlKeyList);
                mSPVWrapper.setShowView(mTempletRelay1SettingInput);
                clearAllInputFocuses();
                mSPVWrapper.show();
                break;

            case R.id.bt_templet_relay2_setting_zone:
                mSPVWrapper.setTitle(getString(R.string.bt_templet_item_relay2_setting_tip));
                mSPVWrapper.setDataList(mRelay2ControlKeyList);
                mSPVWrapper.setShowView(mTempletRelay2SettingInput);
                clearAllInputFocuses();
                mSPVWrapper.show();
                break;

            // These ids belong to views inside a device card. Every card reuses the same ids, so
            // the text view is looked up inside the clicked zone v to reach that card's own field.
            case R.id.bt_templet_item_device_type_zone:
                // device type setting
                TextView typeTextView = (TextView)v.findViewById(R.id.bt_templet_item_device_type_input);
                mSPVWrapper.setTitle(getString(R.string.bt_device_setting_type_tip));
                mSPVWrapper.setDataList(mTypeKeyList);
                mSPVWrapper.setShowView(typeTextView);
                clearAllInputFocuses();
                mSPVWrapper.show();
                break;

            // Same lookup inside the clicked zone as for the type, so only this card's sensibility
            // text changes.
            case R.id.bt_templet_item_device_sensibility_zone:
                // device sensibility setting
                TextView sensibilityTextView = (TextView)v.findViewById(R.id.bt_templet_item_device_sensibility_input);
                mSPVWrapper.setTitle(getString(R.string.bt_device_setting_sensibility_tip));
                mSPVWrapper.setDataList(mSensibilityList);
                mSPVWrapper.setShowView(sensibilityTextView);
                clearAllInputFocuses();
                mSPVWrapper.show();
                break;

            // Cancel closes the activity in BROWSE and ADD_NEW; in MODIFY it returns to the browse
            // sheet, asking first when something changed.
            case R.id.default_title_bar_cancel:
                switch (mOPType) {
                    case BROWSE:
                    case ADD_NEW:
                        finish();
                        break;

                    case MODIFY:
                        // If unchanged, the sheet is rebuilt from mContentJsonObj. After
                        // confirming, the flag is cleared before prepareBrowsingSheet rebuilds the
                        // fields from mContentJsonObj.
                        if(!mContentChanged) {
                            // template not changed, just exit modify mode
                            prepareBrowsingSheet();
                            return;
                        } else {
                            MyDialog.Builder builder = new MyDialog.Builder(this);
                            builder.setTitle(R.string.common_tip)
                                    .setMessage(R.string.bt_templet_item_exit_edit_tip)
                                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mContentChanged = false;
                                            prepareBrowsingSheet();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_cancel, null);
                            MyDialog dialog = builder.create();
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            return;
                        }

                    default:
                        break;
                }
                break;

            // The same title button completes ADD_NEW and MODIFY through storeTemplet and enters
            // MODIFY from BROWSE.
            case R.id.default_title_bar_other:
                switch (mOPType) {
                    case ADD_NEW:
                        // true marks a new template, which makes storeTemplet require every card
                        // up to the count to be on screen.
                        storeTemplet(true);
                        break;

                    case BROWSE:
                        // prepare modify mode
                        mContentChanged = false;
                        prepareSheetForModify();
                        break;

                    case MODIFY:
                        // false lets storeTemplet keep stored values for cards that were never
                        // scrolled into view.
                        storeTemplet(false);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change in any watched field sets the flag, including text set by code; nothing in
        // this class clears it except the places that assign false explicitly.
        mContentChanged = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable s) {
        // empty
    }

    /**
     * Each time the bottom edge is reached the pending task runs once, adding at most one device
     * card; the task sets mScrollToBottomTask to null when all cards are shown, which stops
     * further calls.
     */
    @Override
    public  void onScrolledToEdge(CustomScrollView.Edge_type edgeType) {
        if (edgeType == CustomScrollView.Edge_type.BOTTOM_EDGE) {
            // reach bottom
            if(mScrollToBottomTask != null) {
                mScrollToBottomTask.run();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleReceiveMessage(Intent intent) {
        // Responses arrive as Intent extras; each block below matches one response and starts the
        // next step, then returns, so one message starts at most one step.
        super.handleReceiveMessage(intent);

        // Step two: the project setting has been acknowledged, so the network setting follows.
        if(intent.hasExtra("projectSettingResponse") && intent.getBooleanExtra("projectSettingResponse", false)) {
            // project setting finished,start setting network
            // for NT9008A, network setting is skipped
            if(!TextUtils.isEmpty(mSubMachineType) && ("NT9008A".equals(mSubMachineType))) {
                // For NT9008A no network command is sent;
                // TaskControl.sendBroadcastForNetSettingResponse is called with empty domain and
                // port instead, so the chain can go on to the next block as if the network step
                // had answered.
                TaskControl.sendBroadcastForNetSettingResponse(getApplicationContext(), "", "");
                return;
            }

            String gkey = getResources().getString(R.string.bt_templet_item_network_domain);
            // Stored domain and port take precedence over the field text, as in the project step.
            String domain = mContentJsonObj.optString(gkey, mTempletNetworkDomainInput.getText().toString().trim());
            gkey = getResources().getString(R.string.bt_templet_item_network_port);
            String port = mContentJsonObj.optString(gkey, mTempletNetworkPortInput.getText().toString().trim());
            showInfoDialogForDebug("正在设置网络: " + domain + "," + port);
            TaskControl.doNetSetting(this, domain, port);
            return;
        }

        // Step three: after the network response the property contact number is sent with index 2.
        if(intent.hasExtra("netSettingResponse") && intent.getBooleanExtra("netSettingResponse", false)) {
            // net setting finished, start setting delete param
            // property contactor setting, delete param index 2
            String gkey = getResources().getString(R.string.bt_templet_item_contactor_property);
            String phone = mContentJsonObj.optString(gkey, mTempletContactorPropertyInput.getText().toString().trim());
            showInfoDialogForDebug("正在设置物业电话: " + phone);
            // The index 2 comes back in "delSettingDelIndex", which is how the next two blocks
            // tell the property reply from the firehouse reply.
            TaskControl.doDelSetting(this, 2, phone);
            return;
        }

        // Step four: index 2 acknowledged, so the firehouse number is sent with index 3.
        if(intent.hasExtra("delSettingResponse") && intent.getBooleanExtra("delSettingResponse", false) &&
                intent.getIntExtra("delSettingDelIndex", -1) == 2) {
            // property contactor finished, start fire contactor setting, delete index 3
            String gkey = getResources().getString(R.string.bt_templet_item_contactor_firehouse);
            String phone = mContentJsonObj.optString(gkey, mTempletContactorFirehouseInput.getText().toString().trim());
            showInfoDialogForDebug("正在设置消防站电话: " + phone);
            TaskControl.doDelSetting(this, 3, phone);
            return;
        }

        // Step five: index 3 acknowledged. The flag marks that the next "systemSettingResponse"
        // answers a read of the current system parameters, not a write.
        if(intent.hasExtra("delSettingResponse") && intent.getBooleanExtra("delSettingResponse", false) &&
                intent.getIntExtra("delSettingDelIndex", -1) == 3) {
            // fire contactor finished, start checking system param setting
            mDoingSystemParamsChecking = true;
            TaskControl.doCheckSystemParams(this);
            return;
        }

        // This block comes before the one for the write reply and clears the flag, so the
        // following system response (the write reply) falls to the next block.
        if(intent.hasExtra("systemSettingResponse") && intent.getBooleanExtra("systemSettingResponse", false) &&
                (mDoingSystemParamsChecking)) {
            // system param checking finish, start system param setting
            mDoingSystemParamsChecking = false;
            // get param
            int overtimeInt = intent.getIntExtra("systemSettingNumber", -1);
            // The value read back in "systemSettingNumber" is passed unchanged as the overtime
            // argument, so the device keeps its current value while relays and count change.
            String gkey = getResources().getString(R.string.bt_templet_item_relay1_setting);
            String oldDelay1 = mContentJsonObj.optString(gkey, mTempletRelay1SettingInput.getText().toString().trim());
            // The stored or shown relay label is mapped back to its code through the inverted map
            // built in onCreate.
            int delay1Int = mRelay1ControlMap.get(oldDelay1);
            gkey = getResources().getString(R.string.bt_templet_item_relay2_setting);
            String oldDelay2 = mContentJsonObj.optString(gkey, mTempletRelay2SettingInput.getText().toString().trim());
            // Uses the relay2 map as last built by changeGateType for the current gate type.
            int delay2Int = mRelay2ControlMap.get(oldDelay2);
            gkey = getResources().getString(R.string.bt_templet_item_device_count);
            // Only the stored count is used here, with "0" when the key is absent; the field text
            // is not consulted.
            String countStr = mContentJsonObj.optString(gkey, "0");
            int countInt = Integer.parseInt(countStr);
            showInfoDialogForDebug("正在设置继电器、总数: " + delay1Int + "," + delay2Int + "," + countInt);
            // The relay codes are narrowed to byte for the command; codes above 127 keep their low
            // eight bits.
            TaskControl.doSystemSetting(this, overtimeInt, countInt, (byte) delay1Int, (byte) delay2Int);
            return;
        }

        // Step six: with the flag cleared, this system response is the reply to the write, so
        // device slots start at 1.
        if(intent.hasExtra("systemSettingResponse") && intent.getBooleanExtra("systemSettingResponse", false) &&
                (!mDoingSystemParamsChecking)) {
            // system param setting finished, start device setting from index 1
            quickSettingDeviceCard(1);
            return;
        }

        if(intent.hasExtra("deviceSettingResponse") && intent.getBooleanExtra("deviceSettingResponse", false)) {
            // The echoed slot number is a signed byte; masking with 0xff turns it into 0 to 255
            // before adding one. Example: 5 gives slot 6, and the default -1 gives 255 + 1 = 256,
            // which is above 32 and ends the chain.
            quickSettingDeviceCard((intent.getByteExtra("deviceSettingNumber", (byte) -1) & 0xff) + 1);
            return;
        }

        // A send or parse failure at any step ends quick setting, so it can be started again.
        if(mDoingQuickSetting && ((intent.hasExtra("sendFailure") && intent.getStringExtra("sendFailure") != null) ||
                (intent.hasExtra("parseFailure") && intent.getStringExtra("parseFailure") != null))) {
            // Both flags are reset so a new press starts from the project step and the system
            // response is read as a check again.
            mDoingQuickSetting = false;
            mDoingSystemParamsChecking = false;
            if((null != mQuickSettingLoading) && (mQuickSettingLoading.isShowing())) {
                mQuickSettingLoading.hide();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // With no changes the activity closes in any mode.
        if(!mContentChanged) {
            // content not changed, just exit
            super.onBackPressed();
        } else {
            // In BROWSE the flag is usually set by the prepare methods' own setText calls, so
            // browse exits without asking regardless.
            if(mOPType == OP_TYPE.BROWSE) {
                super.onBackPressed();
            } else if(mOPType == OP_TYPE.MODIFY) {
                // Only MODIFY asks before discarding edits; confirming clears the flag and then
                // runs the default back handling.
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle(R.string.common_tip)
                        .setMessage(R.string.bt_templet_item_exit_edit_tip)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContentChanged = false;
                                BTTempletItemActivity.super.onBackPressed();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null);
                MyDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                // ADD_NEW with unsaved input closes without a confirmation.
                super.onBackPressed();
            }
        }
    }

    /**
     * True from the start of quick setting until slot 32 is passed or a send or parse failure
     * arrives; it blocks a second start.
     */
    private boolean mDoingQuickSetting;
    // loading
    private MyLoading mQuickSettingLoading;

    /**
     * Sends one device slot, 1 to 32, or ends the chain. Slots above the template's count are
     * cleared, slots within it use the stored card at index slot minus one. Example: count 3 sends
     * cards 1 to 3, clears 4 to 32, and at 33 hides the loading and reports success. Each send is
     * answered by a "deviceSettingResponse" that calls this method again with the next slot.
     */
    private void quickSettingDeviceCard(int deviceIndex) {
        // get device count
        String gkey = getResources().getString(R.string.bt_templet_item_device_count);
        // The stored count is preferred; the field text is the fallback.
        String countStr = mContentJsonObj.optString(gkey, mTempletDeviceCountInput.getText().toString().trim());
        int countInt = Integer.parseInt(countStr);

        // if all finish, dismiss loading and quit
        if(deviceIndex > 32) {
            // Ending here is the only place besides a failure where mDoingQuickSetting becomes
            // false.
            mDoingQuickSetting = false;
            if((null != mQuickSettingLoading) && (mQuickSettingLoading.isShowing())) {
                mQuickSettingLoading.hide();
            }
            MyDialog.quickShow(this, R.string.bt_templet_item_quick_setting_success_tip);
            return;
        }

        // set the device to be empty
        if(deviceIndex > countInt) {
            // Clearing sends type 0, feature 0, sensibility 0 and an empty place, so slots beyond
            // the count do not keep earlier device data.
            showInfoDialogForDebug("正在清空器件" + deviceIndex);
            TaskControl.doDeviceSetting(this, deviceIndex, (byte) 0, 0, 0, "");
            return;
        }

        gkey = getResources().getString(R.string.bt_device_setting_activity_title);
        JSONArray deviceArrayList = mContentJsonObj.optJSONArray(gkey);
        // With no stored card array no command is sent from here, so no further device response
        // arrives to move the chain on.
        if((null == deviceArrayList) || (deviceArrayList.length() <= 0)) {
            // JSONArray is empty
            return;
        }
        // if device param is not suitbale, skip to next
        JSONObject deviceObj = deviceArrayList.optJSONObject(deviceIndex - 1);
        // A missing card entry is skipped by calling this method directly for the next slot; skips
        // recurse, at most 32 levels deep.
        if(null == deviceObj) {
            quickSettingDeviceCard(deviceIndex + 1);
            return;
        }

        gkey = getResources().getString(R.string.bt_device_setting_type);
        String oldDeviceType = deviceObj.optString(gkey, "").trim();
        gkey = getResources().getString(R.string.bt_device_setting_feature);
        String oldDeviceFeature = deviceObj.optString(gkey, "").trim();
        gkey = getResources().getString(R.string.bt_device_setting_sensibility);
        String oldDeviceSensibility = deviceObj.optString(gkey, "").trim();
        gkey = getResources().getString(R.string.bt_device_setting_place);
        String oldDevicePlace = deviceObj.optString(gkey, "");
        // getDeviceTypeValue gives -1 for a type name it does not know; that, or an empty feature
        // or sensibility, makes the card incomplete.
        int typeInt = BTInteractionConstants.getDeviceTypeValue(oldDeviceType);
        if((-1 == typeInt) || ("".equals(oldDeviceFeature)) || ("".equals(oldDeviceSensibility))) {
            // device param is not suitable, skip to next
            showInfoDialog("设置器件" + deviceIndex + "无效，参数不完整。");
            quickSettingDeviceCard(deviceIndex + 1);
            return;
        }

        // Feature and sensibility are stored as text and parsed here; the place is sent as stored,
        // without trimming.
        int featureInt = Integer.parseInt(oldDeviceFeature);
        int sensibilityInt = Integer.parseInt(oldDeviceSensibility);
        showInfoDialogForDebug("正在使用已有的值设置器件" + deviceIndex + "： " + typeInt + "," + featureInt + "," + sensibilityInt + "," + oldDevicePlace);
        // The type code is narrowed to byte; the device's reply echoes the slot number that drives
        // the next call.
        TaskControl.doDeviceSetting(this, deviceIndex, (byte) typeInt, featureInt, sensibilityInt, oldDevicePlace);
    }

    // content changed flag
    private boolean mContentChanged;

    // sub machine type
    private String mSubMachineType;

    // for system param setting
    private boolean mDoingSystemParamsChecking;

    // scroll to bottom task
    private Runnable mScrollToBottomTask;

    /**
     * Resets the sheet to empty, enabled fields with the quick setting buttons hidden, for
     * creating a template from scratch.
     */
    private void prepareNewTemplet() {
        mTitleView.setText(R.string.bt_templet_item_add_new);
        mEditBtn.setText(R.string.common_complete);

        // quick setting
        mQuickSettingTopBtn.setEnabled(false);
        mQuickSettingTopBtn.setVisibility(View.GONE);
        mQuickSettingBottomBtn.setEnabled(false);
        mQuickSettingBottomBtn.setVisibility(View.GONE);

        // show template name zone
        findViewById(R.id.bt_templet_name_zone).setVisibility(View.VISIBLE);
        // name
        mTempletNameInput.setEnabled(true);
        // Clearing the name fires onTextChanged, so the change flag is already set once the sheet
        // is ready.
        mTempletNameInput.setText("");

        // gate type enabled
        mGateTypeSettingZone.setEnabled(true);

        // project address
        mTempletProjectAddressInput.setEnabled(true);
        mTempletProjectAddressInput.setText("");

        // project name
        mTempletProjectVillageInput.setEnabled(true);
        mTempletProjectVillageInput.setText("");

        // domain name
        mTempletNetworkDomainInput.setEnabled(true);
        mTempletNetworkDomainInput.setText("");

        // port
        mTempletNetworkPortInput.setEnabled(true);
        mTempletNetworkPortInput.setText("");

        // contactor
        mTempletContactorPropertyInput.setEnabled(true);
        mTempletContactorPropertyInput.setText("");

        // fire house
        mTempletContactorFirehouseInput.setEnabled(true);
        mTempletContactorFirehouseInput.setText("");

        // relay setting
        mTempletRelay1SettingZone.setEnabled(true);
        mTempletRelay1SettingInput.setText("");
        mTempletRelay2SettingZone.setEnabled(true);
        mTempletRelay2SettingInput.setText("");

        // device count
        mTempletDeviceCountZone.setEnabled(true);
        mTempletDeviceCountInput.setText("");

        // device card list, hide and remove old cards
        mTempletDeviceContentZone.setEnabled(true);
        mTempletDeviceContentZone.setVisibility(View.GONE);
        // Child 0 of the content zone is not a card, so cards are children 1 onward. Example: 4
        // children means 3 cards, removed as removeViews(1, 3).
        int size = mTempletDeviceContentZone.getChildCount() - 1;
        if(size > 0) {
            mTempletDeviceContentZone.removeViews(1, size);
        }

        // default gate type
        mGateTypeSettingInput.setText(mGateTypeList.get(0));
        // Applying the default gate type builds the relay2 picker list and shows the network
        // fields for it.
        changeGateType(mGateTypeList.get(0));
    }

    /**
     * Switches to BROWSE and fills every field from mContentJsonObj, read-only. It is used on
     * start, on leaving MODIFY and after a store.
     */
    private void prepareBrowsingSheet() {
        mOPType = OP_TYPE.BROWSE;
        mEditBtn.setText(R.string.common_edit);

        // quick setting
        mQuickSettingTopBtn.setEnabled(true);
        mQuickSettingTopBtn.setVisibility(View.VISIBLE);
        mQuickSettingBottomBtn.setEnabled(true);
        mQuickSettingBottomBtn.setVisibility(View.VISIBLE);

        String gkey = getResources().getString(R.string.bt_templet_item_gate_type_setting);
        // Falls back to the first gate type when the template has no value for it.
        String gateTypeStr = mContentJsonObj.optString(gkey, mGateTypeList.get(0));
        mGateTypeSettingInput.setText(gateTypeStr);
        mGateTypeSettingZone.setEnabled(false);
        // changeGateType empties the relay2 text and device type texts, so the stored relay2 value
        // must be set after this call, as done below.
        changeGateType(gateTypeStr);

        gkey = getResources().getString(R.string.bt_templet_item_name);
        String templetNameStr = mContentJsonObj.optString(gkey, "");
        // hide template name zone
        findViewById(R.id.bt_templet_name_zone).setVisibility(View.GONE);
        // name
        mTempletNameInput.setEnabled(false);
        // The name field is filled even though its zone is hidden, because storeTemplet reads the
        // name from this field when editing.
        mTempletNameInput.setText(templetNameStr);
        // title
        mTitleView.setText(templetNameStr);

        // project address
        gkey = getResources().getString(R.string.bt_templet_item_project_address);
        mTempletProjectAddressInput.setEnabled(false);
        mTempletProjectAddressInput.setText(mContentJsonObj.optString(gkey, ""));

        // project name
        gkey = getResources().getString(R.string.bt_templet_item_project_village);
        mTempletProjectVillageInput.setEnabled(false);
        mTempletProjectVillageInput.setText(mContentJsonObj.optString(gkey, ""));

        // domain name
        gkey = getResources().getString(R.string.bt_templet_item_network_domain);
        mTempletNetworkDomainInput.setEnabled(false);
        mTempletNetworkDomainInput.setText(mContentJsonObj.optString(gkey, ""));

        // port
        gkey = getResources().getString(R.string.bt_templet_item_network_port);
        mTempletNetworkPortInput.setEnabled(false);
        mTempletNetworkPortInput.setText(mContentJsonObj.optString(gkey, ""));

        // contactor
        gkey = getResources().getString(R.string.bt_templet_item_contactor_property);
        mTempletContactorPropertyInput.setEnabled(false);
        mTempletContactorPropertyInput.setText(mContentJsonObj.optString(gkey, ""));

        // fire house
        gkey = getResources().getString(R.string.bt_templet_item_contactor_firehouse);
        mTempletContactorFirehouseInput.setEnabled(false);
        mTempletContactorFirehouseInput.setText(mContentJsonObj.optString(gkey, ""));

        // relay setting
        gkey = getResources().getString(R.string.bt_templet_item_relay1_setting);
        mTempletRelay1SettingZone.setEnabled(false);
        mTempletRelay1SettingInput.setText(mContentJsonObj.optString(gkey, ""));
        gkey = getResources().getString(R.string.bt_templet_item_relay2_setting);
        mTempletRelay2SettingZone.setEnabled(false);
        mTempletRelay2SettingInput.setText(mContentJsonObj.optString(gkey, ""));

        // device count
        gkey = getResources().getString(R.string.bt_templet_item_device_count);
        mTempletDeviceCountZone.setEnabled(false);
        mTempletDeviceCountInput.setText(mContentJsonObj.optString(gkey, ""));

        // remove all old device card
        int deviceCardSize = mTempletDeviceContentZone.getChildCount() - 1;
        // All old cards are removed; the zone is hidden only when there were none, and is shown
        // again below when the template has cards.
        if(deviceCardSize > 0) {
            mTempletDeviceContentZone.removeViews(1, deviceCardSize);
        } else {
            mTempletDeviceContentZone.setVisibility(View.GONE);
        }

        // get device card list
        gkey = getResources().getString(R.string.bt_device_setting_activity_title);
        // The card array is captured as final, so the scroll task keeps showing this template's
        // cards even if mContentJsonObj later gets a new array.
        final JSONArray deviceCardArrayObj = mContentJsonObj.optJSONArray(gkey);
        if((null != deviceCardArrayObj) && (deviceCardArrayObj.length() > 0)) {
            // set ui
            mTempletDeviceContentZone.setEnabled(false);
            mTempletDeviceContentZone.setVisibility(View.VISIBLE);

            // show toast
            MyToast.makeText(this, R.string.bt_templet_item_device_card_browse_tip, 2000).show();

            // add device card one by one when scrolled to bottom
            final String numberKey = getResources().getString(R.string.bt_device_setting_number);
            // Keys are read from resources once here and captured by the runnable, rather than on
            // every scroll event.
            final String typeKey = getResources().getString(R.string.bt_device_setting_type);
            final String featureKey = getResources().getString(R.string.bt_device_setting_feature);
            final String sensibilityKey = getResources().getString(R.string.bt_device_setting_sensibility);
            final String placeKey = getResources().getString(R.string.bt_device_setting_place);
            // No cards are added now. Each bottom-edge scroll adds the next stored card until the
            // on-screen count equals the array length, then the task removes itself.
            mScrollToBottomTask = new Runnable() {
                @Override
                public void run() {
                    // The number of cards already shown is the index of the next stored card.
                    // Example: 2 cards on screen and 5 stored adds the card at index 2.
                    int deviceCardIndex = mTempletDeviceContentZone.getChildCount() - 1;
                    if (deviceCardIndex < deviceCardArrayObj.length()) {
                        JSONObject deviceCardObj = deviceCardArrayObj.optJSONObject(deviceCardIndex);
                        String number = deviceCardObj.optString(numberKey, "");
                        String type = deviceCardObj.optString(typeKey, "");
                        String feature = deviceCardObj.optString(featureKey, "");
                        String sensibility = deviceCardObj.optString(sensibilityKey, "");
                        String place = deviceCardObj.optString(placeKey, "");
                        addDeviceCard(number, type, feature, sensibility, place);
                    } else {
                        mScrollToBottomTask = null;
                    }
                }
            };
        }
    }

    /**
     * Switches to MODIFY by enabling the same fields in place, without reloading text, so unsaved
     * edits start from the values currently shown.
     */
    private void prepareSheetForModify() {
        mOPType = OP_TYPE.MODIFY;
        mTitleView.setText(R.string.bt_templet_item_edit_templet);
        mEditBtn.setText(R.string.common_complete);

        // quick setting
        mQuickSettingTopBtn.setEnabled(false);
        mQuickSettingTopBtn.setVisibility(View.GONE);
        mQuickSettingBottomBtn.setEnabled(false);
        mQuickSettingBottomBtn.setVisibility(View.GONE);

        // show template name zone
        findViewById(R.id.bt_templet_name_zone).setVisibility(View.VISIBLE);
        // name
        mTempletNameInput.setEnabled(true);

        // gate type enabled
        mGateTypeSettingZone.setEnabled(true);

        // project address
        mTempletProjectAddressInput.setEnabled(true);

        // project name
        mTempletProjectVillageInput.setEnabled(true);

        // domain name
        mTempletNetworkDomainInput.setEnabled(true);

        // port
        mTempletNetworkPortInput.setEnabled(true);

        // contactor
        mTempletContactorPropertyInput.setEnabled(true);

        // fire house
        mTempletContactorFirehouseInput.setEnabled(true);

        // relay setting
        mTempletRelay1SettingZone.setEnabled(true);
        mTempletRelay2SettingZone.setEnabled(true);

        // device count
        mTempletDeviceCountZone.setEnabled(true);

        // device content used by modify
        int size = mTempletDeviceContentZone.getChildCount() - 1;
        if(size > 0) {
            // Only cards already on screen are enabled here; cards added later get their enabled
            // state from mOPType in addDeviceCard.
            for(int deviceIndex = 0; deviceIndex < size; deviceIndex++) {
                View deviceView = mTempletDeviceContentZone.getChildAt(deviceIndex + 1);
                deviceView.findViewById(R.id.bt_templet_item_device_type_zone).setEnabled(true);
                deviceView.findViewById(R.id.bt_templet_item_device_feature_zone).setEnabled(true);
                deviceView.findViewById(R.id.bt_templet_item_device_sensibility_zone).setEnabled(true);
                deviceView.findViewById(R.id.bt_templet_item_device_place_input).setEnabled(true);
            }
        }
    }

    /**
     * Brings the cards on screen in line with a new count: fewer asks before removing the cards at
     * the end, equal only hides the zone at zero, and more arms a scroll task to add cards one per
     * bottom-edge scroll.
     */
    private void prepareDeviceCardList(final int newCount) {
        mTempletDeviceContentZone.setVisibility(View.VISIBLE);
        // Child 0 is not a card, so the card count is the child count minus one.
        final int oldDeviceCount = mTempletDeviceContentZone.getChildCount() - 1;
        // Example: 5 cards on screen and new count 2 gives size 3; confirming removes children 3
        // to 5, which are cards 3 to 5.
        if(newCount < oldDeviceCount) {
            final int size = oldDeviceCount - newCount;
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle(R.string.common_tip)
                    .setMessage(newCount == 0 ? getResources().getString(R.string.bt_templet_item_device_card_destory_tip) :
                            (getResources().getString(R.string.bt_templet_item_device_card_delete_tip) + ":" + size))
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cards are children 1 onward, so the first card to drop is child
                            // newCount + 1.
                            mTempletDeviceContentZone.removeViews(newCount + 1, size);
                            // if 0 device, set invisible
                            if(newCount == 0) {
                                mTempletDeviceContentZone.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        // Cancelling puts the old count back in the count text so it agrees with
                        // the cards still shown.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel
                            mTempletDeviceCountInput.setText("" + oldDeviceCount);
                        }
                    });
            MyDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } else if(newCount == oldDeviceCount) {
            // if 0 device, set invisible
            if(newCount == 0) {
                mTempletDeviceContentZone.setVisibility(View.GONE);
            }
        } else if(newCount > oldDeviceCount) {
            // More cards are needed, but they are not added now; the toast tells the user to
            // scroll down.
            MyToast.makeText(BTTempletItemActivity.this, R.string.bt_templet_item_device_card_add_tip, 2000).show();
            mScrollToBottomTask = new Runnable() {
                @Override
                public void run() {
                    int cardIndex = mTempletDeviceContentZone.getChildCount() - 1;
                    // The count text is read on every scroll, so a count chosen after this task
                    // was armed is still respected. Example: 2 cards and count 4 adds cards "3"
                    // and "4" on two scrolls.
                    if(cardIndex < Integer.parseInt(mTempletDeviceCountInput.getText().toString())) {
                        addDeviceCard(cardIndex + 1 + "");
                    } else {
                        mScrollToBottomTask = null;
                    }
                }
            };
        }
    }

    /**
     * A blank card gets only its number and feature "0"; type, sensibility and place start empty.
     */
    private void addDeviceCard(String number) {
        addDeviceCard(number, null, "0", null, null);
    }

    /**
     * Appends one card view at the end of the content zone, fills it and enables its inputs unless
     * the sheet is in BROWSE.
     */
    private void addDeviceCard(String number, String typeStr, String featureStr, String sensibilityStr, String placeStr) {
        // add new card to the end
        View cardView = LayoutInflater.from(this).inflate(R.layout.bt_templet_item_device_card, null);
        // set margin or padding
        int cardCount = mTempletDeviceContentZone.getChildCount();
        // The first card follows child 0 directly; every later card gets a 10dp top margin.
        if(cardCount > 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // use 10dp
            layoutParams.topMargin = Utils.dip2px(this, 10.0F);
            cardView.setLayoutParams(layoutParams);
        }

        // add view
        mTempletDeviceContentZone.addView(cardView);

        // number
        ((TextView)cardView.findViewById(R.id.bt_templet_item_device_number_input)).setText(number);

        // type
        PercentRelativeLayout typeZoom = (PercentRelativeLayout)cardView.findViewById(R.id.bt_templet_item_device_type_zone);
        // A card inflated in BROWSE stays read-only; prepareSheetForModify enables it when editing
        // starts.
        typeZoom.setEnabled(mOPType != OP_TYPE.BROWSE);
        TextView typeTextView = (TextView)cardView.findViewById(R.id.bt_templet_item_device_type_input);
        typeTextView.setText(typeStr == null ? "" : typeStr);
        // The card's fields are watched too, so editing a card marks the template as changed.
        typeTextView.addTextChangedListener(this);

        // feature
        ((PercentRelativeLayout)cardView.findViewById(R.id.bt_templet_item_device_feature_zone)).setEnabled(mOPType != OP_TYPE.BROWSE);
        TextView featureTextView = (TextView)cardView.findViewById(R.id.bt_templet_item_device_feature_input);
        featureTextView.setText(featureStr == null ? "" : featureStr);
        featureTextView.addTextChangedListener(this);

        // sensibility
        PercentRelativeLayout sensibilityZoom = (PercentRelativeLayout)cardView.findViewById(R.id.bt_templet_item_device_sensibility_zone);
        sensibilityZoom.setEnabled(mOPType != OP_TYPE.BROWSE);
        TextView sensibilityTextView = (TextView)cardView.findViewById(R.id.bt_templet_item_device_sensibility_input);
        sensibilityTextView.setText(sensibilityStr == null ? "" : sensibilityStr);
        sensibilityTextView.addTextChangedListener(this);

        // place
        EditText placeEditText = (EditText)cardView.findViewById(R.id.bt_templet_item_device_place_input);
        placeEditText.setText(placeStr == null ? "" : placeStr);
        placeEditText.addTextChangedListener(this);
        placeEditText.setEnabled(mOPType != OP_TYPE.BROWSE);
        placeEditText.setOnFocusChangeListener(this);

        // listener
        typeZoom.setOnClickListener(this);
        // Only the type and sensibility zones get a click listener, which onClick routes by their
        // id to the pickers.
        sensibilityZoom.setOnClickListener(this);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, then writes them into
     * mContentJsonObj and chooses how to save from whether the name is already in the stored list.
     * Each CheckUtil call returns true when the value fails its check.
     */
    private void storeTemplet(boolean addNew) {
        // store
        // template name
        if(CheckUtil.isEmpty(this, mTempletNameInput.getText().toString(), "模板名称")) {
            return;
        }
        if(CheckUtil.isSpecialChar(this, mTempletNameInput.getText().toString(), "模板名称")) {
            return;
        }
        // Name length must be 1 to 50; project address and village below use 1 to 16.
        if(CheckUtil.isNotInRange(this, mTempletNameInput.getText().toString(), 1, 50, "模板名称")) {
            return;
        }

        // project address
        if(CheckUtil.isEmpty(this, mTempletProjectAddressInput.getText().toString(), "工程地址")) {
            return;
        }
        if(CheckUtil.isSpecialChar(this, mTempletProjectAddressInput.getText().toString(), "工程地址")) {
            return;
        }
        if(CheckUtil.isNotInRange(this, mTempletProjectAddressInput.getText().toString(), 1, 16, "工程地址")) {
            return;
        }

        // project village
        if(CheckUtil.isEmpty(this, mTempletProjectVillageInput.getText().toString(), "工程名称")) {
            return;
        }
        if(CheckUtil.isSpecialChar(this, mTempletProjectVillageInput.getText().toString(), "工程名称")) {
            return;
        }
        if(CheckUtil.isNotInRange(this, mTempletProjectVillageInput.getText().toString(), 1, 16, "工程名称")) {
            return;
        }

        // The gate type text decides whether the network fields are checked; NT9008A hides them
        // and skips these checks.
        String gType = mGateTypeSettingInput.getText().toString();
        // for gate setting
        if((TextUtils.isEmpty(gType)) || (!"NT9008A".equals(gType))) {
            // domain
            if(CheckUtil.isEmpty(this, mTempletNetworkDomainInput.getText().toString(), "域名")) {
                return;
            }
            if(CheckUtil.isSpecialChar(this, mTempletNetworkDomainInput.getText().toString(), "域名")) {
                return;
            }

            // port
            if(CheckUtil.isEmpty(this, mTempletNetworkPortInput.getText().toString(), "端口")) {
                return;
            }
            if(CheckUtil.isSpecialChar(this, mTempletNetworkPortInput.getText().toString(), "端口")) {
                return;
            }
            // A port text that does not parse becomes -1, which fails the 1 to 65535 range check
            // below.
            int portInt;
            try {
                portInt = Integer.parseInt(mTempletNetworkPortInput.getText().toString());
            } catch (NumberFormatException nfe) {
                portInt = -1;
            }
            if(CheckUtil.isNotInRange(this, portInt, 1, 65535, "端口")) {
                return;
            }
        }

        // contactors
        String pPhoneStr = mTempletContactorPropertyInput.getText().toString();
        // Contact numbers are optional; they are checked as phone numbers only when not empty.
        String fPhoneStr = mTempletContactorFirehouseInput.getText().toString();
        // phone number
        if(!TextUtils.isEmpty(pPhoneStr) && CheckUtil.isNotPhone(this, pPhoneStr, "物业电话")) {
            return;
        }
        if(!TextUtils.isEmpty(fPhoneStr) && CheckUtil.isNotPhone(this, fPhoneStr, "消防站电话")) {
            return;
        }

        // relay setting, relay1 and relay2 setting
        if(CheckUtil.isEmpty(this, mTempletRelay1SettingInput.getText().toString(), "继电器1设置")) {
            return;
        }
        if(CheckUtil.isEmpty(this, mTempletRelay2SettingInput.getText().toString(), "继电器2设置")) {
            return;
        }

        // device card content
        String countStr = mTempletDeviceCountInput.getText().toString();
        // The count must be set even when it is "0".
        if(CheckUtil.isEmpty(this, countStr, "器件总数")) {
            return;
        }
        // A count that fails to parse stays 0, which skips the card checks and removes the card
        // array when saving.
        int countInt = 0;
        try {
            countInt = ((null == countStr) || ("".equals(countStr)) ? 0 : Integer.parseInt(countStr));
        } catch(Exception parseE) {
            parseE.printStackTrace();
        }
        if(countInt > 0) {
            // Stored cards are needed to decide whether a card that has not been scrolled into
            // view may be left out.
            JSONArray storedCards = mContentJsonObj.optJSONArray(getResources().getString(R.string.bt_device_setting_activity_title));
            for(int cardIndex = 0; cardIndex < countInt; cardIndex++) {
                // Cards are children 1 onward, so card index i is child i + 1; a null child is a
                // card not added yet.
                View deviceView = mTempletDeviceContentZone.getChildAt(cardIndex + 1);
                // A missing card is an error for a new template and for a card with no stored
                // values; when modifying, other cards not yet shown keep their stored values below.
                if(null == deviceView && (addNew || null == storedCards || null == storedCards.optJSONObject(cardIndex))) {
                    MyDialog.quickShow(this, "第" + (cardIndex + 1) + "张卡片为空！");
                    return;
                }
                // Only cards on screen are checked; type, feature and sensibility must be set and
                // the place may be empty but not contain special characters.
                if(null != deviceView) {
                    TextView typeTemp = (TextView)deviceView.findViewById(R.id.bt_templet_item_device_type_input);
                    TextView featureTemp = (TextView)deviceView.findViewById(R.id.bt_templet_item_device_feature_input);
                    TextView sensibilityTemp = (TextView)deviceView.findViewById(R.id.bt_templet_item_device_sensibility_input);
                    EditText placeTemp = (EditText)deviceView.findViewById(R.id.bt_templet_item_device_place_input);

                    // type
                    if(CheckUtil.isEmpty(this, typeTemp.getText().toString(), "器件" + (cardIndex + 1) + "的类型")) {
                        return;
                    }
                    // feature
                    if(CheckUtil.isEmpty(this, featureTemp.getText().toString(), "器件" + (cardIndex + 1) + "的特性")) {
                        return;
                    }
                    // sensibility
                    if(CheckUtil.isEmpty(this, sensibilityTemp.getText().toString(), "器件" + (cardIndex + 1) + "的灵敏度")) {
                        return;
                    }
                    // place
                    // may be empty
                    if(CheckUtil.isSpecialChar(this, placeTemp.getText().toString(), "器件" + (cardIndex + 1) + "的地点")) {
                        return;
                    }
                }
            }
        }

        // The name before this store is kept so MODIFY can tell a rename onto an existing template
        // from saving under the same name.
        String oldName = "";
        // save to json
        try {
            oldName = mContentJsonObj.optString(getResources().getString(R.string.bt_templet_item_name));
            String newName = mTempletNameInput.getText().toString();
            // mContentJsonObj is updated before any confirmation below, so it holds the edited
            // values even if the user then cancels the save.
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_gate_type_setting), gType);
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_name), newName);
            // project address
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_project_address), mTempletProjectAddressInput.getText().toString());
            // project village
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_project_village), mTempletProjectVillageInput.getText().toString());
            // domain
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_network_domain), mTempletNetworkDomainInput.getText().toString());
            // port
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_network_port), mTempletNetworkPortInput.getText().toString());
            // property
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_contactor_property), mTempletContactorPropertyInput.getText().toString());
            // firehouse
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_contactor_firehouse), mTempletContactorFirehouseInput.getText().toString());
            // relay1
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_relay1_setting), mTempletRelay1SettingInput.getText().toString());
            // relay2
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_relay2_setting), mTempletRelay2SettingInput.getText().toString());
            // device count
            mContentJsonObj.put(getResources().getString(R.string.bt_templet_item_device_count), mTempletDeviceCountInput.getText().toString());
            // device card list
            if(countInt > 0) {
                String numberKey = getResources().getString(R.string.bt_device_setting_number);
                String typeKey = getResources().getString(R.string.bt_device_setting_type);
                String featureKey = getResources().getString(R.string.bt_device_setting_feature);
                String sensibilityKey = getResources().getString(R.string.bt_device_setting_sensibility);
                String placeKey = getResources().getString(R.string.bt_device_setting_place);

                // The card array is rebuilt from scratch in card order, one entry for each card up
                // to the count.
                JSONArray deviceCardArrayObj = new JSONArray();
                for(int cardIndex = 0; cardIndex < countInt; cardIndex++) {
                    View deviceView = mTempletDeviceContentZone.getChildAt(cardIndex + 1);
                    JSONObject deviceCardObj = new JSONObject();
                    // card not shown: keep stored value when modifying, empty value for new
                    if(null == deviceView) {
                        // For a card not on screen, MODIFY copies the stored card, read from
                        // mContentJsonObj before the new array replaces it; ADD_NEW writes an
                        // empty card with its number.
                        if(!addNew) {
                            String gkey = getResources().getString(R.string.bt_device_setting_activity_title);
                            JSONArray oldCardArrayObj = mContentJsonObj.optJSONArray(gkey);
                            JSONObject oldCardObj = oldCardArrayObj.optJSONObject(cardIndex);
                            deviceCardObj.put(numberKey, oldCardObj.optString(numberKey, ""));
                            deviceCardObj.put(typeKey, oldCardObj.optString(typeKey, ""));
                            deviceCardObj.put(featureKey, oldCardObj.optString(featureKey, ""));
                            deviceCardObj.put(sensibilityKey, oldCardObj.optString(sensibilityKey, ""));
                            deviceCardObj.put(placeKey, oldCardObj.optString(placeKey, ""));
                        } else {
                            deviceCardObj.put(numberKey, (cardIndex + 1) + "");
                            deviceCardObj.put(typeKey, "");
                            deviceCardObj.put(featureKey, "");
                            deviceCardObj.put(sensibilityKey, "");
                            deviceCardObj.put(placeKey, "");
                        }
                    } else {
                        // number
                        deviceCardObj.put(numberKey, ((TextView) deviceView.findViewById(R.id.bt_templet_item_device_number_input)).getText().toString());
                        // type
                        deviceCardObj.put(typeKey, ((TextView)deviceView.findViewById(R.id.bt_templet_item_device_type_input)).getText().toString());
                        // feature
                        deviceCardObj.put(featureKey, ((TextView)deviceView.findViewById(R.id.bt_templet_item_device_feature_input)).getText().toString());
                        // sensibility
                        deviceCardObj.put(sensibilityKey, ((TextView)deviceView.findViewById(R.id.bt_templet_item_device_sensibility_input)).getText().toString());
                        // place
                        deviceCardObj.put(placeKey, ((EditText)deviceView.findViewById(R.id.bt_templet_item_device_place_input)).getText().toString());
                    }
                    deviceCardArrayObj.put(deviceCardObj);
                }
                // Replaces the whole stored card array, so cards beyond the new count are dropped.
                mContentJsonObj.put(getResources().getString(R.string.bt_device_setting_activity_title), deviceCardArrayObj);
            } else {
                // With a count of 0 the card array key is removed entirely, so readers see no
                // cards.
                mContentJsonObj.remove(getResources().getString(R.string.bt_device_setting_activity_title));
            }

            // Templates are stored in this private preferences file: one string key holds a JSON
            // array of template names, and each template's JSON is stored under its own name.
            SharedPreferences sp = getSharedPreferences("BTTIF", MODE_PRIVATE);
            String oldInfoStr = sp.getString("BTTIFI", "");
            JSONArray oldTempletNameList;
            if("".equals(oldInfoStr)) {
                oldTempletNameList = new JSONArray();
            } else {
                oldTempletNameList = new JSONArray(oldInfoStr);
            }
            // Decides between adding a new name and overwriting: the list is scanned for an exact,
            // case-sensitive match of the new name.
            boolean newTemplet = true;
            for(int cardIndex = 0; cardIndex < oldTempletNameList.length(); cardIndex++) {
                String name = oldTempletNameList.optString(cardIndex);
                if(name.equals(newName)) {
                    newTemplet = false;
                    break;
                }
            }

            // A name not in the list: in MODIFY, confirm first, because this saves a second
            // template and the old name stays in the list; in ADD_NEW, save and add the name
            // directly.
            if(newTemplet) {
                // name not in the list yet
                if(mOPType == OP_TYPE.MODIFY) {
                    // add to list
                    MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setTitle(R.string.common_tip)
                            .setMessage(R.string.bt_templet_item_store_modify_new_tip)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doFileStoring(true);
                                }
                            })
                            .setNegativeButton(R.string.common_cancel, null);
                    MyDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // new template, store to file and update list
                    doFileStoring(true);
                }
            } else {
                // The name already exists: ADD_NEW asks before overwriting it, MODIFY asks only
                // when the template was renamed onto another existing name, and saving under its
                // own name overwrites without asking.
                if(mOPType == OP_TYPE.ADD_NEW) {
                    // ask for overwrite
                    MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setTitle(R.string.common_tip)
                            .setMessage(R.string.bt_templet_item_store_new_overwrite_tip)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // store without adding to list
                                    doFileStoring(false);
                                }
                            })
                            .setNegativeButton(R.string.common_cancel, null);
                    MyDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                } else if((mOPType == OP_TYPE.MODIFY) && (!newName.equals(oldName))) {
                    // ask for overwrite
                    MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setTitle(R.string.common_tip)
                            .setMessage(R.string.bt_templet_item_store_modify_overwrite_tip)
                            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // store without adding to list
                                    doFileStoring(false);
                                }
                            })
                            .setNegativeButton(R.string.common_cancel, null);
                    MyDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // overwrite existed
                    doFileStoring(false);
                }
            }
        } catch (Exception jsonE) {
            jsonE.printStackTrace();
        }
    }

    /**
     * Writes the template JSON under its name and, when addList is true, appends the name to the
     * stored list. commit writes synchronously before the result dialog appears.
     */
    private void doFileStoring(boolean addList) {
        boolean ifSaved = false;
        try {
            String newName = mTempletNameInput.getText().toString();
            SharedPreferences sp = getSharedPreferences("BTTIF", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // for new, add name to list
            if(addList) {
                // The list is read again here, so the append is made against the current stored
                // list.
                String oldInfoStr = sp.getString("BTTIFI", "");
                JSONArray oldTempletNameList;
                if("".equals(oldInfoStr)) {
                    oldTempletNameList = new JSONArray();
                } else {
                    oldTempletNameList = new JSONArray(oldInfoStr);
                }
                // The name is appended without checking for duplicates; storeTemplet only passes
                // true when the name was not found.
                oldTempletNameList.put(newName);
                editor.putString("BTTIFI", oldTempletNameList.toString());
            }
            // all store as new, overwrite existed
            editor.putString(newName, mContentJsonObj.toString());
            // ifSaved is set after commit, so a JSONException while reading the list reports
            // failure and nothing is written.
            editor.commit();
            ifSaved = true;
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }

        // The result dialog is shown on both success and failure; its confirm button decides what
        // happens next.
        showStoreResult(ifSaved);
    }

    /**
     * The dialog cannot be dismissed without confirming, so the mode change below always runs
     * after a store attempt.
     */
    private void showStoreResult(final boolean ifResultOk) {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle(R.string.common_tip)
                .setMessage(ifResultOk ? R.string.bt_templet_item_store_success_tip : R.string.bt_templet_item_store_failure_tip)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // prepare ui
                        switch (mOPType) {
                            case ADD_NEW:
                                // A failed new template stays open in ADD_NEW so the user can try
                                // again; success returns RESULT_OK and closes.
                                if (ifResultOk) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                break;

                            case MODIFY:
                                // MODIFY always returns to the browse sheet, rebuilt from
                                // mContentJsonObj, which already holds the edited values;
                                // RESULT_OK is set only on success.
                                prepareBrowsingSheet();
                                if(ifResultOk)
                                    setResult(RESULT_OK);
                                break;

                            default:
                                break;
                        }
                    }
                });
        MyDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called before every picker so no text field keeps focus while the picker is open.
     */
    private void clearAllInputFocuses() {
        mTempletNameInput.clearFocus();
        mTempletProjectAddressInput.clearFocus();
        mTempletProjectVillageInput.clearFocus();
        mTempletNetworkDomainInput.clearFocus();
        mTempletNetworkPortInput.clearFocus();
        mTempletContactorPropertyInput.clearFocus();
        mTempletContactorFirehouseInput.clearFocus();
        int size = mTempletDeviceContentZone.getChildCount();
        // Fewer than 2 children means no card exists, since child 0 is not a card.
        if(size < 2) {
            return;
        }
        for(int i = 1; i < size; i++) {
            EditText placeInput = (EditText)mTempletDeviceContentZone.getChildAt(i).findViewById(R.id.bt_templet_item_device_place_input);
            placeInput.clearFocus();
        }
    }

    /**
     * Rebuilds the relay2 label-to-code map and picker list for the given gate type, shows or
     * hides the network fields, and swaps the device type list. Because the relay2 codes and
     * device types differ between gate types, the relay2 text and every card's type text are
     * cleared.
     */
    private void changeGateType(String gateType) {
        // relay2
        mRelay2ControlMap.clear();
        if ("NT9008A".equals(gateType)) {
            for (Map.Entry<Integer, String> entry : BTInteractionConstants.DELAY2_OUTPUT_CTRL_MAP_9008A.entrySet()) {
                mRelay2ControlMap.put(entry.getValue(), entry.getKey());
            }
            // Built from the HashMap key set, so the picker order follows map iteration order.
            mRelay2ControlKeyList = new ArrayList<>(mRelay2ControlMap.keySet());
            // hide network setting
            findViewById(R.id.bt_templet_network_tip_view).setVisibility(View.GONE);
            findViewById(R.id.bt_templet_network_domain_zone).setVisibility(View.GONE);
            findViewById(R.id.bt_templet_network_domain_separator).setVisibility(View.GONE);
            findViewById(R.id.bt_templet_network_port_zone).setVisibility(View.GONE);
            // Clearing this watched text fires onTextChanged, so a gate type change marks the
            // template as changed.
            mTempletRelay2SettingInput.setText("");
            // device type list
            mTypeKeyList = BTInteractionConstants.createNT9008ADeviceTypeNameList();
        } else {
            for (Map.Entry<Integer, String> entry : BTInteractionConstants.DELAY2_OUTPUT_CTRL_MAP_9008.entrySet()) {
                mRelay2ControlMap.put(entry.getValue(), entry.getKey());
            }
            mRelay2ControlKeyList = new ArrayList<>(mRelay2ControlMap.keySet());
            // show network setting
            findViewById(R.id.bt_templet_network_tip_view).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_templet_network_domain_zone).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_templet_network_domain_separator).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_templet_network_port_zone).setVisibility(View.VISIBLE);
            mTempletRelay2SettingInput.setText("");
            // device type list
            mTypeKeyList = BTInteractionConstants.createNT9008DeviceTypeNameList();
        }

        // device type reset
        int size = mTempletDeviceContentZone.getChildCount();
        // Starts at child 1 to skip the non-card child; each card's type must be chosen again from
        // the new list.
        for(int i = 1; i < size; i++) {
            TextView deviceTypeTextView = (TextView)mTempletDeviceContentZone.getChildAt(i).findViewById(R.id.bt_templet_item_device_type_input);
            deviceTypeTextView.setText("");
        }
    }
}
