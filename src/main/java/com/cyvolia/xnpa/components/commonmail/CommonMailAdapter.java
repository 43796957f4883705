/*
 * Binds CommonMailBean items into rows with an icon, a title and a content text, and switches each
 * row's trailing controls according to the delegate that is set. A CommonMailDeleteDelegate shows
 * a delete button, a CommonMailResponseDelegate shows a positive and a negative button, and any
 * other delegate or none shows neither; each click calls back with the row's position. Icons come
 * from a drawable resource or from a Base64 string decoded into a bitmap, which the holder keeps
 * so it can be recycled when the row is reused.
 */
package com.cyvolia.xnpa.components.commonmail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.components.percent.PercentLinearLayout;
import com.cyvolia.xnpa.supports.Utils;

import java.util.List;

public class CommonMailAdapter extends ArrayAdapter<CommonMailBean> {

  public enum Mode {
    NORMAL, DELETE, RESPONSE
  }

  private List<CommonMailBean> mDataList;
  private CommonMailDelegate mWorkingDelegate;
  private boolean mUseBigIcon = false;

  /**
   * The list goes to the superclass and is also kept here; getCount and getItem read the kept
   * reference, and a null list counts as empty.
   */
  public CommonMailAdapter(Context context, List<CommonMailBean> lists) {
    super(context, R.layout.common_mail_item_layout, lists);
    mDataList = lists;
  }

  public void setUseBigIcon(boolean use) {mUseBigIcon = use;}

  public List<CommonMailBean> getDataList() {
    return mDataList;
  }

  public void setDelegate(CommonMailDelegate delegate) {
    mWorkingDelegate = delegate;
  }

  /**
   * The delete check runs first, so a delegate that implements both sub-interfaces reports DELETE,
   * in the same order getView uses; a null delegate fails both instanceof tests and gives NORMAL.
   */
  public Mode checkCurrentWorkingMode() {
    if(mWorkingDelegate instanceof CommonMailDeleteDelegate) {
      return Mode.DELETE;
    }else if(mWorkingDelegate instanceof CommonMailResponseDelegate) {
      return Mode.RESPONSE;
    }else {
      return Mode.NORMAL;
    }
  }

  @Override
  public int getCount() {
    return mDataList == null ? 0 : mDataList.size();
  }

  @Override
  public CommonMailBean getItem(int position) {
    return mDataList != null && mDataList.size() != 0 ? mDataList.get(position) : null;
  }

  @Override
  public View getView(final int finalPosition, View convertView, ViewGroup parent) {
    final CommonMailBean mailItem = getItem(finalPosition);
    if (mailItem == null) return null;

    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_mail_item_layout, null);
      holder = new ViewHolder();

      holder.mailTitle = convertView.findViewById(R.id.common_mail_title);
      holder.mailContent = convertView.findViewById(R.id.common_mail_content);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();

      // On reuse holder.iconView still points at the icon view chosen on the previous bind, so the
      // old bitmap is detached from it before being recycled; this happens only when the incoming
      // item also carries iconStr.
      if (!TextUtils.isEmpty(mailItem.iconStr) && holder.decodedIcon != null) {
        // Only a bitmap decoded by this adapter is freed; resource icons may be shared.
        Bitmap b = holder.decodedIcon;
        holder.decodedIcon = null;
        if(!b.isRecycled()) {
          holder.iconView.setImageBitmap(null);
          b.recycle();
        }
      }
    }

    holder.mailTitle.setText(mailItem.title);
    holder.mailContent.setText(mailItem.content);
    //在convertView中设置当前item的标识
    convertView.setTag(R.id.list_view_item_ID, mailItem.getListViewItemID());

    RelativeLayout.LayoutParams titleLPs = (RelativeLayout.LayoutParams) holder.mailTitle.getLayoutParams();
    RelativeLayout.LayoutParams contentLPs = (RelativeLayout.LayoutParams) holder.mailContent.getLayoutParams();

    // The layout holds two icon views; the one in use is made visible and stored in the holder,
    // and the title and content are placed right of it.
    View temp = convertView.findViewById(R.id.common_mail_iconID);
    temp.setId(R.id.common_mail_iconID);
    temp = convertView.findViewById(R.id.common_mail_big_iconID);
    temp.setId(R.id.common_mail_big_iconID);

    if(mUseBigIcon) {
      convertView.findViewById(R.id.common_mail_iconID).setVisibility(View.GONE);
      convertView.findViewById(R.id.common_mail_big_iconID).setVisibility(View.VISIBLE);
      holder.iconView = convertView.findViewById(R.id.common_mail_big_iconID);
      titleLPs.addRule(RelativeLayout.RIGHT_OF, R.id.common_mail_big_iconID);
      contentLPs.addRule(RelativeLayout.RIGHT_OF, R.id.common_mail_big_iconID);
    }else {
      convertView.findViewById(R.id.common_mail_iconID).setVisibility(View.VISIBLE);
      convertView.findViewById(R.id.common_mail_big_iconID).setVisibility(View.GONE);
      holder.iconView = convertView.findViewById(R.id.common_mail_iconID);
      titleLPs.addRule(RelativeLayout.RIGHT_OF, R.id.common_mail_iconID);
      contentLPs.addRule(RelativeLayout.RIGHT_OF, R.id.common_mail_iconID);
    }

    // The resource icon is set first, so items without iconStr show iconID; a non-empty iconStr is
    // URL-decoded, Base64-decoded, decoded to a bitmap and shaded by
    // Utils.createCircularShadeBitmap, and the intermediate bitmap is recycled once the shaded
    // copy exists.
    holder.iconView.setImageResource(mailItem.iconID);
    if (!TextUtils.isEmpty(mailItem.iconStr)) {
      byte[] input = Base64.decode(Uri.decode(mailItem.iconStr),Base64.DEFAULT);
      Bitmap b = BitmapFactory.decodeByteArray(input,0,input.length);
      Bitmap b_new = Utils.createCircularShadeBitmap(convertView.getContext(),b);
      b.recycle();

      holder.iconView.setImageBitmap(b_new);
      // Kept so that the next reuse of this row can recycle it.
      holder.decodedIcon = b_new;
    }

    Button deleteView = convertView.findViewById(R.id.common_mail_delete);
    deleteView.setId(R.id.common_mail_delete);

    PercentLinearLayout responseZone = convertView.findViewById(R.id.common_mail_response_zone);
    responseZone.setId(R.id.common_mail_response_zone);

    // Title and content are placed left of whichever control is shown, which keeps the text clear
    // of the buttons.
    if(mWorkingDelegate instanceof CommonMailDeleteDelegate) {
      deleteView.setVisibility(View.VISIBLE);
      responseZone.setVisibility(View.GONE);
      titleLPs.addRule(RelativeLayout.LEFT_OF, R.id.common_mail_delete);
      contentLPs.addRule(RelativeLayout.LEFT_OF, R.id.common_mail_delete);
      // Listeners are replaced on each bind and capture finalPosition, so a click reports the
      // position the row was last bound to.
      deleteView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ((CommonMailDeleteDelegate)mWorkingDelegate).onDelete(finalPosition);
        }
      });
    }else if(mWorkingDelegate instanceof CommonMailResponseDelegate) {
      deleteView.setVisibility(View.GONE);
      responseZone.setVisibility(View.VISIBLE);
      titleLPs.addRule(RelativeLayout.LEFT_OF, R.id.common_mail_response_zone);
      contentLPs.addRule(RelativeLayout.LEFT_OF, R.id.common_mail_response_zone);

      Button positiveBtn =  convertView.findViewById(R.id.common_mail_response_positive);
      Button negativeBtn =  convertView.findViewById(R.id.common_mail_response_negative);
      String[] responseValues = ((CommonMailResponseDelegate)mWorkingDelegate).onInitResponseButtonText();
      // Labels are applied only when the delegate returns exactly two strings, positive first;
      // otherwise the buttons keep the text they already show.
      if (responseValues != null && responseValues.length == 2) {
        positiveBtn.setText(responseValues[0]);
        negativeBtn.setText(responseValues[1]);
      }

      positiveBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ((CommonMailResponseDelegate)mWorkingDelegate).onPositiveResponse(finalPosition);
        }
      });

      negativeBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ((CommonMailResponseDelegate)mWorkingDelegate).onNegativeResponse(finalPosition);
        }
      });
    }else {
      // With no delegate, or one of neither sub-type, both control areas are hidden.
      deleteView.setVisibility(View.GONE);
      responseZone.setVisibility(View.GONE);
    }

    return convertView;
  }


  /**
   * Caches views per inflated row; iconView is reassigned on every bind, and decodedIcon holds the
   * bitmap this adapter created for the row, if any.
   */
  static class ViewHolder {
    ImageView iconView;
    TextView mailTitle, mailContent;
    Bitmap decodedIcon;
  }

}
