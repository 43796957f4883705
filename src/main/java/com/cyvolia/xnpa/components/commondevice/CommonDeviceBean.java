/*
 * Serializable record for one device row, filled by callers and read by the two device adapters,
 * which also overwrite iconID. The nine-argument constructor leaves statusCode at 0 and icon_uri
 * null.
 */
package com.cyvolia.xnpa.components.commondevice;

import com.cyvolia.xnpa.R;

import java.io.Serializable;

public class CommonDeviceBean  implements Serializable
{
    private static final long serialVersionUID = 1L;
    public boolean isWirelessDevice = false;
    
    /**
     * Default icon until a constructor or adapter replaces it.
     */
    public int iconID = R.drawable.default_device_icon;
    public String status;
    /**
     * Read with different meanings by the adapters: 4, 3, 2 in BTCommonDeviceAdapter and 255, 2, 1
     * in CommonDeviceAdapter.
     */
    public int statusCode;
    public String place;
    public String signal;
    public String battery;
    
    public String deviceItemID;
    public int deviceCode;
     
    public String deviceCategoryValue;
    public int deviceCategoryKey;
    
    /**
     * Per-instance field starting at -1; each constructor adds one, so every bean reports 0.
     */
    private int listViewItemID = -1;
    public String icon_uri;
    
    public CommonDeviceBean()
    {
        listViewItemID++;
    }
    
    public CommonDeviceBean(String device_item_id,
                            int deviceCodeIn,
                            int iconIDIn,
                            String placeIn,
                            String statusIn,
                            String signalIn,
                            String batteryIn,
                            int categoryKey,
                            String categoryValue)
    {
        listViewItemID++;
        
        deviceItemID = device_item_id;
        
        deviceCode = deviceCodeIn;
        iconID = iconIDIn;
        place = placeIn;
        status = statusIn;
        signal = signalIn;
        battery = batteryIn;
        
        deviceCategoryKey = categoryKey;
        deviceCategoryValue = categoryValue;
    }
     
    
   
    public int getListViewItemID()
    {
        return listViewItemID;
    }
}
