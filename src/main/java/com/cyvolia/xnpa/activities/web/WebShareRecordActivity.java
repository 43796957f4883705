/*
 * Lists the user's share history page by page and lets the user delete entries. queryMailsAndShow
 * fetches up to MAIL_READ_COUNT records starting at mStartIndex from URL_QUERY_SHARE_HISTORY. It
 * appends them as CommonMailBeans to mDataSourceList, which is shown by a CommonMailAdapter.
 * Pull-to-refresh clears the list and restarts at 0, while load-more continues from the current
 * size. The edit button toggles the adapter between modes by setting or clearing this activity as
 * its delete delegate. onDelete asks for confirmation, posts the entry's gid and fuid to
 * URL_DELETE_SHARE_HISTORY, and removes the row only after the server reports success.
 */
package com.cyvolia.xnpa.activities.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyLoading;
import com.cyvolia.xnpa.components.commonmail.CommonMailAdapter;
import com.cyvolia.xnpa.components.commonmail.CommonMailBean;
import com.cyvolia.xnpa.components.commonmail.CommonMailDeleteDelegate;
import com.cyvolia.xnpa.components.commonuser.CommonUserBean;
import com.cyvolia.xnpa.components.pullableviews.PullToRefreshLayout;
import com.cyvolia.xnpa.components.pullableviews.PullableListView;
import com.cyvolia.xnpa.services.interaction.web.WebHttpGetReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpPostReq;
import com.cyvolia.xnpa.services.interaction.web.WebHttpResponseParser;
import com.cyvolia.xnpa.services.interaction.web.WebTask;
import com.cyvolia.xnpa.services.interaction.web.WebTaskHelper;
import com.cyvolia.xnpa.supports.ThreadUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebShareRecordActivity extends RootActivity implements
		View.OnClickListener, CommonMailDeleteDelegate,
		PullToRefreshLayout.OnRefreshListener
{

	private final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

	/**
	 * Page size, sent as the "size" query parameter.
	 */
	private final int MAIL_READ_COUNT = 12;

	/**
	 * Both paths are relative and are handed to the request objects.
	 */
	private final String URL_QUERY_SHARE_HISTORY = "/api/device/sharemsg";
	private final String URL_DELETE_SHARE_HISTORY = "/api/device/delgatewayshare";

	private Button mCancelBtn;
	private Button mEditBtn;
	private PullableListView mDataListView;
	private PullToRefreshLayout mPullToRefreshLayout;

	private List<CommonMailBean> mDataSourceList;
	private CommonMailAdapter mDataAdapter;

	private CommonUserBean mUserBean;

	/**
	 * Offset sent as the "start" parameter. It is 0 on the first load and on refresh, and the
	 * current row count on load-more. For example, after one full page of 12 rows, load-more sends
	 * start=12.
	 */
	private int mStartIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_share_record_activity_layout);
		setStatusBarColorID(R.color.web_model_theme_color);

		registerTitleBarID(R.id.title_bar);

		Intent callIntent = getIntent();

		if (callIntent.hasExtra("webIntentUserBean")) {
			mUserBean = (CommonUserBean) callIntent
					.getSerializableExtra("webIntentUserBean");
		}

		mDataSourceList = new ArrayList<>();

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.web_model_theme_color));

		TextView titleText = (TextView) titleBar
				.findViewById(R.id.default_title_bar_title);
		titleText.setText(R.string.web_share_record_activity_title);
		titleText.setTextColor(getResources().getColor(
				R.color.web_model_title_bar_title_color));

		mCancelBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);

		mEditBtn = (Button) titleBar
				.findViewById(R.id.default_title_bar_other);
		mEditBtn.setTextColor(getResources().getColorStateList(
				R.color.web_model_title_bar_quit));
		mEditBtn.setText(R.string.common_edit);
		mEditBtn.setOnClickListener(this);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);

		mDataListView = (PullableListView) findViewById(R.id.web_share_record_list);

		mDataSourceList.clear();
		// Passes null because the first load has no pull indicator to finish.
		queryMailsAndShow(null);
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

			if (mDataAdapter == null) {
				return;
			}

			// The adapter reports its current mode. NORMAL switches to deleting by registering
			// this activity as the delegate and relabelling the button. DELETE switches back by
			// clearing the delegate.
			CommonMailAdapter.Mode workingMode = mDataAdapter
					.checkCurrentWorkingMode();

			switch (workingMode) {

			case NORMAL:

				mEditBtn.setText(R.string.common_complete);

				mDataAdapter.setDelegate(this);
				mDataAdapter.notifyDataSetChanged();
				break;

			case DELETE:

				mEditBtn.setText(R.string.common_edit);

				mDataAdapter.setDelegate(null);
				mDataAdapter.notifyDataSetChanged();
				break;

			}
			break;

		}
	}

	@Override
	public void onDelete(final int position)
	{
		// The position is captured when the dialog is built, and the bean is looked up by that
		// position only when the user confirms.
		MyDialog.Builder deleteAlert = new MyDialog.Builder(this);

		deleteAlert.setTitle(R.string.common_tip)
				.setMessage(R.string.web_share_record_delete_tip)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								CommonMailBean mailBean = mDataSourceList
										.get(position);

								deleteShareHistory(mailBean,
										new Runnable() {

											@Override
											public void run() {

												// The row is removed only after deleteShareHistory
												// reports success. The removal and the notify are
												// posted through ThreadUtil.postOnUI.
												ThreadUtil.postOnUI(new Runnable() {

													@Override
													public void run() {
														mDataSourceList
																.remove(position);
														mDataAdapter
																.notifyDataSetChanged();
													}

												});

											}

										});
							}

						}).setNegativeButton(R.string.common_cancel, null);
		deleteAlert.create().show();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{
		// Old rows are cleared and the adapter notified before the query runs, so stale entries
		// disappear right away. The offset is reset so the query starts from the first record.
		mDataSourceList.clear();
		mDataAdapter.notifyDataSetChanged();
		mStartIndex = 0;

		queryMailsAndShow(new Runnable() {

			@Override
			public void run() {
				// Runs on every outcome of the query, so the refresh indicator always finishes.
				mPullToRefreshLayout.refreshFinish(0);
			}

		});
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
	{
		// New rows are appended after the existing ones, so the row count is the offset of the
		// next page.
		mStartIndex = mDataSourceList.size();

		queryMailsAndShow(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshLayout
						.loadmoreFinish(0);
			}

		});
	}

	private void queryMailsAndShow(final Runnable pullAfterAction)
	{
		// The adapter is created lazily on the first call and bound to the same list instance, so
		// later additions and removals show after notifyDataSetChanged.
		if (mDataAdapter == null) {

			mDataAdapter = new CommonMailAdapter(this, mDataSourceList);
			mDataAdapter.setUseBigIcon(true);
			mDataListView.setAdapter(mDataAdapter);
		}

		WebTask queryTask = new WebTask() {

			// Assigned in run() and read by onSuccess and onFailure. The loading indicator uses a
			// 30000 timeout.
			MyLoading myLoading;
			WebHttpGetReq req;

			@Override
			public void run() throws Exception {
				myLoading = MyLoading.show(WebShareRecordActivity.this, false, 30000);

				req = new WebHttpGetReq();

				req.setReqParam("start", String.valueOf(mStartIndex));
				req.setReqParam("size", String.valueOf(MAIL_READ_COUNT));
				// Reads mUserBean.token, which requires the user bean extra to have been supplied.
				req.setReqHeadParam("token", mUserBean.token);

				req.get(URL_QUERY_SHARE_HISTORY, null, null);
			}

			@Override
			public void onSuccess() {

				JSONObject respObj = WebHttpResponseParser.parseResponse(req.responseContent);

				// Every early exit below hides the loading and posts pullAfterAction, so the pull
				// layout's refresh or load-more state is always ended.
				if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebShareRecordActivity.this, respObj)) {

					myLoading.hide();

					ThreadUtil.postOnUI(new Runnable() {

						@Override
						public void run() {
							if (pullAfterAction != null) {
								pullAfterAction.run();
							}
						}

					});

					return;
				}

				if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebShareRecordActivity.this, respObj)) {

					if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebShareRecordActivity.this, respObj)
							|| !WebHttpResponseParser.globalCheckResponseJsonServer(WebShareRecordActivity.this, respObj)) {

						myLoading.hide();

						ThreadUtil.postOnUI(new Runnable() {

							@Override
							public void run() {
								if (pullAfterAction != null) {
									pullAfterAction.run();
								}
							}

						});

						return;
					}

					int errCode = respObj.optInt("err_code", -1);
					String errMsg = respObj.optString("err_msg");

					// Any other server error only shows err_msg; the list is left unchanged.
					MyDialog.quickShow(WebShareRecordActivity.this, errMsg);
					myLoading.hide();

					ThreadUtil.postOnUI(new Runnable() {

						@Override
						public void run() {
							if (pullAfterAction != null) {
								pullAfterAction.run();
							}
						}

					});

					return;
				}

				// A response without "data", or with an empty or missing array, ends with the list
				// unchanged. On load-more, this is how the end of the history shows up.
				if (!respObj.has("data")) {

					myLoading.hide();

					ThreadUtil.postOnUI(new Runnable() {

						@Override
						public void run() {
							if (pullAfterAction != null) {
								pullAfterAction.run();
							}
						}

					});

					return;
				}

				myLoading.hide();

				final JSONArray mailsJsonArray = respObj.optJSONArray("data");

				if (mailsJsonArray == null || mailsJsonArray.length() == 0) {

					ThreadUtil.postOnUI(new Runnable() {

						@Override
						public void run() {
							if (pullAfterAction != null) {
								pullAfterAction.run();
							}
						}

					});

					return;
				}

				ThreadUtil.postOnUI(new Runnable() {

					@Override
					public void run() {

						// Parsed rows are appended inside the posted runnable, so the list changes
						// in the same place the adapter is notified. Array entries that are not
						// objects are skipped.
						for (int i = 0; i < mailsJsonArray.length(); i++) {

							JSONObject mailJson = mailsJsonArray
									.optJSONObject(i);

							if (mailJson == null) {
								continue;
							}

							CommonMailBean mailBean = new CommonMailBean();

							// Missing fields fall back to an empty string, and time falls back to
							// 0.
							String gidStr = mailJson.optString("gid", "");
							String gNameStr = mailJson.optString("gname", "");
							String fuidStr = mailJson.optString("fuid", "");
							String fNameStr = mailJson.optString("fname", "");
							long fTime = mailJson.optLong("time", 0);
							String friendSelIcon = mailJson.optString(
									"fheader", "");

							// The gid and fuid stored here are read back by deleteShareHistory as
							// its gid and uid body parameters. time is kept as the raw number
							// converted to a string.
							mailBean.extraInfos.put("time", String.valueOf(fTime));
							mailBean.extraInfos.put("gid", gidStr);
							mailBean.extraInfos.put("fuid", fuidStr);
							mailBean.title = gNameStr;
							mailBean.content = "分享给您的好友" + fNameStr;
							// iconID is a fallback drawable, and iconStr carries the header value
							// from "fheader".
							mailBean.iconID = R.drawable.default_user_icon;
							mailBean.iconStr = friendSelIcon;

							mDataSourceList.add(mailBean);
						}

						mDataAdapter.notifyDataSetChanged();

						// pullAfterAction runs only after the adapter has been notified, so the
						// indicator finishes with the new rows already in place.
						if (pullAfterAction != null) {
							pullAfterAction.run();
						}
					}

				});
			}

			@Override
			public void onFailure(Exception e) {
				myLoading.hide();

				ThreadUtil.postOnUI(new Runnable() {

					@Override
					public void run() {
						if (pullAfterAction != null) {
							pullAfterAction.run();
						}
					}

				});
			}

		};

		WebTaskHelper.getInstance().execute(queryTask);
	}

	private void deleteShareHistory(final CommonMailBean mailBean, final Runnable afterAction)
	{
		// Without a user bean or a bean to delete, nothing is sent and afterAction never runs, so
		// the row stays.
		if (mUserBean == null || mailBean == null) {
			return;
		}

		WebTask deleteTask = new WebTask() {

			MyLoading myLoading;
			WebHttpPostReq req;

			@Override
			public void run() throws Exception {
				myLoading = MyLoading.show(WebShareRecordActivity.this, false, 30000);

				req = new WebHttpPostReq();

				// The entry is identified by the gate ID and the friend's user ID taken from
				// extraInfos, both filled in queryMailsAndShow.
				req.setBodyParam("gid", mailBean.extraInfos.get("gid"));
				req.setBodyParam("uid", mailBean.extraInfos.get("fuid"));

				req.setReqHeadParam("token", mUserBean.token);

				req.post(URL_DELETE_SHARE_HISTORY, null, null);
			}

			@Override
			public void onSuccess() {

				JSONObject respObj = WebHttpResponseParser.parseResponse(req.responseContent);

				// Uses the same check order as the query: format, then OK, then token and server.
				// Only a response that passes the OK check reaches afterAction.
				if (!WebHttpResponseParser.globalCheckResponseJsonFormat(WebShareRecordActivity.this, respObj)) {
					myLoading.hide();
					return;
				}

				if (!WebHttpResponseParser.globalCheckResponseJsonOK(WebShareRecordActivity.this, respObj)) {

					if (!WebHttpResponseParser.globalCheckResponseJsonToken(WebShareRecordActivity.this, respObj)
							|| !WebHttpResponseParser.globalCheckResponseJsonServer(WebShareRecordActivity.this, respObj)) {
						myLoading.hide();
						return;
					}

					int errCode = respObj.optInt("err_code", -1);
					String errMsg = respObj.optString("err_msg");

					MyDialog.quickShow(WebShareRecordActivity.this, errMsg);
					myLoading.hide();
					return;
				}

				myLoading.hide();

				if (afterAction != null) {
					afterAction.run();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// A failed request only hides the loading; the row stays in the list.
				myLoading.hide();
			}

		};

		WebTaskHelper.getInstance().execute(deleteTask);
	}

}
