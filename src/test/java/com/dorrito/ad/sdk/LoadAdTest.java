/*
 * Tests the load path through FBirdAd against the server from AdTestSupport. It covers multi-ad
 * loads, loading before init, each error answer, saving and restoring the SDK config, and which
 * device identifiers a request carries. Several tests reset static state, either by reflection or
 * through DeviceInfo and ConfigStore, because the SDK keeps its state in singletons that outlive a
 * single test.
 */
package com.dorrito.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorrito.ad.sdk.model.FBirdAdConfig;
import com.dorrito.ad.sdk.model.FBirdAdType;
import com.dorrito.ad.sdk.model.FBirdSdkConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ad.AdManager;
import ad.AppContext;
import ad.ConfigStore;
import ad.DeviceInfo;
import ad.SdkInit;

@RunWith(RobolectricTestRunner.class)
public class LoadAdTest extends AdTestSupport {

    @Test
    public void loadGivesOneViewPerRequest() {
        // pos-view is a position the server answers; pos-unknown, used below, is one it refuses.
        FBirdAdConfig config = new FBirdAdConfig(activity, "pos-view", FBirdAdType.FEED);
        config.setAdCount(2);
        LoadResult result = load(config);
        // One view per requested ad; the second carries the server's src-101 and bud-201 ids.
        assertEquals(2, result.views.size());
        assertEquals("src-101", result.views.get(1).getAdSourceId());
        assertEquals("bud-201", result.views.get(1).getAdBudgetId());
    }

    @Test
    public void loadBeforeInitUsesTheAppContext() throws Exception {
        // A fresh process whose host loads before initSdkConfig.
        Field instance = AdLoader.class.getDeclaredField("instance");
        // After AdLoader's singleton and AppContext's application are cleared, a load with only
        // the activity in its config must still give one view.
        instance.setAccessible(true);
        instance.set(null, null);
        Field application = AppContext.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, null);

        LoadResult result = load(new FBirdAdConfig(activity, "pos-view", FBirdAdType.BANNER));
        assertEquals(1, result.views.size());
    }

    @Test
    public void loadErrors() throws Exception {
        LoadResult result = new LoadResult();
        // A null config fails at once with code 1000, so no waiting is needed.
        FBirdAd.loadAd(null, result);
        assertEquals(1000, result.error.getCode());

        // Counts 0 and 4 both fail at once with -2, while a count of 2 loads in the first test.
        for (int count : new int[]{0, 4}) {
            FBirdAdConfig config = new FBirdAdConfig(activity, "pos-view", FBirdAdType.BANNER);
            config.setAdCount(count);
            result = new LoadResult();
            FBirdAd.loadAd(config, result);
            assertEquals(-2, result.error.getCode());
        }

        result = load(new FBirdAdConfig(activity, "pos-unknown", FBirdAdType.BANNER));
        // A position the server refuses comes back with the message "load ad error".
        assertEquals("load ad error", result.error.getMsg());

        // No listener: the answer is dropped without a crash on the main thread.
        FBirdAd.loadAd(new FBirdAdConfig(activity, "pos-unknown", FBirdAdType.BANNER), null);
        // Waits until the answer is posted to the main looper, then runs it, so the test fails if
        // the answer to a null listener throws.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the load fail with "net error", as NetworkUtil.isConnected
        // returns false for null network info.
        shadowOf(cm).setActiveNetworkInfo(null);
        result = load(new FBirdAdConfig(activity, "pos-view", FBirdAdType.BANNER));
        assertEquals("net error", result.error.getMsg());
    }

    @Test
    public void initSavesConfigThatSdkInitRestores() throws Exception {
        FBirdSdkConfig config = new FBirdSdkConfig();
        config.setOaid("oaid-1");
        FBirdAd.initSdkConfig(RuntimeEnvironment.getApplication(), "ch-7", config);
        // The saved config is JSON whose channel is the one passed to init.
        assertEquals("ch-7", new JSONObject(ConfigStore.getInstance().get("key_sdk_config")).getString("channel"));

        // Clearing DeviceInfo first shows that SdkInit.init refills both from the store, with the
        // user id taken from the oaid.
        DeviceInfo.getInstance().setConfig(null);
        DeviceInfo.getInstance().setUserId(null);
        SdkInit.init();
        assertEquals("ch-7", DeviceInfo.getInstance().getConfig().getChannel());
        assertEquals("oaid-1", DeviceInfo.getInstance().getUserId());

        // The key is removed first; a null context and an empty channel must then both leave it
        // unset.
        ConfigStore.getInstance().put("key_sdk_config", null);
        FBirdAd.initSdkConfig(null, "ch-8", config);
        FBirdAd.initSdkConfig(RuntimeEnvironment.getApplication(), "", config);
        assertNull(ConfigStore.getInstance().get("key_sdk_config"));
    }

    @Test
    public void requestSendsOnlySwitchedOnIdentifiers() throws Exception {
        FBirdSdkConfig config = new FBirdSdkConfig();
        config.setImei("imei-1");
        config.setAndroidId("android-1");
        config.setMacAddress("mac-1");
        // Only the Android id is switched on; imei and MAC address are set but must stay out of
        // the request.
        config.setUseAndroidId(FBirdSdkConfig.PERMISSION_ON);
        FBirdAd.initSdkConfig(RuntimeEnvironment.getApplication(), "ch-9", config);

        // Built directly, with no network call, from the config that init stored.
        JSONObject request = new JSONObject(AdManager.getInstance().buildAdRequest("pos-1", FBirdAdType.BANNER));
        assertEquals("pos-1", request.getString("posId"));
        assertEquals("ch-9", request.getJSONObject("app").getString("channel"));
        JSONObject device = request.getJSONObject("device");
        assertEquals("android-1", device.getString("androidId"));
        assertEquals(false, device.has("imei"));
        assertEquals(false, device.has("macAddress"));
    }
}
