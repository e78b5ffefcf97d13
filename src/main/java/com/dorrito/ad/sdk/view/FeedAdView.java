/*
 * Renders a feed creative in one of five layouts chosen at random for each new instance. Layout 0
 * is the plain view. Layouts 1 to 4 also have a button label whose wording depends on the bid's
 * action. setData builds a render model through the ad manager and fills the image, logo, title
 * and source. setOnSynAdCallback only stores its callback in a field.
 */
package com.dorrito.ad.sdk.view;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Random;

/**
 * 信息流广告展示
 *
 */
public class FeedAdView extends FrameLayout {

    ImageView image, logo;

    TextView title, source;
    TextView btnDesc;

    /**
     * Set true only for layout 4, which uses the shorter button wording.
     */
    boolean downloadStyle = false;

    public FeedAdView(Context context) {
        super(context);
        View rootView = null;

        // nextInt(5) yields 0 to 4, one value for each case below, each about equally likely.
        int rand = new Random().nextInt(5);
        switch (rand) {
            case 0:
                // The plain layout has no button, so btnDesc stays null and setData skips the
                // label.
                rootView = View.inflate(getContext(), R.layout.f_b_syn_ad_feed_view, this);
                break;
            case 1:
                rootView = View.inflate(getContext(), R.layout.f_b_syn_ad_feed_view_suspension, this);
                downloadStyle = false;
                btnDesc = rootView.findViewById(R.id.tv_btn_desc);
                break;
            case 2:
                rootView = View.inflate(getContext(), R.layout.f_b_syn_ad_feed_view_upi_downt, this);
                btnDesc = rootView.findViewById(R.id.tv_btn_desc);
                downloadStyle = false;
                break;
            case 3:
                rootView = View.inflate(getContext(), R.layout.f_b_syn_ad_feed_view_upi_downt_2, this);
                btnDesc = rootView.findViewById(R.id.tv_btn_desc);
                downloadStyle = false;
                break;
            case 4:
                rootView = View.inflate(getContext(), R.layout.f_b_syn_ad_feed_view_upt_downi, this);
                btnDesc = rootView.findViewById(R.id.tv_btn_desc);
                downloadStyle = true;
                break;
        }

        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.f_b_syn_ad_feed_view, this);
        }

        image = rootView.findViewById(R.id.iv_img);
        logo = rootView.findViewById(R.id.iv_logo);
        title = rootView.findViewById(R.id.tv_title);
        source = rootView.findViewById(R.id.tv_source);

        // After layout, the image is sized to 16:9 from the view width, e.g. 1080 gives 1080 * 9 /
        // 16 = 607 (607.5 truncated).
        post(new Runnable() {
            @Override
            public void run() {
                image.getLayoutParams().width = getWidth();
                image.getLayoutParams().height = getWidth() * 9 / 16;
                image.requestLayout();
            }
        });
        setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    AdapterCallback adCallback;

    public void setOnSynAdCallback(AdapterCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void setData(BidResponse adOrderData) {
        // Same guards as the banner view: the model is built only when the native ad has at least
        // one asset.
        if (adOrderData == null) return;
        BidResponse.SeatBid.Bid.BidAdm creative = adOrderData.getCreative();
        if (creative == null) return;
        BidResponse.SeatBid.Bid.BidAdm.NativeAd nativeAd = creative.nativeAd;
        if (nativeAd == null) return;
        List<?> assets = nativeAd.assets;
        if (assets == null || assets.size() == 0) return;
        FBirdAdRenderModel model = AdManager.getInstance().buildRenderModel(adOrderData);
        if (!StringUtil.isEmpty(model.imgUrl)) {
            Glide.with(this).load(model.imgUrl).centerCrop().into(image);
        }
        // Falls back to the icon URL when the logo URL is empty; if both are empty, the logo is
        // left as inflated.
        if (!StringUtil.isEmpty(model.logoUrl)) {
            Glide.with(this).load(model.logoUrl).centerCrop().into(logo);
        } else if (!StringUtil.isEmpty(model.iconUrl)) {
            Glide.with(this).load(model.iconUrl).centerCrop().into(logo);
        }

        if (btnDesc != null) {
            // An action of exactly "2" selects the download wording, and any other value,
            // including null, selects the view wording. downloadStyle then picks the short or long
            // form.
            if ("2".equals(adOrderData.getBid().action)) {
                btnDesc.setText(downloadStyle ? "下载" : "立即下载");
            } else {
                btnDesc.setText(downloadStyle ? "查看" : "立即查看");
            }
        }

        title.setText(model.title);
        source.setText(model.source);
    }
}
