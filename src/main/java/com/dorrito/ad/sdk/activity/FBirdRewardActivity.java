/*
 * Shows a stored FBirdAdView full screen as a rewarded ad, with the same start-and-lookup path as
 * the interstitial activity: the key passed to start must already map to the view in
 * SharedStore.entries. Unlike the interstitial, the content box takes the full screen width and
 * height. Success closes the activity as well as failure or completion, and onDestroy calls
 * destroy on the view before removing its key.
 */
package com.dorrito.ad.sdk.activity;

import app.store.SharedStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrito.ad.sdk.R;
import com.dorrito.ad.sdk.view.FBirdAdView;

import ad.DeviceInfo;
import ad.StringUtil;
import net.melsatia.AdapterCallback;

public class FBirdRewardActivity extends Activity {

    FrameLayout contentLayout;

    FBirdAdView adView;
    String itemKey;

    public static void start(Context context, String itemKey) {
        Intent intent = new Intent(context, FBirdRewardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("key_item", itemKey);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_b_syn_ad_activity);
        contentLayout = findViewById(R.id.fl_content);

        // 设置内容区域
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfo.getInstance().getScreenWidth(), DeviceInfo.getInstance().getScreenHeight()));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            itemKey = bundle.getString("key_item");
            if (StringUtil.isBlank(itemKey)) {
                finish();
                return;
            }

            if (!SharedStore.entries.containsKey(itemKey)) {
                finish();
                return;
            }

            // The stored object must be an FBirdAdView, or this cast throws ClassCastException.
            adView = (FBirdAdView) SharedStore.entries.get(itemKey);

            if (adView == null) {
                finish();
                return;
            }

            AdapterCallback callback = adView.getIOnViewListener();
            if (callback != null) {
                contentLayout.addView(adView);
                // Any of the three outcomes closes the activity; this callback is installed before
                // onStart, so it is in place when the ad starts.
                adView.setIAdCallback(new AdapterCallback() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        finish();
                    }
                });
                callback.onStart();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed only while its key is still in the store, and the key is removed
        // right after, so no entry is left pointing at a destroyed view.
        if (SharedStore.entries.containsKey(itemKey)) {
            if (adView != null) {
                adView.destroy();
            }
            SharedStore.entries.remove(itemKey);
        }
    }

    /**
     * Back is swallowed; only finish, from the callback or an early exit, closes this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
