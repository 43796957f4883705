package com.cyvolia.xnpa.components.commonproduct;

/**
 * One device class offered for adding, as listed by /api/device/deviceclasslist.
 */
public class CommonProductBean {
    /**
     * Each field stays null unless it is filled from the response.
     */
    public String dcid;     // 设备类型编号
    public String dcname;   // 设备类型名称
    public String iconUrl;  // 图标路径(拼接在图标主机之后)

    public CommonProductBean() {
    }
}
