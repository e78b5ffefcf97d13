/*
 * Loads one to three ads for a placement by sending that many encrypted POST requests in parallel
 * and gathering the parsed responses into ad views. The singleton's constructor sets up shared SDK
 * state from the application context, saveConfig persists the SDK settings, and loadAds starts the
 * requests. Each load gets a random request id whose count of outstanding requests is kept in
 * pendingCounts. onLoadStepDone lowers that count as each request succeeds, fails or cannot be
 * sent, and reports to the listener once it reaches zero.
 */
package com.dorrito.ad.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import net.rentarex.RequestDispatcher;
import net.rentarex.ResponseCallback;

import com.dorrito.ad.sdk.listener.FBirdAdLoadListener;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdErrorModel;
import com.dorrito.ad.sdk.model.FBirdSdkConfig;
import com.dorrito.ad.sdk.view.FBirdAdView;

import ad.AdLog;
import ad.AdManager;
import ad.AesCipher;
import ad.AesCipher2;
import ad.AppContext;
import ad.CacheCleaner;
import ad.ConfigStore;
import ad.DeviceInfo;
import ad.NetworkUtil;
import ad.SdkInit;
import bid.BidResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

class AdLoader {
    private static AdLoader instance;
    /**
     * Maps each load's request id to the number of its requests still outstanding; an entry is
     * removed once its count reaches zero.
     */
    private HashMap pendingCounts = new HashMap();
    private Context context;

    /**
     * The application context of the first call is kept; contexts from later calls are ignored.
     */
    protected static AdLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new AdLoader(ctx);
        }
        return instance;
    }

    private AdLoader(Context ctx) {
        // With a null context nothing is set up and context stays null, though getInstance still
        // stores this instance.
        if (ctx == null) {
            AdLog.warn("init sync sdk error , context is null");
            return;
        }
        // Created by loadAd before initSdkConfig, the SDK takes the app context from here.
        AppContext.init((Application) ctx.getApplicationContext());
        SdkInit.init();
        CacheCleaner.clean();
        context = ctx.getApplicationContext();
    }

    // Reports the collected views once every request of this load has finished.
    private void onLoadStepDone(String reqId, List views, FBirdAdLoadListener listener) {
        // With three ads the stored count goes from 3 to 2 to 1; the third call reaches 0, drops
        // the entry and reports, failing with -2 only if no response produced a view. The entry is
        // removed even when the listener is null.
        int pendingCount = (int) pendingCounts.get(reqId);
        pendingCount = pendingCount - 1;
        if (pendingCount > 0) {
            pendingCounts.put(reqId, pendingCount);
        } else {
            pendingCounts.remove(reqId);
            if (listener == null) {
                return;
            }
            if (views.size() == 0) {
                listener.onAdLoadFail(new FBirdErrorModel(-2, "load ad error"));
            } else {
                listener.onAdLoadSuccess(views);
            }
        }
    }

    protected void saveConfig(String channel, FBirdSdkConfig config) {
        // The channel is set before toJson so the stored JSON includes it; this changes the
        // caller's config object.
        config.setChannel(channel);
        ConfigStore.getInstance().put("key_sdk_config", config.toJson());
        DeviceInfo.getInstance().setUserId(config.getOaid());
        DeviceInfo.getInstance().setConfig(config);
    }

    public void loadAds(FBirdAdConfig config, FBirdAdLoadListener listener) {
        int adCount = config.getAdCount();
        // Counts outside 1 to 3, such as 0 or 4, fail at once with code -2 and send no request.
        if (adCount < 1 || adCount > 3) {
            if (listener != null) {
                listener.onAdLoadFail(new FBirdErrorModel(-2, "ad count is error ,please set in  (1-3)"));
            }
            return;
        }
        if (!NetworkUtil.isConnected(config.getActivity())) {
            if (listener != null) {
                listener.onAdLoadFail(new FBirdErrorModel(-2, "net error"));
            }
            return;
        }
        Context ctx = config.getActivity();
        // Views are built with the load's activity when one is given, else with the application
        // context kept at creation.
        final Context viewContext = ctx != null ? ctx : context;
        int adType = config.getAdType();
        String requestId = UUID.randomUUID().toString();
        // Stored before any request starts so that callbacks, which may arrive in any order, count
        // down from the full number.
        pendingCounts.put(requestId, adCount);
        final List views = new ArrayList();
        for (int i = 0; i < adCount; i++) {
            try {
                // Each iteration builds and sends its own request, so each ad is fetched by a
                // separate call.
                String params = AdManager.getInstance().buildAdRequest(config.getPosId(), adType);
                String data = AesCipher2.encode(params);
                JSONObject paramJson = new JSONObject();
                paramJson.put("data", data);
                HashMap requestParams = new HashMap();
                requestParams.put("key_post_body", paramJson.toString());
                // The endpoint is decrypted with AesCipher's default key on each iteration.
                String requestUrl = AesCipher.decrypt("wHocGDjhQCSMIduR1uvgzJI3xxP70gB5lQuAAFR4o3UosYYraWYaafjieB4LLUlZ7MdFi6xswr3W+xebytAUTA==", AesCipher.defaultKey);
                // Method 2 makes HttpClient POST, and because the body is under key_post_body it
                // is sent as is with a JSON content type. These callbacks run on the main thread
                // through RequestDispatcher.postResult.
                RequestDispatcher.getInstance().request(requestUrl, 2, requestParams, new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            BidResponse response = BidResponse.parse(data);
                            if (response != null) {
                                FBirdAdView view = new FBirdAdView(viewContext,config);
                                view.setData(adType, response);
                                // Views are appended in the order responses arrive, not the order
                                // the requests were sent.
                                views.add(view);
                            }
                        }
                        onLoadStepDone(requestId, views, listener);
                    }

                    @Override
                    public void onFailure(String msg) {
                        AdLog.warn(msg);
                        onLoadStepDone(requestId, views, listener);
                    }
                });
            } catch (Exception e) {
                // A request that could not be sent still finishes its step.
                onLoadStepDone(requestId, views, listener);
            }
        }
    }
}
