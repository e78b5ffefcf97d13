/*
 * Base class for SDK tests. Each test class gets one StandInAdServer, whose URL reaches the SDK
 * through the ad.server.url property. Before each test the SDK is inited with no config, and a
 * fresh activity is built. Loads go through FBirdAd.loadAd, and the test thread idles the main
 * looper until a listener answers. Hits recorded by the server are searched by prefix, and Events
 * records each listener call's name in order so tests can assert the sequence.
 */
package com.dorrito.ad.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrito.ad.sdk.listener.FBirdAdListener;
import com.dorrito.ad.sdk.listener.FBirdAdLoadListener;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdErrorModel;
import com.dorrito.ad.sdk.view.FBirdAdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.StandInAdServer;

/**
 * Starts the stand-in ad server, inits the SDK as a host app does and loads ads through FBirdAd.
 */
public abstract class AdTestSupport {
    protected static StandInAdServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInAdServer();
        // Set before any test inits the SDK or loads, so requests go to this server.
        System.setProperty("ad.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initSdk() {
        // Runs before every test with a null config, so each test starts from an init that has
        // only a channel.
        FBirdAd.initSdkConfig(RuntimeEnvironment.getApplication(), "test-channel", null);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idles the main looper until the condition holds, for up to 10 s.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Idles before each check so posted work can run, and sleeps 10 ms between rounds.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapped so callers and lambdas need not declare the checked exception.
                throw new RuntimeException(e);
            }
        }
        // Fails the test, instead of returning, when 10 s pass without the condition.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitForHit(String prefix) {
        waitUntil(() -> hit(prefix) != null);
    }

    protected static String hit(String prefix) {
        // Iterates while holding the list's lock; the first hit starting with prefix wins, and
        // null means none.
        synchronized (server.hits) {
            for (String hit : server.hits) {
                if (hit.startsWith(prefix)) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * What the load listener got: the views, or the error.
     */
    protected static class LoadResult extends FBirdAdLoadListener {
        List<FBirdAdView> views;
        FBirdErrorModel error;

        @Override
        public void onAdLoadSuccess(List<FBirdAdView> fBirdAds) {
            // Both fields stay null until a callback arrives; load() waits for either one.
            views = fBirdAds;
        }

        @Override
        public void onAdLoadFail(FBirdErrorModel errorModel) {
            error = errorModel;
        }
    }

    protected LoadResult load(FBirdAdConfig config) {
        LoadResult result = new LoadResult();
        FBirdAd.loadAd(config, result);
        // Fails with "timed out" if neither callback arrives within 10 s.
        waitUntil(() -> result.views != null || result.error != null);
        return result;
    }

    protected FBirdAdView loadOne(String posId, int adType, Events events) {
        LoadResult result = load(new FBirdAdConfig(activity, posId, adType));
        // A load error fails here instead of returning null.
        assertNotNull(result.views);
        // Only the first view is used, even if more were loaded.
        FBirdAdView view = result.views.get(0);
        view.setAdListener(events);
        return view;
    }

    /**
     * Names each FBirdAdListener call in order.
     */
    protected static class Events extends FBirdAdListener {
        final List<String> names = new ArrayList<>();

        @Override
        public void onAdShow() {
            names.add("show");
        }

        @Override
        public void onAdClicked() {
            names.add("click");
        }

        @Override
        public void onAdDismiss() {
            names.add("dismiss");
        }

        @Override
        public void onAdVideoPlayFinish() {
            names.add("finish");
        }

        @Override
        public void onAdVideoCached() {
            names.add("cached");
        }

        @Override
        public void onAdSkip() {
            names.add("skip");
        }

        @Override
        public void onAdClose(FBirdAdView fBirdAdView) {
            names.add("close");
        }

        @Override
        public void onAdReward(boolean returnResult, int type, String backMsg) {
            // For example "reward true 1"; backMsg is left out.
            names.add("reward " + returnResult + " " + type);
        }
    }
}
