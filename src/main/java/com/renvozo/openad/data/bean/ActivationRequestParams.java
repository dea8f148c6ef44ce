/*
 * Holds the device and app fields sent when a device is activated, as one plain mutable bean.
 * Callers fill most fields through setters and read them back through getters. Two fields are
 * fixed when the object is made: the OS type and the creation time. toString prints every field,
 * including those two, as name='value' pairs in declaration order. The class has no validation, so
 * any field left unset stays null, or 0 for is_root.
 */
package com.renvozo.openad.data.bean;

public class ActivationRequestParams {

    /**
     * SDK设备激活接口参数
     */
    private String app_key;
    private String app_version;
    /**
     * Always "android"; no getter or setter touches it, so only toString exposes it.
     */
    private String os_type = "android";
    private String channel;
    private String imei;
    private String mac_addr;
    private String sdk_version;
    /**
     * Stamped once in milliseconds when the object is constructed, not when it is sent. Reusing
     * one instance for a later request keeps the old time. No setter exists to refresh it.
     */
    private long create_time = System.currentTimeMillis();
    private String os_version;
    private String device_model;
    private String resolution;
    private String carrier;
    private String network;
    private String language;
    private String iccid;
    private String uid;
    private String timezone;
    private String src_ip;
    /**
     * Stored as an int flag rather than a boolean, per the inline note: 0 means not rooted and 1
     * means rooted. The default is 0 unless setIs_root is called.
     */
    private int is_root;//0no 1yes
    private String gid;
    private String android_id;
    private String device_brand;
    private String resolution_logical;
    private String oaid;


    /**
     * Getters and setters below come in pairs for every field except os_type and create_time. They
     * are ordered alphabetically by field name, not by declaration.
     */
    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getIs_root() {
        return is_root;
    }

    /**
     * Any int is accepted; nothing limits the value to 0 or 1.
     */
    public void setIs_root(int is_root) {
        this.is_root = is_root;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMac_addr() {
        return mac_addr;
    }

    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution_logical() {
        return resolution_logical;
    }

    public void setResolution_logical(String resolution_logical) {
        this.resolution_logical = resolution_logical;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getSrc_ip() {
        return src_ip;
    }

    public void setSrc_ip(String src_ip) {
        this.src_ip = src_ip;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so a null field prints as the word null, for
        // example imei='null'. String fields are wrapped in single quotes, while create_time and
        // is_root print bare.
        return "ActivationRequestParams{" +
                "app_key='" + app_key + '\'' +
                ", app_version='" + app_version + '\'' +
                ", os_type='" + os_type + '\'' +
                ", channel='" + channel + '\'' +
                ", imei='" + imei + '\'' +
                ", mac_addr='" + mac_addr + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", create_time=" + create_time +
                ", os_version='" + os_version + '\'' +
                ", device_model='" + device_model + '\'' +
                ", resolution='" + resolution + '\'' +
                ", carrier='" + carrier + '\'' +
                ", network='" + network + '\'' +
                ", language='" + language + '\'' +
                ", iccid='" + iccid + '\'' +
                ", uid='" + uid + '\'' +
                ", timezone='" + timezone + '\'' +
                ", src_ip='" + src_ip + '\'' +
                ", is_root=" + is_root +
                ", gid='" + gid + '\'' +
                ", android_id='" + android_id + '\'' +
                ", device_brand='" + device_brand + '\'' +
                ", resolution_logical='" + resolution_logical + '\'' +
                ", oaid='" + oaid + '\'' +
                '}';
    }
}
