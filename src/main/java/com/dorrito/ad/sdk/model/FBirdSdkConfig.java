/*
 * Device and privacy settings for the SDK, kept as strings plus on/off int flags and converted to
 * and from one JSON object. parse builds an instance from JSON text, and toJson writes the same
 * keys back, so the two methods must be changed together. The flag keys use canUse… names that
 * differ from the field names. Values are not checked, so a flag can hold any int, not only
 * PERMISSION_ON or PERMISSION_OFF.
 */
package com.dorrito.ad.sdk.model;

import org.json.JSONObject;

public class FBirdSdkConfig {
    private String channel;
    private String imei;
    private String oaid;
    private String ip;

    private String androidId;
    private String macAddress;

    /**
     * Swallows the exception and returns null when the text is not a valid JSON object, so callers
     * must check for null.
     */
    public static FBirdSdkConfig parse(String config) {
        try {
            FBirdSdkConfig sdkConfig = new FBirdSdkConfig();
            JSONObject jsonObject = new JSONObject(config);
            // optString yields an empty string for a missing key, so absent identifiers come back
            // as "", not null.
            sdkConfig.channel = jsonObject.optString("channel");
            sdkConfig.imei = jsonObject.optString("imei");
            sdkConfig.oaid = jsonObject.optString("oaid");
            sdkConfig.ip = jsonObject.optString("ip");

            sdkConfig.androidId = jsonObject.optString("androidId");
            sdkConfig.macAddress = jsonObject.optString("macAddress");

            // optInt yields 0 for a missing key, which equals PERMISSION_OFF; for example,
            // {"canUseStorage":1} turns on storage alone and leaves the other six flags off.
            sdkConfig.usePhoneStatePermission = jsonObject.optInt("canUsePhoneState");
            sdkConfig.useStoragePermission = jsonObject.optInt("canUseStorage");
            sdkConfig.useAppList = jsonObject.optInt("canUseAppList");
            sdkConfig.useLimitPersonalAds = jsonObject.optInt("canUseLimitPersonalAds");
            sdkConfig.useAndroidId = jsonObject.optInt("canUseAndroidId");
            sdkConfig.useMacAddress = jsonObject.optInt("canUseMacAddress");
            sdkConfig.useWifiStatePermission = jsonObject.optInt("canUseWifiState");

            return sdkConfig;
        } catch (Exception e) {

        }
        return null;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Flag values for the seven permission fields; each field starts OFF and becomes ON only
     * through a setter or parse.
     */
    public static final int PERMISSION_ON = 1; // 开
    public static final int PERMISSION_OFF = 0; // 关
    /**
     * These initialisers run when the object is constructed, before parse assigns the fields, so
     * parse's values win.
     */
    private int usePhoneStatePermission = PERMISSION_OFF;
    private int useStoragePermission = PERMISSION_OFF;
    private int useAppList = PERMISSION_OFF;
    private int useLimitPersonalAds = PERMISSION_OFF;
    private int useAndroidId = PERMISSION_OFF;
    private int useMacAddress = PERMISSION_OFF;
    private int useWifiStatePermission = PERMISSION_OFF;


    public int getUsePhoneStatePermission() {
        return usePhoneStatePermission;
    }

    public void setUsePhoneStatePermission(int usePhoneStatePermission) {
        this.usePhoneStatePermission = usePhoneStatePermission;
    }

    public int getUseStoragePermission() {
        return useStoragePermission;
    }

    public void setUseStoragePermission(int useStoragePermission) {
        this.useStoragePermission = useStoragePermission;
    }

    public int getUseAppList() {
        return useAppList;
    }

    public void setUseAppList(int useAppList) {
        this.useAppList = useAppList;
    }

    public int getUseLimitPersonalAds() {
        return useLimitPersonalAds;
    }

    public void setUseLimitPersonalAds(int useLimitPersonalAds) {
        this.useLimitPersonalAds = useLimitPersonalAds;
    }

    public int getUseAndroidId() {
        return useAndroidId;
    }

    public void setUseAndroidId(int useAndroidId) {
        this.useAndroidId = useAndroidId;
    }

    public int getUseMacAddress() {
        return useMacAddress;
    }

    public void setUseMacAddress(int useMacAddress) {
        this.useMacAddress = useMacAddress;
    }

    public int getUseWifiStatePermission() {
        return useWifiStatePermission;
    }

    public void setUseWifiStatePermission(int useWifiStatePermission) {
        this.useWifiStatePermission = useWifiStatePermission;
    }


    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Null string fields are left out, since JSONObject.put with a null value removes the key;
     * parse then reads them back as empty strings.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
            jsonObject.put("imei", imei);
            jsonObject.put("oaid", oaid);
            jsonObject.put("ip", ip);

            jsonObject.put("androidId", androidId);
            jsonObject.put("macAddress", macAddress);

            jsonObject.put("canUsePhoneState", this.usePhoneStatePermission);
            jsonObject.put("canUseStorage", this.useStoragePermission);
            jsonObject.put("canUseAppList", this.useAppList);
            jsonObject.put("canUseLimitPersonalAds", this.useLimitPersonalAds);
            jsonObject.put("canUseAndroidId", this.useAndroidId);
            jsonObject.put("canUseMacAddress", this.useMacAddress);
            jsonObject.put("canUseWifiState", this.useWifiStatePermission);


        } catch (Exception e) {

        }
        // The object is returned as built so far, even if a put failed, so this never returns
        // null.
        return jsonObject.toString();
    }

}
