/*
 * Holds one gate device's data for CommonGateAdapter and turns numeric status codes into the
 * status texts that the adapter matches.
 */
package com.cyvolia.xnpa.components.commongate;

import com.cyvolia.xnpa.R;

import java.io.Serializable;

public class CommonGateBean implements Serializable {

  private static final long serialVersionUID = 1L;

  public String commonGateItemID, addressStr, longitude, latitude,
          status,deviceclassid,manufactureid,appendTime,iconUrl;
  public String deviceInfo, deviceStatus;
  public boolean extraMark = false;
  public int iconID = R.drawable.default_device_icon;

  public int isShare=0;//是否是共享设备

  /**
   * Each instance starts at -1 and each constructor adds one, so every bean reports 0.
   */
  private int listViewItemID = -1;

  public CommonGateBean() {listViewItemID++;}

  public CommonGateBean(String id, int icon, String info, String addr) {
    listViewItemID++;

    commonGateItemID = id;
    iconID = icon;
    deviceInfo = info;
    deviceStatus = addr;
  }

  public int getListViewItemID() {return listViewItemID;}

  //设置设备状态
  public void setDeviceStatus(int status) {
    // Codes 0, 1, 2, 5 and 255 map to the normal, fire, fault, alarm and offline texts; any other
    // code leaves deviceStatus unchanged.
    switch(status){
      case 0:
        //正常
        deviceStatus = "正常";
        break;
      case 1:
        //火警
        deviceStatus = "火警";
        break;
      case 2:
        //故障
        deviceStatus = "故障";
        break;
      case 5:
        //报警
        deviceStatus = "报警";
        break;
      case 255:
        //离线
        deviceStatus = "离线";
        break;
      default:
        break;
    }
  }
}
