/*
 * Splash ad view that shows a bid's image at full width with a 16:9 height, hides the shake icon
 * when the config disables it, and runs a short skip countdown. setData loads the image and starts
 * the countdown itself. When the countdown reaches zero or the skip label is tapped, the callback
 * receives onFailure, the only callback this view sends.
 */
package com.dorrito.ad.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrito.ad.sdk.R;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdAdRenderModel;

import ad.AdManager;
import bid.BidResponse;
import net.melsatia.AdapterCallback;

/**
 * 开屏广告展示view
 */
public class SplashAdView extends FrameLayout {

    ImageView shakeIcon, imageView;
    TextView skipText;
    AdapterCallback callback;

    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the count: startCountdown sends 6, so ticks show 5 down to 1 a
            // second apart, and the sixth tick, about five seconds after the first, shows the
            // close label and reports onFailure.
            int seconds = msg.what - 1;
            skipText.setText("  " + seconds + "s | 跳过   ");
            if (seconds > 0) {
                countdownHandler.sendEmptyMessageDelayed(seconds, 1000);
            } else {
                skipText.setText("关闭");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }

    };

    public SplashAdView(Context context, FBirdAdConfig config) {
        super(context);
        View view = inflate(getContext(), R.layout.f_b_syn_ad_splash_view, this);
        imageView = view.findViewById(R.id.iv_img);
        shakeIcon = view.findViewById(R.id.iv_phone_shake);
        skipText = view.findViewById(R.id.tv_jump);
        if (!config.isShakeAble()) {
            shakeIcon.setVisibility(GONE);
        }
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are dropped first, so the countdown cannot also report onFailure
                // after the skip.
                countdownHandler.removeCallbacksAndMessages(null);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        // Posted so it runs after layout, when getWidth is known; for example, a width of 1080
        // gives a height of 1080 * 16 / 9 = 1920.
        post(new Runnable() {
            @Override
            public void run() {
                imageView.getLayoutParams().width = getWidth();
                imageView.getLayoutParams().height = getWidth() * 16 / 9;
            }
        });

    }

    public void setData(BidResponse response) {
        if (null == response) {
            return;
        }
        BidResponse.SeatBid.Bid.BidAdm admObject = response.getCreative();
        if (admObject == null) {
            return;
        }
        FBirdAdRenderModel model = AdManager.getInstance().buildRenderModel(response);
        Glide.with(this).load(model.imgUrl).centerCrop().into(imageView);
        // Starts the countdown here, so a further startCountdown call would run a second chain of
        // ticks beside this one.
        startCountdown();
    }

    public void setOnSynAdCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void startCountdown() {
        countdownHandler.sendEmptyMessage(6);
    }

}
