/*
 * Shows the gates passed in by the caller as a markable list and forwards the marked ones to
 * WebSharePeopleActivity. The caller supplies a serialized list of CommonGateBean under
 * GATE_INFO_CONTENT and the user bean under "webIntentUserBean". onCreate binds the views and then
 * calls queryGatesAndShow, which copies that list into mDataSourceList and binds it to a
 * CommonGateAdapter in mark mode. Tapping a row forwards to the row's mark view. The next-step
 * button joins the commonGateItemID of every marked bean with commas and starts the next screen
 * with that string and the same user bean.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.commongate.CommonGateAdapter;
import com.cyvolia.xnpa.components.commongate.CommonGateBean;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;

import java.util.ArrayList;
import java.util.List;

public class WebShareDeviceActivity extends RootActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Intent extra key for a serialized List<CommonGateBean>; it is read only in
	 * queryGatesAndShow.
	 */
	public static final String GATE_INFO_CONTENT = "gate_info_content";

	private Button mCancelBtn;
	private Button mNextStepBtn;
	private ListView mDataListView;

	/**
	 * The same list instance is handed to the adapter through setDataList, so onClick reads the
	 * extraMark flags on exactly the beans the list shows.
	 */
	private List<CommonGateBean> mDataSourceList;
	private CommonGateAdapter mDataAdapter;

	/**
	 * Stays null when the extra is absent; queryGatesAndShow then returns early and the list stays
	 * empty.
	 */
	private CommonUserBean mUserBean;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_share_device_activity_layout);
		setStatusBarColorID(R.color.web_model_theme_color);

		registerTitleBarID(R.id.title_bar);

		Intent callIntent = getIntent();

		if (callIntent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) callIntent
					.getSerializableExtra("webIntentUserBean");
		}

		// Must exist before queryGatesAndShow, which clears and fills it, and before onClick,
		// which iterates it.
		mDataSourceList = new ArrayList<>();

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.web_model_theme_color));

		TextView titleText = (TextView) titleBar
				.findViewById(R.id.default_title_bar_title);
		titleText.setText(R.string.web_share_device_activity_title);
		titleText.setTextColor(getResources().getColor(
				R.color.web_model_title_bar_title_color));

		mCancelBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		mNextStepBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_other);
		mNextStepBtn.setTextColor(getResources().getColorStateList(
				R.color.web_model_title_bar_quit));
		mNextStepBtn.setText(R.string.web_share_device_next_step);
		mNextStepBtn.setOnClickListener(this);

		mDataListView = (ListView) findViewById(R.id.web_share_device_list);
		mDataListView.setOnItemClickListener(this);

		// Runs last because it needs mUserBean, mDataSourceList and mDataListView, all of which
		// are set above.
		queryGatesAndShow();
	}

	@Override
	public void onClick(View v)
	{
		int viewID = v.getId();

		switch (viewID) {

		case R.id.default_title_bar_cancel:
			finish();
			break;

		case R.id.default_title_bar_other:
			StringBuffer idBuffer = new StringBuffer();

			for (int position = 0; position < mDataSourceList.size(); position++) {

				CommonGateBean gateBean = mDataSourceList.get(position);

				if (gateBean != null && gateBean.extraMark) {

					// The first marked ID gets no leading comma. For example, if only the beans
					// with IDs 3 and 7 are marked, gidStr becomes "3,7".
					if(idBuffer.length() == 0) {
						idBuffer.append(gateBean.commonGateItemID);
						continue;
					}

					idBuffer.append(",").append(gateBean.commonGateItemID);
				}
			}

			String gidStr = idBuffer.toString();
			idBuffer.setLength(0);

			// An empty string means no bean was marked, including when the list is empty. The user
			// gets a toast shown for 2000 and stays on this screen.
			if(TextUtils.isEmpty(gidStr)) {

				MyToast.makeText(this, R.string.web_share_device_empty_choose_tip,
						2000).show();
				return;
			}

			Intent actionIntent = new Intent(WebShareDeviceActivity.this,
					WebSharePeopleActivity.class);

			// The user bean is passed on under the same key, because WebSharePeopleActivity needs
			// its token and phone.
			actionIntent.putExtra("webIntentUserBean",
					mUserBean);

			actionIntent.putExtra(
					WebSharePeopleActivity.GATE_IDS_CONTENT, gidStr);

			this.startActivity(actionIntent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		ImageView checkBoxView = (ImageView) view
				.findViewById(R.id.common_gate_mark);

		// Clicking the row's mark view makes a tap anywhere on the row act like a tap on the mark
		// itself.
		checkBoxView.performClick();
	}

	private void queryGatesAndShow()
	{
		if (mUserBean == null) {
			return;
		}

		Intent callIntent = this.getIntent();

		if (!callIntent.hasExtra(GATE_INFO_CONTENT)) {
			return;
		}

		// The list is cleared before addAll, so calling this method again does not duplicate rows.
		mDataSourceList.clear();

		@SuppressWarnings("unchecked")
		List<CommonGateBean> gateInfos = (List<CommonGateBean>) callIntent
				.getSerializableExtra(GATE_INFO_CONTENT);

		mDataSourceList.addAll(gateInfos);

		// The adapter is created and configured only once. Later calls just notify it, because it
		// already holds mDataSourceList.
		if (mDataAdapter == null) {

			mDataAdapter = new CommonGateAdapter(this);

			mDataAdapter.markModeEnable(true);
			mDataAdapter.setMarkToRightSide(true);
			mDataAdapter.setStatusShowing(false);

			mDataAdapter.setDataList(mDataSourceList);
			mDataListView.setAdapter(mDataAdapter);
		}

		mDataAdapter.notifyDataSetChanged();
	}

}
