/*
 * Binds a list of CommonGateBean devices into rows that show a Glide-loaded icon, an info text and
 * a status label whose background is picked from the status text. Callers hand over the list with
 * setDataList and set three flags (mark mode, mark on the right side, status shown), and getView
 * reads these flags on every bind. In mark mode each row shows a checkbox image that toggles the
 * bean's extraMark, which the caller can read back through getDataList.
 */
package com.cyvolia.xnpa.components.commongate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.supports.Utils;

import java.util.List;

public class CommonGateAdapter extends ArrayAdapter<CommonGateBean> {

  /**
   * Kept here and not given to the ArrayAdapter superclass, so getCount and getItem are overridden
   * to read it; a null list counts as empty, and getView then builds no row.
   */
  private List<CommonGateBean> mDataList;
  private boolean mMarkMode = false, mIsMarkInRightSide = false, mShowStatus = true;

  public CommonGateAdapter(Context context) {
    super(context, R.layout.common_gate_item_layout);
  }

  public void setDataList(List<CommonGateBean> dataList) {
    mDataList = dataList;
  }

  public List<CommonGateBean> getDataList() {
    return mDataList;
  }

  public boolean isMarkMode() {
    return mMarkMode;
  }

  @Override
  public int getCount() {
    return mDataList == null ? 0 : mDataList.size();
  }

  @Override
  public CommonGateBean getItem(int position) {
    return mDataList != null && mDataList.size() != 0 ? mDataList.get(position) : null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final CommonGateBean deviceBean = getItem(position);
    if (deviceBean == null) {return null;}

    //新增加的测试数据
    switch(position%3){
      // Position modulo 3 sets iconID: position 4 gives 4 % 3 = 1 and demo_icon_home_01, while
      // position 3 gives 0 and falls to the default demo_icon_home_03.
      case 1:
        deviceBean.iconID = R.drawable.demo_icon_home_01;
        break;
      case 2:
        deviceBean.iconID = R.drawable.demo_icon_home_02;
        break;
      default:
        deviceBean.iconID = R.drawable.demo_icon_home_03;
        break;
    }

    ViewHolder holder;
    // Child views are looked up and cached in a ViewHolder only for a newly inflated row; a
    // recycled row reuses the holder stored as its plain tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_gate_item_layout, null);
      holder = new ViewHolder();
      holder.iconView = (ImageView) convertView.findViewById(R.id.common_gate_icon);
      holder.deviceInfoView = (TextView) convertView.findViewById(R.id.common_gate_info);
      holder.deviceStatusView = (TextView) convertView.findViewById(R.id.common_gate_status);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

      // The image address is built by appending iconUrl to a fixed host prefix, so iconUrl must be
      // non-null; Glide shows demo_icon_home_03 until the load completes.
      Uri uri = Uri.parse("http://icons.example:5007".concat(deviceBean.iconUrl));
      Glide.with(getContext())
            .load(uri)
            .placeholder(R.drawable.demo_icon_home_03)
            .into(holder.iconView);

    holder.deviceInfoView.setText(deviceBean.deviceInfo);
    holder.deviceStatusView.setText(deviceBean.deviceStatus);

    // The status background is chosen by exact text match on the five texts that
    // CommonGateBean.setDeviceStatus writes (normal, offline, fault, fire, alarm); any other text
    // leaves the background the row already had.
    if("正常".equals(deviceBean.deviceStatus)){
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.normal_state_bg);
      // View.setBackground exists from API 16 on; older versions are given the resource id
      // instead.
      if(Build.VERSION.SDK_INT>=16){
        holder.deviceStatusView.setBackground(drawable);
      } else {
        holder.deviceStatusView.setBackgroundResource(R.drawable.normal_state_bg);
      }
    } else if("离线".equals(deviceBean.deviceStatus)){
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.offline_state_bg);
      if(Build.VERSION.SDK_INT>=16){
        holder.deviceStatusView.setBackground(drawable);
      } else {
        holder.deviceStatusView.setBackgroundResource(R.drawable.offline_state_bg);
      }
    } else if("故障".equals(deviceBean.deviceStatus)){
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.fault_state_bg);
      if(Build.VERSION.SDK_INT>=16){
        holder.deviceStatusView.setBackground(drawable);
      } else {
        holder.deviceStatusView.setBackgroundResource(R.drawable.fault_state_bg);
      }
    } else if("火警".equals(deviceBean.deviceStatus)){
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.fire_state_bg);
      if(Build.VERSION.SDK_INT>=16){
        holder.deviceStatusView.setBackground(drawable);
      } else {
        holder.deviceStatusView.setBackgroundResource(R.drawable.fire_state_bg);
      }
    } else if("报警".equals(deviceBean.deviceStatus)){
      Drawable drawable = getContext().getResources().getDrawable(R.drawable.alarm_state_bg);
      if(Build.VERSION.SDK_INT>=16){
        holder.deviceStatusView.setBackground(drawable);
      } else {
        holder.deviceStatusView.setBackgroundResource(R.drawable.alarm_state_bg);
      }
    }

    //在convertView中设置当前item的标识
    convertView.setTag(R.id.list_view_item_ID, deviceBean.getListViewItemID());
    //根据设置显示或隐藏状态标签
    holder.deviceStatusView.setVisibility(mShowStatus?View.VISIBLE:View.GONE);

    final ImageView markView = (ImageView) convertView.findViewById(R.id.common_gate_mark);
    markView.setVisibility(mMarkMode?View.VISIBLE:View.GONE);
    // A new listener is set on each bind so it captures the bean at the current position; a click
    // flips extraMark and swaps the checkbox image on the clicked view without redrawing the list.
    markView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        deviceBean.extraMark = !deviceBean.extraMark;

        ((ImageView)v).setImageResource(deviceBean.extraMark
                ?R.drawable.default_checkbox_btn_checked_bg:R.drawable.default_checkbox_btn_unchecked_bg);
      }
    });

    // Places the icon right of an empty placeholder view and pins the mark view to the parent's
    // right edge, right of the status label, with a 10 dp margin converted to pixels by
    // Utils.dip2px; the rules are added to the view's existing layout params.
    if (mIsMarkInRightSide) {
      View tempView;

      tempView = convertView.findViewById(R.id.common_gate_empty_icon);
      tempView.setId(R.id.common_gate_empty_icon);
      ((RelativeLayout.LayoutParams) holder.iconView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.common_gate_empty_icon);

      holder.deviceStatusView.setId(R.id.common_gate_status);
      ((RelativeLayout.LayoutParams) markView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.common_gate_status);
      ((RelativeLayout.LayoutParams) markView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      ((RelativeLayout.LayoutParams) markView.getLayoutParams()).rightMargin = Utils.dip2px(convertView.getContext(), 10);
    }

    // Outside mark mode extraMark is cleared on each bean as it is bound, so a bean loses its mark
    // the next time its row is drawn; in mark mode the image follows the bean's stored mark.
    if(!mMarkMode){
      deviceBean.extraMark = false;
      markView.setImageResource(R.drawable.default_checkbox_btn_unchecked_bg);
    } else {
      markView.setImageResource(deviceBean.extraMark
              ?R.drawable.default_checkbox_btn_checked_bg:R.drawable.default_checkbox_btn_unchecked_bg);
    }

    return convertView;
  }

  public void markModeEnable(boolean enable) {
    mMarkMode = enable;
  }

  public void setMarkToRightSide(boolean toRightSide) {
    mIsMarkInRightSide = toRightSide;
  }

  public void setStatusShowing(boolean show) {
    mShowStatus = show;
  }


  static class ViewHolder{
    ImageView iconView;
    TextView deviceInfoView, deviceStatusView;
  }

}
