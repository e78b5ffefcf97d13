/*
 * Load-result callback: subclasses must implement onAdLoadSuccess for the loaded view list, while
 * onAdLoadFail is an optional no-op.
 */
package com.dorrito.ad.sdk.listener;

import com.dorrito.ad.sdk.model.FBirdErrorModel;
import com.dorrito.ad.sdk.view.FBirdAdView;

import java.util.List;

public abstract class FBirdAdLoadListener {

    /**
     * 广告拉去成功
     */
    public abstract void onAdLoadSuccess(List<FBirdAdView> fBirdAds);

    /**
     * 广告拉取失败
     */
    public void onAdLoadFail(FBirdErrorModel errorModel){

    }

}
