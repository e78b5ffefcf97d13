/*
 * Renders one banner creative from a bid response. The constructor inflates a layout holding an
 * image, a logo and two text lines. After the first layout pass, it resizes the view itself to a
 * 32:5 width-to-height ratio. setData turns the response into a render model through the ad
 * manager and fills those views. setOnSynAdCallback only stores its callback in a field.
 */
package com.dorrito.ad.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrito.ad.sdk.R;
import com.dorrito.ad.sdk.model.FBirdAdRenderModel;

import ad.AdManager;
import ad.StringUtil;
import bid.BidResponse;
import net.melsatia.AdapterCallback;

import java.util.List;

/**
 * 横幅广告展示
 *
 */
public class BannerAdView extends FrameLayout {

    ImageView image, logo;

    TextView title, desc;

    public BannerAdView(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.f_b_syn_ad_banner_view, this);
        image = view.findViewById(R.id.iv_img);
        logo = view.findViewById(R.id.iv_logo);
        title = view.findViewById(R.id.tv_title);
        desc = view.findViewById(R.id.tv_desc);
        // Posted so it runs after layout, when getWidth() returns the measured width; read
        // directly in the constructor, it would still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                getLayoutParams().width = getWidth();
                // Integer division truncates, e.g. a width of 1080 gives 1080 * 5 / 32 = 168 (from
                // 168.75).
                getLayoutParams().height = getWidth() * 5 / 32;
                requestLayout();
            }
        });
    }

    AdapterCallback adCallback;

    public void setOnSynAdCallback(AdapterCallback adCallback) {
        this.adCallback = adCallback;
    }


    public void setData(BidResponse adOrderData) {
        // Each guard returns early and leaves the inflated views untouched. The render model is
        // built only for a response whose creative has a native ad with at least one asset.
        if (adOrderData == null) return;
        BidResponse.SeatBid.Bid.BidAdm creative = adOrderData.getCreative();
        if (creative == null) return;
        BidResponse.SeatBid.Bid.BidAdm.NativeAd nativeAd = creative.nativeAd;
        if (nativeAd == null) return;
        List<?> assets = nativeAd.assets;
        if (assets == null || assets.size() == 0) return;
        FBirdAdRenderModel model = AdManager.getInstance().buildRenderModel(adOrderData);
        // An empty image or logo URL is skipped, so that view keeps whatever it showed before;
        // title and description are set from the model regardless.
        if (!StringUtil.isEmpty(model.imgUrl)) {
            Glide.with(this).load(model.imgUrl).centerCrop().into(image);
        }
        if (!StringUtil.isEmpty(model.logoUrl)) {
            Glide.with(this).load(model.logoUrl).centerCrop().into(logo);
        }
        title.setText(model.title);
        desc.setText(model.desc);
    }

}
