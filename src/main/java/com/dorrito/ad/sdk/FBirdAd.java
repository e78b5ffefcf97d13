/*
 * Public entry point: initSdkConfig validates and stores the SDK settings, and loadAd forwards an
 * ad request to the shared AdLoader. Both log and return early on bad input, and loadAd also tells
 * the listener, with code 1000.
 */
package com.dorrito.ad.sdk;

import android.app.Application;

import com.dorrito.ad.sdk.listener.FBirdAdLoadListener;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdErrorModel;
import com.dorrito.ad.sdk.model.FBirdSdkConfig;

import ad.AdLog;
import ad.AppContext;
import ad.StringUtil;

public class FBirdAd {

    public static void initSdkConfig(Application application, String channel, FBirdSdkConfig synSdkConfig) {
        if (application == null) {
            AdLog.error("syn sdk init error , application is null");
            return;
        }
        if (StringUtil.isEmpty(channel)) {
            AdLog.error("syn sdk init error , appId is null");
            return;
        }
        if (synSdkConfig == null) {
            // A missing config is replaced by a default one so saveConfig always has an object to
            // fill.
            synSdkConfig = new FBirdSdkConfig();
        }
        AppContext.init(application);
        AdLoader.getInstance(application).saveConfig(channel, synSdkConfig);
    }


    public static void loadAd(FBirdAdConfig synAdConfig, FBirdAdLoadListener listener) {
        if (synAdConfig == null) {
            AdLog.error("syn sdk load ad error , config is null");
            if (listener != null) {
                listener.onAdLoadFail(new FBirdErrorModel(1000, "error:SynAdConfig is null"));
            }
            return;
        }
        // If initSdkConfig ran first, the loader already holds the application context and this
        // activity only serves the views built for this load.
        AdLoader.getInstance(synAdConfig.getActivity()).loadAds(synAdConfig, listener);
    }
}
