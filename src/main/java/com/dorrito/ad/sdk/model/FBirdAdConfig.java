/*
 * Request settings for one ad load: the constructor fixes the context, position id and ad type,
 * and the other fields keep their defaults until set.
 */
package com.dorrito.ad.sdk.model;

import android.content.Context;

public class FBirdAdConfig {

    private String posId;
    /**
     * Any Context is accepted here, not only an Activity.
     */
    private Context activity;
    /**
     * Defaults to requesting a single ad.
     */
    private int adCount = 1;
    /**
     * Stays 0 unless setWidth is called.
     */
    private int width;
    /**
     * On by default; setShakeAble(false) turns it off.
     */
    private boolean shakeAble = true;

    private int adType;     // 广告类型
    /**
     * The constructor does not set this, so it is 0 until setAdStyle is called.
     */
    private int adStyle;    // 广告样式

    public FBirdAdConfig(Context context, String posId, int adType) {
        this.activity = context;
        this.posId = posId;
        this.adType = adType;
    }

    public boolean isShakeAble() {
        return shakeAble;
    }

    public void setShakeAble(boolean shakeAble) {
        this.shakeAble = shakeAble;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Context getActivity() {
        return activity;
    }

    public void setActivity(Context activity) {
        this.activity = activity;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }
}
