/*
 * Renders an interstitial creative's main image. The constructor inflates a layout with an image,
 * logo, two text lines and a video view. After the first layout pass, it sets the image to a 9:16
 * width-to-height ratio. setData builds a render model through the ad manager and loads only its
 * image URL. setOnSynAdCallback only stores its callback in a field.
 */
package com.dorrito.ad.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.dorrito.ad.sdk.R;
import com.dorrito.ad.sdk.model.FBirdAdRenderModel;

import ad.AdManager;
import bid.BidResponse;
import net.melsatia.AdapterCallback;

/**
 * 插屏
 *
 */
public class InterstitialAdView extends FrameLayout {

    ImageView image, logo;

    TextView title, desc;

    VideoView videoView;

    public InterstitialAdView(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.f_b_syn_ad_interstitial_view, this);
        image = view.findViewById(R.id.iv_img);
        logo = view.findViewById(R.id.iv_logo);
        title = view.findViewById(R.id.tv_title);
        desc = view.findViewById(R.id.tv_desc);
        videoView = view.findViewById(R.id.vv_content);
        post(new Runnable() {
            @Override
            public void run() {
                image.getLayoutParams().width = getWidth();
                // Height is 16/9 of the width, truncated, e.g. a width of 720 gives 720 * 16 / 9 =
                // 1280.
                image.getLayoutParams().height = getWidth() * 16 / 9;
                image.requestLayout();
            }
        });
    }

    AdapterCallback adCallback;

    public void setOnSynAdCallback(AdapterCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void setData(BidResponse adOrderData) {
        // Only the response and its creative are checked before the render model is built; the
        // image URL is loaded without an emptiness check.
        if (adOrderData == null || adOrderData.getCreative() == null) return;
        FBirdAdRenderModel model = AdManager.getInstance().buildRenderModel(adOrderData);
        Glide.with(this).load(model.imgUrl).centerCrop().into(image);
    }
}
