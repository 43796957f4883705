/*
 * Shows and edits one Bluetooth-linked device's settings (number, type, feature, sensitivity and
 * place), opening in add or browse mode as an intent extra chooses. onCreate builds the pick lists
 * and wires the title-bar buttons and field zones to onClick. The edit button switches between
 * changeToEditMode, which snapshots the current field text, and browse mode, where cancel puts
 * that snapshot back. Picking a number sends a parameter query through TaskControl and sets
 * mIsQuerying, so the next device-setting response seen by handleReceiveMessage fills the fields
 * on the UI thread. Saving validates the fields, then uploadData parses them and hands them to
 * TaskControl.doDeviceSetting.
 */
package com.cyvolia.xnpa.activities.bt;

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
import com.cyvolia.xnpa.components.common.SPVWrapper;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.CheckUtil;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class BTDeviceSettingActivity extends RootActivity implements
        View.OnClickListener {

	/**
	 * Key of the intent extra that carries an OP_TYPE value; when it is absent the screen stays in
	 * BROWSE, the default below.
	 */
	public static final String OP_TYPE_INFO = "op_type_info";

	public static enum OP_TYPE {
		ADD_DEVICE, BROWSE
	}

	private OP_TYPE mOPType = OP_TYPE.BROWSE;

	/**
	 * Read from the "checkSubMachineTypeName" extra; prepareDataList uses it to choose which list
	 * of device-type names the type picker offers.
	 */
	private String mSubMachineType;

	/**
	 * One picker serves the number, type and sensitivity zones, so each click sets its title, list
	 * and target view again before show.
	 */
	private SPVWrapper mSPVWrapper;

	private Button mCancelBtn;
	private Button mEditBtn;

	private PercentRelativeLayout mNumberZone;
	private TextView mNumberInput;
	private PercentRelativeLayout mTypeZone;
	private TextView mTypeInput;
	private PercentRelativeLayout mFeatureZone;
	private TextView mFeatureInput;
	private PercentRelativeLayout mSensibilityZone;
	private TextView mSensibilityInput;
	private PercentRelativeLayout mPlaceZone;
	private EditText mPlaceInput;

	/**
	 * Snapshot of the field text taken by changeToEditMode; cancelling an edit in browse mode
	 * writes these back into the views.
	 */
	private String mLastNumberStr;
	private String mLastTypeStr;
	private String mLastFeatureStr;
	private String mLastSensibilityStr;
	private String mLastPlaceStr;

	/**
	 * Picker choices filled by prepareDataList: numbers "1" to "32", features "0" and "1",
	 * sensitivities "1" to "3", and type names taken from BTInteractionConstants.
	 */
	private List<String> mNumberList = new ArrayList<>();
	private List<String> mTypeKeyList = new ArrayList<>();
	private List<String> mFeatureList = new ArrayList<>();
	private List<String> mSensibilityList = new ArrayList<>();

	private boolean mEditMode;
	private boolean mWantToEdit;

	/**
	 * Set only by the number picker's follow-up query. While true, the next device-setting
	 * response fills the fields. uploadData clears it.
	 */
	private boolean mIsQuerying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_device_setting_activity_layout);

		// Must run before prepareDataList, which reads mSubMachineType to pick the type list.
		getIntentData();

		setStatusBarColorID(R.color.bt_model_theme_color);
		registerTitleBarID(R.id.title_bar);

		prepareDataList();

		mSPVWrapper = new SPVWrapper(this);

		Intent intent = getIntent();
		if (intent.hasExtra(OP_TYPE_INFO)) {
			mOPType = (OP_TYPE) intent.getSerializableExtra(OP_TYPE_INFO);
		}

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.bt_model_theme_color));
		TextView text = (TextView) titleBar
				.findViewById(R.id.default_title_bar_title);
		text.setTextColor(getResources().getColor(
				R.color.bt_model_title_bar_title_color));
		mCancelBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);
		mEditBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_other);
		mEditBtn.setTextColor(getResources().getColorStateList(
				R.color.bt_model_title_bar_quit));
		mEditBtn.setText(R.string.common_edit);
		mEditBtn.setOnClickListener(this);

		mNumberZone = (PercentRelativeLayout) findViewById(R.id.bt_device_number_zone);
		mNumberInput = (TextView) findViewById(R.id.bt_device_number_input);

		mTypeZone = (PercentRelativeLayout) findViewById(R.id.bt_device_type_zone);
		mTypeInput = (TextView) findViewById(R.id.bt_device_type_input);

		mFeatureZone = (PercentRelativeLayout) findViewById(R.id.bt_device_feature_zone);
		mFeatureInput = (TextView) findViewById(R.id.bt_device_feature_input);

		mSensibilityZone = (PercentRelativeLayout) findViewById(R.id.bt_device_sensibility_zone);
		mSensibilityInput = (TextView) findViewById(R.id.bt_device_sensibility_input);

		mPlaceZone = (PercentRelativeLayout) findViewById(R.id.bt_device_place_zone);
		mPlaceInput = (EditText) findViewById(R.id.bt_device_place_input);
		mPlaceInput.setOnFocusChangeListener(this);

		mNumberZone.setOnClickListener(this);
		mTypeZone.setOnClickListener(this);
		mFeatureZone.setOnClickListener(this);
		mSensibilityZone.setOnClickListener(this);

		// Add mode opens already editable under the add title, so the snapshot holds the empty
		// starting fields; browse mode opens with every field locked.
		switch (mOPType) {
			case ADD_DEVICE:
				text.setText(R.string.bt_device_setting_activity_add_title);
				changeToEditMode();
				mEditMode = true;
				break;
			case BROWSE:
				text.setText(R.string.bt_device_setting_activity_title);
				changeToBrowseMode();
				mEditMode = false;
				break;
		}

		// Set up front, so every way of closing, cancel included, reports RESULT_OK to the caller.
		setResult(RESULT_OK);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.default_title_bar_cancel:

				// Cancel has three outcomes: while adding it drops the whole screen, while editing
				// an existing device it restores the snapshot and locks the fields, and outside
				// edit mode it just closes.
				if (mEditMode) {
					if (mOPType == OP_TYPE.ADD_DEVICE) {
						finish();
					} else {
						mEditMode = false;
						mNumberInput.setText(mLastNumberStr);
						mTypeInput.setText(mLastTypeStr);
						mFeatureInput.setText(mLastFeatureStr);
						mSensibilityInput.setText(mLastSensibilityStr);
						mPlaceInput.setText(mLastPlaceStr);
						changeToBrowseMode();
					}
				} else {
					finish();
				}

				break;
			case R.id.default_title_bar_other:
				// Saving requires the four picked fields to be non-empty; the place is optional,
				// but when given it is also passed to the range check with bounds 1 and 16 and to
				// the special-character check. Any check returning true stops here and leaves edit
				// mode on.
				if (mEditMode) {
					if (CheckUtil.isEmpty(this, mNumberInput.getText()
							.toString(), "编号"))
						return;
					if (CheckUtil.isEmpty(this, mTypeInput.getText()
							.toString(), "类型"))
						return;
					if (CheckUtil.isEmpty(this, mFeatureInput.getText()
							.toString(), "特性"))
						return;
					if (CheckUtil.isEmpty(this, mSensibilityInput.getText()
							.toString(), "灵敏度"))
						return;

					if (!TextUtils.isEmpty(mPlaceInput.getText().toString())) {
						if (CheckUtil.isNotInRange(this, mPlaceInput.getText()
								.toString(), 1, 16, "地点"))
							return;
						if (CheckUtil.isSpecialChar(this, mPlaceInput.getText()
								.toString(), "地点"))
							return;
					}

					// The fields are locked before the upload; in add mode the screen closes right
					// after sending, with no wait for a reply.
					mEditMode = false;
					changeToBrowseMode();
					// 上传设置
					uploadData();

					// 添加完毕
					if (mOPType == OP_TYPE.ADD_DEVICE) {
						finish();
					}

				} else {
					mEditMode = true;
					mWantToEdit = true;
					changeToEditMode();
				}
				break;
			// end title bar
			case R.id.bt_device_number_zone:
				mSPVWrapper.setTitle(getString(R.string.bt_device_setting_number_tip));
				mSPVWrapper.setDataList(mNumberList);
				mSPVWrapper.setShowView(mNumberInput);
				// Runs after a number is chosen: it parses the number now in mNumberInput, asks
				// the device for that entry's stored parameters and marks a query as pending. It
				// then clears itself, so a later type or sensitivity pick does not send another
				// query.
				mSPVWrapper.setAfterRun(new Runnable() {
					@Override
					public void run() {
						mIsQuerying = true;
						String command = mNumberInput.getText().toString()
								.trim();
						int id = Integer.parseInt(command);
						TaskControl.doCheckDeviceParams(
								BTDeviceSettingActivity.this, id);
						mSPVWrapper.setAfterRun(null);
					}
				});
				// Place input loses focus before any picker opens.
				mPlaceInput.clearFocus();
				mSPVWrapper.show();
				break;
			case R.id.bt_device_type_zone:
				mSPVWrapper.setTitle(getString(R.string.bt_device_setting_type_tip));
				mSPVWrapper.setDataList(mTypeKeyList);
				mSPVWrapper.setShowView(mTypeInput);
				mPlaceInput.clearFocus();
				mSPVWrapper.show();
				break;
			case R.id.bt_device_sensibility_zone:
				mSPVWrapper.setTitle(getString(R.string.bt_device_setting_sensibility_tip));
				mSPVWrapper.setDataList(mSensibilityList);
				mSPVWrapper.setShowView(mSensibilityInput);
				mPlaceInput.clearFocus();
				mSPVWrapper.show();
				break;
			default:
				break;
		}
	}

	/**
	 * Feature "1" leaves only the type zone clickable; any other value makes the sensitivity zone
	 * clickable too. The feature zone loses its listener in both cases.
	 */
	public void handleComponents(String feature) {
		if (feature.equals("1")) {
			mFeatureZone.setOnClickListener(null);
			mTypeZone.setOnClickListener(this);
			mSensibilityZone.setOnClickListener(null);
		} else {
			mFeatureZone.setOnClickListener(null);
			mTypeZone.setOnClickListener(this);
			mSensibilityZone.setOnClickListener(this);
		}
	}

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);

		// Each byte defaults to -1 when missing, and the reply is used only when all four are
		// present; a field whose byte really is 0xFF counts as missing too.
		if (intent.hasExtra("deviceSettingResponse")) {
			if (intent.getBooleanExtra("deviceSettingResponse", false)) {
				// 查询返回结果
				byte number = intent.getByteExtra("deviceSettingNumber", (byte) -1);
				byte type = intent.getByteExtra("deviceSettingType", (byte) -1);
				byte feature = intent.getByteExtra("deviceSettingFeature", (byte) -1);
				byte sensibility = intent.getByteExtra("deviceSettingSensibility", (byte) -1);
				final String place = intent.getStringExtra("deviceSettingPlace");

				if (number != -1 && type != -1 && feature != -1 && sensibility != -1) {
					// Masking with 0xff reads the signed byte as 0 to 255, so byte -56 becomes
					// "200" rather than "-56".
					final String numberStr = String.valueOf(number & 0xff);
					final String featureStr = String.valueOf(feature & 0xff);
					// A sensitivity of 0 is shown as "1", while byte 2 stays "2", which keeps the
					// value inside the picker's 1 to 3 choices.
					final String sensibilityStr = String.valueOf((sensibility != 0 ? sensibility : 1) & 0xff);
					final String typeStr = BTInteractionConstants.getDeviceTypeString(type);

					// View changes are posted to the UI thread through ThreadUtil.
					ThreadUtil.postOnUI(new Runnable() {
						@Override
						public void run() {
							// Fields are filled only when a number-picker query is pending, and
							// the flag is cleared after one use; the debug dialog is shown for
							// every complete response.
							if (mIsQuerying) {
								handleComponents(featureStr);
								mTypeInput.setText(typeStr);
								mFeatureInput.setText(featureStr);
								mSensibilityInput.setText(sensibilityStr);
								mPlaceInput.setText(place);
								mIsQuerying = false;
							}
							String dialogInfo =
									getResources().getString(R.string.common_response) + "\n" +
											getResources().getString(R.string.bt_device_setting_number) + ":" + numberStr + "\n" +
											getResources().getString(R.string.bt_device_setting_type) + ":" + typeStr + "\n" +
											getResources().getString(R.string.bt_device_setting_type) +
											getResources().getString(R.string.bt_device_setting_feature) + ":" + featureStr + "\n" +
											getResources().getString(R.string.bt_device_setting_sensibility) + ":" + sensibilityStr + "\n" +
											getResources().getString(R.string.bt_device_setting_place) + ":" + place;
							showInfoDialogForDebug(dialogInfo);
						}
					});
				}
			}
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("checkSubMachineTypeName")) {
			mSubMachineType = intent.getStringExtra("checkSubMachineTypeName");
		}

	}

	private void prepareDataList() {
		for (int i = 1; i <= 32; i++) {
			mNumberList.add(i + "");
		}

		// One specific sub-machine type value selects the alternate type-name list; a null, empty
		// or other value gets the default list.
		if (!TextUtils.isEmpty(mSubMachineType) && "NT9008A".equals(mSubMachineType)) {
			mTypeKeyList = BTInteractionConstants.createNT9008ADeviceTypeNameList();
		} else {
			mTypeKeyList = BTInteractionConstants.createNT9008DeviceTypeNameList();
		}

		for (int i = 0; i <= 1; i++) {
			mFeatureList.add(i + "");
		}

		for (int i = 1; i <= 3; i++) {
			mSensibilityList.add(i + "");
		}

	}

	private void changeToBrowseMode() {
		mEditBtn.setText(R.string.common_edit);

		mNumberZone.setEnabled(false);
		mTypeZone.setEnabled(false);
		mFeatureZone.setEnabled(false);
		mSensibilityZone.setEnabled(false);
		mPlaceInput.setEnabled(false);
	}

	/**
	 * The snapshot is taken each time editing starts, so cancel restores the values from just
	 * before this edit.
	 */
	private void changeToEditMode() {
		mEditBtn.setText(R.string.common_complete);

		mNumberZone.setEnabled(true);
		mTypeZone.setEnabled(true);
		mFeatureZone.setEnabled(true);
		mSensibilityZone.setEnabled(true);
		mPlaceInput.setEnabled(true);

		mLastNumberStr = mNumberInput.getText().toString();
		mLastTypeStr = mTypeInput.getText().toString();
		mLastFeatureStr = mFeatureInput.getText().toString();
		mLastSensibilityStr = mSensibilityInput.getText().toString();
		mLastPlaceStr = mPlaceInput.getText().toString();
	}

	/**
	 * Ends any pending parameter query, so a late reply does not overwrite the saved fields.
	 */
	private void uploadData() {
		mIsQuerying = false;

		// Number, feature and sensitivity are parsed as ints, and the displayed type name is
		// mapped back to its code and narrowed to a byte. If any of these throws, nothing is sent.
		try {
			int number = Integer.parseInt(mNumberInput.getText()
					.toString().trim());
			byte type = (byte) BTInteractionConstants
					.getDeviceTypeValue(mTypeInput.getText().toString().trim());
			int feature = Integer.parseInt(mFeatureInput
					.getText().toString().trim());
			int sensibility = Integer.parseInt(mSensibilityInput
					.getText().toString().trim());
			String place = mPlaceInput.getText().toString().trim();

			TaskControl.doDeviceSetting(this, number, type, feature,
					sensibility, place);
		} catch (Exception e) {
		}
	}
}
