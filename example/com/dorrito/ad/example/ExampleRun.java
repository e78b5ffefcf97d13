/*
 * Drives the SDK end to end as a host app would. It starts a StandInAdServer and points the SDK at
 * it through the ad.server.url system property, then inits the SDK and loads two ads of the type
 * given by -Dad.type, or banner if that is unset. The load listener fills loaded and sets
 * answered, and idleUntil polls answered while idling the main looper so posted work can run. The
 * first view is shown in HostActivity's container, and any activity it started is built. The run
 * prints its texts, waits for an impression hit, then prints every hit and stops the server.
 */
package com.dorrito.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrito.ad.sdk.FBirdAd;
import com.dorrito.ad.sdk.listener.FBirdAdListener;
import com.dorrito.ad.sdk.listener.FBirdAdLoadListener;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdAdType;
import com.dorrito.ad.sdk.model.FBirdErrorModel;
import com.dorrito.ad.sdk.model.FBirdSdkConfig;
import com.dorrito.ad.sdk.view.FBirdAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ad.StandInAdServer;

/**
 * The host app's part, run under Robolectric against the stand-in ad server:
 * mvn -q test -Dtest=ExampleRun -Dad.type=7
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Filled by onAdLoadSuccess; it stays empty after a failure or a timeout, and then the show
     * step is skipped.
     */
    private final List<FBirdAdView> loaded = new ArrayList<>();
    /**
     * Set by either load callback, and the only thing idleUntil waits on, so a load that never
     * answers just runs out the 10 s.
     */
    private boolean answered;

    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer();
        System.setProperty("ad.server.url", server.url());
        // Integer.getInteger reads a system property, so -Dad.type=7 gives 7; a missing or
        // non-numeric value falls back to BANNER.
        int adType = Integer.getInteger("ad.type", FBirdAdType.BANNER);

        FBirdSdkConfig sdkConfig = new FBirdSdkConfig();
        sdkConfig.setOaid("example-oaid");
        // Runs before loadAd, as a host app does at startup, and after ad.server.url is set.
        FBirdAd.initSdkConfig(RuntimeEnvironment.getApplication(), "example-channel", sdkConfig);

        // setup() takes the activity through onCreate, so container exists before show uses it.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        FBirdAdConfig config = new FBirdAdConfig(host, "pos-view", adType);
        // Two views in one load; LoadAdTest shows that counts of 0 and 4 fail with code -2.
        config.setAdCount(2);
        FBirdAd.loadAd(config, new FBirdAdLoadListener() {
            @Override
            public void onAdLoadSuccess(List<FBirdAdView> fBirdAds) {
                System.out.println("onAdLoadSuccess: " + fBirdAds.size() + " views of type " + adType);
                loaded.addAll(fBirdAds);
                answered = true;
            }

            @Override
            public void onAdLoadFail(FBirdErrorModel errorModel) {
                System.out.println("onAdLoadFail: " + errorModel.getCode() + " " + errorModel.getMsg());
                answered = true;
            }
        });
        idleUntil(() -> answered);

        // Empty after onAdLoadFail or a timeout; then only the server hits are printed.
        if (!loaded.isEmpty()) {
            FBirdAdView view = loaded.get(0);
            view.setAdListener(new PrintingListener());
            view.show(host.container);
            // Types 2 and 7 asked Android for an activity: start it, as Android would.
            Intent intent = shadowOf(host).getNextStartedActivity();
            // Null when show asked to start no activity.
            if (intent != null) {
                System.out.println("started " + intent.getComponent().getShortClassName());
                // Robolectric only records startActivity; building the named class with the same
                // intent runs its lifecycle through setup, as Android would have.
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
            printTexts(view);
            // hits is matched as one joined string, so any recorded hit containing /imp ends the
            // wait.
            idleUntil(() -> server.hits.toString().contains("/imp"));
        }
        System.out.println("server hits: " + server.hits);
        server.stop();
    }

    /**
     * Depth-first walk: a TextView prints, a ViewGroup recurses into its children in order, and
     * any other view is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Polls done every 20 ms, idling the main looper before each sleep; after 10 s it returns
     * without failing even if done never held.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Prints each ad event by name, so the output shows which events the shown ad fired and in
     * what order.
     */
    static class PrintingListener extends FBirdAdListener {
        @Override
        public void onAdShow() {
            System.out.println("onAdShow");
        }

        @Override
        public void onAdClicked() {
            System.out.println("onAdClicked");
        }

        @Override
        public void onAdDismiss() {
            System.out.println("onAdDismiss");
        }

        @Override
        public void onAdVideoPlayFinish() {
            System.out.println("onAdVideoPlayFinish");
        }

        @Override
        public void onAdVideoCached() {
            System.out.println("onAdVideoCached");
        }

        @Override
        public void onAdSkip() {
            System.out.println("onAdSkip");
        }

        @Override
        public void onAdClose(FBirdAdView fBirdAdView) {
            System.out.println("onAdClose");
        }

        @Override
        public void onAdReward(boolean returnResult, int type, String backMsg) {
            // backMsg is not printed.
            System.out.println("onAdReward " + returnResult + " " + type);
        }
    }
}
