/*
 * Holds the user id and SDK config that buildAdRequest reads, in one eager singleton, and reports
 * the screen size from the system display metrics. Both fields start null and are set from
 * outside, for example by SdkInit from the saved config.
 */
package ad;

import android.content.res.Resources;

import com.dorrito.ad.sdk.model.FBirdSdkConfig;

/**
 * The user id and SDK config that go into each ad request, and the screen size.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    private String userId;
    /**
     * Null means no config yet; AdManager then builds a default one.
     */
    private FBirdSdkConfig config;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public FBirdSdkConfig getConfig() {
        return config;
    }

    public void setConfig(FBirdSdkConfig config) {
        this.config = config;
    }

    public int getScreenWidth() {
        // In pixels, not dp.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
