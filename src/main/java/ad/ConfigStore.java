/*
 * Keeps the SDK's string settings in the app's private SharedPreferences file f_b_ad_sdk, reached
 * through AppContext, so AppContext must be set before any call.
 */
package ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings in the app's SharedPreferences.
 */
public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("f_b_ad_sdk", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() updates memory at once and writes to disk later; a null value removes the key,
        // which LoadAdTest relies on.
        prefs().edit().putString(key, value).apply();
    }

    public String get(String key) {
        // Null when the key was never stored or was removed.
        return prefs().getString(key, null);
    }
}
