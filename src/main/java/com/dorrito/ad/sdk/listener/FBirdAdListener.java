/*
 * Display-event hooks for a loaded ad: every method is an empty default, so a subclass overrides
 * only the events it needs, including the rewarded-video reward and cache callbacks.
 */
package com.dorrito.ad.sdk.listener;

import com.dorrito.ad.sdk.view.FBirdAdView;

public abstract class FBirdAdListener {

    /**
     * 广告展示
     */
    public void onAdShow(){

    }

    /**
     * 广告点击
     */
    public void onAdClicked(){

    }

    /**
     * 广告关闭
     */
    public void onAdDismiss(){

    }

    /**
     * 激励视频播放完毕
     */
    public void onAdVideoPlayFinish(){

    }

    /**
     * 激励视频广告物料加载成功
     */
    public void onAdVideoCached(){

    }

    /**
     * 广告跳过
     */
    public void onAdSkip(){

    }



    /**
     * 广告关闭
     */
    public void onAdClose(FBirdAdView fBirdAdView) {

    }

    /**
     * 激励视频广告奖励触发
     */
    public void onAdReward(boolean returnResult, int type, String backMsg ) {

    }

}
