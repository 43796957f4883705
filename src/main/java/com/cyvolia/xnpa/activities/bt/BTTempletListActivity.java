/*
 * Lists the saved templates, whose names are kept as a JSON array under the "BTTIFI" key of the
 * private "BTTIF" preferences, with each name also serving as the key of that template's stored
 * JSON content. queryTempletsAndShow rebuilds the row list from that array on creation, after a
 * successful return from the add or browse screens, and after deletion. A row tap either opens the
 * template in BTTempletItemActivity or, in mark mode, toggles the row bean's extraMark flag. The
 * delete zone switches into mark mode, and confirming a deletion first asks in a dialog, after
 * which deleteTemplet rewrites the preferences and reloads the list.
 */
package com.cyvolia.xnpa.activities.bt;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.RootActivity;
import com.cyvolia.xnpa.components.bttemplet.BTTempletNodeAdapter;
import com.cyvolia.xnpa.components.bttemplet.BTTempletNodeBean;
import com.cyvolia.xnpa.components.common.MyDialog;
import com.cyvolia.xnpa.components.common.MyToast;
import com.cyvolia.xnpa.components.percent.PercentLinearLayout;
import com.cyvolia.xnpa.services.interaction.bt.BTInteractionConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 蓝牙配置模板列表页面
 */
public class BTTempletListActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/*UI对象引用*/
	private Button mCancelBtn;
	private Button mAddBtn;
	/*模板数据源列表及其适配器*/
	private List<BTTempletNodeBean> mDataSourceList;
	/**
	 * Created on the first successful load in queryTempletsAndShow and reused afterwards. It stays
	 * null if the stored name array fails to parse on that first load, which is why onCreate and
	 * onActivityResult check it before reading the count.
	 */
	private BTTempletNodeAdapter mDataAdapter;
	private ListView mDataListView;
	/*模板删除控制区相关控件引用*/
	private PercentLinearLayout mDeleteZone;
	private Button mDeleteCancelBtn;
	private Button mDeleteConfirmBtn;
	
	/*子机型名称，打开模板编辑页面时传递过去*/
	private String mSubMachineType;
	
	/*创建该Activity时的生命周期函数*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_templet_list_activity_layout);
		setStatusBarColorID(R.color.bt_model_theme_color);
		registerTitleBarID(R.id.title_bar);
		
		/*获取前一个页面传过来的参数信息*/
		Intent mainIntent = getIntent();
		// Without this extra, mSubMachineType stays null and is passed on as a null extra to the
		// item screen.
		if(mainIntent.hasExtra("checkSubMachineTypeName")) {
			mSubMachineType = mainIntent.getStringExtra("checkSubMachineTypeName");
		}
		/*创建数据源列表*/
		mDataSourceList = new ArrayList<BTTempletNodeBean>();
		
		/*初始化控件等*/
		RelativeLayout titleBarView = (RelativeLayout) findViewById(R.id.title_bar);
		/*设定title_bar颜色、文字等*/
		titleBarView.setBackgroundColor(getResources().getColor(R.color.bt_model_theme_color));
		/*设定标题颜色*/
		TextView title = (TextView) titleBarView.findViewById(R.id.default_title_bar_title);
		title.setText(R.string.bt_templet_list_activity_title);
		title.setTextColor(getResources().getColor(R.color.bt_model_title_bar_title_color));
		/*初始化左、右按钮事件绑定*/
		mCancelBtn = (Button) titleBarView.findViewById(R.id.default_title_bar_cancel);
		mCancelBtn.setOnClickListener(this);
		mAddBtn = (Button) titleBarView.findViewById(R.id.default_title_bar_other);
		mAddBtn.setOnClickListener(this);
		/*初始化ListView*/
		mDataListView = (ListView) findViewById(R.id.bt_templet_list);
		/*初始化按钮控制区域*/
		mDeleteZone = findViewById(R.id.bt_templet_list_control_btn_zone);
		mDeleteCancelBtn = findViewById(R.id.bt_templet_list_control_cancel);
		mDeleteConfirmBtn = findViewById(R.id.bt_templet_list_control_delete);
		/*为删除相关按钮设置点击事件*/
		mDeleteZone.setOnClickListener(this);
		// The zone is the entry button for mark mode. switchToDeleteMode hides it while the cancel
		// and delete buttons are shown.
		mDeleteCancelBtn.setOnClickListener(this);
		mDeleteConfirmBtn.setOnClickListener(this);
		/*listview绑定item点击事件*/
		mDataListView.setOnItemClickListener(this);
		/*获取模板数据并刷新显示*/
		queryTempletsAndShow();
		// The toast follows the count just loaded: zero rows invites the user to add a template,
		// otherwise it explains how to delete.
		if(mDataAdapter != null){
			if(mDataAdapter.getCount() == 0){
				/*提示用户开始创建新模板*/
				MyToast.makeText(BTTempletListActivity.this, R.string.bt_templet_list_first_add, 2000).show();
			}else{
				/*提示用户如何删除模板*/
				MyToast.makeText(BTTempletListActivity.this, R.string.bt_templet_list_how_to_delete, 2000).show();
			}
		}
	}
	/*OnClickListener接口声明的方法：点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_title_bar_cancel:
			finish();
			break;
		case R.id.default_title_bar_other:
			/*跳转至新建模板页面*/
			Intent goToAddNewTemplet = new Intent(BTTempletListActivity.this, BTTempletItemActivity.class);
			goToAddNewTemplet.putExtra("op_type_info", BTTempletItemActivity.OP_TYPE.ADD_NEW);
			goToAddNewTemplet.putExtra("checkSubMachineTypeName", mSubMachineType);
			startActivityForResult(goToAddNewTemplet, BTInteractionConstants.ADD_NEW_TEMPLET_REQUEST_CODE);
			break;
		case R.id.bt_templet_list_control_btn_zone:
			// Mark mode is entered only when at least one row is listed.
			if(mDataSourceList == null || mDataSourceList.size() == 0){
				MyToast.makeText(BTTempletListActivity.this, "没有模板", 2000).show();
				break;
			}
			switchToDeleteMode();
			break;
		case R.id.bt_templet_list_control_cancel:
			returnToBrowseMode();
			break;
		case R.id.bt_templet_list_control_delete:
		/*提示确认删除，确认后执行删除*/
			try {
				// Only marked rows whose name still appears in the stored name array count, so a
				// marked row with no stored entry is ignored. deleteTemplet applies the same
				// filter again when the dialog is confirmed.
				List<String> markTempletList = new ArrayList<String>();
				SharedPreferences preferences = getSharedPreferences("BTTIF",MODE_PRIVATE);
				String templetList = preferences.getString("BTTIFI", "");
				JSONArray templetListArray = "".equals(templetList) ? new JSONArray() : new JSONArray(templetList);
				for (int i = 0; i < mDataSourceList.size(); i++) {
					BTTempletNodeBean itemNode = mDataSourceList.get(i);
					if(itemNode.extraMark) {
						String itemTempletName = itemNode.templetName;
						/*确认为一个真实的模板才能删除*/
						for (int j = 0; j < templetListArray.length(); j++) {
							String jTemNameString = templetListArray.optString(j);
							if(jTemNameString.equals(itemTempletName)) {
								markTempletList.add(itemTempletName);
								break;
							}
						}
					}
				}
				// With nothing valid marked, no dialog is shown and the screen stays in mark mode.
				if(markTempletList.size() == 0){
					MyToast.makeText(BTTempletListActivity.this, R.string.bt_templet_list_choose_empty, 2000).show();
					break;
				}
				MyDialog.Builder builder = new MyDialog.Builder(BTTempletListActivity.this);
				builder.setTitle(R.string.common_tip).setMessage(R.string.bt_templet_list_delete_tip)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteTemplet();
							}
						})
						.setNegativeButton(R.string.common_cancel, null);
				MyDialog tip_dialog = builder.create();
				// The dialog is made non-cancelable, so the choice goes through its buttons.
				// Confirming runs deleteTemplet, while cancel leaves the marks and mark mode as
				// they are.
				tip_dialog.setCancelable(false);
				tip_dialog.show();
			}catch (Exception e){}
			break;
		default:
			break;
		}
	}
	/*OnItemClickListener接口声明的方法：item项目点击回调*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/*查看或编辑模板配置内容*/
		if(mDataAdapter.isMarkMode()) {
			/*标记模式状态下使该节点的选中状态发生反转，并直接刷新、返回*/
			BTTempletNodeBean currentNode = mDataAdapter.getItem(position);
			// The flag lives on the bean, so it is lost whenever queryTempletsAndShow rebuilds the
			// list with fresh beans.
			currentNode.extraMark = !currentNode.extraMark;
			mDataAdapter.notifyDataSetChanged();
		}else {
		/*否则就是查看该节点对应的模板（跳转至编辑页面）*/
			BTTempletNodeBean itemNode = mDataAdapter.getItem(position);
			SharedPreferences preferences = getSharedPreferences("BTTIF", MODE_PRIVATE);
			// Each template's content is stored with its own name as the key. A missing or empty
			// value shows a dialog instead of opening the item screen.
			String content_json = preferences.getString(itemNode.templetName, "");
			if(content_json == null || "".equals(content_json)){
				MyDialog.quickShow(BTTempletListActivity.this, R.string.bt_templet_list_content_empty);
				return;
			}
			Intent goToLookOnOrEditTemplet = new Intent(BTTempletListActivity.this, BTTempletItemActivity.class);
			// BROWSE mode carries the stored JSON content, while ADD_NEW carries none; both carry
			// the sub machine type name.
			goToLookOnOrEditTemplet.putExtra("op_type_info", BTTempletItemActivity.OP_TYPE.BROWSE);
			goToLookOnOrEditTemplet.putExtra("templet_content", content_json);
			goToLookOnOrEditTemplet.putExtra("checkSubMachineTypeName", mSubMachineType);
			startActivityForResult(goToLookOnOrEditTemplet, BTInteractionConstants.BROWSE_TEMPLET_REQUEST_CODE);
		}
	}
	/*startActivityForResult的回调*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the list untouched.
		if(resultCode != RESULT_OK) return;
		/*只处理新建(100)和查看(200)模板页面的返回*/
		if(requestCode != BTInteractionConstants.ADD_NEW_TEMPLET_REQUEST_CODE && requestCode != BTInteractionConstants.BROWSE_TEMPLET_REQUEST_CODE) return;
		/*在这里处理列表的刷新即可*/
		queryTempletsAndShow();
		/*根据模板数量给出不同的提示*/
		if(mDataAdapter != null){
			if(mDataAdapter.getCount() == 0){
				/*提示用户开始创建新模板*/
				MyToast.makeText(BTTempletListActivity.this, R.string.bt_templet_list_first_add, 2000).show();
			}else{
				/*提示用户如何删除模板*/
				MyToast.makeText(BTTempletListActivity.this, R.string.bt_templet_list_how_to_delete, 2000).show();
			}
		}
	}
	/*
	 * 查询已保存的模板信息，并显示
	 */
	private void queryTempletsAndShow() {
		try {
			/*
			 * 查询保存的模板，到达列表上显示
			 */
			SharedPreferences preferences = getSharedPreferences("BTTIF",MODE_PRIVATE);
			String templetList = preferences.getString("BTTIFI", "");
			// A missing key yields the default and so an empty array. Malformed JSON throws and is
			// caught below before the list is cleared, leaving the list and adapter as they were.
			JSONArray templetListArray = "".equals(templetList) ? new JSONArray() : new JSONArray(templetList);
			int templetListLength = templetListArray.length();
			// The list is cleared and refilled in place rather than replaced, and new beans start
			// unmarked. Example: a stored array of three names gives three unmarked rows.
			mDataSourceList.clear();
			if(templetListLength > 0) {
				for (int i = 0; i < templetListLength; i++) {
					String name = templetListArray.optString(i, "");
					BTTempletNodeBean newNode = new BTTempletNodeBean();
					newNode.templetName = name;
					mDataSourceList.add(newNode);
				}
			}
			if(mDataAdapter == null) {
				/*初始化mDataAdapter*/
				mDataAdapter = new BTTempletNodeAdapter(this, mDataSourceList);
				mDataListView.setAdapter(mDataAdapter);
			}
			// Runs on every refresh, because later calls only change the list's contents and not
			// the adapter.
			mDataAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 删除标记的模板【确认】 
	 */
	private void deleteTemplet() {
		try {
			// The marked set is recomputed here, not carried over from the confirm click, using
			// the same rule: a row must be marked and its name present in the stored array.
			List<String> markTempletList = new ArrayList<String>();
			SharedPreferences preferences = getSharedPreferences("BTTIF",MODE_PRIVATE);
			String templetList = preferences.getString("BTTIFI", "");
			JSONArray templetListArray = "".equals(templetList) ? new JSONArray() : new JSONArray(templetList);
			for (int i = 0; i < mDataSourceList.size(); i++) {
				BTTempletNodeBean itemNode = mDataSourceList.get(i);
				if(itemNode.extraMark) {
					String itemTempletName = itemNode.templetName;
					/*确认为一个真实的模板才能删除*/
					for (int j = 0; j < templetListArray.length(); j++) {
						String jTemNameString = templetListArray.optString(j);
						if(jTemNameString.equals(itemTempletName)) {
							markTempletList.add(itemTempletName);
							break;
						}
					}
				}
			}
			// Returns without writing anything or showing a dialog when nothing valid is marked.
			if(markTempletList.size() == 0){
				return;
			}
			SharedPreferences.Editor editor = preferences.edit();
			/*
			 * 重建模板名称列表（去掉标记的模板），并删除对应的模板内容
			 */
			JSONArray newTemplentListArray = new JSONArray();
			// Example: stored [A, B, C] with B marked gives [A, C]. A name stored twice is dropped
			// at every position, because the check is by membership.
			for (int i = 0; i < templetListArray.length(); i++) {
				String tempTemletName = templetListArray.optString(i, "");
				if(!markTempletList.contains(tempTemletName)) {
					newTemplentListArray.put(tempTemletName);
				}
			}
			editor.putString("BTTIFI",newTemplentListArray.toString());
			// Each removed name's content entry is deleted through the same editor as the
			// rewritten name list.
			for (int i = 0; i < markTempletList.size(); i++) {
				editor.remove(markTempletList.get(i));
			}
			// The new list and the removals are committed before queryTempletsAndShow reads the
			// preferences again.
			editor.commit();
			/*提醒删除成功，确认后回到浏览模式*/
			queryTempletsAndShow();
			MyDialog.Builder builder = new MyDialog.Builder(BTTempletListActivity.this);
			builder.setTitle(R.string.common_tip).setMessage(R.string.bt_templet_list_delete_success)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Mark mode ends only when the success dialog is confirmed,
									// although the list has already been refreshed by then.
									returnToBrowseMode();
								}
							});
			MyDialog tip_dialog = builder.create();
			tip_dialog.setCancelable(false);
			tip_dialog.show();
		}catch (Exception e){
			/*
			 * 提醒删除失败
			 */
			MyDialog.quickShow(BTTempletListActivity.this, R.string.bt_templet_list_delete_failure);
			// Reached by any exception in deleteTemplet, including a JSON parse failure. If it is
			// thrown before commit, nothing is written.
			e.printStackTrace();
		}
	}
	/*切换至删除状态下*/
	private void switchToDeleteMode() {
		// Shows cancel and delete, hides the zone button and has the adapter render marks;
		// returnToBrowseMode reverses each of these steps.
		mDeleteCancelBtn.setVisibility(View.VISIBLE);
		mDeleteConfirmBtn.setVisibility(View.VISIBLE);
		mDeleteZone.setVisibility(View.GONE);
		mDataAdapter.markModeEnable(true);
		mDataAdapter.notifyDataSetChanged();
	}
	/*回退至浏览模式*/
	private void returnToBrowseMode() {
		// Leaving mark mode does not clear extraMark flags, so marks from a cancelled selection
		// are still set on re-entry unless a refresh has rebuilt the beans.
		mDeleteCancelBtn.setVisibility(View.GONE);
		mDeleteConfirmBtn.setVisibility(View.GONE);
		mDeleteZone.setVisibility(View.VISIBLE);
		mDataAdapter.markModeEnable(false);
		mDataAdapter.notifyDataSetChanged();
	}
}
