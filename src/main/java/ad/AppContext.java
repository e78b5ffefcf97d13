/*
 * Holds the host Application in a static field for SDK code that has no context, and converts dp
 * to pixels.
 */
package ad;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The host app's context, kept from FBirdAd.initSdkConfig.
 */
public class AppContext {
    /**
     * Null until init runs, and get() returns it as is.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context get() {
        return application;
    }

    public static int dp(int dp) {
        // Rounds half up with the system density, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, so
        // 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
