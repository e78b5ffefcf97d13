/*
 * Wraps one ad from a bid response in a container that picks a child view by ad type, adds the
 * close button and an ad badge, and reports shows and clicks to the ad manager. The caller first
 * calls setData, which builds the child, wires it to the internal callback and sets isOk. Then the
 * caller calls show, which either places this view in a container or hands it to an activity
 * through a shared map. Child events, the close button and clicks all end in the same handlers.
 * Those handlers notify the FBirdAdListener and an optional external AdapterCallback, in that
 * order.
 */
package com.dorrito.ad.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrito.ad.sdk.R;
import com.dorrito.ad.sdk.activity.FBirdInterstitialActivity;
import com.dorrito.ad.sdk.activity.FBirdRewardActivity;
import com.dorrito.ad.sdk.listener.FBirdAdListener;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdAdRenderModel;
import com.dorrito.ad.sdk.model.FBirdAdType;
import com.dorrito.ad.sdk.model.FBirdClickModel;

import ad.AdLog;
import ad.AdManager;
import ad.AppContext;
import app.store.SharedStore;
import bid.BidResponse;
import net.melsatia.AdapterCallback;

import java.io.Serializable;
import java.util.Random;

/**
 * 广告view
 *
 */
public class FBirdAdView extends FrameLayout implements Serializable {

    /**
     * Config is passed only to the splash child; the response and type are fixed by setData and
     * read by every later report.
     */
    private FBirdAdConfig fBirdAdConfig;

    private BidResponse fBirdRespModel;
    private int adType;

    SplashAdView fBirdAdSplashView;

    FeedAdView fBirdAdFeedView;

    InterstitialAdView fBirdAdInterstitialView;

    RewardAdView fBirdAdRewardView;

    BannerAdView fBirdAdBannerView;

    private Context mContext;
    ViewGroup adContainer;

    ImageView iv_close;

    /**
     * Set only at the end of setData and cleared by destroy; show() does nothing while it is
     * false.
     */
    private boolean isOk = false;

    FBirdAdListener fBirdAdListener;

    /**
     * One shared record filled by the touch listener and the post-layout size capture; handleClick
     * and handleShow send it to the ad manager.
     */
    FBirdClickModel clickModel = new FBirdClickModel();

    public FBirdAdView(Context context, FBirdAdConfig fBirdAdConfig) {
        super(context);
        mContext = context;
        this.fBirdAdConfig = fBirdAdConfig;
    }

    /**
     * A 30dp square close icon pinned top-right with a 5dp margin; tapping it takes the skip path,
     * which also destroys this view.
     */
    private void addCloseView() {
        iv_close = new ImageView(mContext);
        iv_close.setImageResource(R.mipmap.f_b_ic_close_2);
        iv_close.setScaleType(ImageView.ScaleType.CENTER);
        int cw = AppContext.dp(30);
        LayoutParams lp = new LayoutParams(cw, cw);
        lp.gravity = Gravity.RIGHT;
        int mr = AppContext.dp(5);
        lp.setMargins(0, mr, mr, 0);
        iv_close.setLayoutParams(lp);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdSkip();
            }
        });
        addView(iv_close);
    }

    /**
     * Debounce: clickTime starts at 0, so the first click always passes. A later click within 1000
     * ms of the last accepted one is dropped without updating clickTime. For example, with a click
     * accepted at 5000, one at 5600 is dropped and one at 6000 passes.
     */
    private void onAdClick(View v) {
        if (clickTime != 0 && System.currentTimeMillis() - clickTime < 1000) {
            AdLog.log("click too fast , please wait");
            return;
        }
        clickTime = System.currentTimeMillis();
        // Tracking is reported before the listener and the external callback's onSuccess are told.
        handleClick();
        if (fBirdAdListener != null) {
            fBirdAdListener.onAdClicked();
        }
        if (iSynAdCallback != null) {
            iSynAdCallback.onSuccess();
        }
    }

    /**
     * Unlike skip, dismissal does not destroy the view; the listener gets onAdDismiss, then
     * onAdClose.
     */
    private void handleAdDismiss() {
        if (fBirdAdListener != null) {
            fBirdAdListener.onAdDismiss();
            fBirdAdListener.onAdClose(this);
        }
        if (iSynAdCallback != null) {
            iSynAdCallback.onComplete();
        }
    }

    private void handleAdSkip() {
        // Destroy runs first, so by the time the listener hears onAdSkip/onAdClose the views are
        // already removed and isOk is false.
        destroy();
        if (fBirdAdListener != null) {
            fBirdAdListener.onAdSkip();
            fBirdAdListener.onAdClose(this);
        }
        if (iSynAdCallback != null) {
            iSynAdCallback.onFailure();
        }
    }

    private void handleAdShow() {
        // For a reward ad, the video is started here, so it begins only when the ad is actually
        // shown, not when it is built.
        if (FBirdAdType.REWARD_VIDEO == adType) {
            if (fBirdAdRewardView != null) {
                fBirdAdRewardView.startVideo();
            }
        }
        handleShow();
        if (fBirdAdListener != null) {
            fBirdAdListener.onAdShow();
        }
        if (iSynAdCallback != null) {
            iSynAdCallback.onStart();
        }
    }

    /**
     * Time in milliseconds of the last accepted click; 0 means none yet.
     */
    long clickTime = 0;

    private void handleShow() {
        AdManager.getInstance().reportViewTrackers(mContext, fBirdRespModel, clickModel);
    }

    private void handleClick() {
        AdLog.log("click: " + clickModel.toString());
        AdManager.getInstance().handleClick(mContext, fBirdRespModel, clickModel);
    }

    /**
     * Returns null when there is no response or creative; otherwise builds a fresh render model on
     * every call.
     */
    public FBirdAdRenderModel getAdData() {
        if (fBirdRespModel == null || fBirdRespModel.getCreative() == null) {
            return null;
        }
        return AdManager.getInstance().buildRenderModel(fBirdRespModel);
    }

    /**
     * Reports view trackers only, without the listener or external onStart that handleAdShow also
     * triggers.
     */
    public void callbackShow() {
        handleShow();
    }

    /**
     * Uses the caller's click model instead of the recorded one, and skips the debounce and all
     * callbacks.
     */
    public void callbackClick(FBirdClickModel fBirdClickModel) {
        AdManager.getInstance().handleClick(mContext, fBirdRespModel, fBirdClickModel);
    }

    private AdapterCallback iSynAdCallback;

    public void setIAdCallback(AdapterCallback iSynAdCallback) {
        this.iSynAdCallback = iSynAdCallback;
    }

    /**
     * Child views report through this callback. Failure maps to skip, complete to dismiss and
     * start to show, and each one then forwards to the listener and to the outside callback.
     * Success comes only from the reward view: video cached, or once it has finished, the reward;
     * these go to the listener alone.
     */
    private AdapterCallback absSynAdCallback = new AdapterCallback() {
        @Override
        public void onFailure() {
            super.onFailure();
            handleAdSkip();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            handleAdDismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
            handleAdShow();
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            if (fBirdAdListener == null || fBirdAdRewardView == null) {
                return;
            }
            if (fBirdAdRewardView.videoFinished) {
                fBirdAdListener.onAdVideoPlayFinish();
                fBirdAdListener.onAdReward(true, adType, "");
            } else {
                fBirdAdListener.onAdVideoCached();
            }
        }
    };

    public AdapterCallback getIOnViewListener() {
        return absSynAdCallback;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setAdListener(FBirdAdListener listener) {
        fBirdAdListener = listener;
    }

    /**
     * Returns "" when there is no response or bid; otherwise the bid's value as is.
     */
    public String getAdSourceId() {
        if (fBirdRespModel == null) return "";
        BidResponse.SeatBid.Bid bid = fBirdRespModel.getBid();
        if (bid == null) return "";
        return bid.adsourceNumId;
    }

    public String getAdBudgetId() {
        if (fBirdRespModel == null) return "";
        BidResponse.SeatBid.Bid bid = fBirdRespModel.getBid();
        if (bid == null) return "";
        return bid.budgetNumId;
    }

    /**
     * Exactly one child view is created per call, chosen by type. Any type other than splash,
     * reward, interstitial or banner falls through to a feed view. Every child reports through
     * absSynAdCallback.
     */
    public void setData(int type, BidResponse adOrderData) {
        adType = type;
        this.fBirdRespModel = adOrderData;
        if (FBirdAdType.SPLASH == adType) {
            fBirdAdSplashView = new SplashAdView(mContext, fBirdAdConfig);
            fBirdAdSplashView.setData(fBirdRespModel);
            fBirdAdSplashView.setOnSynAdCallback(absSynAdCallback);
            addView(fBirdAdSplashView);
        } else if (FBirdAdType.REWARD_VIDEO == adType) {
            fBirdAdRewardView = new RewardAdView(mContext);
            fBirdAdRewardView.setData(fBirdRespModel);
            fBirdAdRewardView.setOnSynAdCallback(absSynAdCallback);
            addView(fBirdAdRewardView);
        } else if (FBirdAdType.INTERSTITIAL == adType) {
            fBirdAdInterstitialView = new InterstitialAdView(mContext);
            fBirdAdInterstitialView.setData(fBirdRespModel);
            fBirdAdInterstitialView.setOnSynAdCallback(absSynAdCallback);
            addView(fBirdAdInterstitialView);
            // The close button is added for interstitial, banner and feed views, after the child
            // so it is drawn on top; splash and reward get none.
            addCloseView();
        } else if (FBirdAdType.BANNER == adType) {
            fBirdAdBannerView = new BannerAdView(mContext);
            fBirdAdBannerView.setData(fBirdRespModel);
            fBirdAdBannerView.setOnSynAdCallback(absSynAdCallback);
            addView(fBirdAdBannerView);
            addCloseView();
        } else {
            // 4 信息流
            fBirdAdFeedView = new FeedAdView(mContext);
            fBirdAdFeedView.setData(fBirdRespModel);
            fBirdAdFeedView.setOnSynAdCallback(absSynAdCallback);
            addView(fBirdAdFeedView);
            addCloseView();
        }

        // The badge margins are 5dp, but its padding of 10 and 5 is in raw pixels.
        int margin = AppContext.dp(5);
        TextView tv_ad = new TextView(mContext);
        tv_ad.setBackgroundResource(R.drawable.f_b_bg_ad);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.setMargins(margin, 0, 0, margin);
        tv_ad.setPadding(10, 5, 10, 5);
        tv_ad.setLayoutParams(lp);
        tv_ad.setTextSize(12f);
        tv_ad.setText("广告");
        addView(tv_ad);

        // Captures both view-relative and screen coordinates for press and release. Returning
        // false leaves the event unconsumed, so the click listener below still fires and reports
        // the coordinates of the same gesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickModel.down_X = event.getX();
                    clickModel.down_Y = event.getY();
                    clickModel.down_X_raw = event.getRawX();
                    clickModel.down_Y_raw = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickModel.up_X = event.getX();
                    clickModel.up_Y = event.getY();
                    clickModel.up_X_raw = event.getRawX();
                    clickModel.up_Y_raw = event.getRawY();
                }
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });

        isOk = true;

        // Runs after layout, so the size, parent-relative bounds and screen position in the click
        // model are real values. They are captured once and not refreshed if the view moves later.
        post(new Runnable() {
            @Override
            public void run() {
                clickModel.width = getWidth();
                clickModel.height = getHeight();
                clickModel.left = getLeft();
                clickModel.right = getRight();
                clickModel.top = getTop();
                clickModel.bottom = getBottom();
                int[] xy = new int[2];
                getLocationOnScreen(xy);
                clickModel.x_position = xy[0];
                clickModel.y_position = xy[1];
                AdLog.log("ad size: " + clickModel.toString());
            }
        });
    }

    public void show(ViewGroup adContainer) {
        // Returns without showing before setData has run or after destroy.
        if (!isOk()) return;
        this.adContainer = adContainer;
        // Types 1, 4 and 3, and any other type (a feed view), are shown inline and replace whatever
        // the container held. Types 2 and 7 open their own activity instead.
        if (FBirdAdType.SPLASH == adType) {
            adContainer.removeAllViews();
            adContainer.addView(this);
        } else if (FBirdAdType.FEED == adType) {
            adContainer.removeAllViews();
            adContainer.addView(this);
        } else if (FBirdAdType.BANNER == adType) {
            adContainer.removeAllViews();
            adContainer.addView(this);
        } else if (FBirdAdType.INTERSTITIAL == adType) {
            // The long time and the int are added before the string concatenation, so the key is
            // the current milliseconds plus 0 to 99 in decimal, e.g. 1000 + 42 gives "1042". Only
            // the key is passed to start; this view stays in SharedStore.entries under it.
            String key = System.currentTimeMillis() + new Random().nextInt(100) + "";
            SharedStore.entries.put(key, this);
            FBirdInterstitialActivity.start(mContext, key);
            return;
        } else if (FBirdAdType.REWARD_VIDEO == adType) {
            String key = System.currentTimeMillis() + new Random().nextInt(100) + "";
            SharedStore.entries.put(key, this);
            FBirdRewardActivity.start(mContext, key);
            return;
        } else {
            adContainer.removeAllViews();
            adContainer.addView(this);
        }
        // This runs for the inline types right after adding. For types 2 and 7 the activity runs
        // it once it hosts the view, which for type 7 also starts the reward video.
        handleAdShow();
    }

    public void destroy() {
        // Clearing isOk first means a later show() call does nothing.
        isOk = false;
        if (fBirdAdRewardView != null) {
            // Drops pending countdown messages from the reward view, so no countdown step runs
            // after teardown.
            fBirdAdRewardView.countdownHandler.removeCallbacksAndMessages(null);
        }
        removeAllViews();
        if (adContainer != null) {
            // Clears the whole host container, including any views it held besides this one.
            adContainer.removeAllViews();
        }
    }
}
