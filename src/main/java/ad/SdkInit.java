package ad;

import com.dorrito.ad.sdk.model.FBirdSdkConfig;

public class SdkInit {

    /**
     * Restores the config saved by FBirdAd.initSdkConfig, if any, into DeviceInfo.
     */
    public static void init() {
        FBirdSdkConfig config = FBirdSdkConfig.parse(ConfigStore.getInstance().get("key_sdk_config"));
        if (config != null) {
            DeviceInfo.getInstance().setUserId(config.getOaid());
            DeviceInfo.getInstance().setConfig(config);
        }
    }
}
