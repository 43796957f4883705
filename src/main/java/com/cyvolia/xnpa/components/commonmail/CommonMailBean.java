/*
 * Holds one mail item's texts, icon sources and extra key/value details for CommonMailAdapter.
 */
package com.cyvolia.xnpa.components.commonmail;

import com.cyvolia.xnpa.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommonMailBean implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * A static counter shared by all beans: each constructor takes its current value and then
   * increments it, so beans get 0, 1, 2 and so on in creation order.
   */
  private static int mItemID = 0;
  public String title, content,device_class;
  public int iconID = R.drawable.default_mail_icon_new;
  public String iconStr;
  public Map<String,String> extraInfos = new HashMap<>();//邮件的附加信息

  private int listViewItemID = -1;//在每个item里设置唯一的标识

  public CommonMailBean() { listViewItemID = mItemID++; }
  public CommonMailBean(int iconID, String iconStr, String title, String content) {
    listViewItemID = mItemID++;

    this.iconID = iconID;
    this.iconStr = iconStr;
    this.title = title;
    this.content = content;
  }

  public int getListViewItemID() {return listViewItemID;}
}
