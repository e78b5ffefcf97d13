package ad;

import android.util.Log;

/**
 * SDK log, all under one tag. A null message is logged as "null".
 */
public class AdLog {
    private static final String TAG = "FBirdAd";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
