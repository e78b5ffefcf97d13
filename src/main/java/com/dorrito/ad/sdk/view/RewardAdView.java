/*
 * Rewarded-video view. setData loads a bid's video, cover, icon, title and description and arms a
 * completion listener. startVideo then shows and plays the video and starts a countdown that ticks
 * once a second. The AdapterCallback hears onSuccess twice, once when the player is prepared and
 * again when playback ends, and it hears onComplete when the close area is tapped after the end.
 * The shared videoFinished flag gates that close tap and stops the countdown, and the mute toggle
 * acts only after preparation has set mediaPlayer.
 */
package com.dorrito.ad.sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.dorrito.ad.sdk.R;
import com.dorrito.ad.sdk.model.FBirdAdRenderModel;

import ad.AdManager;
import bid.BidResponse;
import net.melsatia.AdapterCallback;

/**
 * 激励视频广告展示view
 */
public class RewardAdView extends FrameLayout {

    ImageView coverImage, logoImage;
    TextView titleText, descText, jumpText;
    VideoView videoView;
    LinearLayout jumpLayout, adLayout;
    AdapterCallback callback;
    boolean videoFinished = false;
    MediaPlayer mediaPlayer;
    boolean muted = false;
    TextView buttonText;

    /**
     * Defaults to 30 and is replaced by the video duration in setData, so calling startVideo
     * without setData counts down from 30.
     */
    int countdownSeconds = 30;
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Remaining seconds come from the player position, not from msg.what: a 30-second ad
            // at position 12500 ms shows 30 - 12 = 18, and integer division makes each value last
            // a full second.
            int seconds = countdownSeconds - videoView.getCurrentPosition() / 1000;
            jumpText.setText(seconds + "秒后可领奖励");
            // Ticks are rescheduled until the completion listener sets videoFinished, or until
            // FBirdAdView.destroy drops them; the last tick replaces the countdown with the close
            // label.
            if (videoFinished) {
                jumpText.setText("关闭");
            } else {
                countdownHandler.sendEmptyMessageDelayed(seconds, 1000);
            }
        }
    };

    public RewardAdView(Context context) {
        super(context);
        View view = inflate(getContext(), R.layout.f_b_syn_ad_reward_view, this);
        coverImage = view.findViewById(R.id.iv_img);
        logoImage = view.findViewById(R.id.iv_logo);
        titleText = view.findViewById(R.id.tv_title);
        jumpText = view.findViewById(R.id.tv_jump);
        descText = view.findViewById(R.id.tv_desc);
        videoView = view.findViewById(R.id.vv_content);
        jumpLayout = view.findViewById(R.id.ll_jump);
        adLayout = view.findViewById(R.id.ll_ad);
        buttonText = view.findViewById(R.id.bt_desc);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeping the player lets the ad-area tap change the volume; before preparation
                // mediaPlayer is null and those taps do nothing.
                mediaPlayer = mp;
                // Reported as onSuccess while videoFinished is false: the video is cached.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
        jumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before playback ends only show a toast; onComplete is reported only after
                // the completion listener has set videoFinished.
                if (!videoFinished) {
                    Toast.makeText(context, "请等待视频播放完毕", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (!muted) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                    // muted records the last volume set, so each tap switches between silent (0,
                    // 0) and full (1, 1).
                    muted = !muted;
                }

            }
        });
    }

    public void setOnSynAdCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns silently, leaving the view unconfigured, when the response, its creative or its
     * video part is missing, so a native-only bid shows nothing.
     */
    public void setData(BidResponse response) {
        if (null == response) {
            return;
        }
        BidResponse.SeatBid.Bid.BidAdm admObject = response.getCreative();
        if (null == admObject) {
            return;
        }
        BidResponse.SeatBid.Bid.BidAdm.VideoAd videoAd = admObject.videoAd;
        if (videoAd == null) {
            return;
        }
        // An action of "2" selects the download label; any other value, including an empty one,
        // selects the view label.
        if ("2".equals(response.getBid().action)) {
            buttonText.setText("立即下载");
        } else {
            buttonText.setText("立即查看");
        }
        // Treated as seconds, because the countdown subtracts whole seconds of playback position
        // from it.
        countdownSeconds = videoAd.duration;
        FBirdAdRenderModel model = AdManager.getInstance().buildRenderModel(response);
        Glide.with(this).load(videoAd.cover).fitCenter().into(coverImage);
        Glide.with(this).load(model.iconUrl).fitCenter().into(logoImage);
        titleText.setText(model.title);
        descText.setText(model.desc);
        videoView.setVideoURI(Uri.parse(videoAd.url));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoFinished = true;
                coverImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                // Reported as onSuccess with videoFinished set: the reward is earned.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void startVideo() {
        coverImage.setVisibility(View.GONE);
        // The first tick is queued at once, so the label appears as playback starts; later ticks
        // follow each second until videoFinished is set.
        countdownHandler.sendEmptyMessage(countdownSeconds);
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        if (jumpLayout.getVisibility() == View.GONE) {
            jumpLayout.setVisibility(View.VISIBLE);
        }
    }

}
