/*
 * Drives each ad format end to end under Robolectric. Ads are loaded through the AdTestSupport
 * helpers, shown in a FrameLayout, and checked through their views, the listener events that
 * Events records, the activities they start, and the GET requests the server records in hits.
 * Interstitial and reward ads open a host activity, which each test builds from the captured
 * intent. Time-based behaviour, such as the splash countdown and the reward countdown, is advanced
 * by idling the main looper.
 */
package com.dorrito.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrito.ad.sdk.activity.FBirdInterstitialActivity;
import com.dorrito.ad.sdk.activity.FBirdRewardActivity;
import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdAdRenderModel;
import com.dorrito.ad.sdk.model.FBirdAdType;
import com.dorrito.ad.sdk.model.FBirdClickModel;
import com.dorrito.ad.sdk.view.FBirdAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import ad.CacheCleaner;
import app.store.SharedStore;

@RunWith(RobolectricTestRunner.class)
public class ShowAdTest extends AdTestSupport {
    /**
     * Title the loaded ads are expected to carry; the banner, feed and self-render checks compare
     * against it.
     */
    private static final String TITLE = "Stand-in ad title";
    private FrameLayout container;

    @Before
    public void addContainer() {
        // Hits from earlier tests are cleared so that waitForHit and hit only match requests
        // caused by this test. A fresh container is set as the activity's content so each show
        // starts empty.
        server.hits.clear();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next intent the test activity started, or null if none is queued. Each call
     * consumes one intent, so later calls see later starts.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerShowsBidAndReportsImpression() {
        Events events = new Events();
        FBirdAdView view = loadOne("pos-view", FBirdAdType.BANNER, events);
        view.show(container);
        assertSame(view, container.getChildAt(0));
        assertEquals(TITLE, text(view, R.id.tv_title));
        assertEquals("Stand-in ad description", text(view, R.id.tv_desc));
        assertEquals(Arrays.asList("show"), events.names);
        waitForHit("/imp?");
        assertTrue(hit("/imp?").contains("width="));
    }

    @Test
    public void feedShowsTitleSourceAndDownloadLabel() {
        // setAdCount(3) asks for up to three ads in one load. Each ad is shown in the same
        // container and must then be its child at index 0. The label check runs only when the
        // layout has a tv_btn_desc view.
        FBirdAdConfig config = new FBirdAdConfig(activity, "pos-download", FBirdAdType.FEED);
        config.setAdCount(3);
        for (FBirdAdView view : load(config).views) {
            view.show(container);
            assertSame(view, container.getChildAt(0));
            assertEquals(TITLE, text(view, R.id.tv_title));
            assertEquals("Stand-in source", text(view, R.id.tv_source));
            TextView button = view.findViewById(R.id.tv_btn_desc);
            if (button != null) {
                assertTrue(button.getText().toString().contains("下载"));
            }
        }
    }

    @Test
    public void splashCountsDownAndCloses() {
        Events events = new Events();
        FBirdAdView view = loadOne("pos-view", FBirdAdType.SPLASH, events);
        view.show(container);
        // The countdown starts at 5s with the shake hint visible. After 3.5 s of looper time the
        // text shows 2s, that is 5 minus three whole seconds. Two more seconds run it out, which
        // fires skip and close and empties the container.
        assertTrue(text(view, R.id.tv_jump).contains("5s"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_phone_shake).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(text(view, R.id.tv_jump).contains("2s"));
        assertEquals(Arrays.asList("show"), events.names);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("show", "skip", "close"), events.names);
        assertEquals(0, container.getChildCount());

        // A second splash with shaking turned off hides the hint. Tapping the skip text ends it at
        // once with the same show, skip, close sequence. The listener is attached after loading
        // here.
        FBirdAdConfig config = new FBirdAdConfig(activity, "pos-view", FBirdAdType.SPLASH);
        config.setShakeAble(false);
        view = load(config).views.get(0);
        Events tapped = new Events();
        view.setAdListener(tapped);
        view.show(container);
        assertEquals(View.GONE, view.findViewById(R.id.iv_phone_shake).getVisibility());
        view.findViewById(R.id.tv_jump).performClick();
        assertEquals(Arrays.asList("show", "skip", "close"), tapped.names);
    }

    @Test
    public void interstitialActivityHostsViewAndCloses() {
        Events events = new Events();
        FBirdAdView view = loadOne("pos-view", FBirdAdType.INTERSTITIAL, events);
        view.show(container);
        // Showing an interstitial starts FBirdInterstitialActivity instead of filling the
        // container. The key_item extra is a key into SharedStore.entries, and it must be gone
        // once the host is destroyed.
        Intent intent = nextStarted();
        String key = intent.getStringExtra("key_item");
        ActivityController<FBirdInterstitialActivity> controller = Robolectric.buildActivity(FBirdInterstitialActivity.class, intent).setup();
        FBirdInterstitialActivity host = controller.get();
        assertSame(host.findViewById(R.id.fl_content), view.getParent());
        assertEquals(Arrays.asList("show"), events.names);

        // A back press is ignored. Only a click on the ad's close button finishes the host and
        // reports skip and close.
        host.onBackPressed();
        assertFalse(host.isFinishing());
        closeButton(view).performClick();
        assertTrue(host.isFinishing());
        assertEquals(Arrays.asList("show", "skip", "close"), events.names);
        controller.destroy();
        assertFalse(SharedStore.entries.containsKey(key));

        // A key that maps to null makes the host finish during setup.
        SharedStore.entries.put("empty", null);
        Intent empty = new Intent(activity, FBirdInterstitialActivity.class).putExtra("key_item", "empty");
        assertTrue(Robolectric.buildActivity(FBirdInterstitialActivity.class, empty).setup().get().isFinishing());
    }

    /**
     * Returns the first direct ImageView child of the ad view, which the interstitial test treats
     * as the close button. It fails the test if there is none.
     */
    private static View closeButton(ViewGroup adView) {
        for (int i = 0; i < adView.getChildCount(); i++) {
            if (adView.getChildAt(i) instanceof ImageView) {
                return adView.getChildAt(i);
            }
        }
        throw new AssertionError("no close button");
    }

    @Test
    public void rewardClosesOnlyAfterVideoCompletes() {
        Events events = new Events();
        FBirdAdView view = loadOne("pos-view", FBirdAdType.REWARD_VIDEO, events);
        view.show(container);
        FBirdRewardActivity host = Robolectric.buildActivity(FBirdRewardActivity.class, nextStarted()).setup().get();
        assertSame(host.findViewById(R.id.fl_content), view.getParent());
        VideoView video = view.findViewById(R.id.vv_content);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/video.mp4"));

        // The shadow's prepared listener is invoked with a MediaPlayer to simulate playback start.
        // The ll_ad click that follows must leave the left volume at 0.
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        view.findViewById(R.id.ll_ad).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        // Skipping before the video completes keeps the host open and shows a toast instead.
        view.findViewById(R.id.ll_jump).performClick();
        assertFalse(host.isFinishing());
        assertEquals("请等待视频播放完毕", ShadowToast.getTextOfLatestToast());

        // Completion alone does not close the host; it adds finish and the reward event. Only the
        // next skip click finishes the activity, adding dismiss and close.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertFalse(host.isFinishing());
        assertEquals(Arrays.asList("show", "cached", "finish", "reward true 7"), events.names);
        view.findViewById(R.id.ll_jump).performClick();
        assertTrue(host.isFinishing());
        assertEquals(Arrays.asList("show", "cached", "finish", "reward true 7", "dismiss", "close"), events.names);

        // Closed before the video completes: the countdown stops with the activity.
        FBirdAdView early = loadOne("pos-view", FBirdAdType.REWARD_VIDEO, new Events());
        early.show(container);
        ActivityController<FBirdRewardActivity> controller = Robolectric.buildActivity(FBirdRewardActivity.class, nextStarted()).setup();
        TextView jump = early.findViewById(R.id.tv_jump);
        controller.destroy();
        // The text is cleared after destroy. If it is still empty after idling two seconds,
        // nothing wrote to it, so destroying the activity stopped the countdown.
        jump.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", jump.getText().toString());
    }

    @Test
    public void clickReportsTouchOpensTargetAndDropsQuickRepeat() {
        Events events = new Events();
        FBirdAdView view = loadOne("pos-view", FBirdAdType.BANNER, events);
        view.show(container);
        // A down and up pair 50 ms apart at (12, 34) goes through dispatchTouchEvent, so the click
        // report carries those coordinates as down_x and up_y.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12f, 34f, 0));
        // Idling runs any work posted to the main looper, so the landing intent is queued before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent landing = nextStarted();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString().endsWith("/landing"));
        waitForHit("/click?");
        assertTrue(hit("/click?").contains("down_x=12.0"));
        assertTrue(hit("/click?").contains("up_y=34.0"));

        // A second click straight after the first is dropped: no new intent starts and no second
        // click event is reported.
        view.performClick();
        assertNull(nextStarted());
        assertEquals(Arrays.asList("show", "click"), events.names);
    }

    @Test
    public void clickFollowsDeeplinkOrDownloads() {
        // The pos-deeplink ad opens its deeplink URI and reports to /deeplink. The pos-download ad
        // instead saves app.apk in the download directory and starts no activity.
        FBirdAdView deeplink = loadOne("pos-deeplink", FBirdAdType.BANNER, new Events());
        deeplink.performClick();
        assertEquals("fbirdhost://open/item", nextStarted().getDataString());
        waitForHit("/deeplink");

        FBirdAdView download = loadOne("pos-download", FBirdAdType.BANNER, new Events());
        download.performClick();
        File file = new File(CacheCleaner.getDownloadDir(), "app.apk");
        waitUntil(file::isFile);
        assertNull(nextStarted());
    }

    @Test
    public void selfRenderDataCallbacksAndDestroy() {
        FBirdAdView view = loadOne("pos-view", FBirdAdType.FEED, new Events());
        // getAdData exposes the bid's assets for the app's own layout; the image, icon and logo
        // URLs each end in img.png.
        FBirdAdRenderModel model = view.getAdData();
        assertEquals(TITLE, model.title);
        assertEquals("Stand-in ad description", model.desc);
        assertEquals("Stand-in source", model.source);
        assertTrue(model.imgUrl.endsWith("/img.png"));
        assertTrue(model.iconUrl.endsWith("/img.png"));
        assertTrue(model.logoUrl.endsWith("/img.png"));

        // In self-render use the app reports on its own: callbackShow sends the impression, and
        // callbackClick sends the click with the model's coordinates, here down_x=5.0.
        view.callbackShow();
        waitForHit("/imp?");
        FBirdClickModel click = new FBirdClickModel();
        click.down_X = 5;
        view.callbackClick(click);
        waitForHit("/click?");
        assertTrue(hit("/click?").contains("down_x=5.0"));

        view.show(container);
        // destroy removes the view from its container, and a later show adds nothing back.
        view.destroy();
        assertEquals(0, container.getChildCount());
        view.show(container);
        assertEquals(0, container.getChildCount());
    }
}
