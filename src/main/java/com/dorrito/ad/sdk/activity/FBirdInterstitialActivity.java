/*
 * Shows a ready FBirdAdView as an interstitial. The caller first stores the view in
 * SharedStore.entries under a key, then calls start with that key. onCreate looks the view up and
 * places it in a box 85% of the screen wide at a 9:16 aspect. It then sets a callback that closes
 * the activity on failure or completion and fires the view's own listener onStart. onDestroy drops
 * the key from the store.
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

public class FBirdInterstitialActivity extends Activity {

    FrameLayout contentLayout;

    FBirdAdView adView;
    String itemKey;

    public static void start(Context context, String itemKey) {
        Intent intent = new Intent(context, FBirdInterstitialActivity.class);
        // NEW_TASK lets start be called from a non-Activity Context, such as an application
        // context.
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
        int displayWidth = (int) (DeviceInfo.getInstance().getScreenWidth() * 0.85D);
        // displayWidth is truncated to int, so a 1080-pixel screen gives 918, and 918 × 16 / 9 =
        // 1632; integer division drops any remainder.
        int displayHeight = displayWidth * 16 / 9;
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));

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

            if (adView != null) {
                AdapterCallback callback = adView.getIOnViewListener();
                if (callback != null) {
                    contentLayout.addView(adView);
                    // This callback is set before onStart is called, so the activity is already
                    // listening when the ad starts, and either end event closes it.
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
                    });
                    callback.onStart();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SharedStore.entries.containsKey(itemKey)) {
            SharedStore.entries.remove(itemKey);
        }
    }

    /**
     * Back is ignored, so the activity leaves only through finish, from the callback or the early
     * exits in onCreate.
     */
    @Override
    public void onBackPressed() {
    }
}
