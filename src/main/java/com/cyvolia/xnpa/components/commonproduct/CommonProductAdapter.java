package com.cyvolia.xnpa.components.commonproduct;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvolia.xnpa.R;

import java.util.List;

/**
 * Grid of device classes: an icon and a name per cell. The list set by setmData is held by
 * reference, so positions are indices into the caller's list.
 */
public class CommonProductAdapter extends ArrayAdapter<CommonProductBean> {

  private List<CommonProductBean> mData;

  public CommonProductAdapter(Context context) {
    // The layout passed to super is never inflated by ArrayAdapter, because getView is overridden.
    // ArrayAdapter's own list stays empty, so getCount and getItem read mData instead.
    super(context, R.layout.common_product_item_layout);
  }

  /**
   * The list is not copied; fill or clear it later and call notifyDataSetChanged.
   */
  public void setmData(List<CommonProductBean> data) {
    mData = data;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the grid shows nothing before setmData is called.
    return mData == null ? 0 : mData.size();
  }

  @Override
  public CommonProductBean getItem(int position) {
    // An empty list gives null here. A position past the end of a non-empty list still throws.
    return mData != null && mData.size() != 0 ? mData.get(position) : null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CommonProductBean productBean = getItem(position);
    if (productBean == null) {return null;}

    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_product_item_layout, null);
      holder = new ViewHolder();
      holder.iconView = (ImageView) convertView.findViewById(R.id.common_product_icon);
      holder.nameView = (TextView) convertView.findViewById(R.id.common_product_name);
      convertView.setTag(holder);
    } else {
      // A reused row always carries a holder, because the tag is set when the row is first
      // inflated.
      holder = (ViewHolder) convertView.getTag();
    }

    // The path in iconUrl is appended to the same fixed host as the gateway icons; the caller
    // fills iconUrl with "" when the server sends none.
    Uri uri = Uri.parse("http://icons.example:5007".concat(productBean.iconUrl));
    // Glide replaces any earlier load into the same recycled ImageView, so a reused cell does not
    // end up with the previous row's icon. The placeholder shows until the new icon arrives.
    Glide.with(getContext())
          .load(uri)
          .placeholder(R.drawable.default_device_icon)
          .into(holder.iconView);

    holder.nameView.setText(productBean.dcname);

    return convertView;
  }

  static class ViewHolder{
    ImageView iconView;
    TextView nameView;
  }

}
