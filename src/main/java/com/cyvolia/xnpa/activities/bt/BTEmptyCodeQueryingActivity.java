/*
 * Asks the device for its empty codes as soon as the screen opens and draws the reply as a grid of
 * 32 numbered cells. onCreate sets up the title bar and calls TaskControl.doCheckEmptyCode.
 * handleReceiveMessage takes the total and code array out of the response intent and, on the UI
 * thread, shows the total, rebuilds the grid with prepareEmptyCodeList and opens a debug info
 * dialog.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.percent.PercentRelativeLayout;
import com.cyvolia.xnpa.services.taskservice.TaskControl;
import com.cyvolia.xnpa.supports.ThreadUtil;
import com.cyvolia.xnpa.supports.Utils;

import java.util.Arrays;

public class BTEmptyCodeQueryingActivity extends RootActivity implements
		View.OnClickListener {

	private Button mCancelBtn;

	private TextView mTotalCount;

	private PercentRelativeLayout mCodeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_empty_code_querying_activity_layout);
		setStatusBarColorID(R.color.bt_model_theme_color);
		registerTitleBarID(R.id.title_bar);

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.bt_model_theme_color));
		TextView text = (TextView) titleBar
				.findViewById(R.id.default_title_bar_title);
		text.setText(R.string.bt_empty_code_querying_activity_title);
		text.setTextColor(getResources().getColor(
				R.color.bt_model_title_bar_title_color));
		mCancelBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		mTotalCount = (TextView) findViewById(R.id.bt_empty_code_querying_total);
		mCodeListView = (PercentRelativeLayout) findViewById(R.id.bt_empty_code_querying_list_zone);

		// The query goes out once on creation; its reply arrives later through
		// handleReceiveMessage.
		TaskControl.doCheckEmptyCode(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.default_title_bar_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleReceiveMessage(Intent intent) {
		super.handleReceiveMessage(intent);

		if (intent
				.hasExtra("emptyCodeQueryingResponse")) {
			if (intent.getBooleanExtra(
					"emptyCodeQueryingResponse", false)) {
				// A missing total defaults to -1 and is shown as "-1"; the array may be null,
				// which prepareEmptyCodeList draws as no codes listed.
				int total = intent.getIntExtra(
						"checkEmptyCodeTotal", -1);
				final int[] code = intent
						.getIntArrayExtra("checkEmptyCodeArray");

				final int totalCount = total;

				ThreadUtil.postOnUI(new Runnable() {
					@Override
					public void run() {
						mTotalCount.setText(totalCount + "");

						// 准备图形
						prepareEmptyCodeList(code);

						String dialogInfo = getResources().getString(R.string.common_response) + "\n" + getResources().getString(R.string.bt_empty_code_querying_total) + ":" + totalCount + "\n" + getResources().getString(R.string.bt_empty_code_querying_list) + ":" + Arrays.toString(code);
						showInfoDialogForDebug(dialogInfo);
					}
				});
			}
		}
	}

	private void prepareEmptyCodeList(int[] emptyCode) {
		// Old cells are removed first, so each new response replaces the grid instead of stacking
		// onto it.
		mCodeListView.removeAllViews();

		// Index i stands for code i + 1, so the grid always shows codes 1 to 32.
		boolean[] codePositionInfo = new boolean[32];
		for (int i = 0; i < codePositionInfo.length; i++) {
			codePositionInfo[i] = false;
		}

		if (emptyCode != null && emptyCode.length > 0) {
			for (int i = 0, length = emptyCode.length; i < length; i++) {
				int currentCode = emptyCode[i];
				// Each code must lie in 1 to 32: code 5 marks index 4, while 0 or 33 would index
				// outside the array and throw.
				codePositionInfo[currentCode - 1] = true;
			}
		}

		WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		float itemTextSize = Utils.sp2px(this, 15);
		int pointMargin = Utils.dip2px(this, 2);
		float itemMargin = pointMargin * 2;

		// The width is split into six equal slots, each made smaller by twice the point margin.
		// With a width of 1080 px and a point margin of 6 px, itemMargin is 12, a cell is 168 by
		// 84, and 32 cells fill five full rows plus two.
		float remainWidth = screenWidth * 1.0f / 6 - itemMargin;
		float perWidth = remainWidth;
		float perHeight = remainWidth / 2;

		// 6 cells per row
		for (int i = 0; i < codePositionInfo.length; i++) {
			int row = i / 6;
			int row_position = i % 6;
			// Cell 8 (i = 7) sits in row 1, column 1: leftMargin 180 and topMargin 96 in the
			// example above, each shifted by one more point margin, to 186 and 102.
			int leftMargin = (int) (row_position * (perWidth + itemMargin));
			int topMargin = (int) (row * (perHeight + itemMargin));


			TextView pointView = new TextView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) perWidth, (int) perHeight);
			params.leftMargin = leftMargin + pointMargin;
			params.topMargin = topMargin + pointMargin;
			params.rightMargin = pointMargin;
			params.bottomMargin = pointMargin;

			pointView.setLayoutParams(params);
			pointView.setGravity(Gravity.CENTER);
			pointView.setPadding(0, 0, 0, 0);

			// The size is converted to px and then passed to setTextSize as px.
			pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
			pointView.setText((i + 1) + "");
			// Listed codes use dark text on a green background; all other codes use white text on
			// red.
			if (codePositionInfo[i]) {
				pointView.setTextColor(0xFF373A39);
				pointView.setBackgroundColor(0xFF47B985);
			} else {
				pointView.setTextColor(0xFFFFFFFF);
				pointView.setBackgroundColor(0xFFFF0000);
			}
			mCodeListView.addView(pointView);
		}
	}
}
