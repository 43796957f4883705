/*
 * Plain holder for one device shown on a map: its identity, class, maker, status, address, icon
 * link and coordinates. Each value is reachable through a public field or through a getter and
 * setter pair that only reads or assigns that field.
 */
package com.cyvolia.xnpa.components.webaround;

public class MapDeviceBean {
    public String device_address;
    public String device_alis;
    public String device_class_id;
    /**
     * Boxed Long and Double fields start as null, so unboxing an unset id or coordinate into a
     * primitive throws NullPointerException.
     */
    public Long device_did;
    public String device_icon_url;
    /**
     * Latitude and longitude are separate nullable values, and nothing here checks that both are
     * set or that they lie within valid degree ranges.
     */
    public Double device_latitude;
    public Double device_longitude;
    public String device_manufacturerid;
    public String device_status;

    /**
     * Accessors and direct field access are interchangeable; neither side copies or validates the
     * value.
     */
    public Long getDevice_did() {
        return this.device_did;
    }

    public void setDevice_did(Long device_did) {
        this.device_did = device_did;
    }

    public String getDevice_alis() {
        return this.device_alis;
    }

    public void setDevice_alis(String device_alis) {
        this.device_alis = device_alis;
    }

    public String getDevice_class_id() {
        return this.device_class_id;
    }

    public void setDevice_class_id(String device_class_id) {
        this.device_class_id = device_class_id;
    }

    public String getDevice_manufacturerid() {
        return this.device_manufacturerid;
    }

    public void setDevice_manufacturerid(String device_manufacturerid) {
        this.device_manufacturerid = device_manufacturerid;
    }

    public String getDevice_status() {
        return this.device_status;
    }

    public void setDevice_status(String device_status) {
        this.device_status = device_status;
    }

    public String getDevice_address() {
        return this.device_address;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public Double getDevice_longitude() {
        return this.device_longitude;
    }

    public void setDevice_longitude(Double device_longitude) {
        this.device_longitude = device_longitude;
    }

    public Double getDevice_latitude() {
        return this.device_latitude;
    }

    public void setDevice_latitude(Double device_latitude) {
        this.device_latitude = device_latitude;
    }

    public String getDevice_icon_url() {
        return this.device_icon_url;
    }

    public void setDevice_icon_url(String device_icon_url) {
        this.device_icon_url = device_icon_url;
    }
}
