/*
 * Ad format codes as plain int constants 1 through 7, one per format, suited to the int adType
 * that FBirdAdConfig takes.
 */
package com.dorrito.ad.sdk.model;

public class FBirdAdType {

    /**
     * 开屏
     */
    public static final int SPLASH = 1;

    /**
     * 插屏
     */
    public static final int INTERSTITIAL = 2;

    /**
     * 横幅
     */
    public static final int BANNER = 3;

    /**
     * 信息流
     */
    public static final int FEED = 4;

    /**
     * 竖版视频
     */
    public static final int DRAW = 5;

    /**
     * 横版视频
     */
    public static final int VIDEO = 6;

    /**
     * 激励视频
     */
    public static final int REWARD_VIDEO = 7;

}
